/*
 * Adapter for the friend request list. Each row shows avatar, name, greeting and an accept button
 * whose text and enabled state follow the bean's isReceive and friend flags. Tapping accept marks
 * the bean received and calls the accept API on an io thread, then resolves the friend's IM id.
 * Only a positive id updates the button on the main thread. Row taps open the user's home page,
 * and long presses are passed to the activity's listener.
 */
package com.alibaba.android.luffy.biz.friends.friendrequest;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendReceiveApi;
import com.alibaba.android.rainbow_data_remote.api.im.IMPaaSGetIDApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRequestBean;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendReceiveVO;
import com.alibaba.android.rainbow_data_remote.model.im.IMPaaSGetIDVO;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public class FriendRequestAdapter extends RecyclerView.Adapter {

    /**
     * The adapter owns this list. refreshList replaces its contents, addList appends, removeBean
     * deletes one entry, and getFriendsList exposes it directly.
     */
    private List<FriendRequestBean> friendRequests;
    private Context context;
    private OnItemLongClickListener operateItemListener;

    public FriendRequestAdapter(Context context) {
        this.context = context;
        friendRequests = new ArrayList<>();
    }

    /**
     * A null list empties the adapter rather than keeping the old rows.
     */
    public void refreshList(List<FriendRequestBean> beans) {
        friendRequests.clear();
        if (beans != null) {
            friendRequests.addAll(beans);
        }
        notifyDataSetChanged();
    }

    /**
     * A null or empty page changes nothing and triggers no redraw.
     */
    public void addList(List<FriendRequestBean> beans) {

        if (beans != null && beans.size() > 0) {
            friendRequests.addAll(beans);
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first row with the same uid is removed, and notifyItemRemoved animates just that
     * row. If no row matches, nothing changes.
     */
    public void removeBean(FriendRequestBean bean) {

        int pos = -1;
        for (int index = 0; index < friendRequests.size(); ++index) {
            FriendRequestBean beanTmp = friendRequests.get(index);
            if (beanTmp.getUid() == bean.getUid()) {
                pos = index;
                break;
            }
        }

        if (pos >= 0) {
            friendRequests.remove(pos);
            notifyItemRemoved(pos);
        }
    }

    /**
     * Returns the live list itself, so changes the caller makes, like those in
     * onFriendOperationEvent, show after a notify call.
     */
    public List<FriendRequestBean> getFriendsList() {
        return friendRequests;
    }

    @Override
    public int getItemCount() {
        return friendRequests.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        FriendRequestBean bean = friendRequests.get(position);
        // The bean is set as the row tag even when null; the click handlers check the tag for
        // null.
        if (bean != null) {
            ((FriendRequestViewHolder) holder).avatar.setImageURI(bean.getAvatar());
            ((FriendRequestViewHolder) holder).name.setText(bean.getName());
            if (TextUtils.isEmpty(bean.getSayHelloContent())) {
                ((FriendRequestViewHolder) holder).content.setText(context.getString(R.string.friend_request_default_text));
            } else {
                ((FriendRequestViewHolder) holder).content.setText((bean.getSayHelloContent()));
            }
            // Button state, case by case. If isReceive is "Y" or the user is a friend, the button
            // is disabled with the received text. If isReceive is set to anything else, for
            // example "N", and the user is not a friend, the button is enabled with the accept
            // text. If isReceive is empty and the user is not a friend, the button is disabled
            // with the has-accessing text.
            if (!TextUtils.isEmpty(bean.getIsReceive())) {
                if ("Y".equals(bean.getIsReceive()) || bean.isFriend()) {
                    ((FriendRequestViewHolder) holder).addButton.setEnabled(false);
                    ((FriendRequestViewHolder) holder).addButton.setText(context.getString(R.string.friend_request_receive_text));
                    ((FriendRequestViewHolder) holder).addButton.setTextColor(context.getResources().getColor(R.color.user_profile_label_text_unchoice_color));
                } else {
                    ((FriendRequestViewHolder) holder).addButton.setEnabled(true);
                    ((FriendRequestViewHolder) holder).addButton.setText(context.getString(R.string.accept));
                    ((FriendRequestViewHolder) holder).addButton.setTextColor(context.getResources().getColor(R.color.friend_request_color));
                }
            } else {
                // Here isReceive is empty, so it cannot equal "Y"; only the friend flag decides
                // between the two disabled states.
                if ("Y".equals(bean.getIsReceive()) || bean.isFriend()) {
                    ((FriendRequestViewHolder) holder).addButton.setEnabled(false);
                    ((FriendRequestViewHolder) holder).addButton.setText(context.getString(R.string.friend_request_receive_text));
                    ((FriendRequestViewHolder) holder).addButton.setTextColor(context.getResources().getColor(R.color.user_profile_label_text_unchoice_color));
                } else {
                    ((FriendRequestViewHolder) holder).addButton.setEnabled(false);
                    ((FriendRequestViewHolder) holder).addButton.setText(context.getString(R.string.friend_request_has_accessing_text));
                    ((FriendRequestViewHolder) holder).addButton.setTextColor(context.getResources().getColor(R.color.user_profile_label_text_unchoice_color));
                }
            }
        }
        holder.itemView.setTag(bean);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View mView = LayoutInflater.from(context).inflate(R.layout.item_friend_request_view, parent, false);
        FriendRequestViewHolder holder = new FriendRequestViewHolder(mView);
        return holder;
    }

    public void setOperateItemListener(OnItemLongClickListener listener) {
        operateItemListener = listener;
    }

    /**
     * Runs the accept call on an io thread. If it succeeds, a known positive imId is used as is;
     * otherwise the id is fetched with IMPaaSGetIDApi. Any failure yields -1. On the main thread
     * only a positive id disables the button and continues with the message and the special-care
     * tip.
     */
    private void acceptRequest(final long uid, long imId, final String name, final TextView addBtn) {
        // accept the request on the server, then resolve the friend's IM id
        Observable.just(uid).map(targetUid -> {

                Map<String, String> params = new HashMap<>();
                params.put("targetUid", targetUid.longValue() + "");
                FriendReceiveVO receiveVO = (FriendReceiveVO) ApiRequestProxy.acquireVO(new FriendReceiveApi(), params, null);
                boolean finished = BaseVO.isVOSuccess(receiveVO);
                if (finished) {
                    if (imId > 0) {
                        return imId;
                    } else {
                        Map<String, String> paramsID = new HashMap<>();
                        paramsID.put("uid", "" + uid);
                        IMPaaSGetIDVO impaasVO = (IMPaaSGetIDVO) ApiRequestProxy.acquireVO(new IMPaaSGetIDApi(), paramsID, null);
                        if (impaasVO != null && impaasVO.isMtopSuccess() && impaasVO.isBizSuccess()) {
                            return impaasVO.getId();
                        }
                    }
                }
                // The value -1 covers a failed accept and a failed id lookup alike, and the
                // subscriber ignores any id that is not positive.
                return -1L;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                            if (response == null || response <= 0) {
                                return;
                            }
                            addBtn.setText(context.getString(R.string.friend_request_receive_text));
                            addBtn.setTextColor(context.getResources().getColor(R.color.user_profile_label_text_unchoice_color));
                            addBtn.setEnabled(false);

                            sendMessageToFriend(response);
                            SocialActions.showAddSpecialCareTipsIfNeeded(uid, name);
                        }
                );
    }

    public static void sendMessageToFriend(long friendId) {
    }

    private class FriendRequestViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView avatar;
        private TextView name;
        private TextView content;
        private TextView addButton;

        public FriendRequestViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_friend_request_avatar);
            name = (TextView) itemView.findViewById(R.id.tv_friend_request_username);
            content = (TextView) itemView.findViewById(R.id.tv_friend_request_content);
            addButton = (TextView) itemView.findViewById(R.id.tv_friend_request_add);
            addButton.setOnClickListener((View v) -> {
                // The position is -1 while the row is not laid out, so taps made then are ignored.
                int pos = getLayoutPosition();
                if (pos >= 0) {
                    FriendRequestBean bean = friendRequests.get(pos);
                    // Only rows that are neither received nor friends start an accept. Setting
                    // isReceive to "Y" before the request makes a second tap on the same row do
                    // nothing.
                    if (!"Y".equals(bean.getIsReceive())) {
                        if (!bean.isFriend()) {
                            long uid = bean.getUid();
                            String username = bean.getName();
                            //确保帐户被设置为已接受
                            bean.setIsReceive("Y");
                            acceptRequest(uid, bean.getImpaasId(), username, addButton);
                        }
                    }
                }
            });
            // Reads the bean from the tag set in onBindViewHolder, not from the position.
            itemView.setOnClickListener(v -> {
                FriendRequestBean bean = (FriendRequestBean) v.getTag();
                if (bean != null) {
                    long uid = bean.getUid();
                    RBActivityLauncherUtils.enterUserHomeActivity(itemView.getContext(), String.valueOf(uid));
                }
            });

            itemView.setOnLongClickListener((View v) -> {
                if (operateItemListener != null) {
                    FriendRequestBean bean = (FriendRequestBean) v.getTag();
                    operateItemListener.onLongClick(bean);
                }
                // Returning true consumes the long press, so the ordinary click does not fire
                // after it, even when no listener is set.
                return true;
            });
        }
    }

    /**
     * Implemented by the screen to act on a long-pressed request; the bean may be null if the row
     * had no data.
     */
    public interface OnItemLongClickListener {
        void onLongClick(FriendRequestBean bean);
    }
}
