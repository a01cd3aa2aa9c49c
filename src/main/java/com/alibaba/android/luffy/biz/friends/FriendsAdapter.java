/*
 * Feeds a RecyclerView with a friend list built from up to four kinds of rows: a new-friends
 * header row (only in the STATE_FRIENDS state), the special-care friends, the ordinary friends,
 * and one last row showing how many ordinary friends there are. Callers fill the two lists through
 * refreshList and refreshCareFriendsList. They switch between browsing and search display with
 * setState, which also decides whether the header row exists. Binding turns an adapter position
 * into a friend index by removing the header, and getFriendAt then reads care friends first and
 * ordinary friends after them. That same index is stored as a view tag, so the click handlers find
 * the friend that was bound. Care toggles, cancellation events and header clicks change the shared
 * lists or counters and then refresh the whole adapter.
 */
package com.alibaba.android.luffy.biz.friends;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.biz.home.avatar.event.FriendRemindUpdateEvent;
import com.alibaba.android.luffy.biz.home.avatar.event.MessageRemindUpdateEvent;
import com.alibaba.android.luffy.biz.userhome.UserCancellationEvent;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.android.rainbow_infrastructure.tools.PinyinSearchUtils;
import com.alibaba.rainbow.commonui.view.HighLightTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendsAdapter extends RecyclerView.Adapter {
    /**
     * Display states. The adapter starts in STATE_FRIENDS, set on the state field, and not in
     * STATE_DEFAULT; setState is the only way to change it.
     */
    public static final int STATE_FRIENDS = 0;
    public static final int STATE_FACES = 1;
    public static final int STATE_DEFAULT = STATE_FACES;

    /**
     * View-type codes. getItemViewType returns them, onCreateViewHolder inflates a layout for each
     * one, and bindHeaderView uses them to pick the header's content.
     */
    private int faceViewType = STATE_FRIENDS;
    private int newFriendViewType = 1;
    private int friendViewType = 2;

    private int countViewType = 3;

    /**
     * Browsing shows the header, the care star and the section letters; any other value hides all
     * three and turns on search highlighting.
     */
    private int state = STATE_FRIENDS;
    /**
     * Must be 1 in STATE_FRIENDS and 0 otherwise, as setState keeps it. Every position calculation
     * below subtracts or adds it.
     */
    private int headerCount = 1; //头部数量
    private Context context;
    private List<UserInfo> friends;
    /**
     * Friends ticked through a row's checkbox, handed out by getSelectList.
     */
    private List<UserInfo> selectList;
    private String ownerId;
    /**
     * Search text that bindFriendView highlights inside names when the state is not STATE_FRIENDS.
     */
    private String highLightText;
    /**
     * Badge counters for the header row. Zero hides the badge, and for faces -1 shows a dot
     * instead of a number.
     */
    private int newFriendCount;
    private int newFaceCount;
    /**
     * Special-care friends, always listed before the ordinary friends.
     */
    private List<UserInfo> careFriends;

    public FriendsAdapter(Context context, String ownerId) {
        this.context = context;
        this.ownerId = ownerId;
        friends = new ArrayList<>();
        selectList = new ArrayList<>();
        careFriends = new ArrayList<>();
    }

    /**
     * Maps a friend index, with the header already removed, to a friend. Indexes below the care
     * count read careFriends, and the rest read friends shifted down. For example, with 2 care
     * friends, index 3 returns friends.get(1).
     */
    private UserInfo getFriendAt(int position) {
        return position < careFriends.size() ? careFriends.get(position) : friends.get(position - careFriends.size());
    }

    private void bindCountView(CountViewHolder holder) {
        // Counts only the ordinary list; care friends are not included in the footer number.
        int count = friends == null ? 0 : friends.size();
        TextView view = holder.countView;
        view.setText(view.getResources().getString(R.string.friends_count, count));
    }

    /**
     * The face and new-friend headers share one layout, and viewType chooses the icon, the title
     * and which badge views show.
     */
    private void bindHeaderView(HeaderViewHolder holder, int viewType) {
        if (viewType == faceViewType) {
            holder.marginView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.icon_new_face);
            holder.titleView.setText(context.getString(R.string.message_add_face_text));
            // Face badge: 0 shows only the arrow, -1 shows the arrow plus a dot, and any other
            // value shows a number badge.
            if (newFaceCount == 0) {
                holder.nextIconView.setVisibility(View.VISIBLE);
                holder.remindView.setVisibility(View.GONE);
                holder.faceLightRemindView.setVisibility(View.GONE);
            } else {
                if (newFaceCount == -1) {
                    holder.nextIconView.setVisibility(View.VISIBLE);
                    holder.faceLightRemindView.setVisibility(View.VISIBLE);
                    holder.remindView.setVisibility(View.GONE);
                } else {
                    holder.nextIconView.setVisibility(View.GONE);
                    holder.faceLightRemindView.setVisibility(View.GONE);
                    holder.remindView.setVisibility(View.VISIBLE);
                    // Two-digit and larger counts get the wider rectangle background. Counts above
                    // 999 are capped in the text, so 1234 shows "999+".
                    holder.remindView.setBackgroundDrawable(context.getResources().getDrawable(newFaceCount >= 10 ? R.drawable.main_bar_message_remind_rectangle_bg : R.drawable.main_bar_message_remind_bg));
                    holder.remindView.setText(newFaceCount <= 999 ? String.valueOf(newFaceCount) : "999+");
                }
            }
        } else {
            holder.marginView.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.icon_new_friend);
            holder.titleView.setText(context.getString(R.string.message_add_friends_text));
            // Any non-zero new-friend count replaces the arrow with a number badge, using the same
            // background and 999+ rules as the face badge.
            if (newFriendCount == 0) {
                holder.nextIconView.setVisibility(View.VISIBLE);
                holder.remindView.setVisibility(View.GONE);
            } else {
                holder.nextIconView.setVisibility(View.GONE);
                holder.remindView.setVisibility(View.VISIBLE);
                holder.remindView.setBackgroundDrawable(context.getResources().getDrawable(newFriendCount >= 10 ? R.drawable.main_bar_message_remind_rectangle_bg : R.drawable.main_bar_message_remind_bg));
                holder.remindView.setText(newFriendCount <= 999 ? String.valueOf(newFriendCount) : "999+");
            }
        }
    }

    /**
     * Receives the friend index (adapter position minus headerCount), not the adapter position.
     */
    private void bindFriendView(FriendViewHolder holder, int position) {
        UserInfo friend = getFriendAt(position);
        if (friend != null) {
            bindSectionLetter(holder, friend, position);
            // Both tags hold the friend index so clickListener and specialCareListener can resolve
            // the same friend through the same mapping.
            holder.itemView.setTag(position);
            holder.specialLayout.setTag(position);
            if (state == STATE_FRIENDS) {
                holder.nameView.setText(friend.getName());
                // Clears any highlight left on a recycled view from an earlier search display.
                holder.nameView.setHighLightText("");
            } else {
                holder.nameView.setText(friend.getName());
                // PinyinSearchUtils picks the part of the name that matches the search text, so a
                // search typed in pinyin can still highlight the Chinese name.
                holder.nameView.setHighLightText(PinyinSearchUtils.getChineseString(highLightText, friend.getNamePinyin(), friend.getName()));
                holder.nameView.setHighLightTextColor(context.getResources().getColor(R.color.main_bar_icon_color));
            }
            String avatar = friend.getAvatar();
            // With an empty avatar the image view is left as it was.
            if (!TextUtils.isEmpty(avatar)) {
                holder.avatarView.setImageURI(avatar);
            }
        }
    }

    /**
     * The isCare flag chooses the list to search: true searches careFriends and false searches
     * friends. The first entry whose uid matches gets the new care flag, as does the passed
     * object, and then the adapter refreshes once. When nothing matches, nothing changes and
     * nothing refreshes.
     */
    private void updateCareState(UserInfo friend, boolean isCare, boolean nowCareState) {
        if (friend == null) {
            return;
        }
        if (isCare) {
            if (careFriends.size() == 0) return;
            for (int i = 0; i < careFriends.size(); i++) {
                if (friend.getUid().longValue() == careFriends.get(i).getUid().longValue()) {
                    friend.setCare(nowCareState);
                    careFriends.get(i).setCare(nowCareState);
                    notifyDataSetChanged();
                    break;
                }
            }
        } else {
            if (friends.size() == 0) return;
            for (int i = 0; i < friends.size(); i++) {
                if (friend.getUid().longValue() == friends.get(i).getUid().longValue()) {
                    friend.setCare(nowCareState);
                    friends.get(i).setCare(nowCareState);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Decides the section header and the care star for one row. Care rows show the special-friend
     * title only on the first care row. Ordinary rows show a letter only on the first friend with
     * that initial. The checkbox is hidden on every row.
     */
    private void bindSectionLetter(FriendViewHolder holder, UserInfo friend, int position) {
        if (position < careFriends.size()) {
            holder.letterView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            holder.letterView.setText(R.string.special_friend_title);
            holder.checkBox.setVisibility(View.GONE);
            holder.specialIconView.setActivated(friend.isCare());
        } else {
            holder.checkBox.setVisibility(View.GONE);
            if (state == STATE_FRIENDS) {
                holder.specialLayout.setVisibility(View.VISIBLE);
                holder.specialIconView.setActivated(friend.isCare());
            } else {
                holder.specialLayout.setVisibility(View.GONE);
            }

            // Search results are not grouped, so no letter shows.
            if (state == STATE_FACES) {
                holder.letterView.setVisibility(View.GONE);
            } else {
                String pinyin = friend.getNamePinyin();
                String capitalLetter = "#";
                char firstChar;
                if (TextUtils.isEmpty(pinyin)) {
                    firstChar = '#';
                } else {
                    // The first pinyin letter is upper-cased so it can be compared with the A–Z
                    // section codes.
                    capitalLetter = pinyin.substring(0, 1).toUpperCase();
                    firstChar = capitalLetter.charAt(0);
                }

                int position2 = getPositionForSelection(firstChar);
                // The letter shows only if this row is the first friend with that initial. For
                // example, with no care friends and pinyin ["an", "bo", "bai"], "bai" is index 2,
                // but getPositionForSelection('B') returns 1, so its letter stays hidden.
                if (position - careFriends.size() == position2) {
                    holder.letterView.setVisibility(View.VISIBLE);
                    if ((firstChar >= 'A') && (firstChar <= 'Z')) {
                        holder.letterView.setText(capitalLetter);
                    } else {
                        holder.letterView.setText("#");
                    }
                } else {
                    holder.letterView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Header rows plus both friend lists plus one count row. For example, 1 + 2 care + 5
        // friends + 1 = 9, with the count row at position 8.
        return careFriends.size() + friends.size() + headerCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the count row, in every state.
        if (position == getItemCount() - 1) {
            return countViewType;
        } else {
            if (state == STATE_FRIENDS)
                return position == 0 ? newFriendViewType : friendViewType;
            else
                return friendViewType;
        }
    }

    /**
     * Turns an index in the ordinary friends list into an adapter position by skipping the header
     * and the care rows. With 1 header and 2 care friends, index 0 gives position 3.
     */
    public int getPositionByIndex(int index) {
        return index + headerCount + careFriends.size();
    }

    /**
     * Scans the ordinary list for the first friend whose initial matches the section character.
     * Values outside 65–90 (ASCII 'A'–'Z') are folded to 35 ('#'), the same group that holds empty
     * or non-letter pinyin. The result is an index into friends (pass it to getPositionByIndex),
     * or -1 when no friend matches.
     */
    public int getPositionForSelection(int section) {
        if ((section < 65) || (section > 90)) {
            section = 35;
        }

        for (int i = 0; i < friends.size(); i++) {
            String pinyin = friends.get(i).getNamePinyin();
            char firstChar;
            if (TextUtils.isEmpty(pinyin)) {
                firstChar = '#';
            } else {
                String head = pinyin.substring(0, 1).toUpperCase();
                firstChar = head.toUpperCase().charAt(0);
                if ((firstChar < 'A') || (firstChar > 'Z')) firstChar = '#';
            }
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    public List<UserInfo> getSelectList() {
        return selectList;
    }

    /**
     * Adds the care and header rows to an index in the ordinary friends list and compares the
     * result with the row count. With 1 header, 2 care and 5 friends (9 rows), section 6 gives 9
     * and returns true, while section 4 gives 7 and returns false.
     */
    public boolean isIndexOutOfBound(int section) {
        return section + careFriends.size() + headerCount >= getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeaderView((HeaderViewHolder) holder, getItemViewType(position));
        } else if (holder instanceof FriendViewHolder) {
            // Removes the header so bindFriendView works with friend indexes that start at the
            // first care friend.
            bindFriendView((FriendViewHolder) holder, position - headerCount);
        } else if (holder instanceof CountViewHolder) {
            bindCountView((CountViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both header types share one layout. The holder stores the type so its click handler can
        // choose the face or the new-friend branch.
        if (viewType == faceViewType || viewType == newFriendViewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_friend_new_friend, parent, false);
            return new HeaderViewHolder(itemView, viewType);
        } else if (viewType == friendViewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_friends, parent, false);
            return new FriendViewHolder(itemView);
        } else if (viewType == countViewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_friend_count, parent, false);
            return new CountViewHolder(itemView);
        }
        // A view type outside the four codes yields no holder.
        return null;
    }

    /**
     * Drops a cancelled user from the ordinary, selected and care lists, removing only the first
     * entry with that uid from each, then refreshes once. A uid that is not a number makes
     * Long.parseLong throw.
     */
    public void onUserCancellationEvent(UserCancellationEvent event) {
        long uid = Long.parseLong(event.getUid());
        for (int i = 0; i < friends.size(); i++) {
            UserInfo userInfo = friends.get(i);
            if (userInfo != null && userInfo.getUid() == uid) {
                friends.remove(i);
                break;
            }
        }
        for (int i = 0; i < selectList.size(); i++) {
            UserInfo userInfo = selectList.get(i);
            if (userInfo != null && userInfo.getUid() == uid) {
                selectList.remove(i);
                break;
            }
        }
        for (int i = 0; i < careFriends.size(); i++) {
            UserInfo userInfo = careFriends.get(i);
            if (userInfo != null && userInfo.getUid() == uid) {
                careFriends.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the given care friends into the adapter's own list, so later changes to the caller's
     * list are not shown. Null simply empties the list.
     */
    public void refreshCareFriendsList(List<UserInfo> friends) {
        careFriends.clear();
        if (friends != null) {
            careFriends.addAll(friends);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the ordinary friends the same way. Null leaves the list empty, and the rows then
     * show only the header and the count of 0.
     */
    public void refreshList(List<UserInfo> friends) {
        this.friends.clear();

        if (friends != null) {
            this.friends.addAll(friends);
        }
        notifyDataSetChanged();
    }

    /**
     * The three setters below do not refresh. The new text or count appears only after the adapter
     * is notified again.
     */
    public void setHighLightText(String text) {
        highLightText = text;
    }

    public void setNewFaceCount(int count) {
        newFaceCount = count;
    }

    public void setNewFriendCount(int count) {
        newFriendCount = count;
    }

    /**
     * Changing the state moves every row by one through headerCount, so the adapter must be
     * refreshed before any saved position is used.
     */
    public void setState(int state) {
        this.state = state;
        if (this.state == STATE_FRIENDS) {
            headerCount = 1;
        } else {
            headerCount = 0;
        }
    }

    private class FriendViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private HighLightTextView nameView;
        private TextView letterView;
        private CheckBox checkBox;
        private FrameLayout specialLayout;
        private ImageView specialIconView;

        private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Subtracts the care rows and the header to map the row back to an index in the
                // ordinary friends list.
                int position = getLayoutPosition();
                if (position < 0) return;

                UserInfo userInfo = friends.get(position - careFriends.size() - headerCount);
                if (isChecked) {
                    selectList.add(userInfo);
                } else {
                    selectList.remove(userInfo);
                }
            }
        };

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == null) return;

                // The tag is the friend index set in bindFriendView, with the header already
                // removed.
                int position = (int) v.getTag();
                if (position < 0) return;

                // The same mapping as the bind, in every state.
                UserInfo userInfo = getFriendAt(position);

                if (userInfo == null) return;

                RBActivityLauncherUtils.enterUserHomeActivity(context, String.valueOf(userInfo.getUid()));
            }
        };

        private View.OnClickListener specialCareListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In search display the star is hidden, so this click is ignored.
                if (state == STATE_FACES) return;
                if (v == null) return;

                int position = (int) v.getTag();
                if (position < 0) return;

                UserInfo userInfo;
                boolean isCare = false;

                // isCare ends up true for ordinary rows and false for care rows, and
                // updateCareState uses it to pick which list to search.
                if (position < careFriends.size()) {
                    userInfo = careFriends.get(position);
                    isCare = false;
                } else {
                    userInfo = friends.get(position - careFriends.size());
                    isCare = true;
                }
                // The icon is flipped at once, before the server replies. A reply code other than
                // "200" resets it from the callback's third argument.
                specialIconView.setActivated(!specialIconView.isActivated());
                if (specialIconView.isActivated()) {
                    SocialActions.addSpecialCare(userInfo.getUid(), (referId, code, msg) -> {
                        if (!code.equals("200")) {
                            specialIconView.setActivated(msg);
                        }
                    });
                } else {
                    SocialActions.removeSpecialCare(userInfo.getUid(), (referId, code, msg) -> {
                        if (!code.equals("200")) {
                            specialIconView.setActivated(msg);
                        }
                    });
                }
                // The flipped icon state is written into the model, which also refreshes the list.
                boolean nowCareState = specialIconView.isActivated();
                updateCareState(userInfo, isCare, nowCareState);
            }
        };

        public FriendViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_friends_item_avatar);
            nameView = itemView.findViewById(R.id.tv_friends_item_name);
            letterView = itemView.findViewById(R.id.tv_friends_item_letter);
            checkBox = itemView.findViewById(R.id.cb_friends_select);
            specialLayout = itemView.findViewById(R.id.fl_friend_special);
            specialIconView = itemView.findViewById(R.id.iv_friends_special);

            itemView.setOnClickListener(clickListener);
            checkBox.setOnCheckedChangeListener(checkChangeListener);
            specialLayout.setOnClickListener(specialCareListener);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private ImageView nextIconView;
        private TextView remindView;
        private ImageView faceLightRemindView;
        private View marginView;
        /**
         * Holds the view type given to the constructor, not a row position.
         */
        private int position;

        public HeaderViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ifnf_message_head_icon);
            titleView = itemView.findViewById(R.id.ifnf_message_head_title);
            nextIconView = itemView.findViewById(R.id.ifnf_message_head_next);
            remindView = itemView.findViewById(R.id.ifnf_message_head_remind);
            faceLightRemindView = itemView.findViewById(R.id.ifnf_face_light_remind);
            marginView = itemView.findViewById(R.id.ifnf_message_margin_view);
            position = viewType;
            itemView.setOnClickListener(view -> {
                int index = getLayoutPosition();
                // Only clicks on the first two rows are handled.
                if (index < 0 || index > 1) return;
                if (position == faceViewType) {//表示点击了人脸相册
                    newFaceCount = 0;
                    notifyDataSetChanged();
                    RBActivityLauncherUtils.enterFaceGalleryActivity(true, false);
                } else {//表示点击了新朋友
                    // Must run before clearFriendRemindCount because it reads the manager's
                    // current friend count. For example, newFriendCount 5 and a manager count of 3
                    // take 2 off the chat total.
                    reduceChatRemindCount(newFriendCount - RemindCountManager.getInstance().getFriendRemindCount());
                    RemindCountManager.getInstance().clearFriendRemindCount();
                    newFriendCount = 0;
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new MessageRemindUpdateEvent());
                    EventBus.getDefault().post(new FriendRemindUpdateEvent());
                    ARouter.getInstance().build("/rainbow/friends/request/list")
                            .withBoolean("extra_has_friend_request_list", true)
                            .navigation(context);
                }
            });
        }

        /**
         * Subtracts the given amount from the chat remind total, but only writes the result when
         * it is not negative. A total of 1 minus 2 leaves the total unchanged.
         */
        private void reduceChatRemindCount(int economizeRemindCount) {
            int remainRemindCount = RemindCountManager.getInstance().getChatRemindTotalCount() - economizeRemindCount;
            if (remainRemindCount >= 0) {
                RemindCountManager.getInstance().setChatRemindTotalCount(remainRemindCount);
            }
        }
    }

    private class CountViewHolder extends RecyclerView.ViewHolder {
        TextView countView;

        public CountViewHolder(@NonNull View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.ifc_count);
        }
    }
}
