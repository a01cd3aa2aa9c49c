/*
 * Lets the user pick a mood state from a server-supplied list in a bottom-anchored dialog, or
 * switch to an edit dialog. onCreateDialog builds the window, wires the views and adapter, then
 * starts loading. The request runs on an IO thread; its result replaces the list on the main
 * thread and preselects the entry whose icon matches the ARG_POST_STATE_ICON argument. Rows toggle
 * a single shared selectedIndex. Confirm reports the selection with TYPE_CONFIRM, edit forwards
 * the edit dialog's result with TYPE_EDIT, and dismissal unsubscribes the request and drops the
 * listener.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.poststate.PostGetStateApi;
import com.alibaba.android.rainbow_data_remote.model.bean.PostStateItemBean;
import com.alibaba.android.rainbow_data_remote.model.poststate.PostGetStateVO;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PostStateDialogFragment extends DialogFragment implements View
        .OnClickListener {

    /**
     * 只确认
     */
    public static final int TYPE_CONFIRM = 1;
    /**
     * 点击编辑
     */
    public static final int TYPE_EDIT = 2;
    /**
     * Argument key for the icon of the state already chosen; read when results arrive in order to
     * preselect the matching row.
     */
    public static final String ARG_POST_STATE_ICON = "bundle_post_state_icon";

    /**
     * Reads the fragment's postStateList and selectedIndex directly, so every change to either is
     * followed by notifyDataSetChanged.
     */
    class PostStateAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return postStateList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PostStateViewHolder postStateViewHolder = (PostStateViewHolder) holder;
            final PostStateItemBean item = postStateList.get(position);
            if (item != null) {
                postStateViewHolder.icon.setImageURI(item.getMoodIcon());
                postStateViewHolder.content.setText(item.getMoodContent());
                // Only the row at selectedIndex is checked, and with -1 none is; every checkbox
                // stays enabled.
                if (position == selectedIndex) {
                    postStateViewHolder.checkBox.setChecked(true);
                    postStateViewHolder.checkBox.setEnabled(true);
                } else {
                    postStateViewHolder.checkBox.setChecked(false);
                    postStateViewHolder.checkBox.setEnabled(true);
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout
                    .item_post_state_layout, parent, false);
            PostStateViewHolder viewHolder = new PostStateViewHolder(view);
            return viewHolder;
        }
    }

    class PostStateViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView icon;
        private TextView content;
        private CheckBox checkBox;

        public PostStateViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.iv_post_state_item_icon);
            content = (TextView) itemView.findViewById(R.id.tv_post_state_item_content);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_post_state_select);

            // Tapping the selected row clears the selection and tapping another row moves it: with
            // selectedIndex 2, tapping row 2 gives -1 and tapping row 0 gives 0. The full refresh
            // rebinds every row so the previously checked box is unchecked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = getLayoutPosition();
                    if (selectedIndex == index) {
                        selectedIndex = -1;
                    } else {
                        selectedIndex = index;
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private List<PostStateItemBean> postStateList = new ArrayList<>();
    private PostStateAdapter adapter;
    /**
     * Position in postStateList of the chosen entry, or -1 for none.
     */
    private int selectedIndex = -1;
    /**
     * The pending load request, kept so onDismiss can stop it.
     */
    private Subscription subscription;

    private OnPostStateSelectedListener listener;

    public PostStateDialogFragment() {
        super();
    }

    /**
     * The current user's uid is the only request parameter. The callback ignores null, failed or
     * list-less responses, leaving the current list untouched. Otherwise it refills the existing
     * list object, which the adapter reads.
     */
    private void loadPostStates() {
        subscription = Observable.fromCallable(new Callable<PostGetStateVO>() {
            @Override
            public PostGetStateVO call() throws Exception {
                Map<String, String> paramMap = new HashMap<String, String>();
                paramMap.put("uId", UserManager.getInstance().getUid());

                PostGetStateApi api = new PostGetStateApi();
                return (PostGetStateVO) ApiRequestProxy.acquireVO(api, paramMap, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PostGetStateVO>() {
            @Override
            public void call(PostGetStateVO responseVO) {
                if (responseVO != null && responseVO.isBizSuccess() && responseVO.isMtopSuccess()) {
                    if (responseVO.getPostStateList() != null) {
                        postStateList.clear();
                        postStateList.addAll(responseVO.getPostStateList());
                        selectCurrentIcon();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Must run before loadPostStates so that adapter exists when results arrive. The confirm view
     * is kept in a field; cancel and edit only need their click handler.
     */
    private void initViews(Dialog dialog) {
        tvConfirm = (TextView) dialog.findViewById(R.id.tv_post_state_confirm);
        tvConfirm.setOnClickListener(this);
        tvConfirm.setEnabled(true);

        View cancel = dialog.findViewById(R.id.tv_post_state_cancel);
        cancel.setOnClickListener(this);

        View edit = dialog.findViewById(R.id.tv_post_state_edit);
        edit.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.post_state_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new PostStateAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Takes the first entry whose icon equals the argument: icons [a, b, c] with argument b give
     * selectedIndex 1. An empty argument or no match leaves selectedIndex unchanged.
     */
    private void selectCurrentIcon() {
        String selectedIcon = getArguments().getString(ARG_POST_STATE_ICON);
        if (!TextUtils.isEmpty(selectedIcon)) {
            for (int i = 0; i < postStateList.size(); i++) {
                if (selectedIcon.equals(postStateList.get(i).getMoodIcon())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, once the dialog exists, so showing and hiding use the share dialog animation.
        getDialog().getWindow().getAttributes().windowAnimations =
                R.style.share_dialog_animation;
    }

    private TextView tvConfirm;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_post_state_cancel:
                dismiss();
                break;
            case R.id.tv_post_state_confirm:
                if (listener != null) {
                    // The bounds check covers both no selection (-1) and an index beyond a list
                    // that has since shrunk; in either case the listener receives null content and
                    // icon. The listener is called before dismiss().
                    if (selectedIndex >= 0 && selectedIndex < postStateList.size()) {
                        PostStateItemBean item = postStateList.get(selectedIndex);
                        listener.postStateSelected(item.getMoodContent(), item.getMoodIcon
                                (), TYPE_CONFIRM);
                    } else {
                        listener.postStateSelected(null, null, TYPE_CONFIRM);
                    }
                }
                dismiss();
                break;
            case R.id.tv_post_state_edit:
                Activity activity = getActivity();
                // Returns without opening the edit dialog when the host activity is missing or
                // going away; this dialog stays open.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                PostStateEditDialogFragment dialogFragment = new PostStateEditDialogFragment();
                dialogFragment.setPostStateEditListener(new PostStateEditDialogFragment
                        .PostStateEditListener() {
                    @Override
                    public void postStateEdit(String content, String icon) {
                        if (listener != null) {
                            listener.postStateSelected(content, icon, TYPE_EDIT);
                        }
                        dismiss();
                    }
                });
                dialogFragment.show(getActivity().getSupportFragmentManager(),
                        "PostStateEditDialog");
                break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No title and no cancel on outside touch; the window is full width at the bottom of the
        // screen, and SOFT_INPUT_ADJUST_NOTHING keeps the keyboard from resizing or panning it.
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_TimePicker_DialogFragment);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_post_state_layout);
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        initViews(dialog);
        loadPostStates();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        listener = null;
    }

    public void setPostStateSelectedListener(OnPostStateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * type is TYPE_CONFIRM or TYPE_EDIT; for a confirm with nothing selected, content and icon are
     * null.
     */
    public interface OnPostStateSelectedListener {
        /**
         * @param type    TYPE_CONFIRM是*确定*操作，TYPE_EDIT是*编辑*操作
         */
        void postStateSelected(String content, String icon, int type);
    }
}
