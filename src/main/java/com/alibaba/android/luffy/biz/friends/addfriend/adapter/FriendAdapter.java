/*
 * Shows a list of AddFriendBean rows, each with an avatar, a name, an optional phone and an add
 * button, and sends a friend request when that button is pressed. refreshFriendList replaces the
 * adapter's own list, and onBindViewHolder sets each row's button state from the bean's uid and
 * its friend and follow flags. A press travels from ReceiveClickListener into e, which hands a
 * join point to UserInfoAspect. addFriendProceed then disables the button, marks the bean followed
 * and calls sendFriendRequest. That method calls the say-hello and friend-request APIs on the io
 * scheduler and updates the views on the main thread.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.adapter;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRequestApi;
import com.alibaba.android.rainbow_data_remote.api.friend.InsetSayHelloApi;
import com.alibaba.android.rainbow_data_remote.model.bean.AddFriendBean;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRequestVO;
import com.alibaba.android.rainbow_infrastructure.UserIdentityUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class FriendAdapter extends RecyclerView.Adapter{
    /**
     * Owned by the adapter: refreshFriendList copies into it rather than keeping the caller's
     * list, and the click handlers index it by layout position.
     */
    private List<AddFriendBean> friends;
    /**
     * Supplies strings and colors while binding and in the success callback of sendFriendRequest.
     */
    private Context context;

    public FriendAdapter(Context context) {
        // The list starts empty, so getItemCount is zero until refreshFriendList is called.
        this.context = context;
        this.friends = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_layout, parent, false);
        FriendItemHolder holder = new FriendItemHolder(layout);
        return holder;
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddFriendBean friend = friends.get(position);
        if (friend != null) {
            FriendItemHolder friendHolder = (FriendItemHolder)holder;
            friendHolder.avatarView.setImageURI(friend.getAvatar());
            friendHolder.nameView.setText(friend.getName());
            // Holders are recycled, so each visibility, drawable and enabled state is set in both
            // branches; leaving one unset would carry the previous row's state into this one.
            if (!TextUtils.isEmpty(friend.getMobile())) {
                friendHolder.phoneView.setVisibility(View.VISIBLE);
                friendHolder.phoneView.setText(friend.getMobile());
            } else {
                friendHolder.phoneView.setVisibility(View.GONE);
            }
            // The mark view is hidden for every row.
            friendHolder.usernameMarkView.setVisibility(View.GONE);
            if (UserIdentityUtils.isOfficialUserId(friend.getuId())) {
                // Official accounts get a badge drawable to the right of the name; the else branch
                // clears it for recycled holders.
                Drawable drawableRight = RBApplication.getInstance().getResources().getDrawable(R.drawable.drawable_lanlan_official_16);
                friendHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
            } else {
                friendHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Official accounts get no add button at all, and returning here skips the self and
            // friend checks below.
            if (UserIdentityUtils.isOfficialUserId(friend.getuId())) {
                friendHolder.receiveButton.setVisibility(View.GONE);
                return ;
            }
            // The comparison is done on strings because getUid returns a String while the bean
            // holds a long uid; the current user's own row shows no button.
            if (UserManager.getInstance().getUid().equals(String.valueOf(friend.getuId()))) {
                friendHolder.receiveButton.setVisibility(View.GONE);
            } else {
                friendHolder.receiveButton.setVisibility(View.VISIBLE);
                // Either flag counts as already added: the button is disabled and not activated,
                // and shows the received text in the unselected label color. addFriendProceed sets
                // the follow flag, so a later rebind of a pressed row lands here.
                if (friend.isFriend() || friend.isFollow()) {
                    friendHolder.receiveButton.setEnabled(false);
                    friendHolder.receiveButton.setActivated(false);
                    friendHolder.addFriendText.setText(context.getString(R.string.friend_request_receive_text));
                    friendHolder.addFriendText.setTextColor(context.getResources().getColor(R.color.user_profile_label_text_unchoice_color));
                } else {
                    friendHolder.receiveButton.setEnabled(true);
                    friendHolder.receiveButton.setActivated(true);
                    friendHolder.addFriendText.setText(context.getString(R.string.feed_add_friend));
                    friendHolder.addFriendText.setTextColor(context.getResources().getColor(R.color.friend_request_color));
                }
            }
        }
    }

    /**
     * Clears, copies, then notifies, so every row rebinds from the new contents.
     */
    public void refreshFriendList(List<AddFriendBean> friendList) {
        friends.clear();
        friends.addAll(friendList);
        notifyDataSetChanged();
    }

    static final void addFriendProceed(FriendAdapter adapter, View receiveBtn, TextView addFriendText, int position, JoinPoint joinPoint) {
        // The position comes from getLayoutPosition and is -1 when the holder is not laid out, in
        // which case nothing happens.
        if (position >= 0) {
            // Just can click once and not repeated
            receiveBtn.setEnabled(false);
            long uid = adapter.friends.get(position).getuId();
            String name = adapter.friends.get(position).getName();
            // The bean is marked followed before the request returns, so a rebind shows the
            // disabled state; on failure only a toast is shown, and neither this flag nor the
            // button is restored.
            adapter.friends.get(position).setFollow(true);
            adapter.sendFriendRequest(uid, name, receiveBtn, addFriendText);
        }
    }

    /**
     * Sends two requests, both on the io scheduler. The say-hello result is not read. The friend
     * request's result is applied on the main thread, where views may be touched.
     */
    private void sendFriendRequest(long uid, String name, View receiveBtn, TextView addFriendText) {
        /**
         * Send the first  AddSayHello request.
         */
        Map<String, String> addSayHelloMap = new HashMap<>();
        // Built on the calling thread and captured by the map lambda below.
        addSayHelloMap.put("targetUid", String.valueOf(uid));
        /**
         * Switch to the io scheduler: the AddSayHello request, then the second request <FriendRequestApi>.
         */
        rx.Observable.just(uid)
                .map(uid1 -> {
                    // Its return value is discarded, and it runs before the friend request in the
                    // same io task, so the friend request waits for it to finish.
                    ApiRequestProxy.acquireVO(new InsetSayHelloApi(), addSayHelloMap, null);
                    Map<String, String> param = new HashMap<>();
                    param.put("targetUid", String.valueOf(uid1));
                    param.put("source", "mobile");
                    return (FriendRequestVO) ApiRequestProxy.acquireVO(new FriendRequestApi(), param, null);
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(friendRequestVO -> {
            // A null result changes nothing on screen.
            if (friendRequestVO != null) {
                // All three checks must pass; for example, a response with both success flags true
                // but an error code other than "200" falls through to the toast branch.
                if (friendRequestVO.isMtopSuccess() && friendRequestVO.isBizSuccess()
                        && "200".equals(friendRequestVO.getErrorCode())) {
                    // sent friend request successfully
                    addFriendText.setText(context.getString(R.string.friend_request_receive_text));
                    addFriendText.setTextColor(context.getResources().getColor(R.color.user_profile_label_text_unchoice_color));
                    receiveBtn.setActivated(false);
                    receiveBtn.setEnabled(false);
                    SocialActions.showAddSpecialCareTipsIfNeeded(uid, name);
                } else {
                    // A missing or empty server message is replaced by the no-network string.
                    String errorMsg = friendRequestVO.getErrorMsg();
                    Context context = receiveBtn.getContext();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = context.getString(R.string.no_network_error);
                    }
                    ToastUtils.show(context, errorMsg, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Finds one row's views once at creation. The click handlers attached here read the layout
     * position at click time, so a recycled holder acts on whichever item it currently shows.
     */
    class FriendItemHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private TextView nameView;
        private TextView phoneView;
        private TextView usernameMarkView;
        /**
         * Package-private, unlike the other views, because ReceiveClickListener reads these two.
         */
        View receiveButton;
        TextView addFriendText;

        public FriendItemHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView)itemView.findViewById(R.id.iv_friend_avatar);
            nameView = (TextView)itemView.findViewById(R.id.tv_friend_username);
            phoneView = (TextView)itemView.findViewById(R.id.tv_friend_phone);
            usernameMarkView = (TextView)itemView.findViewById(R.id.tv_friend_username_mark);
            receiveButton = itemView.findViewById(R.id.ll_friend_receive);
            addFriendText = (TextView) itemView.findViewById(R.id.tv_friend_add);

            // Attached once per holder, not on every bind.
            receiveButton.setOnClickListener(new ReceiveClickListener(this, FriendAdapter.this));

            itemView.setOnClickListener(view -> {
                int position = getLayoutPosition();
                // Skips holders that are being removed or are not yet laid out, whose position is
                // -1.
                if (position >= 0) {
                    long uid = friends.get(position).getuId();
                    RBActivityLauncherUtils.enterUserHomeActivity(view.getContext(), String.valueOf(uid));
                }
            });
        }
    }

    // Runs addFriendProceed through UserInfoAspect's user info check.
    @Tracked(event = "AddFriend")
    final void e(View receiveBtn, TextView addFriendText, int position) {
        try {
            // Position is boxed with Conversions.intObject so the join point can carry it as an
            // Object.
            JoinPoint joinPoint = Factory.makeJP(joinPointSignature, this, this, new Object[]{receiveBtn, addFriendText, Conversions.intObject(position)});
            UserInfoAspect aspect = UserInfoAspect.aspectOf();
            // The closure state holds the adapter, both views, the boxed position and the join
            // point, in that order.
            Object[] closureState = {this, receiveBtn, addFriendText, Conversions.intObject(position), joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new AddFriendClickClosure(closureState).linkClosureAndJoinPoint(69648);
            // The Tracked annotation is found by reflection on the first call and cached in a
            // static field; later calls reuse it.
            Annotation annotation = trackedAnnotation;
            if (annotation == null) {
                annotation = FriendAdapter.class.getDeclaredMethod("e", View.class, TextView.class, int.class).getAnnotation(Tracked.class);
                trackedAnnotation = annotation;
            }
            aspect.checkUserInfoComplemented(proceedingJoinPoint, (Tracked) annotation);
        } catch (Throwable throwable) {
            // Any throwable, checked or not, leaves e unchanged through rethrow.
            throw rethrow(throwable);
        }
    }

    // Throws the given throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is erased, so no check runs and the throwable propagates
        // as it is; the RuntimeException return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }

    /**
     * Built once by the static initializer and passed to every join point that e creates.
     */
    private static JoinPoint.StaticPart joinPointSignature;
    /**
     * Null until the first call to e fills it.
     */
    private static Annotation trackedAnnotation;

    static {
        // Runs at class load, before any instance exists, so joinPointSignature is set before e
        // can use it.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("FriendAdapter.java", FriendAdapter.class);
        // Describes a method-execution join point named handleAddFriendClicked, with its declaring
        // class, its parameter types and names, and a void return.
        joinPointSignature = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handleAddFriendClicked", "com.alibaba.android.luffy.biz.friends.addfriend.adapter.FriendAdapter", "android.view.View:android.widget.TextView:int", "receiveBtn:addFriendText:position", "", "void"), 165);
    }
}
