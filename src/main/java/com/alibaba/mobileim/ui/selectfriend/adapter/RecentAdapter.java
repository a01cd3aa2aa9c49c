/*
 * Binds a flat list of recent conversations to single-line rows, each with a title, a head image
 * and a checkbox whose state comes from caller-owned maps. getView picks the title by conversation
 * type, then passes the row to setTribeView or setContactView. Those methods set the check state
 * and start the head lookup through the shared ContactHeadParser. Tribe check state is keyed by
 * tribe id, and other conversations are keyed by conversation id. recycle hands the parser's
 * cleanup to the owner of the adapter.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.taobao.qui.component.listitem.CoSingleLineItemView;

import java.util.List;
import java.util.Map;

public class RecentAdapter extends WwAsyncBaseAdapter {
	private List<YWConversation> mRecentList;
	private Context mContext;
	/**
	 * Maps a tribe id to its checked flag; a null map or a missing key reads as unchecked in
	 * setTribeView.
	 */
	private Map<Long, Boolean> mTribeCheckedMap;
	/**
	 * Maps a conversation id to its checked flag for non-tribe conversations.
	 */
	private Map<String, Boolean> mContactsCheckedMap;
	private Map<String, Boolean> mRoomCheckedMap;
	private LayoutInflater inflater;
	private ContactHeadParser mContactHeadParser;
	/**
	 * Controls only whether checkboxes are visible; the ticks themselves come from the maps.
	 */
	private boolean isChecked = false;
	private YWIMKit ywimKit;
	public RecentAdapter(Activity context, List<YWConversation> recentList,
			Map<Long, Boolean> tribeCheckedMap,
			Map<String, Boolean> contactsCheckedMap,Map<String, Boolean> roomCheckedMap,
			boolean isChecked, YWIMKit ywimKit) {
		mContext = context;
		mRecentList = recentList;
		this.mTribeCheckedMap = tribeCheckedMap;
		this.mContactsCheckedMap = contactsCheckedMap;
		this.mRoomCheckedMap = roomCheckedMap;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Created once per adapter and released through recycle.
		mContactHeadParser = new ContactHeadParser(context, this, ywimKit.getUserContext());
		this.isChecked = isChecked;
		this.ywimKit = ywimKit;
	}

	@Override
	public int getCount() {
		return mRecentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRecentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CoSingleLineItemView itemView;
		View view = null;
		// New rows get the BIG type and the divider margin once; recycled rows keep them, so only
		// per-item state is set below.
		if(convertView != null) {
			view = convertView;
			itemView = (CoSingleLineItemView) view;
		} else {
			itemView = new CoSingleLineItemView(mContext);
			itemView.setType(CoSingleLineItemView.ItemType.BIG);
			itemView.showDividerMargin(true);
			view = itemView;
		}
		if (isChecked) {
			itemView.showCheckBox(true);
		} else {
			itemView.showCheckBox(false);
		}
		
		// A position at or past the list size leaves the row as it is, apart from checkbox
		// visibility.
		if (mRecentList != null && position < mRecentList.size()) {
			YWConversation conversation = mRecentList.get(position);
			if (conversation != null) {
				// Defaults to the raw conversation id, which stays the title for any type other
				// than P2P, SHOP and Tribe.
				String showName = conversation.getConversationId();
				YWConversationType type = conversation.getConversationType();
				if (type == YWConversationType.P2P  || type == YWConversationType.SHOP) {
					String userId = conversation.getConversationId();
					// P2P and SHOP ids are shortened with getShortSnick before the contact lookup,
					// and the contact's show name then replaces the id.
					userId = AccountUtils.getShortSnick(userId);
					showName = ywimKit.getIMCore().getContactService().getWXIMContact(userId).getShowName();
				} else if (type == YWConversationType.Tribe) {
					YWTribeConversationBody conversationBody = (YWTribeConversationBody) conversation.getConversationBody();
					showName = conversationBody.getTribe().getTribeName();
				}
				
				itemView.setTitleText(showName);
				
				// Custom conversations get only a title; no check state or head is set for them.
				YWConversationType conversationType = conversation.getConversationType();
				if (conversationType == YWConversationType.Tribe) {
					setTribeView(itemView, conversation);
				} else if (conversationType != YWConversationType.Custom) {
					setContactView(itemView, conversation);
				}
			}
		}
		return view;
	}

	@Override
	public void loadAsyncTask() {

	}

	private void setTribeView(final CoSingleLineItemView itemView,YWConversation conversation) {
		YWTribeConversationBody conversationBody = (YWTribeConversationBody) conversation
				.getConversationBody();
		YWTribe tribe = conversationBody.getTribe();

		// Only a stored true checks the box; a null map, a missing entry or false all leave it
		// unchecked.
		itemView.checkBox.setChecked(mTribeCheckedMap != null && mTribeCheckedMap.get(tribe.getTribeId()) != null &&  mTribeCheckedMap.get(tribe.getTribeId()));

        mContactHeadParser.parse(tribe, new ContactHeadParser.ContactHeadParserCallback() {
			@Override
			public void onSuccess(String headPath, boolean isCircle) {
				// The helper is built inside the callback, so it targets itemView's head view at
				// the moment the parser answers.
				YWImageLoadHelper helper = new YWImageLoadHelper(
						mContext, itemView.getHeadImageView());
				helper.setImageUrl(headPath,!isCircle);
			}

			@Override
			public void onError(Bitmap defaultBmp) {
				// On error, the parser's default bitmap is shown with no second attempt.
				itemView.getHeadImageView().setImageBitmap(defaultBmp);
			}
		});
	}

	private void setContactView(final CoSingleLineItemView itemView,YWConversation conversation) {
		if (conversation != null) {
            // Uses the same rule that a missing entry reads as unchecked, keyed by conversation
            // id; this map is dereferenced without a null check, so it must be non-null.
            itemView.checkBox.setChecked(mContactsCheckedMap.get(conversation.getConversationId()) != null &&  mContactsCheckedMap.get(conversation.getConversationId()));

			mContactHeadParser.parse(conversation, new ContactHeadParser.ContactHeadParserCallback(){
				@Override
				public void onSuccess(String avatarPath, boolean isOnline) {
					YWImageLoadHelper helper = new YWImageLoadHelper(mContext, itemView.getHeadImageView());
					helper.setImageUrl(avatarPath,!isOnline);
				}
				@Override
				public void onError(Bitmap defaultBmp) {
					itemView.getHeadImageView().setImageBitmap(defaultBmp);
				}
			});
		}
	}
	
	/**
	 * Releases the shared ContactHeadParser.
	 */
	public void recycle(){
		mContactHeadParser.recycle();
	}
}
