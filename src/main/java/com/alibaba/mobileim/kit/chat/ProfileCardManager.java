/*
 * Binds a profile-card message to a row view showing avatar, display name and account. When no
 * view is given it inflates the row and tags it with a ViewHolder; a given view is reused through
 * the holder already on its tag.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utils.YWDnickUtil;
import com.alibaba.sdk.android.R;

public class ProfileCardManager {
	private Context mContext;
	private ContactHeadParser mContactHeadParser;
	
	public ProfileCardManager(Context context,ContactHeadParser mContactHeadParser){
		mContext= context;
		this.mContactHeadParser = mContactHeadParser;
	}

	/**
	 * 设置名片消息内容
	 */
	public View handleProfileCardView(UserContext userContext,View view,IProfileCardPackerMessage profileCardMessage){
		// A non-null view passed in must carry the ViewHolder tag set by createProfileCardView;
		// any other view fails at the cast or at the field access below.
		ViewHolder holder = null;
		if(view == null){
			view = createProfileCardView();
		}	
		holder = (ViewHolder) view.getTag();
		setImageView(holder.head, profileCardMessage.getProfileCardAvatarUrl());
		holder.name.setText(profileCardMessage.getProfileCardShowName());
		// The account line is the localized account label followed by what
		// YWDnickUtil.getDnickIfCan returns for the card's user id, given the viewer's id.
		holder.account.setText(mContext.getString(R.string.aliwx_account)+YWDnickUtil
				.getDnickIfCan(userContext.getLongUserId(), profileCardMessage.getProfileCardUserId()));
		return view;
	}
	
	private void setImageView(WXNetworkImageView imageView,String url){
		//没有头像url
		if (TextUtils.isEmpty(url)) {
			//显示默认头像
			imageView.setDefaultImageResId(R.drawable.aliwx_tribe_head_default);
			// An empty url is still passed, so a reused view is given a new url instead of keeping
			// the previous card's one.
			imageView.setIMImageUrl("");
		} else {
			//显示网络头像
			imageView.setIMImageUrl(url);
		}
	}
	
	private View createProfileCardView(){
		ViewHolder holder = new ViewHolder();
		View view = View.inflate(mContext, R.layout.aliwx_chatting_detail_profilecard_item, null);
		holder.head = (WXNetworkImageView) view.findViewById(R.id.profile_card_head);
		holder.name = (TextView) view.findViewById(R.id.profile_card_name);
		holder.account = (TextView) view.findViewById(R.id.profile_card_account);
		// The holder is stored as the tag so later calls with this view skip the findViewById
		// lookups.
		view.setTag(holder);
		return view;
	}
	
	public class ViewHolder{
		WXNetworkImageView head;
		TextView name,account;
	}
}
