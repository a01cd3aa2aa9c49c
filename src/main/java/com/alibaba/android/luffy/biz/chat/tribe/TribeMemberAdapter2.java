/*
 * Lists tribe members in a RecyclerView in several modes (picking one member, forwarding a
 * member's card, or multi-selecting) chosen by the integer mode given at construction. Optional
 * header objects come before the members, so every bind and click handler subtracts
 * headViewList.size() from the adapter position to index memberList, and only position 0 is drawn
 * as the "at all" header. Letter labels appear on the first member carrying each pinyin initial,
 * so grouping only looks right when memberList is ordered by initial. In selection modes the
 * checkboxes fill selectedList, with suppressCheckListener muting the change listener while bind
 * sets the checked state; in pick modes a click sets a result on the hosting Activity and finishes
 * it.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.sendedit.view.ForwardDialog;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.android.rainbow_infrastructure.tools.PinyinSearchUtils;
import com.alibaba.rainbow.commonui.view.HighLightTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TribeMemberAdapter2 extends RecyclerView.Adapter {
    /**
     * Must be an Activity: the click handlers and refreshTribeMemberList cast it to Activity to
     * set results, finish, and post to the UI thread.
     */
    private Context context;

    /**
     * Modes 0 and 3 return the tapped member, 4 forwards a member card, and 1, 2 and 5 toggle
     * selection; binding disables the checkbox of existing members in any mode other than 0, 1, 3
     * and 4.
     */
    private int mode;
    /**
     * Passed to ForwardDialog.setFriends when mode 4 opens the forward dialog.
     */
    private String extraId;
    private String extraName;
    /**
     * A state of 1 also hides the letter group labels.
     */
    private int state; // 0: plain list, otherwise matches are highlighted
    private String highlightText; // 高亮字样
    private static final int HEADER_VIEW_TYPE = 1;
    /**
     * Replaced as a whole by refreshTribeMemberList; null entries are kept but skipped when
     * binding, clicking and scanning for initials.
     */
    private List<TribeMemberBean> memberList;
    /**
     * Live selection, changed only by the checkbox listener and returned as-is by getSelectList.
     */
    private List<TribeMemberBean> selectedList;
    /**
     * Only its size and emptiness affect layout; the objects themselves are used only to reject
     * duplicates in addHeadView.
     */
    private List<Object> headViewList;

    public TribeMemberAdapter2(Context context, int mode, String extraId, String extraName) {
        this.state = 0;
        this.context = context;
        this.mode = mode;
        this.extraId = extraId;
        this.extraName = extraName;

        this.memberList = new ArrayList<>();
        this.selectedList = new ArrayList<>();
        this.headViewList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Header rows and member rows share one index space, headers first.
        return memberList.size() + headViewList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 ever gets the header type, however many header objects there are.
        if (position == 0 && headViewList.size() > 0) {
            return HEADER_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == HEADER_VIEW_TYPE) {
            bindHeadViewHolder(holder, position);
        } else {
            bindMemberViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Both row types inflate the same layout, so the header reuses MemberViewHolder's fields
        // and hides the ones it does not need.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_friends, viewGroup, false);
        return new MemberViewHolder(view);
    }

    private void bindHeadViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (position) {
            case 0:
                MemberViewHolder mHolder = (MemberViewHolder) holder;
                mHolder.avatarView.setImageResource(R.drawable.icon_at_all);
                mHolder.specialView.setVisibility(View.GONE);
                mHolder.checkBox.setVisibility(View.GONE);
                mHolder.letterView.setVisibility(View.GONE);
                // The header label is the at_all_text resource formatted with the current member
                // count.
                mHolder.nameView.setText(String.format(this.context.getString(R.string.at_all_text), this.memberList.size()));
                break;
            default:
                break;
        }
    }

    private void bindMemberViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For example, with one header, adapter position 3 maps to memberList index 2; indexes
        // outside memberList leave the row unbound.
        int adjustPos = position - this.headViewList.size();
        if (adjustPos >= 0 && adjustPos < this.memberList.size()) {
            TribeMemberBean tribeMemberBean = this.memberList.get(adjustPos);
            MemberViewHolder mHolder = (MemberViewHolder) holder;
            if (tribeMemberBean != null) {

                // Reset first because views are recycled; bindLetterHeader shows the label again
                // if this row starts a letter group.
                mHolder.letterView.setVisibility(View.GONE);
                mHolder.avatarView.setImageURI(tribeMemberBean.getAvatar());

                // State 0 sets an empty highlight so a recycled row does not keep the previous
                // search highlight.
                if (state == 0) {
                    mHolder.nameView.setText(tribeMemberBean.getName());
                    mHolder.nameView.setHighLightText("");
                } else {
                    mHolder.nameView.setText(tribeMemberBean.getName());
                    // The part to highlight is worked out by PinyinSearchUtils from the query, the
                    // member's pinyin and the name, so a pinyin query can highlight Chinese
                    // characters.
                    mHolder.nameView.setHighLightText(PinyinSearchUtils.getChineseString(highlightText, tribeMemberBean.getNamePinyin(), tribeMemberBean.getName()));
                    mHolder.nameView.setHighLightTextColor(context.getResources().getColor(R.color.main_bar_icon_color));
                }
                mHolder.nameView.setText(tribeMemberBean.getName());

                bindLetterHeader(mHolder, tribeMemberBean, adjustPos);

                mHolder.specialView.setVisibility(View.GONE);

                // Non-selection modes hide the checkbox and skip the check-state logic.
                if (mode == 0 || mode == 3 || mode == 4) {
                    mHolder.checkBox.setVisibility(View.GONE);
                    return;
                }

                if (mode == 1) {
                    mHolder.checkBox.setVisibility(View.VISIBLE);
                    // setChecked fires the change listener; without the flag, every bind would add
                    // the member to selectedList again or remove it.
                    this.suppressCheckListener = true;
                    mHolder.checkBox.setChecked(isMemberSelected(selectedList, tribeMemberBean));
                    this.suppressCheckListener = false;
                } else {
                    mHolder.checkBox.setVisibility(View.VISIBLE);
                    // Members already in the tribe get a disabled checkbox, so they cannot be
                    // chosen a second time.
                    if (tribeMemberBean.isInMembers()) {
                        mHolder.checkBox.setEnabled(false);
                    } else {
                        mHolder.checkBox.setEnabled(true);
                        this.suppressCheckListener = true;
                        mHolder.checkBox.setChecked(isMemberSelected(selectedList, tribeMemberBean));
                        this.suppressCheckListener = false;
                    }
                }
            }
        }
    }

    /**
     * Shows the group letter only when this row is the first memberList index whose initial
     * matches. With pinyin "an", "bo", "bai" at indexes 0 to 2, index 0 shows A, index 1 shows B,
     * and index 2 shows nothing.
     */
    private void bindLetterHeader(@NonNull MemberViewHolder holder, @NonNull TribeMemberBean member, int pos) {
        if (state == 1) {
            holder.letterView.setVisibility(View.GONE);
            return;
        }

        String pinyinKey = member.getNamePinyin();
        String firstLetterStr;
        char firstLetter;
        // An empty pinyin goes in the '#' group, the same rule getPositionForSelection uses.
        if (TextUtils.isEmpty(pinyinKey)) {
            firstLetter = '#';
            firstLetterStr = "#";
        } else {
            firstLetterStr = pinyinKey.substring(0, 1).toUpperCase();
            firstLetter = firstLetterStr.charAt(0);
        }
        if (pos == getPositionForSelection(firstLetter)) {
            holder.letterView.setVisibility(View.VISIBLE);
            // Initials outside A–Z, such as digits, are labelled '#' to match the scan.
            if (firstLetter >= 'A' && firstLetter <= 'Z') {
                holder.letterView.setText(firstLetterStr);
            } else {
                holder.letterView.setText("#");
            }
        } else {
            holder.letterView.setVisibility(View.GONE);
        }
    }

    /**
     * Serves both header and member rows; its click and check listeners read the adapter's mode
     * and lists, so they follow later changes to them.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView; // 头像
        private HighLightTextView nameView; // 名字
        private TextView letterView; // 分组首字母
        private ImageView specialView;
        private CheckBox checkBox;

        public MemberViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.iv_friends_item_avatar);
            nameView = itemView.findViewById(R.id.tv_friends_item_name);
            letterView = itemView.findViewById(R.id.tv_friends_item_letter);
            specialView = itemView.findViewById(R.id.iv_friends_special);
            checkBox = itemView.findViewById(R.id.cb_friends_select);
            checkBox.setButtonDrawable(R.drawable.common_checkbox_selector);
            checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                // True only while bind is setting the checked state, so only user-driven changes
                // update the selection.
                if (TribeMemberAdapter2.this.suppressCheckListener) {
                    return;
                }
                // Header positions carry no member and are ignored.
                int position = getLayoutPosition();
                if (position < headViewList.size()) {
                    return;
                }

                TribeMemberBean member = memberList.get(position - headViewList.size());
                if (member == null) {
                    return;
                }

                if (b) {
                    // Every check posts MemberSelectedEvent on the default EventBus.
                    selectedList.add(member);

                    // notify that a member was selected
                    EventBus.getDefault().post(new TribeEvents.MemberSelectedEvent());

                } else {
                    // List.remove(Object) matches by equals, whereas binding decides checked state
                    // by uid through isMemberSelected.
                    selectedList.remove(member);
                }
                // The external listener is notified after selectedList has been updated, so it can
                // read the new selection.
                if (checkBoxListener != null) {
                    checkBoxListener.onChecked(b);
                }
            });
            itemView.setOnClickListener(view -> {
                // Pick modes: the chosen member goes back through setResult and the Activity
                // finishes.
                if (mode == 0 || mode == 3) {
                    int position = getLayoutPosition();
                    // A negative layout position means the holder is not currently laid out, so
                    // the click is dropped.
                    if (position < 0) {
                        return;
                    }
                    Intent intent = new Intent();
                    // Tapping the header returns the "extra_userId_at_all" marker in place of a
                    // user id.
                    if(headViewList.size() > 0 && position == 0){
                        intent.putExtra("extra_userId", "extra_userId_at_all");
                        ((Activity) context).setResult(Activity.RESULT_OK, intent);
                        ((Activity) context).finish();
                    }else{
                        TribeMemberBean m = memberList.get(position - headViewList.size());
                        if (m == null) {
                            return;
                        }
                        if (mode == 0) {
                            // Mode 0 returns the IM id looked up from the uid; the result is set
                            // and the Activity finished only inside the asynchronous callback.
                            UserManager.getInstance().getIMPaasIdByUid(m.getUid(), impaasId -> {
                                intent.putExtra("extra_userId", String.valueOf(impaasId));
                                intent.putExtra("extra_userName", m.getName());
                                intent.putExtra("extra_userAvatar", m.getAvatar());
                                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                                ((Activity) context).finish();
                            });
                        } else {
                            // Mode 3 returns the plain uid without any lookup.
                            intent.putExtra("extra_userId", String.valueOf(m.getUid()));
                            intent.putExtra("extra_userName", m.getName());
                            intent.putExtra("extra_userAvatar", m.getAvatar());
                            ((Activity) context).setResult(Activity.RESULT_OK, intent);
                            ((Activity) context).finish();
                        }
                    }
                } else if (mode == 4) {
                    // Mode 4: confirm in a forward dialog before returning the member.
                    Activity activity = (Activity) TribeMemberAdapter2.this.context;
                    int position = getLayoutPosition();
                    if (position < headViewList.size()) {
                        return;
                    }
                    TribeMemberBean m = memberList.get(position - headViewList.size());
                    if (m == null) {
                        return;
                    }
                    // The dialog content reads "[user_card label] name"; confirming returns the
                    // member together with the text typed into the dialog.
                    new ForwardDialog.Builder(activity)
                            .setImageUrl(m.getAvatar(), true)
                            .setContent("[" + activity.getResources().getString(R.string.user_card) + "] " + m.getName())
                            .setFriends(extraId, extraName)
                            .setPositiveListener((dialog, dialogPos) -> {
                                ForwardDialog forwardDialog = (ForwardDialog) dialog;
                                Intent intent = new Intent();
                                intent.putExtra("extra_userId", String.valueOf(m.getUid()));
                                intent.putExtra("extra_userName", m.getName());
                                intent.putExtra("extra_userAvatar", m.getAvatar());
                                intent.putExtra("extra_message", forwardDialog.getEditTextString());
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            })
                            .setNegativeListener((dialog, dialogPos) -> dialog.dismiss())
                            .create()
                            .show();
                } else if (mode == 2 || mode == 1 || mode == 5) {
                    // Selection modes: a row tap acts like tapping its checkbox.
                    if (TribeMemberAdapter2.this.suppressCheckListener) {
                        return;
                    }
                    int position = getLayoutPosition();
                    if (position < headViewList.size()) {
                        return;
                    }
                    TribeMemberBean member = memberList.get(position - headViewList.size());
                    if (member == null) {
                        return;
                    }

                    // Existing members ignore taps, matching their disabled checkbox.
                    if (!member.isInMembers()) {
                        if (!checkBox.isChecked()) {
                            // notify that a member is about to be selected
                            EventBus.getDefault().post(new TribeEvents.MemberSelectedEvent());
                        }
                        // Toggling fires the checkbox listener, which updates selectedList and
                        // checkBoxListener.
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            });
        }
    }

    /**
     * Duplicates by equals are ignored. Neither this nor removeHeadView notifies the adapter, so a
     * refresh must follow.
     */
    public void addHeadView(Object headView) {
        if (!this.headViewList.contains(headView)) {
            this.headViewList.add(headView);
        }
    }

    public void removeHeadView(Object headView) {
        if (this.headViewList.contains(headView)) {
            this.headViewList.remove(headView);
        }
    }

    /**
     * Does nothing once the Activity is finishing or destroyed. Otherwise it swaps the list on the
     * UI thread; null clears it. selectedList is left untouched.
     */
    public void refreshTribeMemberList(List<TribeMemberBean> members) {
        if (context == null ||
                ((Activity) context).isFinishing() ||
                ((Activity) context).isDestroyed()
        ) {
            return;
        }

        ((Activity) context).runOnUiThread(() -> {
            memberList.clear();
            if (members != null) {
                memberList.addAll(members);
            }
            notifyDataSetChanged();
        });
    }

    /**
     * Matches by uid value, not by object, so a freshly loaded bean for an already selected user
     * still shows as checked.
     */
    private boolean isMemberSelected(List<TribeMemberBean> list, TribeMemberBean item){
        for(TribeMemberBean member : list){
            if(member.getUid().longValue() == item.getUid().longValue()){
                return true;
            }
        }
        return false;
    }

    private boolean suppressCheckListener;
    private OnCheckedListener checkBoxListener;

    // Index of the first member whose pinyin initial matches; non-letters count as '#'
    private int getPositionForSelection(int paramInt) {
        // 35 is '#', and 65–90 are 'A'–'Z'; any other argument searches the '#' group.
        int i = 35;
        if ((paramInt >= 65) && (paramInt <= 90)) {
            i = paramInt;
        }
        for (paramInt = 0; ; paramInt++) {
            if (paramInt >= memberList.size()) {
                return -1;
            }
            TribeMemberBean localFriend = memberList.get(paramInt);
            if (localFriend != null) {
                String sortStr = localFriend.getNamePinyin();
                if (TextUtils.isEmpty(sortStr)) {
                    if (35 == i) {
                        return paramInt;
                    }
                } else {
                    sortStr = sortStr.substring(0, 1).toUpperCase();
                    char c = sortStr.charAt(0);
                    if ((c < 'A') || (c > 'Z')) {
                        c = '#';
                    }
                    if (c == i) {
                        return paramInt;
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, not a copy; later checks and unchecks show through it.
     */
    public List<TribeMemberBean> getSelectList() {
        return selectedList;
    }

    /**
     * Takes effect at the next bind and only while state is nonzero; no refresh is triggered here.
     */
    public void setHighLightText(String text) {
        highlightText = text;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCheckBoxListener(OnCheckedListener listener) {
        checkBoxListener = listener;
    }

    /**
     * Called on each user check or uncheck, after selectedList has changed.
     */
    public interface OnCheckedListener {
        void onChecked(boolean isChecked);
    }
}
