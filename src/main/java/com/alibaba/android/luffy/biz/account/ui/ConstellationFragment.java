/*
 * Runs the registration step where the user picks a birth date, derives a zodiac sign name from it
 * and shows both before handing the date to RegisterInfoActivity. initView wires the views, slides
 * the zone panel in after a short delay and calls setupDatePicker. The picker's listener stores
 * the birthday string and sets the sign text. That text change fires constellationWatcher, which
 * resizes the text and calls updateNextButton, so Next is enabled only once a sign is shown. Next
 * passes the stored birthday to the activity and asks it to move on; Back returns to the name
 * step.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.face.RegPathTracker;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.lang.reflect.Field;
import java.util.Calendar;

public class ConstellationFragment extends BaseFragment {
    private TextView birthdayView;
    private TextView constellationView; //星座信息显示
    private Button nextButton;
    /**
     * Written as "year-month-day" with a 1-based month and no zero padding, e.g. "1997-3-5"; stays
     * null until the picker listener accepts a date, and is what the Next button sends to the
     * activity.
     */
    private String birthday;
    private LinearLayout zoneLayout;

    /**
     * Fires on every setText of the sign view. Empty text keeps the hint at 14dip; any text clears
     * the hint and switches to 22dip. It then refreshes the Next button after each pick.
     */
    private TextWatcher constellationWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() == 0) {
                constellationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            } else {
                constellationView.setHint("");
                constellationView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f);
            }
            updateNextButton();
        }
    };

    /**
     * Next is enabled only while the sign view holds text; both the picker listener and the
     * watcher call this.
     */
    private void updateNextButton() {
        if (!TextUtils.isEmpty(constellationView.getText().toString())) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    /**
     * Posted after layout, so getY() already returns the panel's laid-out position. The panel is
     * moved to the screen height, made opaque, then animated back to that saved position over 400
     * ms.
     */
    private Runnable showZoneRunnable = new Runnable() {
        @Override
        public void run() {
            float destY = zoneLayout.getY();
            float startY = SystemUtils.getScreenHeight();
            zoneLayout.setY(startY);
            zoneLayout.setAlpha(1f);
            ValueAnimator animator = ValueAnimator.ofFloat(startY, destY);
            animator.setDuration(400);
            animator.addUpdateListener(animation -> zoneLayout.setY((float) animation.getAnimatedValue()));
            animator.start();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fg_register_constellation;
    }

    @Override
    protected void initView(View view) {
        constellationView = view.findViewById(R.id.frc_user_constellation);
        constellationView.addTextChangedListener(constellationWatcher);
        birthdayView = view.findViewById(R.id.frc_user_birthday);
        zoneLayout = view.findViewById(R.id.frc_birthday_zone);
        // Kept transparent until showZoneRunnable has moved it off-screen, so it never shows at
        // its final place before sliding up; the 100 ms delay gives layout time to assign its Y.
        zoneLayout.setAlpha(0f);
        //延迟一段时间显示该layout
        zoneLayout.postDelayed(showZoneRunnable, 100);

        nextButton = view.findViewById(R.id.btn_register_constellation_next);
        // updateConstellation runs before doJumpToActivity so the activity holds the date before
        // it navigates; the cast assumes the host is RegisterInfoActivity.
        nextButton.setOnClickListener(v -> {
            AnalyticsTracker.onEvent(getContext(), "register_constellation_continue", null);

            ((RegisterInfoActivity) getActivity()).updateConstellation(birthday);
            ((RegisterInfoActivity) getActivity()).doJumpToActivity();
        });

        view.findViewById(R.id.iv_register_back).setOnClickListener(o -> {
            AnalyticsTracker.onEvent(getContext(), "register_constellation_back", null);
            ((RegisterInfoActivity) getActivity()).switchToNameFragment();
        });

        setupDatePicker(view);
    }

    private void setupDatePicker(View view) {
        final DatePicker datePicker = view.findViewById(R.id.register_constellation_date_picker);
        final String[] constellationArray = getResources().getStringArray(R.array.constellation);
        tintPickerDivider(datePicker);
        final Calendar calendar = Calendar.getInstance();
        // One Calendar is shared: first it gives "now" as the max date, then it is moved to
        // 1900-01-02 for the min, and the listener below reuses it for every range check.
        datePicker.setMaxDate(calendar.getTimeInMillis());
        calendar.set(1900, 0, 2);
        datePicker.setMinDate(calendar.getTimeInMillis());
        //init date
        datePicker.init(1997, 0, 1, (view1, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            // A date outside the picker's range shows a toast and leaves birthday and both text
            // views unchanged.
            if (calendar.getTimeInMillis() > view1.getMaxDate() || calendar.getTimeInMillis() < view1.getMinDate()) {
                com.alibaba.rainbow.commonui.ToastUtils.show(getContext(), getString(R.string.register_info_constellation_failed_text), Toast.LENGTH_SHORT);
                return;
            }

            //月份从0开始，需要+1
            month = month + 1;
            birthday = year + "-" + month + "-" + dayOfMonth;

            // startDays[i] is the first day of month i+1 that belongs to the next sign, and a day
            // before it keeps the previous index. Examples: March 10 gives month 3, and 10 <
            // startDays[2] = 21 gives index 2; March 25 gives index 3; January 5 gives index 0.
            int[] startDays = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
            int date = month;
            if (dayOfMonth < startDays[month - 1]) {
                //不得不减去1
                date--;
            }
            String constellation = constellationArray[date];

            constellationView.setText(constellation);
            birthdayView.setText(year + "-" + month + "-" + dayOfMonth);
            updateNextButton();
        });

        birthdayView.setHint("1997-1-1");
        constellationView.setHint("摩羯座");
    }

    /**
     * 去除 divider
     */
    private void tintPickerDivider(DatePicker dataPicker) {
        //去除或者修改分割线颜色
        LinearLayout contentView = (LinearLayout) dataPicker.getChildAt(0);
        // Relies on the DatePicker's first child holding a layout whose children are the
        // NumberPickers for the date fields. For each one, reflection finds mSelectionDivider by
        // name and replaces it with a ColorDrawable of the parsed color. The inner loop stops
        // after that field, and reflection errors are only printed.
        LinearLayout secondView = (LinearLayout) contentView.getChildAt(0);
        for (int j = 0; j < secondView.getChildCount(); j++) {
            NumberPicker picker = (NumberPicker) secondView.getChildAt(j);
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        int dividerColor = Color.parseColor("#0cffffff");
                        pf.set(picker, new ColorDrawable(dividerColor));

                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // During registration the page is reported to RegPathTracker under "Birthday"; otherwise
        // it is reported to AnalyticsTracker as a page view.
        if (RegPathTracker.getInstance().isRegistering()) {
            RegPathTracker.getInstance().updateNameFgOnRegister(getActivity(), "Birthday");
        } else {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANRegAstro");
        }
    }
}
