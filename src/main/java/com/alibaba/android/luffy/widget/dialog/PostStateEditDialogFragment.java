/*
 * A bottom dialog for choosing a status, made of an icon from a server-loaded grid plus a short
 * text. onCreateDialog binds the views, sets up a six-column grid and starts the load on an IO
 * thread, with results delivered on the main thread. The selected index, the text and a
 * remaining-length counter decide whether confirm is enabled. Confirm passes text and icon to the
 * listener, or two nulls to clear the status, and then dismisses. Dismissal cancels a pending load
 * and drops the listener.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.emotion.GridSpacingItemDecoration;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.poststate.PostGetStateListApi;
import com.alibaba.android.rainbow_data_remote.model.bean.PostStateListBean;
import com.alibaba.android.rainbow_data_remote.model.poststate.PostGetStateListVO;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PostStateEditDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final int SPAN_COUNT = 6;
    /**
     * Converted from dp once, when the class loads.
     */
    private static final int ITEM_SPACING = DisplayUtils.dp2px(16f);
    /**
     * The length budget in weighted units, where each character below 128 counts as half.
     */
    private static final int MAX_LENGTH = 5;

    private EditText contentEdit;
    private TextView confirmButton;
    private SimpleDraweeView iconView;
    private ImageView clearButton;
    private TextView countText;
    private PostStateAdapter adapter;
    private List<PostStateListBean> stateList;
    /**
     * Starts at 0 even before the list loads, so it can point past an empty list. -1 means no icon
     * is chosen.
     */
    private int selectedIndex;//选中位置
    /**
     * Kept so onDismiss can cancel a load that is still running.
     */
    private Subscription loadSubscription;
    private PostStateEditListener listener;

    public PostStateEditDialogFragment() {
        stateList = new ArrayList<>();
        selectedIndex = 0;
    }

    /**
     * The API call runs inside fromCallable on the IO scheduler, and the result is applied on the
     * main thread. Nothing changes unless the VO is non-null, both success flags are true and the
     * list is non-null. A non-empty list selects the first item and shows its icon. An empty one
     * sets -1 and shows the add icon.
     */
    private void loadPostStates() {
        loadSubscription = rx.Observable.fromCallable(() -> (PostGetStateListVO) ApiRequestProxy.acquireVO(new PostGetStateListApi(), null, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess() && vo.getPostStateList() != null) {
                        stateList.clear();
                        stateList.addAll(vo.getPostStateList());
                        if (stateList.size() > 0) {
                            selectedIndex = 0;
                            iconView.setImageURI(stateList.get(0).getIcon());
                        } else {
                            selectedIndex = -1;
                            iconView.setActualImageResource(R.drawable.icon_post_state_add);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_StatePicker_DialogFragment);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_post_state_edit_layout);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);

        // Views and the adapter are set up before the load starts, because the load's callback
        // writes to iconView and adapter.
        bindViews(dialog);
        setupRecycler(dialog);
        loadPostStates();

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels a pending load so its callback no longer updates this dialog's views.
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        // Once dismissed, the fragment can no longer reach the caller's listener.
        listener = null;
    }

    private void setupRecycler(Dialog dialog) {
        RecyclerView recyclerView = dialog.findViewById(R.id.post_state_edit_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(ITEM_SPACING, SPAN_COUNT));
        adapter = new PostStateAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(Dialog dialog) {
        contentEdit = dialog.findViewById(R.id.tv_post_state_edit_content);
        contentEdit.setFilters(new InputFilter[]{spaceFilter});
        confirmButton = dialog.findViewById(R.id.tv_post_state_edit_confirm);
        confirmButton.setOnClickListener(this);
        // Confirm stays off until the first text change calls updateConfirmState.
        confirmButton.setEnabled(false);
        iconView = dialog.findViewById(R.id.iv_post_state_edit_icon);
        clearButton = dialog.findViewById(R.id.iv_post_state_edit_content_delete);
        countText = dialog.findViewById(R.id.tv_post_state_edit_content_count);
        // With an empty field this shows the full budget, 5.
        updateCountText(contentEdit.getText().toString());

        dialog.findViewById(R.id.tv_post_state_edit_cancel).setOnClickListener(this);
        clearButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count uses trimmed text, while updateConfirmState reads the field untrimmed.
                updateCountText(s.toString().trim());
                updateConfirmState();
            }
        });
    }

    /**
     * Drops an insertion only when its source is exactly one space, by returning an empty string.
     * Returning null keeps all other input, so pasted text that contains spaces still goes in.
     */
    InputFilter spaceFilter = (source, start, end, dest, dstart, dend) -> {
        if (source.equals(" ")) {
            return "";
        }
        return null;
    };

    /*
     * selectState >= 0
     * content !null => valid
     * content  null => invalid
     * selectState < 0
     * content !null => invalid
     * content null => valid
     * */
    private void updateConfirmState() {
        // The count check passes while the remaining budget is zero or more, so text over the
        // limit keeps confirm disabled. Example: six characters of 128 or above give 5 - 6 = -1,
        // which disables confirm.
        if ((selectedIndex >= 0 && !TextUtils.isEmpty(contentEdit.getText().toString()) && Integer.parseInt(countText.getText().toString()) >= 0)
                || (selectedIndex < 0 && TextUtils.isEmpty(contentEdit.getText().toString()))) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
        // The clear button appears only while the field has text.
        if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Counts each char below 128 as 0.5 and every other char as 1, rounds the total with
     * Math.round (halves go up), and shows MAX_LENGTH minus the result. Example: "abc" weighs 1.5,
     * rounds to 2 and shows 3. Four wide characters plus one letter weigh 4.5, round to 5 and show
     * 0.
     */
    private void updateCountText(String text) {
        if (TextUtils.isEmpty(text)) {
            countText.setText(String.valueOf(MAX_LENGTH));
        } else {
            double textLength = 0d;
            for (int i = 0; i < text.length(); i++) {
                textLength += (text.charAt(i) < 128 ? 0.5 : 1);
            }
            countText.setText(String.valueOf(MAX_LENGTH - Math.round(textLength)));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_post_state_edit_content_delete:
                // Clearing resets both the icon selection and the text. setText("") also fires the
                // watcher, which refreshes the count.
                selectedIndex = -1;
                iconView.setActualImageResource(R.drawable.icon_post_state_add);
                contentEdit.setText("");
                updateConfirmState();
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_post_state_edit_cancel:
                this.dismiss();
                break;
            case R.id.tv_post_state_edit_confirm:
                // An empty text with no icon chosen clears the status with two nulls. The dialog
                // dismisses only if a listener is set.
                if (selectedIndex < 0 && TextUtils.isEmpty(contentEdit.getText().toString())) {
                    if (listener != null) {
                        listener.postStateEdit(null, null);
                        this.dismiss();
                    }
                } else {
                    // Guards against a selection made before the list loaded, and against an index
                    // past the end of the list.
                    if (stateList.size() == 0) {
                        return;
                    }
                    if (selectedIndex >= stateList.size()) {
                        return;
                    }
                    String icon = stateList.get(selectedIndex).getIcon();
                    String content = contentEdit.getText().toString();
                    // Content with emoji is refused with a centered toast, and the dialog stays
                    // open.
                    if (StringUtils.containsEmoji(content)) {
                        ToastUtils.show(getActivity(),
                                getString(R.string.post_state_no_contain_emoji), Gravity.CENTER, 0);
                        return;
                    }
                    if (listener != null) {
                        listener.postStateEdit(content, icon);
                        this.dismiss();
                    }
                }
                break;
        }
    }

    /**
     * Each bind sets the icon and shows the selection mark only at selectedIndex. A change of
     * selection redraws the whole grid through notifyDataSetChanged.
     */
    class PostStateAdapter extends RecyclerView.Adapter<PostStateViewHolder> {
        @Override
        public PostStateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(getActivity()).inflate(R.layout.item_post_state_edit_layout, parent, false);
            PostStateViewHolder holder = new PostStateViewHolder(item);
            return holder;
        }

        @Override
        public void onBindViewHolder(PostStateViewHolder holder, int position) {
            PostStateListBean stateBean = stateList.get(position);
            if (stateBean != null) {
                holder.icon.setImageURI(stateBean.getIcon());
                if (selectedIndex == position) {
                    holder.selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedMark.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return stateList.size();
        }
    }

    /**
     * A click on an item selects its layout position, redraws the grid, updates the preview icon
     * and rechecks whether confirm may be enabled.
     */
    class PostStateViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView icon;
        private ImageView selectedMark;

        public PostStateViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_post_state_edit_item_icon);
            selectedMark = itemView.findViewById(R.id.iv_post_state_select);
            itemView.setOnClickListener(v -> {
                selectedIndex = getLayoutPosition();
                adapter.notifyDataSetChanged();
                ((Activity) v.getContext()).runOnUiThread(() -> iconView.setImageURI(stateList.get(selectedIndex).getIcon()));
                updateConfirmState();
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is requested on every resume, not only the first.
        showKeyboard();
    }


    private void showKeyboard() {
        // The request is posted on the edit view with a 200 ms delay rather than made directly.
        contentEdit.postDelayed(() -> ((InputMethodManager) contentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(contentEdit, 0)
                , 200);
    }

    /**
     * Confirm does nothing until a listener is set, and onDismiss clears it again.
     */
    public void setPostStateEditListener(PostStateEditListener listener) {
        this.listener = listener;
    }

    public interface PostStateEditListener {
        /**
         * Both arguments are null when the status is cleared. Otherwise content is the entered
         * text and icon is the chosen item's icon string.
         */
        void postStateEdit(String content, String icon);
    }
}
