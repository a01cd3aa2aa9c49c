/*
 * Lists users as horizontal cards in a RecyclerView, with an optional scan card at position 0 when
 * showScanItem is set. refreshFenceList replaces all data and redraws everything, while
 * incrementFence appends and notifies only the changed rows. Adapter positions are shifted down by
 * one to index the users list whenever the scan card is shown. Each user card binds an avatar,
 * name, post count and a friend button. The button's state decides between opening a chat after an
 * IM id lookup and sending a friend request. The scan card shows the face message count and
 * replays a Lottie animation after each full refresh.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.face.FaceMessageRemindManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.FriendOptButton;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 围墙内用户adapter
 */
public class FenceUserAdapter extends RecyclerView.Adapter {
    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int TYPE_USER = 0;
    private final int TYPE_SCAN = 1;
    //用户
    private List<AoiMeetHomeUserBean> users = new ArrayList<>();

    /**
     * The most recently created scan holder; it sets itself here in its constructor, and
     * playScanAnimation drives its animation.
     */
    private ScanItemViewHolder headViewHolder;

    private View.OnClickListener scanClickListener;

    /**
     * Badge count shown on the scan card. It is refreshed when a scan holder is built or
     * updateFaceMessage is called, and shown only when positive.
     */
    private int faceMessageCount = 0;

    /**
     * When true, the scan card takes adapter position 0 and every user moves one position later.
     */
    boolean showScanItem = false;
    boolean showFriendGroup = true;
    /**
     * Horizontal paddings in pixels, chosen by position in bindUserViewHolder and used for the
     * scan card.
     */
    private int startPadding = SystemUtils.dp2px(RBApplication.getInstance(), 15.0F);
    private int endPadding = SystemUtils.dp2px(RBApplication.getInstance(), 20.0F);
    private int avatarWidth;

    public FenceUserAdapter(){
        avatarWidth=RBApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.fence_avatar_width);
    }

    /**
     * 绑定用户数据
     */
    private void bindUserViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The position here is an index into users, already corrected for the scan card by
        // onBindViewHolder.
        FenceUserViewHolder holder = (FenceUserViewHolder) viewHolder;
        AoiMeetHomeUserBean user = users.get(position);
        // Stored on the holder so the friend button's click handler and chat callbacks act on the
        // user currently shown.
        holder.user = user;


        if (showFriendGroup) {
            holder.addFriendButton.setVisibility(View.VISIBLE);
            // The first argument is 1 when no friend request from this holder is pending,
            // otherwise 0. The second is 2 for a friend, 1 for a followed user, and 0 otherwise.
            holder.addFriendButton.updateButtonState(!holder.requesting ? 1 : 0
                    , user.isFriend() ? 2
                            : user.isFollow() ? 1 : 0
            );
            holder.addFriendButton.setUserInfo(user.getReferId());
        } else {
            holder.addFriendButton.setVisibility(View.GONE);
        }
        // The avatar is requested as a circular image sized to the avatar width read from
        // resources in the constructor.
        holder.avatar.setImageURI(OssImageUrlBuilder.getCircleAvatarUrl(user.getAvatar(), avatarWidth));

        holder.numberText.setText(String.format(holder.numberText.getResources().getString(R.string.post_count_fence), user.getPostCount()));

        holder.nameText.setText(user.getName());


        // The padding depends on the card's place in the list. With no scan card and three users,
        // index 0 gets start and end padding, index 1 gets only end padding, and index 2 equals
        // getItemCount() - 1, so it gets only a trailing start padding.
        if (!showScanItem&&position==0){
            holder.rootView.setPadding(startPadding,0,endPadding,0);
        }else if (position==getItemCount()-1){
            holder.rootView.setPadding(0,0,startPadding,0);
        }else{
            holder.rootView.setPadding(0,0,endPadding,0);
        }


        // The root click listener reads the user back from this tag, not from the holder field.
        holder.rootView.setTag(user);
    }



    /**
     * 绑定扫描View
     */
    private void bindScanViewHolder(ScanItemViewHolder viewHolder) {
        // A count of zero or less hides the badge; otherwise it shows the number as text.
        if (faceMessageCount <= 0) {
            viewHolder.countText.setVisibility(View.GONE);
        } else {
            viewHolder.countText.setVisibility(View.VISIBLE);
            viewHolder.countText.setText(Integer.toString(faceMessageCount));
        }
        viewHolder.rootView.setPadding(startPadding,0,endPadding,0);
    }

    /**
     * 延迟播放扫描动画
     */
    private void playScanAnimation() {
        // The animation runs only when a scan holder exists and is not already animating. After
        // 200 ms it rewinds to frame 0 and plays, replacing the end frame set when the view was
        // attached.
        if (this.headViewHolder != null && !this.headViewHolder.scanAnimation.isAnimating()) {
            this.headViewHolder.scanAnimation.postDelayed(()-> {
                headViewHolder.scanAnimation.setProgress(0f);
                headViewHolder.scanAnimation.playAnimation();
            }, 200);
        }

    }



    @Override
    public int getItemCount() {
        // One row per user, plus one row when the scan card is shown.
        return users.size() + (showScanItem ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showScanItem && position == 0) {
            return TYPE_SCAN;
        }
        return TYPE_USER;
    }

    public void incrementFence(List<AoiMeetHomeUserBean> data) {
        if (data != null && data.size() > 0) {
            // Null or empty data changes nothing. The new rows are inserted after the old ones, and
            // the former last row is rebound, as it loses the tail padding. Example: 5 users plus 3
            // new gives notifyItemChanged(4) and notifyItemRangeInserted(5, 3); a shown scan item
            // adds one to both.
            int position = getItemCount();

            this.users.addAll(data);
            if (position > 0) {
                this.notifyItemChanged(position - 1);
            }
            this.notifyItemRangeInserted(position, data.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // User rows pass position minus one when the scan card occupies position 0.
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_USER:
                bindUserViewHolder(holder, position - (showScanItem ? 1 : 0));
                break;
            case TYPE_SCAN:
                ScanItemViewHolder cameraViewHolder = (ScanItemViewHolder) holder;
                bindScanViewHolder(cameraViewHolder);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the two defined ones returns null.
        switch (viewType) {
            case TYPE_USER:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_fenceitem, parent, false);
                return new FenceUserViewHolder(itemView);
            case TYPE_SCAN:
                View scanView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_scan, parent, false);
                return new ScanItemViewHolder(scanView);
            default:
                break;
        }
        return null;
    }


    /**
     * A null list clears all users. Every row is rebound and the scan animation is replayed.
     */
    public void refreshFenceList(List<AoiMeetHomeUserBean> data) {
        users.clear();
        if (data != null) {
            users.addAll(data);
        }
        notifyDataSetChanged();
        playScanAnimation();
    }

    /**
     * A scan holder reads this listener when it is constructed, so the listener must be set before
     * that holder is created to take effect.
     */
    public void setOnScanItemClickListener(View.OnClickListener scanItemClickListener) {
        this.scanClickListener = scanItemClickListener;
    }

    public void setShowFriendGroup(boolean showFriendGroup) {
        this.showFriendGroup = showFriendGroup;
    }

    /**
     * No notify is sent here; the change affects layout only after the next refresh or rebind.
     */
    public void setShowScanItem(boolean showScanItem) {
        this.showScanItem = showScanItem;
    }


    /**
     * Only the count is read here; the badge changes on the next bind of the scan card.
     */
    public void updateFaceMessage() {
        this.faceMessageCount = FaceMessageRemindManager.getInstance().getFaceMessageRemindCount();
    }

    /**
     * 用户View ViewHolder
     */
    class FenceUserViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public ImageView avatarBadge;
        public TextView nameText;
        public TextView numberText;
        private final FriendOptButton addFriendButton;
        public AoiMeetHomeUserBean user;
        /**
         * Set when a friend request starts, and cleared in the request callback only if the holder
         * still shows the same user.
         */
        public boolean requesting;
        public View rootView;

        public FenceUserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iffi_avatar);
            avatarBadge = itemView.findViewById(R.id.iffi_avatar_widget);
            nameText = itemView.findViewById(R.id.iffi_name);
            numberText = itemView.findViewById(R.id.iffi_number);
            addFriendButton = itemView.findViewById(R.id.iffi_add_friend_group);
            // A button state of 2 opens a chat directly. State 1 opens a chat with the notice
            // flag. Any other state sends a friend request and marks the holder as requesting,
            // setting the button's first argument to 0 until the reply arrives.
            addFriendButton.setOnClickListener(v -> {

                if (user == null) {
                    return;
                }
                int state = addFriendButton.getState();

                if (state == 2) {
                    // The IM id is looked up from the numeric refer id, and the callback opens the
                    // chat for the user held when the lookup began.
                    UserManager.getInstance().getIMPaasIdByUid(Long.parseLong(user.getReferId()),new ChatEnterCallback(FenceUserViewHolder.this,itemView));
                    return;
                }

                if (addFriendButton.getState() == 1) {
                    UserManager.getInstance().getIMPaasIdByUid(Long.parseLong(user.getReferId()),new ChatEnterWithNoticeCallback(FenceUserViewHolder.this,itemView));

                } else {
                    requesting = true;
                    addFriendButton.updateButtonState(0, user.isFriend() ? 2 : user.isFollow() ? 1 : 0);
                    SocialActions.addFriend(Long.parseLong(user.getReferId()), user.getName(), (uid, isFollow, info, isFriend) -> {
                        // The user field is read again when the reply arrives. If the holder has
                        // been rebound to a different user, the uid no longer matches and the
                        // result is dropped, leaving that user's button untouched.
                        if (user.getReferId().equals(String.valueOf(uid))) {
                            requesting = false;
                            user.setFollow(isFollow);
                            addFriendButton.updateButtonState(1, isFriend ? 2 : user.isFollow() ? 1 : 0);
                        }
                    });
                }

            });
            rootView = itemView;
            // The refer type "u" opens the user home page. Any other type opens the mystery-person
            // page. Both cases then log the same two analytics events.
            rootView.setOnClickListener(v -> {
                AoiMeetHomeUserBean user = (AoiMeetHomeUserBean) v.getTag();
                if (user == null) {
                    return;
                }
                if ("u".equals(user.getReferType())) {
                    RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), user.getReferId());
                } else {
                    RBActivityLauncherUtils.enterMysteryManActivity(ActivityStack.getInstance().getTopActivity(), user.getReferId());
                }

                AnalyticsTracker.onEvent(itemView.getContext(), "homepage_fenceencounter_profilephoto", null);
                AnalyticsTracker.onUTPageClick("Page_LANHome", "fenceencounter_profilephoto");
            });
        }
    }

    private class ScanItemViewHolder extends RecyclerView.ViewHolder {
        private TextView countText;
        private LottieAnimationView scanAnimation;

        private View rootView;

        public ScanItemViewHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.ifs_scan_msg_count);
            rootView = itemView;
            // The listener captured here is the one set at construction time; later calls to
            // setOnScanItemClickListener do not reach this holder.
            rootView.setOnClickListener(scanClickListener);
            faceMessageCount = FaceMessageRemindManager.getInstance().getFaceMessageRemindCount();
            scanAnimation=itemView.findViewById(R.id.ifs_lottie);
            scanAnimation.setAnimation("lottie_fence_scan.json");
            // Each time the card is attached, any running animation is stopped and it jumps to its
            // last frame. The card therefore stays still until playScanAnimation rewinds it.
            scanAnimation.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    scanAnimation.cancelAnimation();
                    scanAnimation.setProgress(1f);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
            headViewHolder = this;
        }
    }

}
