/*
 * Lets a user choose interest labels loaded from a UserLabelPresenter and shown as square cells in
 * a three-column staggered grid, followed by one bottom spacer item. Labels with a fav value other
 * than 0 start selected; tapping a cell flips its checkbox, whose listener adds or removes the
 * label in selectedLabels and refreshes the next button, enabled only from four picks up.
 * Submitting sends the selected ids, while skip, back and submit all end in enterMainActivity,
 * which records that the screen was shown and finishes. A failed load swaps the grid for an empty
 * view with a retry button.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.login.account.presenter.UserLabelPresenter;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.usersetting.UserSettingManager;
import com.alibaba.android.rainbow_data_remote.model.bean.UserSelectLabelBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.DividerItemDecoration;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/account/userlabel/select")
public class UserLabelSelectActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Column count shared by the layout manager, the divider decoration, the cell size and the
     * spacer height rule.
     */
    private static final int SPAN_COUNT = 3;
    private static final int ITEM_TYPE_LABEL = 0;
    /**
     * Type of the one extra item placed after all labels.
     */
    private static final int ITEM_TYPE_BOTTOM = 1;
    private static final int ORIENTATION_VERTICAL = StaggeredGridLayoutManager.VERTICAL;

    private final static String TAG = "UserLabelSelectActivity";

    /**
     * Both flags are read from the intent before layout and only passed on to enterMainActivity.
     */
    private boolean needClearTask;
    private boolean enterFromRegister;

    /**
     * Adapter data: position i binds labels.get(i), and position labels.size() is the bottom
     * spacer.
     */
    private List<UserSelectLabelBean> labels = new ArrayList<>();
    /**
     * Kept in selection order, which is the order of ids sent on submit; contains and remove
     * compare beans with equals.
     */
    private List<UserSelectLabelBean> selectedLabels = new ArrayList<>();

    private LabelAdapter adapter;

    private RecyclerView labelList;
    private Button nextButton;
    private LinearLayout emptyView;

    /**
     * Cell edge in pixels, set when LabelAdapter is built: (screen width - 2 x 15dp) / 3. With a
     * 1080px screen and 15dp = 45px, (1080 - 90) / 3 = 330. It sizes the cells, the thumbnails and
     * the spacer.
     */
    private int itemSize;
    private UserLabelPresenter presenter;

    private void initEmptyView() {
        emptyView = (LinearLayout) findViewById(R.id.ll_label_select_empty);
        findViewById(R.id.tv_label_select_retry).setOnClickListener(this);
    }

    private void initView() {
        labelList = (RecyclerView) findViewById(R.id.recycler_label_select);
        // The adapter is built here, which sets itemSize before any view holder is created.
        adapter = new LabelAdapter();
        labelList.setAdapter(adapter);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(SPAN_COUNT, ORIENTATION_VERTICAL);
        labelList.setLayoutManager(manager);

        // Gaps of 15dp both ways; the same 15dp is subtracted twice when the adapter computes the
        // cell size.
        DividerItemDecoration decoration = new DividerItemDecoration(this, SPAN_COUNT, 0);
        decoration.setDividerHeight(DisplayUtils.dp2px(15));
        decoration.setDividerWidth(DisplayUtils.dp2px(15));
        decoration.setIsSquare(false);
        labelList.addItemDecoration(decoration);

        nextButton = findViewById(R.id.btn_label_select_next);
        nextButton.setOnClickListener(this);
        // Stays disabled until the selection reaches four.
        nextButton.setEnabled(false);
        findViewById(R.id.btn_label_select_skip).setOnClickListener(this);
    }

    private void updateConfirmButton() {
        // Example: three picks keep the button disabled with the prompt text; a fourth enables it
        // with the confirm text.
        if (selectedLabels != null && selectedLabels.size() >= 4) {
            nextButton.setText(R.string.select_label_confirm);
            nextButton.setEnabled(true);
        } else {
            nextButton.setText(R.string.select_label_more_than_four);
            nextButton.setEnabled(false);
        }
    }

    /**
     * Handles the load result. A failure shows the empty view; success with a null list only hides
     * it. On success labels is replaced and each non-null bean with fav other than 0 is added to
     * the selection unless already there, so a reload does not add it twice.
     */
    private UserLabelPresenter.UserLabelView loadCallback = new UserLabelPresenter.UserLabelView() {

        @Override
        public void requestUserLabelLoaded(boolean isSuccess, List<UserSelectLabelBean> userSelectLabelBeans) {
            showEmptyState(!isSuccess);
            if (isSuccess && userSelectLabelBeans != null) {
                labels.clear();
                labels.addAll(userSelectLabelBeans);
                for (UserSelectLabelBean bean : userSelectLabelBeans) {
                    if (bean != null && bean.getFav() != 0 && !selectedLabels.contains(bean)) {
                        selectedLabels.add(bean);
                    }
                }
                updateConfirmButton();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void requestUserLabelSelectAdd(boolean b) {

        }
    };

    private void loadLabels() {
        // The presenter is created only here; retryRequest does nothing until it exists.
        presenter = new UserLabelPresenter(loadCallback);
        presenter.userLabelListRequest();
    }

    private void readIntentExtras() {
        needClearTask = getIntent().getBooleanExtra("extra_is_need_clear_task", false);
        enterFromRegister = getIntent().getBooleanExtra("extra_is_enter_from_register", false);
    }

    private void retryRequest() {
        if (presenter != null) {
            presenter.userLabelListRequest();
            // The grid is shown again right away and stays visible unless the new request fails.
            showEmptyState(false);
        }
    }

    private void submitLabels() {
        // Below four picks nothing is sent, yet the main activity is still entered. The ids go out
        // with 1 as the second argument.
        if (selectedLabels != null && selectedLabels.size() >= 4) {
            List<Long> ids = new ArrayList<>();
            for (UserSelectLabelBean label : selectedLabels) {
                ids.add(label.getId());
            }
            if (presenter != null) {
                presenter.userLabelAddRequest(ids, 1);
            }
        }
        enterMainActivity();
    }

    private void recordLabelShown() {
        UserSettingManager.getInstance().setUserSelectLabelShow();
    }

    public void enterMainActivity() {
        // Records that the label screen was shown before launching, so skip, back and submit all
        // mark it.
        recordLabelShown();
        RBActivityLauncherUtils.enterMainActivity(this,
                needClearTask,
                enterFromRegister);
        finish();
    }

    /**
     * The empty view and the grid are never visible together.
     */
    private void showEmptyState(boolean isShow) {
        if (isShow) {
            emptyView.setVisibility(View.VISIBLE);
            labelList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            labelList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, then the same exit as skip, so back also records the screen and
        // launches the main activity.
        super.onBackPressed();
        enterMainActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_label_select_skip:
                AnalyticsTracker.onUTPageClick("Page_interesttag", "skip");
                enterMainActivity();
                break;
            case R.id.tv_label_select_retry:
                retryRequest();
                break;
            case R.id.btn_label_select_next:
                AnalyticsTracker.onUTPageClick("Page_interesttag", "submit");
                submitLabels();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_user_label_select);
        setWhiteStatusBar();
        initView();
        initEmptyView();
        loadLabels();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.updatePageName(this, "Page_interesttag");
    }

    private class LabelAdapter extends RecyclerView.Adapter {

        public LabelAdapter() {
            // itemSize is an activity field, so it is fixed once per adapter and read by every
            // holder created later.
            itemSize = (DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(15) * 2) / SPAN_COUNT;
        }

        @Override
        public int getItemCount() {
            // One more than the labels for the bottom spacer; an empty list still yields the
            // spacer alone.
            return labels == null ? 0 : labels.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == labels.size()) {
                return ITEM_TYPE_BOTTOM;
            }
            return ITEM_TYPE_LABEL;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);

            if (type == ITEM_TYPE_BOTTOM) {
                BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;
                // The spacer's parent has to be a FrameLayout for this cast; with no layout params
                // the height is left as it is.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                        bottomViewHolder.bottomSpace.getLayoutParams();
                if (layoutParams == null) {
                    return;
                }
                // Spacer height depends on whether it starts a new row. With 6 labels it sits at
                // position 6, 6 % 3 = 0, and gets 100dp; with 7 labels 7 % 3 = 1, so it takes
                // itemSize + 70dp beside the partly filled row.
                if (position % SPAN_COUNT == 0) {
                    layoutParams.height = DisplayUtils.dp2px(100);
                } else {
                    layoutParams.height = itemSize + DisplayUtils.dp2px(70);
                }
                bottomViewHolder.bottomSpace.setLayoutParams(layoutParams);
            } else {
                UserSelectLabelBean bean = labels.get(position);
                LabelViewHolder labelViewHolder = (LabelViewHolder) holder;
                if (bean != null) {
                    // The thumbnail is requested at itemSize so the image matches the cell edge.
                    labelViewHolder.coverImage.setImageURI(
                            OssImageUrlBuilder.getThumbnailUrl(bean.getPic(), itemSize, false));
                    labelViewHolder.nameView.setText(bean.getName());
                    // A fav other than 0 marks the label selected when the list loads. The box
                    // shows membership in selectedLabels, and the listener is ignored while binding.
                    labelViewHolder.binding = true;
                    labelViewHolder.checkBox.setChecked(selectedLabels.contains(bean));
                    labelViewHolder.binding = false;
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE_BOTTOM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_label_bottom, parent, false);
                return new BottomViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_label_select, parent, false);
                return new LabelViewHolder(view);
            }
        }
    }

    private class LabelViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        View rootView;
        SimpleDraweeView coverImage;
        TextView nameView;
        CheckBox checkBox;
        boolean binding;

        public LabelViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.image_label_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_user_label_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_user_label_select);
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            // Forces every label cell into an itemSize square; the params are rewritten only when
            // the width differs.
            if (layoutParams.width != itemSize) {
                layoutParams.width = itemSize;
                layoutParams.height = itemSize;
                rootView.setLayoutParams(layoutParams);
            }

            rootView.setOnClickListener(this);
            // Toggles membership by the holder's position instead of reading isChecked, so the
            // list follows each change of the box.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (binding) {
                    return;
                }
                int pos = getLayoutPosition();
                // Skips holders without a valid position, such as -1, and the spacer position past
                // the labels.
                if (pos < 0 || pos >= labels.size()) {
                    return;
                }


                UserSelectLabelBean label = labels.get(pos);
                if (selectedLabels.contains(label)) {
                    selectedLabels.remove(label);
                } else {
                    selectedLabels.add(label);
                }
                // Refreshes the button after every user toggle.
                updateConfirmButton();

            });
        }

        @Override
        public void onClick(View v) {
            // Tapping anywhere on the cell flips the box, which runs the listener above.
            checkBox.setChecked(!checkBox.isChecked());
        }
    }

    private class BottomViewHolder extends RecyclerView.ViewHolder {

        /**
         * Its height is set on each bind in onBindViewHolder.
         */
        View bottomSpace;

        public BottomViewHolder(View itemView) {
            super(itemView);
            bottomSpace = itemView.findViewById(R.id.view_bottom_empty);
        }
    }
}
