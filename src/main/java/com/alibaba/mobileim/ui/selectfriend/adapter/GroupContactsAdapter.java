/*
 * Feeds an expandable list in which each group row shows a name, an expand indicator and a count
 * line, and each child row shows one contact with a head image, a name, a signature and an
 * optional checkbox. Both constructors pass through init, so a single group and a list of groups
 * take the same path. configureDumyGroupView rebuilds the header text from getGroupView for the
 * pinned header view, and both use showGroupIndicator. Child heads resolve through one shared
 * ContactHeadParser, and each child bind reads its check state from the caller's checkedUserIds
 * list.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.fundamental.widget.refreshlist.WXExpandableListView;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.sdk.android.support.R;
import com.taobao.qui.component.listitem.CoDoubleLineItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Group positions index groupList directly, and child positions index that group's contact list;
 * getGroupId and getChildId return these positions as ids.
 */
public class GroupContactsAdapter extends WwAsyncExpandableListAdapter implements WXExpandableListView.WXExpandableListViewAdapter {


    private Activity context;
    private List<IGroup> groupList;
    private LayoutInflater inflater;
    /**
     * When true, every child row shows its checkbox; it is set once in init and never changed
     * here.
     */
    private boolean isCheckMode;

    private ContactHeadParser contactHeadParser;
    /**
     * Ids compared against each contact's getLid() on every child bind; the field holds the
     * caller's list by reference, so the caller's changes appear on the next bind.
     */
    private List<String> checkedUserIds;
    


    /**
     * Wraps one group in a one-element list, so getGroupCount returns 1; a null group is still
     * added, and getGroupView draws it with the default name and zero counts.
     */
    public GroupContactsAdapter(Activity context, IGroup group, boolean isCheckMode, YWIMKit ywimKit, List<String> checkedUserIds) {
        List<IGroup> list = new ArrayList<IGroup>();
        list.add(group);
        init(context, list, isCheckMode, ywimKit, checkedUserIds);
    }

    public GroupContactsAdapter(Activity context, List<IGroup> list, boolean isCheckMode, YWIMKit ywimKit, List<String> checkedUserIds) {
        init(context, list, isCheckMode, ywimKit, checkedUserIds);
    }

    /**
     * Shared set-up for both constructors; ywimKit is dereferenced at once for its user context,
     * so it must be non-null.
     */
    private void init(Activity context, List<IGroup> list, boolean isCheckMode, YWIMKit ywimKit, List<String> checkedUserIds) {
        this.context = context;
        this.groupList = list;
        this.isCheckMode = isCheckMode;
        inflater = LayoutInflater.from(context);
        contactHeadParser = new ContactHeadParser(context, this, 1, 4, ywimKit.getUserContext());
        this.checkedUserIds = checkedUserIds;
    }

    /**
     * Required by the base adapter; nothing runs here, and heads are requested per row in
     * getChildView instead.
     */
    @Override
    public void loadAsyncTask() {


    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group, or a group whose contacts are null, reports zero children instead of
        // throwing.
        return (groupList.get(groupPosition) == null || groupList.get(groupPosition).getContacts() == null) ? 0 : groupList.get(groupPosition).getContacts().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Follows the same null rules as getChildrenCount and returns null in place of a contact.
        if (groupList.get(groupPosition) == null || groupList.get(groupPosition).getContacts() == null)
            return null;
        return groupList.get(groupPosition).getContacts().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position itself serves as the id, and hasStableIds reports true for these ids.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupItemViewHolder holder = null;
        IGroup group = groupList.get(groupPosition);
        // Only a fresh view is inflated and given a holder; a recycled view already carries its
        // holder in its tag.
        if (convertView == null) {
			convertView = inflater.inflate(R.layout.aliyw_group_item_layout,
					parent, false);
            holder = new GroupItemViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (GroupItemViewHolder) convertView.getTag();
        }
        if (group != null) {
            holder.groupNameTextView.setText(group.getName());
            // A null contact list is treated as empty, so the count line shows zeros.
            List<IWxContact> list = group.getContacts() != null ? group.getContacts() : new ArrayList<IWxContact>();
            int onlineCount = 0;
            // Contacts whose online status equals 0 are counted into onlineCount; for example,
            // statuses 0, 1 and 0 give onlineCount 2 and a total of 3.
            for (IWxContact user : list) {
                if (user.getOnlineStatus() == 0) {
                    onlineCount++;
                }
            }
            // The resource string is a format that takes onlineCount first and the group size
            // second.
            holder.totalCountTextView.setText(String.format(context.getResources().getString(R.string.aliyw_group_online_count), onlineCount, list.size()));
        } else {
            // A null group still gets a full header, with the default name and both counts set to
            // 0.
            holder.groupNameTextView.setText(R.string.aliyw_group_default_name);
            holder.totalCountTextView.setText(String.format(context.getResources().getString(R.string.aliyw_group_online_count), 0, 0));
        }
        // Runs on every bind, so a recycled header never keeps the indicator of its previous
        // group.
        showGroupIndicator(holder.groupNameTextView, isExpanded);
        return convertView;
    }

    /**
     * Caches the two TextViews and is stored in the view tag, so recycled group rows skip
     * findViewById.
     */
    static class GroupItemViewHolder {
		public GroupItemViewHolder(View convertView) {
			groupNameTextView = (TextView) convertView.findViewById(R.id.aliyw_group_name);
			totalCountTextView = (TextView) convertView.findViewById(R.id.aliyw_group_online_count);
		}
		TextView groupNameTextView;
		TextView totalCountTextView;
	}

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        // Child rows are built in code rather than inflated, so any recycled view is cast to
        // CoDoubleLineItemView.
        if (convertView == null) {
        	convertView = new CoDoubleLineItemView(context);
			view = convertView;
        } else {
        	view = convertView;
        }
        final CoDoubleLineItemView itemView = (CoDoubleLineItemView) view;
        List<IWxContact> list = groupList.get(groupPosition).getContacts();
        // When the contact list is null or empty, the view is returned without any binding.
        if (list != null && list.size() > 0) {
            final IWxContact user = list.get(childPosition);
            
			// A new helper is made on each bind and captured by the callback, so the image lands
			// on this row's head view.
			final YWImageLoadHelper helper = new YWImageLoadHelper(context, itemView.getHeadImageView());
			helper.setDefaultImageResource(R.drawable.aliwx_head_default);

            contactHeadParser.parse(user, new ContactHeadParser.ContactHeadParserCallback() {
				@Override
				public void onSuccess(String url, boolean isDefault) {
					// The second argument is the negation of isDefault, so a default head is
					// loaded with that flag off.
					helper.setImageUrl(url, !isDefault);
				}

				@Override
				public void onError(Bitmap defaultBmp) {
                    // If the parser fails, a non-empty avatar path is tried directly before
                    // falling back to the bitmap the parser supplies.
                    if (user != null && !TextUtils.isEmpty(user.getAvatarPath())) {
                        helper.setImageUrl(user.getAvatarPath());
                    } else {
                        itemView.getHeadImageView().setImageBitmap(defaultBmp);
                    }
				}
			});
			
			itemView.setTitleText(user.getShowName());
			itemView.setContentText(user.getSignatures());
			itemView.showCheckBox(isCheckMode);
				// The checked state is set in both branches on every bind, so a recycled row never
				// keeps another contact's tick.
				if (checkedUserIds.contains(user.getLid())) {
					itemView.mCheckBox.setChecked(true);
				} else {
					itemView.mCheckBox.setChecked(false);
				}
				// Only the last child of a group drops the divider margin; with 4 contacts,
				// positions 0 to 2 show it and position 3 does not.
				if (childPosition < list.size() - 1) {
					itemView.showDividerMargin(true);//item分隔符
				} else {
					itemView.showDividerMargin(false);
				}

        }
        return view;
    }

    /*是否允许选择子项*/
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets every contact row receive click events.
        return true;
    }

    /**
     * Binds the pinned header view with the same text rules as getGroupView; a view without a tag
     * gets a fresh holder that is not stored back in the tag.
     */
    @Override
    public void configureDumyGroupView(View group, int groupPosition,
                                       int onScreenPosition, int mMaxNumOfVisibleGroups) {
        GroupItemViewHolder holder = null;
        IGroup group2 = groupList.get(groupPosition);
        if (group.getTag() != null) {
            holder = (GroupItemViewHolder) group.getTag();
        } else {
            holder = new GroupItemViewHolder(group);
        }
        if (group2 != null) {
            holder.groupNameTextView.setText(group2.getName());
            List<IWxContact> list = group2.getContacts() != null ? group2.getContacts() : new ArrayList<IWxContact>();
            int onlineCount = 0;
            for (IWxContact user : list) {
                if (user.getOnlineStatus() == 0) {
                    onlineCount++;
                }
            }
            holder.totalCountTextView.setText(String.format(context.getResources().getString(R.string.aliyw_group_online_count), onlineCount, list.size()));
        } else {
            holder.groupNameTextView.setText(R.string.aliyw_group_default_name);
            holder.totalCountTextView.setText(String.format(context.getResources().getString(R.string.aliyw_group_online_count), 0, 0));
        }
        // The pinned header always shows the expanded indicator, whatever the group's state.
        showGroupIndicator(holder.groupNameTextView, true);
    }

    /**
     * Explicit bounds are set because setCompoundDrawables, unlike its intrinsic-bounds variant,
     * draws nothing when a drawable's bounds are empty; the icon sits left of the name.
     */
    private void showGroupIndicator(TextView groupNameTextView, boolean isExpand) {
        Drawable drawable = isExpand ? context.getResources().getDrawable(R.drawable.aliyw_group_indicator_expand) : context.getResources().getDrawable(R.drawable.aliyw_group_indicator_normal);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        groupNameTextView.setCompoundDrawables(drawable, null, null, null);
    }
}
