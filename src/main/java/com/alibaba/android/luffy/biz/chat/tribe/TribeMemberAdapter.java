/*
 * Shows a tribe's members in a RecyclerView, with header rows for the in-AOI and out-of-AOI
 * sections picked out by negative uids. refreshTribeMemberList replaces the whole list. setState
 * and setHighLightText switch between two modes. In normal mode, position 0 carries the host tag
 * and the first member of each pinyin initial shows a letter header. In search mode, letters are
 * hidden and each name is highlighted against the query. Both setters only change fields, so the
 * new mode shows on the next bind. Tapping a member row opens that user's home page.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.android.rainbow_infrastructure.tools.PinyinSearchUtils;
import com.alibaba.rainbow.commonui.view.HighLightTextView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TribeMemberAdapter extends RecyclerView.Adapter {
    /**
     * View types come from getItemViewType, which returns the uid, so items with uid -1 or -2
     * inflate the AOI header layout instead of a member row.
     */
    public static final int VIEW_TYPE_IN_AOI_HEADER = -1;
    public static final int VIEW_TYPE_OUT_AOI_HEADER = -2;
    /**
     * Owned by the adapter: refreshTribeMemberList copies entries into it rather than keeping the
     * caller's list.
     */
    private List<TribeMemberBean> members;
    private Context context;
    private int state = 0;//0为未开始检索，1为开始检索
    /**
     * Search query passed to PinyinSearchUtils in search mode to work out which part of each name
     * to highlight.
     */
    private String highLightText;

    public TribeMemberAdapter( Context context ) {
        this.context = context;
        this.members = new ArrayList<>();
    }

    public void setHighLightText( String highLightText ) {
        this.highLightText = highLightText;
    }

    public void setState( int state ) {
        this.state = state;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TribeMemberAdapter.VIEW_TYPE_OUT_AOI_HEADER || viewType == TribeMemberAdapter
                .VIEW_TYPE_IN_AOI_HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tribe_aoi_head, parent,
                    false);
            holder = new AoiHeadHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tribe_member, parent,
                    false);
            holder = new MemberViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        // Header items are TribeMemberBean entries too, so the position is looked up in the same
        // list for every row type.
        TribeMemberBean item = members.get(position);
        if (item != null) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_IN_AOI_HEADER: {
                    AoiHeadHolder aoiHeadHolder = (AoiHeadHolder) holder;
                    aoiHeadHolder.headerText.setText(context.getString(R.string.tribe_member_in_aoi_text));
                }
                break;
                case VIEW_TYPE_OUT_AOI_HEADER: {
                    AoiHeadHolder aoiHeadHolder = (AoiHeadHolder) holder;
                    aoiHeadHolder.headerText.setText(context.getString(R.string.tribe_member_out_aoi_text));
                }
                break;
                default:
                    MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
                    memberViewHolder.avatarView.setImageURI(item.getAvatar());
                    //当前状态是检索状态时，不显示字母，不显示群主
                    if (state == 0) {
                        // In normal mode the item at position 0 is treated as the tribe host, so
                        // it gets the host tag and never a letter header.
                        if (position == 0) {
                            memberViewHolder.masterTag.setVisibility(View.VISIBLE);
                            memberViewHolder.letterText.setVisibility(View.GONE);
                        } else {
                            memberViewHolder.masterTag.setVisibility(View.GONE);
                            bindLetter(memberViewHolder, item, position);
                        }
                        memberViewHolder.nameView.setText(item.getName());
                        // Clears any highlight left on a recycled holder from an earlier search
                        // bind.
                        memberViewHolder.nameView.setHighLightText("");
                    } else {
                        memberViewHolder.letterText.setVisibility(View.GONE);
                        memberViewHolder.nameView.setText(item.getName());
                        // Uses both the pinyin and the Chinese name so a query typed as pinyin can
                        // still highlight the matching Chinese characters.
                        memberViewHolder.nameView
                                .setHighLightText(PinyinSearchUtils.getChineseString(highLightText,
                                        item.getNamePinyin(), item.getName()));
                        memberViewHolder.nameView.setHighLightTextColor(context.getResources().getColor(R
                                .color.main_bar_icon_color));
                    }
                    //更新AOI状态
                    if (item.getAoiState().equals("o")) {
                        // Only the state value "o" hides the AOI icon; any other state shows it.
                        memberViewHolder.aoiStateIcon.setVisibility(View.GONE);
                    } else {
                        memberViewHolder.aoiStateIcon.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemCount( ) {
        return members.size();
    }

    /**
     * A null list clears the adapter, and notifyDataSetChanged redraws every row, including letter
     * headers, which depend on neighbouring items.
     */
    public void refreshTribeMemberList( List<TribeMemberBean> tribeMembers ) {
        members.clear();
        if (tribeMembers != null) {
            members.addAll(tribeMembers);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType( int position ) {
        // Narrowing the uid to int gives -1 and -2 for the marker items used as section headers.
        return members.get(position).getUid().intValue();
    }

    /**
     * Shows a letter header only on the first member whose initial falls in the same section, so
     * each group of names gets one header.
     */
    private void bindLetter( @NonNull TribeMemberAdapter.MemberViewHolder holder, @NonNull TribeMemberBean item, int
            position ) {
        if (state == 1) {
            holder.letterText.setVisibility(View.GONE);
        } else {
            String firstPinyin = item.getNamePinyin();
            String firstLetter = "#";
            char letter = '#';
            if (TextUtils.isEmpty(firstPinyin)) {
                firstLetter = "#";
                letter = '#';
            } else {
                firstLetter = firstPinyin.substring(0, 1).toUpperCase();
                letter = firstLetter.charAt(0);
            }
            // For example, with pinyins at positions 1 to 3 of "li", "liu" and "wang", position 1
            // shows "L", position 2 hides its letter, and position 3 shows "W".
            if (position == getPositionForSelection(letter)) {
                holder.letterText.setVisibility(View.VISIBLE);
                // Initials outside A–Z, such as a pinyin starting with "3", are grouped under "#",
                // matching the mapping in getPositionForSelection.
                if (letter <= 'Z' && letter >= 'A') {
                    holder.letterText.setText(firstLetter);
                } else {
                    holder.letterText.setText("#");
                }
            } else {
                holder.letterText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the first position whose pinyin initial maps to the given section, or -1 if none
     * does. Initials outside A–Z and empty pinyin both map to '#'.
     */
    private int getPositionForSelection( int sectionIndex ) {
        if (sectionIndex < 'A' || sectionIndex > 'Z') {
            sectionIndex = '#';
        }
        // Scanning starts at 1 because position 0 is the host row, which never carries a letter.
        for (int i = 1; i < members.size(); i++) {
            String stringName = members.get(i).getNamePinyin();
            if (TextUtils.isEmpty(stringName)) {
                char firstChar = '#';
                if (firstChar == sectionIndex) {
                    return i;
                }
            } else {
                String firstLetter = stringName.substring(0, 1).toUpperCase();
                char targetLetter = firstLetter.toUpperCase().charAt(0);
                if (targetLetter >= 'A' && targetLetter <= 'Z') {
                } else {
                    targetLetter = '#';
                }
                if (targetLetter == sectionIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Holds one member row. Its click handler reads the adapter's current list at click time, so
     * it follows later refreshes.
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;
        private HighLightTextView nameView;
        //AOI 状态图标
        private ImageView aoiStateIcon;
        private TextView masterTag;
        private TextView letterText;

        public MemberViewHolder( View itemView ) {
            super(itemView);
            letterText = (TextView) itemView.findViewById(R.id.tv_tribe_item_letter);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_tribes_member_avatar);
            nameView = (HighLightTextView) itemView.findViewById(R.id.tv_tribes_member_name);
            aoiStateIcon = (ImageView) itemView.findViewById(R.id.iv_tribes_member_avatar_aoi);
            masterTag = (TextView) itemView.findViewById(R.id.tv_master_of_tribe);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    int pos = getLayoutPosition();
                    // getLayoutPosition is negative while the row has no layout position, and such
                    // clicks are ignored.
                    if (pos < 0) {
                        return;
                    }
                    RBActivityLauncherUtils.enterUserHomeActivity(context, String.valueOf(members.get(pos).getUid()));
                }
            });
        }
    }


    /**
     * Holds a section header row, whose text is set in onBindViewHolder from the view type.
     */
    class AoiHeadHolder extends RecyclerView.ViewHolder {
        private TextView headerText;

        public AoiHeadHolder( View itemView ) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.tv_tribe_member_aoi_head);
        }
    }
}
