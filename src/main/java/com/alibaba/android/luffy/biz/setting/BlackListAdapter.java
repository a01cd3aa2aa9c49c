/*
 * Shows a RecyclerView of users from one of several block-style lists and lets the user lift an
 * entry. The int type given to the constructor picks the list: 0 for the black list, 1 for the
 * label black list, 4 for uninteresting users, and any other value for users whose posts are
 * shielded. That value chooses both the confirm message and which removal call runs. Tapping a row
 * opens a user menu whose report action opens a report dialog and whose black-list action opens
 * the removal confirmation. Each successful removal drops the first row with that uid from
 * blackUsers, notifies the adapter and shows a toast.
 */
package com.alibaba.android.luffy.biz.setting;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.biz.userhome.UserHomeDialog;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.rainbow_data_remote.api.friend.RemoveFromBlackListApi;
import com.alibaba.android.rainbow_data_remote.api.setting.RemoveLabeBlackListApi;
import com.alibaba.android.rainbow_data_remote.model.friend.RemoveFromBlackListVO;
import com.alibaba.android.rainbow_data_remote.model.setting.BlackUserBean;
import com.alibaba.android.rainbow_data_remote.model.setting.RemoveLabelBlackListVO;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.BottomDialog;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BlackListAdapter extends RecyclerView.Adapter {
    /**
     * Selects the list kind (0, 1, 4 or anything else, as mapped in showRemoveDialog) and is also
     * handed to the user menu via setFlag.
     */
    private int type;

    private Context context;

    /**
     * Backing rows, replaced by loadBlackList and shrunk on each successful removal; their order
     * matters because section letters compare each row with the one above.
     */
    private List<BlackUserBean> blackUsers;

    public BlackListAdapter(Context context, int type) {
        this.context = context;
        blackUsers = new ArrayList<>();
        this.type = type;
    }

    /**
     * Caches the avatar, nickname and section-letter views of item_black_list.
     */
    private class BlackUserViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        SimpleDraweeView avatarView;
        TextView nickView;
        TextView letterView;

        public BlackUserViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatarView = itemView.findViewById(R.id.ibl_avatar);
            nickView = itemView.findViewById(R.id.ibl_nick);
            letterView = itemView.findViewById(R.id.ibl_letter);
        }
    }

    /**
     * 显示移除确认弹窗
     *
     * @param targetUid
     */
    private void showRemoveDialog(final String targetUid) {
        // Both branch chains test type in the same order, so the message shown always matches the
        // removal that runs on confirm.
        int title;
        if (type == 0) { //黑名单
            title = R.string.remove_black_list_alert;
        } else if (type == 1) { //标签黑名单
            title = R.string.remove_mask_off_list_alert;
        }else if (type == 4){
            title = R.string.remove_uninteresting_list_alert;
        }else{
            title = R.string.remove_shield_my_post_alert;
        }
        new BottomDialog.Builder(context)
                .setMessage(title)
                .setPositiveButton(R.string.sure, view -> {
                    if (type == 0) {//黑名单
                        removeFromBlackList(targetUid);
                    } else if (type == 1) {//标签黑名单
                        removeFromLabelBlackList(targetUid);
                    }else if (type == 4){
                        // type 4 passes false and every other unmatched type passes true as the
                        // second argument to SocialActions.notIgnoreUserPost.
                        removeFromNotIgnoreList(targetUid,false);
                    }else{
                        removeFromNotIgnoreList(targetUid,true);
                    }
                })
                .build().show();
    }


    //举报
    private void showReportDialog(String uid, String name) {
        // The dialog is built on the top activity from ActivityStack rather than the adapter's
        // context; with no activity on the stack nothing is shown.
        Context topActivity = ActivityStack.getInstance().getTopActivity();
        if (topActivity == null) {
            return;
        }
        new ReportDialog.ReportDialogBuilder(topActivity)
                .addButtonContents(ReportDialog.REASON_CODES.keySet(), (success, errCode, errMsg) -> {
                    if (success) {
                        // A success callback alone does not toast; errCode must also be "200".
                        if (!TextUtils.isEmpty(errCode) && errCode.equals("200")) {
                            ToastUtils.show(topActivity.getApplicationContext(), R.string.report_succeed, Toast.LENGTH_SHORT);
                        }
                    }
                })
                .setReportContent(uid, "USER", null, uid, name)
                .build().show();
    }

    private void bindViewHolder(final BlackUserViewHolder holder, int position) {
        // Skips stale positions that fall outside blackUsers.
        if (position < 0 || position >= blackUsers.size()) {
            return;
        }
        final BlackUserBean userBean = blackUsers.get(position);
        // Users not disclosed get a blurred avatar (30dp converted to px, 40 by 40) and a
        // placeholder nickname instead of their real name.
        if (userBean.isDisclose()) {
            holder.avatarView.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(userBean.getAvatar()));
            holder.nickView.setText(userBean.getName());
        } else {
            holder.avatarView.setImageURI(OssImageUrlBuilder.getBlurUrl(userBean.getAvatar(),
                    DensityUtil.dip2px(context, 30),
                    40,
                    40,
                    true));
            holder.nickView.setText(context.getResources().getString(R.string.mask_off_label_disclose));
        }
        // Set before the pinyin checks so the row stays clickable even when an early return skips
        // the listener set at the end.
        holder.itemView.setOnClickListener(v -> showUserMenu(userBean));
        // Rows without pinyin get no section letter.
        if (TextUtils.isEmpty(userBean.getNamePinyin())) {
            holder.letterView.setVisibility(View.GONE);
            return;
        }
        // A row shows a letter only when its first pinyin char differs from the row above, e.g.
        // "zhao" after "zhang" hides it while "wang" after "li" shows "w"; undisclosed users show
        // "#" instead of the char. The comparison is char-exact, so case matters.
        char h = userBean.getNamePinyin().charAt(0);
        // The first row always shows a header when it has pinyin.
        if (position == 0) {
            if (userBean.isDisclose()) {
                setLetterView(holder.letterView, String.valueOf(h), true);
            } else {
                setLetterView(holder.letterView, "#", true);
            }
        } else {
            String lastNamePinyin = blackUsers.get(position - 1).getNamePinyin();
            if (!TextUtils.isEmpty(lastNamePinyin)) {
                char lastItemStartPinyin = lastNamePinyin.charAt(0);

                if (h == lastItemStartPinyin) {
                    setLetterView(holder.letterView, null, false);
                } else if (userBean.isDisclose()) {
                    setLetterView(holder.letterView, String.valueOf(h), true);
                } else {
                    setLetterView(holder.letterView, "#", true);
                }
            } else {
                // When the row above has no pinyin, this row shows no header either.
                setLetterView(holder.letterView, null, false);
                return;
            }
        }
        holder.itemView.setOnClickListener(v -> {
            showUserMenu(userBean);
        });
    }

    //弹出用户操作菜单
    private void showUserMenu(BlackUserBean userBean) {
        if (userBean == null) {
            return;
        }
        //弹窗类型
        UserHomeDialog.UserHomeDialogBuilder builder = new UserHomeDialog.UserHomeDialogBuilder(context);
        builder.setDeleteFriendShow(false); //取消删除
        builder.setDeleteFollowShow(false); //取消关注
        builder.setIsInBlackList(true);//是否在黑名单中
        builder.setFlag(type);
        builder.setReportListener((dialog, which) -> {
            showReportDialog(String.valueOf(userBean.getUid()), userBean.getName());
        });
        // build and show are chained on this last setter, so every setter above must run before
        // it.
        builder.setAddBlackListener((dialog, which) -> {
            showRemoveDialog(String.valueOf(userBean.getUid()));
        }).build().show();
    }

    /**
     * 将某人从黑名单中移除
     *
     * @param targetUid
     */
    private void removeFromBlackList(String targetUid) {
        // The request runs inside fromCallable on the io scheduler, and the result is handled on
        // the main thread, where blackUsers and notifyItemRemoved are touched.
        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("targetUid", targetUid);
            return (RemoveFromBlackListVO) ApiRequestProxy.acquireVO(new RemoveFromBlackListApi(), params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            // Success needs a non-null VO with both the mtop-level and business-level flags set;
            // anything else only shows the failure toast.
            boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
            int tip;
            if (success) {
                // Uids are compared as strings because targetUid came from String.valueOf(uid);
                // only the first match is removed, and notifyItemRemoved takes out just that row.
                for (int i = 0; i < blackUsers.size(); i++) {
                    if (String.valueOf(blackUsers.get(i).getUid()).equals(targetUid)) {
                        blackUsers.remove(i);
                        notifyItemRemoved(i);
                        break;
                    }
                }
            }
            tip = success ? R.string.removed_from_black_list : R.string.removed_from_black_list_failed;
            ToastUtils.show(context.getApplicationContext(), tip, Toast.LENGTH_SHORT);
        });
    }

    /**
     * 从不忽略列表中移除某人
     *
     * @param targetUid
     */
    private void removeFromNotIgnoreList(String targetUid,boolean type) {

        // The callback hands back the uid it acted on, and that uid is matched rather than the
        // captured argument.
        SocialActions.notIgnoreUserPost(targetUid,type, (targetUid1, success) -> {

            if (success) {
                for (int i = 0; i < blackUsers.size(); i++) {
                    if (String.valueOf(blackUsers.get(i).getUid()).equals(targetUid1)) {
                        blackUsers.remove(i);
                        notifyItemRemoved(i);
                        break;
                    }
                }
            }
            // Uses the same tip strings as the label black list removal.
            int tip = success ? R.string.removed_from_mask_off_list : R.string.removed_from_mask_off_list_failed;
            ToastUtils.show(context.getApplicationContext(), tip, Toast.LENGTH_SHORT);
        });
    }

    /**
     * 把某人从标签黑名单中移除
     *
     * @param targetUid
     */
    private void removeFromLabelBlackList(String targetUid) {
        // Same flow as removeFromBlackList, but with RemoveLabeBlackListApi and the mask-off tip
        // strings.
        rx.Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("targetUid", targetUid);
            return (RemoveLabelBlackListVO) ApiRequestProxy.acquireVO(new RemoveLabeBlackListApi(), params, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            boolean success = vo != null && vo.isMtopSuccess() && vo.isBizSuccess();
            int tip;
            if (success) {
                for (int i = 0; i < blackUsers.size(); i++) {
                    if (String.valueOf(blackUsers.get(i).getUid()).equals(targetUid)) {
                        blackUsers.remove(i);
                        notifyItemRemoved(i);
                        break;
                    }
                }
            }
            tip = success ? R.string.removed_from_mask_off_list : R.string.removed_from_mask_off_list_failed;
            ToastUtils.show(context.getApplicationContext(), tip, Toast.LENGTH_SHORT);
        });
    }

    /**
     * letter is ignored when isShow is false, so callers pass null there.
     */
    private void setLetterView(TextView letterView, String letter, boolean isShow) {
        if (isShow) {
            letterView.setVisibility(View.VISIBLE);
            letterView.setText(letter);
        } else {
            letterView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return blackUsers.size();
    }

    /**
     * Copies the given rows into the adapter's own list, so later changes to the caller's list do
     * not alter the rows; null just clears it. The RecyclerView is not notified here, so callers
     * must refresh it afterwards.
     */
    public void loadBlackList(List<BlackUserBean> blackUsers) {
        this.blackUsers.clear();
        if (blackUsers != null) {
            this.blackUsers.addAll(blackUsers);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates BlackUserViewHolder.
        bindViewHolder((BlackUserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_black_list, parent, false);
        return new BlackUserViewHolder(view);
    }
}
