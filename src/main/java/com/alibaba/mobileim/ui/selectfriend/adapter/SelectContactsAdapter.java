/*
 * Shows contacts for selection in a sectioned list, each row with a head image, a name, a
 * signature, an optional section title and an optional checkbox. All section lookups delegate to a
 * FriendsModelIndexer built from the same contact list, which is rebuilt only through
 * updateIndexer. getView takes the online flag for the head image from the caller's status map
 * first and from the contact object second. It also queues each bound contact on the
 * ContactHeadParser for a forced update. Check state comes from a caller-owned map keyed by
 * contact lid.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.gingko.presenter.contact.IContact;
import com.alibaba.mobileim.gingko.presenter.contact.IMProfileCacheUtil;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.taobao.qui.component.listitem.CoDoubleLineItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectContactsAdapter extends WwAsyncBaseAdapter implements SectionIndexer {
	private static final String TAG = "SelectContactsAdapter";
	private List<IYWContact> mContactList;
	private Map<String, Boolean> checkMap;
	private ContactHeadParser mHelper;
	private Context mContext;
	private boolean checked = false;
	/**
	 * When false, updateIndexer skips the rebuild and getView shows no section titles, though the
	 * SectionIndexer methods still answer.
	 */
	private boolean showIndexer = true;

	/**
	 * Replaced by the constructor argument; maps a contact lid to the status value that getView
	 * compares with 1.
	 */
	private HashMap<String, Integer> mContactOnlineStatus = new HashMap<String, Integer>();
	private FriendsModelIndexer shortNameIndexer;

	public SelectContactsAdapter(Activity context,
								 List<IYWContact> contactList, Map<String, Boolean> checkMap, boolean checked,
								 YWIMKit ywimKit, HashMap<String, Integer> contactOnlineStatus,
								 boolean showIndexer) {
		mContactList = contactList;
		this.checkMap = checkMap;
		this.checked = checked;
		shortNameIndexer = new FriendsModelIndexer(mContactList);
		mHelper = new ContactHeadParser(context, this, ywimKit.getUserContext());
		mContactOnlineStatus = contactOnlineStatus;
		mContext = context;
		this.showIndexer = showIndexer;
	}

	public SelectContactsAdapter(Activity context,
								 List<IYWContact> contactList, Map<String, Boolean> checkMap, boolean checked,
								 YWIMKit aYWIMKit, HashMap<String, Integer> contactOnlineStatus) {
		this(context, contactList, checkMap, checked, aYWIMKit,
				contactOnlineStatus, true);
	}

	/**
	 * Does nothing when showIndexer is false.
	 */
	public void updateIndexer() {
		if (showIndexer) {
			shortNameIndexer.updateIndexer();
		}
	}
	
	@Override
	public int getPositionForSection(int section) {
		return shortNameIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return shortNameIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return shortNameIndexer.getSections();
	}

	/**
	 * Looks up a section by its label string through the indexer.
	 */
	public int getSectionForAlpha(String alpha) {
		return shortNameIndexer.getSectionForItem(alpha);
	}
	
	private class ViewHolder {
		WXNetworkImageView headView;
		TextView title;
		TextView name;
		TextView selfDesc;
		TextView nameInSelect;
		CheckBox selectBox;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mContactList != null ? mContactList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mContactList != null ? mContactList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CoDoubleLineItemView itemView;
		View view = null;
		// Rows are created in code, so recycled views are cast to CoDoubleLineItemView.
		if(convertView != null) {
			view = convertView;
			itemView = (CoDoubleLineItemView) view;
		} else {
			itemView = new CoDoubleLineItemView(mContext);
			itemView.showDividerMargin(true);
			view = itemView;
		}
		if (mContactList != null) {
			// The cast assumes every entry implements IContact, and the Contact cast below assumes
			// the same of Contact.
			IContact userInfo = (IContact) mContactList.get(position);
			if (userInfo != null) {
				String tittle = userInfo.getShowName();

				// True when the map holds 1 for the lid; otherwise the contact's own status is
				// compared with 1. For example, a map value of 0 with a contact status of 1 still
				// gives true.
				boolean online = mContactOnlineStatus.get(userInfo.getLid()) != null
						&& mContactOnlineStatus.get(userInfo.getLid()) == 1 ?
						true :
						((Contact)userInfo).getOnlineStatus() == 1;
				YWImageLoadHelper helper = new YWImageLoadHelper(
						mContext, itemView.getHeadImageView());
				helper.setImageUrl(userInfo.getAvatarPath(),online);
				// Either kind of contact is queued on the parser for a forced update, and an
				// object of both kinds is queued twice.
				if(userInfo instanceof IWxContact) {
					mHelper.addForceUpdate((IWxContact) userInfo);
				}
				if(userInfo instanceof IMProfileCacheUtil.UserInfo) {
					mHelper.addForceUpdate((IMProfileCacheUtil.UserInfo) userInfo);
				}
				if (showIndexer) {
					// A section title shows only on the first row of its section; if a section
					// starts at position 5, row 5 gets the title and row 6 hides it.
					int section = getSectionForPosition(position);
					if (getPositionForSection(section) == position) {
						itemView.setGroupTitle((String) shortNameIndexer.getSections()[section]);
					} else {
						itemView.mGroupTitleView.setVisibility(View.GONE);
					}
				}
				itemView.setTitleText(tittle);
				// An empty signature hides the content line.
				if (!TextUtils.isEmpty(userInfo.getSignatures())) {
					itemView.setContentText(userInfo.getSignatures());
				} else {
					itemView.mContentTextView.setVisibility(View.GONE);
				}
				if(checked) {
					itemView.showCheckBox(true);
					// A missing entry in checkMap reads as unchecked.
					itemView.mCheckBox.setChecked(checkMap.get(userInfo.getLid()) == null ?
							false :
							checkMap.get(userInfo.getLid()));
				} else {
					itemView.showCheckBox(false);
				}
			}
		}
		return view;
	}

	@Override
	public void loadAsyncTask() {

	}

}
