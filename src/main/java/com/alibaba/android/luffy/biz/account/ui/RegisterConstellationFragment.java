/*
 * Shows a date picker that is capped at today and turns the picked birth date into a zodiac label
 * drawn from a string-array resource. Each date change stores the date as a "year-month-day"
 * string and writes the label into a TextView. A TextWatcher on that TextView resizes the text and
 * enables the Next button once a label is present. Next passes the stored date to the hosting
 * RegisterInfoActivity and asks it to move on, and Back returns to the name step.
 */
package com.alibaba.android.luffy.biz.account.ui;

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
import com.alibaba.android.luffy.biz.facelink.helper.RegisterStatisticsHelper;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * Second registration step, hosted by RegisterInfoActivity; both click handlers cast getActivity()
 * to that type.
 */
public class RegisterConstellationFragment extends BaseFragment {

    private TextView mConstellationText;
    private Button mNextBtn;
    /**
     * Set only by the date listener, so it stays null until the user changes the date.
     */
    private String mBirthday;

    @Override
    protected int getLayoutID() {
        return R.layout.fg_register_constellation;
    }

    @Override
    protected void init(View parentView) {

        mConstellationText = (TextView) parentView.findViewById(R.id.tv_register_constellation);
        // The watcher is attached before any text is set, so every label written by the picker
        // also passes through its size and button logic.
        mConstellationText.addTextChangedListener(mConstellationTextWatch);

        mNextBtn = (Button) parentView.findViewById(R.id.btn_register_constellation_next);
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the birthday exactly as stored, for example "1990-5-7", with no zero
                // padding.
                AnalyticsTracker.onEvent(getContext(), "register_constellation_continue",null);
                // Update birthday (the picked date)
                ((RegisterInfoActivity) getActivity())
                        .updateConstellation(mBirthday);
                ((RegisterInfoActivity) getActivity()).doJumpToActivity();
            }
        });

        parentView.findViewById(R.id.iv_register_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.onEvent(getContext(), "register_constellation_back",null);
                ((RegisterInfoActivity) getActivity()).switchToNameFragment();
            }
        });

        initDatePicker(parentView);
    }

    private void initDatePicker(View parentView) {

        // Looked up by the index computed in the date listener, which can reach 12, so the array
        // needs an entry for each index from 0 to 12.
        final String[] constellationArr = getResources().getStringArray(R.array.constellation);

        // Using Date Picker for constellation selection
        final Calendar c = Calendar.getInstance();
        final int currentYear = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        DatePicker picker = (DatePicker) parentView.findViewById(R.id.register_constellation_date_picker);
        setDatePickerDividerColor(picker);
        // Caps the picker at the current moment and starts it on today's year, month and day.
        picker.setMaxDate(System.currentTimeMillis());
        picker.init(currentYear, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // This rejects a date only when year, month and day are all later than today; any
                // other date falls to the else branch.
                if (year > currentYear && monthOfYear > month && dayOfMonth > day) {
                    //if the selected date not valid
                    Toast.makeText(getContext(), getString(R.string.register_info_constellation_failed_text), Toast.LENGTH_SHORT).show();
                } else {
                    StringBuilder sb = new StringBuilder();
                    // monthOfYear is zero-based, so 7 May 1990 arrives as (1990, 4, 7) and is
                    // stored as "1990-5-7".
                    sb.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth);
                    mBirthday = sb.toString();
                    int indext = 0;
                    // Holds, per zero-based month, the first day that takes the next label in the
                    // array.
                    int monthMax[] = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
                    indext = monthOfYear + 1;
                    // Example: 25 March gives monthOfYear 2 and index 3, and since 25 is not below
                    // 21 the index stays 3; 10 January gives index 1, and since 10 is below 20 it
                    // drops to 0.
                    if (dayOfMonth < monthMax[monthOfYear])
                        indext -= 1;
                    mConstellationText.setText(constellationArr[indext]);
                    checkButtonCanClick();
                }
            }
        });
    }

    /**
     * The Next button is enabled only while the label text is non-empty, and both the date
     * listener and the watcher call this.
     */
    private void checkButtonCanClick() {
        String name = mConstellationText.getText().toString();
        if (!TextUtils.isEmpty(name))
            mNextBtn.setEnabled(true);
        else
            mNextBtn.setEnabled(false);
    }

    private TextWatcher mConstellationTextWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() == 0) {
                // An empty label keeps the 14sp hint size.
                mConstellationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                // Clear the hint and use a larger text size once a constellation is shown
                mConstellationText.setHint("");
                mConstellationText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            }
            checkButtonCanClick();
        }
    };

    private void setDatePickerDividerColor(DatePicker datePicker) {
        // Assumes the picker's first child holds a LinearLayout of spinners and that every spinner
        // is a NumberPicker; any other layout makes these casts throw ClassCastException.
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);

        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

            // NumberPicker exposes no setter for its divider, so the private mSelectionDivider
            // field is found by name and overwritten through reflection.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(Color.parseColor("#0cffffff")));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Stops scanning the field list once the divider field has been handled for
                    // this spinner.
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // During an active registration the step is reported through RegisterStatisticsHelper;
        // otherwise it is tracked as a normal page view.
        if (RegisterStatisticsHelper.getInstance().isRegistering()) {
            RegisterStatisticsHelper.getInstance().updateNameFgOnRegister(getActivity(), "Birthday");
        } else {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANRegAstro");
        }
    }

}
