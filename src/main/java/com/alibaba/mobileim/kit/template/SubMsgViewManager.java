/*
 * Base for the row managers of template messages. It holds the message list, the context, the user
 * context and the conversation service taken from that user context, and gives subclasses shared
 * row helpers. Its overridable methods return null or false here, so a subclass supplies row
 * creation and binding. The position-only handleView reads the message's sub type and passes it
 * on. changeLayoutLeftOrRight picks a side per message and sets the head, bubble, send state and
 * from label.
 */
package com.alibaba.mobileim.kit.template;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.UIUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.List;

/**
 * 模板消息（及动态卡片消息）展示管理器的基类：持有消息列表、上下文和会话服务，
 * 提供消息时间、头像左右布局等各子类共用的展示逻辑。
 */
public class SubMsgViewManager {

	protected UserContext mUserContext;
	protected Context mContext;
	protected List<YWMessage> mMsgList;
	/**
	 * Stays null when the user context or its IM core is null; setLeftName and
	 * changeLayoutLeftOrRight call it without a check, so they need it set.
	 */
	protected IYWConversationService conversationManager;

	public SubMsgViewManager(UserContext userContext, Context context, List<YWMessage> msgList) {
		mUserContext = userContext;
		mContext = context;
		mMsgList = msgList;
		if (userContext != null && userContext.getIMCore() != null) {
			conversationManager = userContext.getIMCore().getConversationService();
		}
	}

	/**
	 * 模板消息一行的公共控件
	 */
	public static class BaseViewHolder {
		public View msgItemRootLayout;
		public View contentLayout;
		public TextView time;
		public WXNetworkImageView leftHead;
		public WXNetworkImageView rightHead;
		public TextView leftName;
		public TextView leftFrom;
		public TextView rightFrom;
		public View sendStatus;
		public View sendStateProgress;
		public LinearLayout unReadLayout;
		/**
		 * Created together with the holder, so setLeftName can always read it; its two views stay
		 * null until assigned, and setLeftName checks them before use.
		 */
		public SenderInfoViewHolder senderInfoViewHolder = new SenderInfoViewHolder();
	}

	/**
	 * 创建一行的View，子类实现
	 */
	public View createConvertView() {
		// The default just defers to createTemplateConvertView, so a subclass may override either
		// method.
		return createTemplateConvertView();
	}

	/**
	 * 创建一行模板消息的View，子类实现
	 */
	public View createTemplateConvertView() {
		return null;
	}

	/**
	 * 绑定一行，按消息的子类型
	 */
	public boolean handleView(View convertView, int position, ContactHeadParser headParser,
			boolean isSelectMode, List<YWMessage> selectedList) {
		// Reads the message at position, so position must be inside mMsgList.
		return handleView(convertView, position, mMsgList.get(position).getSubType(), headParser,
				isSelectMode, selectedList);
	}

	/**
	 * 绑定一行，子类实现；返回false表示没有绑定
	 */
	public boolean handleView(View convertView, int position, int subType, ContactHeadParser headParser,
			boolean isSelectMode, List<YWMessage> selectedList) {
		return false;
	}

	/**
	 * 不带头像和编辑状态的一行，子类实现
	 */
	public View getTemplateView(int index, View convertView, ViewGroup viewGroup, int subType) {
		return null;
	}

	protected Resources getResources() {
		return mContext.getResources();
	}

	/**
	 * Adding 0.5 before the cast rounds half up for positive values: 3 dp at density 1.5 gives 4.5
	 * + 0.5 = 5 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 头像地址：先取联系人资料，没有时取IM联系人
	 */
	public String getAvatar(String fromId, String appkey) {
		// Profile info is tried first and the IM contact manager second; null comes back when
		// neither knows the id.
		IYWContact contact = IMUtility.getContactProfileInfo(mUserContext, fromId, appkey);
		if (contact == null) {
			contact = mUserContext.getIMCore().getContactManager().getWXIMContact(fromId);
		}
		return contact != null ? contact.getAvatarPath() : null;
	}

	/**
	 * 子账号、卖家或群消息显示发送者名字；千牛（appId 3）单聊时名字显示在发送者信息区
	 */
	protected void setLeftName(TextView name, YWMessage message, SenderInfoViewHolder senderInfoViewHolder) {
		boolean isNickNameSent = false;
		boolean isTribeMsg = false;
		String fromId = message.getAuthorUserId();
		// When the main account id differs from fromId, the author counts as a sub-account and
		// gets a name; otherwise the contact is looked up to see whether it is a seller.
		if (!TextUtils.equals(AccountUtils.getMainAccouintId(fromId), fromId)) {
			isNickNameSent = true;
		}
		if (!isNickNameSent) {
			IWxContact contact = (IWxContact) new YWContactManagerImpl().getWXIMContact(fromId);
			if (contact != null && contact.isSeller()) {
				isNickNameSent = true;
			}
		}
		YWConversation conversation = conversationManager.getConversationByConversationId(message.getConversationId());
		if (conversation != null && conversation.getConversationType() == YWConversationType.Tribe) {
			isTribeMsg = true;
		}
		if (!isNickNameSent && !isTribeMsg) {
			return;
		}
		// With app id 3 in a non-tribe chat, the name goes to the sender info area and the left
		// name is hidden, but only when the holder has both of its views.
		if (YWChannel.getAppId() == 3 && !isTribeMsg && senderInfoViewHolder.senderInfoLayout != null && senderInfoViewHolder.senderNick != null) {
			// The display name is worked out from the message's index in mMsgList; an empty result
			// hides the sender area.
			String nick = UIUtils.getDisplayName(mMsgList, mMsgList.indexOf(message), mUserContext.getLongUserId());
			if (TextUtils.isEmpty(nick)) {
				senderInfoViewHolder.senderInfoLayout.setVisibility(View.GONE);
			} else {
				senderInfoViewHolder.senderNick.setText(nick);
				senderInfoViewHolder.senderInfoLayout.setVisibility(View.VISIBLE);
			}
			name.setVisibility(View.GONE);
		} else {
			if (senderInfoViewHolder.senderInfoLayout != null) {
				senderInfoViewHolder.senderInfoLayout.setVisibility(View.GONE);
			}
			name.setMaxWidth(500);
			name.setVisibility(View.VISIBLE);
			// Falls back to the short form of the author id when the message has no author name.
			if (!TextUtils.isEmpty(message.getAuthorUserName())) {
				name.setText(message.getAuthorUserName());
			} else {
				name.setText(AccountUtils.getShortUserID(fromId));
			}
		}
	}

	/**
	 * 显示消息时间，没有时间的消息隐藏时间；第一条消息上方留出边距
	 */
	protected void showMsgTime(int position, TextView contentTimeText) {
		// The cast needs the entry to be a Message; an empty or null time string hides the time
		// view.
		String showTime = ((Message) mMsgList.get(position)).getMessageTimeVisable();
		if (TextUtils.isEmpty(showTime)) {
			contentTimeText.setVisibility(View.GONE);
		} else {
			contentTimeText.setVisibility(View.VISIBLE);
			contentTimeText.setText(showTime);
			// New params take the current width and height. The top margin is set only for the
			// first row (position 0), the bottom margin for every shown time, and the view is
			// centred horizontally.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentTimeText.getLayoutParams());
			layoutParams.topMargin = position == 0 ? getResources().getDimensionPixelSize(R.dimen.aliwx_detail_profile_padding_top) : 0;
			layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.aliwx_chat_msg_time_v_margin);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			contentTimeText.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 自己发的消息显示在右侧（右头像、发送状态），别人发的显示在左侧（左头像）；from显示在消息来源处
	 */
	public void changeLayoutLeftOrRight(ContactHeadParser parser, BaseViewHolder viewHolder,
			TemplateMessage message, String myShortUserId, String from) {
		boolean left = true;
		// Both send-state views are hidden first, and only a right-side row turns one back on:
		// init shows sendStatus, sending shows the progress, and any other state shows neither.
		viewHolder.sendStatus.setVisibility(View.GONE);
		viewHolder.sendStateProgress.setVisibility(View.GONE);
		final WXNetworkImageView head;
		if (UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId(message.getConversationId()),
				message, mUserContext.getLongUserId())) {
			left = false;
			head = viewHolder.rightHead;
			viewHolder.leftHead.setVisibility(View.INVISIBLE);
			viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_r);
			if (message.getHasSend() == YWMessageType.SendState.init) {
				viewHolder.sendStatus.setVisibility(View.VISIBLE);
			} else if (message.getHasSend() == YWMessageType.SendState.sending) {
				viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
			}
		} else {
			head = viewHolder.leftHead;
			viewHolder.rightHead.setVisibility(View.INVISIBLE);
			viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_l);
			setLeftName(viewHolder.leftName, message, viewHolder.senderInfoViewHolder);
		}
		// The chosen head is tagged under R.id.head with the author id and under
		// R.id.chat_main_frame_layout with the message.
		head.setVisibility(View.VISIBLE);
		head.setTag(R.id.head, message.getAuthorUserId());
		head.setTag(R.id.chat_main_frame_layout, message);
		// Without a parser the head image is left as it is. With one, the callback sets either the
		// URL image or the default bitmap on the head picked above, which is why head is final.
		if (parser != null) {
			parser.parse(message.getAuthorUserId(), message.getAuthorAppkey(), true, new ContactHeadParser.ContactHeadParserCallback() {
				@Override
				public void onSuccess(String url, boolean isOnline) {
					head.setImageUrl(new IMImageViewConfig(url));
				}

				@Override
				public void onError(Bitmap defaultBitmap) {
					head.setImageBitmap(defaultBitmap);
				}
			});
		}
		// The from label goes on the message's own side and the other side's label is hidden; a
		// null from hides both.
		if (from != null) {
			TextView fromView = left ? viewHolder.leftFrom : viewHolder.rightFrom;
			fromView.setText(from);
			fromView.setVisibility(View.VISIBLE);
			(left ? viewHolder.rightFrom : viewHolder.leftFrom).setVisibility(View.GONE);
		} else {
			viewHolder.leftFrom.setVisibility(View.GONE);
			viewHolder.rightFrom.setVisibility(View.GONE);
		}
	}
}
