/*
 * Binds template chat messages that carry plain text into list rows. createTemplateConvertView
 * inflates the row layout and stores its child views in a ViewHolder set as the row's tag.
 * handleView reads that holder back, fills the text from the message's template JSON, wires the
 * selection and long-click listeners, and then sets head placement and bottom padding from the
 * neighbouring messages. getTemplateView reuses a recycled row only when its tag is this class's
 * ViewHolder and binds it with no head parser, so that path skips side placement, time display and
 * check-box alignment.
 */
package com.alibaba.mobileim.kit.template;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.UIUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用文本消息展示管理器，基于消息模板的实现。
 *
 */
public class TextViewManager extends SubMsgViewManager{
	
	/**
	 * Short id of the signed-in user, taken from the user context at construction and passed to
	 * changeLayoutLeftOrRight to decide the message side.
	 */
	private String selfId;
	private View.OnLongClickListener mContentLongClickListener;
	private View.OnClickListener mHeadClickListener;
    private View.OnClickListener mOnResendMsgClickListener;
    /**
     * Attached only to the selection check box, not to the text, which gets the long-click
     * listener instead.
     */
    private View.OnClickListener contentClickListener;
	
	public TextViewManager(UserContext mUserContext, 
			Context context, List<YWMessage> list, View.OnLongClickListener mContentLongClickListener, 
			View.OnClickListener mHeadClickListener, 
			View.OnClickListener mOnResendMsgClickListener, View.OnClickListener contentClickListener) {
		super(mUserContext, context, list);
		this.mContentLongClickListener =mContentLongClickListener;
		this.mHeadClickListener = mHeadClickListener;
		this.contentClickListener = contentClickListener;
		this.mOnResendMsgClickListener = mOnResendMsgClickListener;
		this.selfId = mUserContext.getShortUserId();
	}
	/**
	 * Adds the text view and the edit-mode check box to the fields shared through BaseViewHolder.
	 */
	static class ViewHolder extends BaseViewHolder{
		TextView content;
        CheckBox mSelectBox;
	}  
	
	
	@Override
	public View createTemplateConvertView() {
		ViewHolder viewHolder = new ViewHolder();
		View convertView = View.inflate(mContext, R.layout.aliwx_template_text_item, null);
		viewHolder.msgItemRootLayout = convertView;
		viewHolder.contentLayout = convertView
				.findViewById(R.id.content_layout);
		viewHolder.content = (TextView) convertView
				.findViewById(R.id.content);
		viewHolder.time = (TextView) convertView.findViewById(R.id.show_time_text);
		viewHolder.leftHead = (WXNetworkImageView) convertView.findViewById(R.id.left_head);
		viewHolder.rightHead = (WXNetworkImageView) convertView
				.findViewById(R.id.right_head);
		viewHolder.sendStatus = convertView.findViewById(R.id.send_state);
		viewHolder.sendStateProgress = convertView.findViewById(R.id.send_state_progress);

		viewHolder.leftFrom = (TextView) convertView
				.findViewById(R.id.left_from);
		viewHolder.leftName = (TextView) convertView
				.findViewById(R.id.left_name);
		viewHolder.rightFrom = (TextView) convertView
				.findViewById(R.id.right_from);
		viewHolder.mSelectBox = (CheckBox) convertView
				.findViewById(R.id.menu_more_selected);
		// Head listeners are optional; when null the heads stay without a click handler.
		if (mHeadClickListener != null) {
			viewHolder.leftHead.setOnClickListener(mHeadClickListener);
			viewHolder.rightHead.setOnClickListener(mHeadClickListener);
		}
		
        if (mOnResendMsgClickListener != null)
            viewHolder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
        // getTemplateView checks this tag's type to decide whether a recycled row can be reused,
        // and handleView casts it back.
        convertView.setTag(viewHolder);
		viewHolder.senderInfoViewHolder.senderInfoLayout = convertView.findViewById(R.id.sender_info_layout);
        viewHolder.senderInfoViewHolder.senderNick = (TextView) convertView.findViewById(R.id.sender_name);
		return convertView;
	}

	@Override
	public boolean handleView(View convertView, int position,
			int subType, ContactHeadParser headLoadHelper, boolean isEditMode, List<YWMessage> selectedMessages) {
		final ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		viewHolder.time.setVisibility(View.GONE);
		
		if(isEditMode){
			viewHolder.mSelectBox.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mSelectBox.setVisibility(View.GONE);
		}
		// The position tag lets the one shared click listener tell which row's check box was
		// tapped.
		viewHolder.mSelectBox.setOnClickListener(contentClickListener);
		viewHolder.mSelectBox.setTag(position);
		
		// For an out-of-range position only the time and check-box state above are applied and the
		// rest of the row is left as it was.
		if(mMsgList != null && position < mMsgList.size() && viewHolder != null){
			YWMessage msg = mMsgList.get(position);
			if(msg != null && msg instanceof TemplateMessage){				
				// When selectedMessages is null the checked state is left as the recycled row had
				// it.
				if(selectedMessages!=null && selectedMessages.contains(msg)){
					viewHolder.mSelectBox.setChecked(true);
				}else if(selectedMessages!=null){
					viewHolder.mSelectBox.setChecked(false);
				}
				viewHolder.content.setOnLongClickListener(mContentLongClickListener);
				// Position tags let the shared long-click listener map a press on either the text
				// or its container back to a list entry.
				viewHolder.content.setTag(position);
				viewHolder.contentLayout.setOnLongClickListener(mContentLongClickListener);
				viewHolder.contentLayout.setTag(position);
				// String.valueOf turns a null template into the string "null", so parseCommonView
				// never receives null from this call.
				String title = parseCommonView(
						String.valueOf(((TemplateMessage) msg).getTmp()),
						viewHolder, subType);
				// A null head parser, as on the getTemplateView path, skips side layout, time text
				// and check-box alignment.
				if(headLoadHelper!=null){
					changeLayoutLeftOrRight(headLoadHelper, viewHolder,(TemplateMessage) msg, selfId,title);
					
					showMsgTime(position,viewHolder.time);
					
					// addRule with the same verbs overwrites the earlier anchor, so a recycled row
					// switches cleanly between aligning the box to the left head and to the
					// content block.
					if(UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId(msg.getConversationId()),msg, mUserContext.getLongUserId())){
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.mSelectBox.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_TOP, R.id.left_head);
						params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.left_head);
						viewHolder.mSelectBox.setLayoutParams(params);
					}else{
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.mSelectBox.getLayoutParams();
						params.addRule(RelativeLayout.ALIGN_TOP, R.id.content_layout);
						params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_layout);
						viewHolder.mSelectBox.setLayoutParams(params);
					}
				}
			}
			// Runs for any message at a valid position, including ones that are not
			// TemplateMessage.
			handleMsgContentBottomPadding(viewHolder, position);
			
	        // Runs after the padding step because mergeMsgHead may already have hidden the name;
	        // the margin is reset to 0 otherwise so a recycled row does not keep the offset.
	        if(viewHolder.leftName.getVisibility()==View.VISIBLE && viewHolder.leftHead.getVisibility() == View.VISIBLE){
	        	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.leftHead.getLayoutParams();
	        	layoutParams.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.aliwx_topMargin_between_head_and_name);
	        }else if(viewHolder.leftHead.getVisibility() == View.VISIBLE){
	        	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.leftHead.getLayoutParams();
	        	layoutParams.topMargin =0;
	        }
		}
		return true;
	}

	
	@Override
	public View getTemplateView(int index, View convertView,
			ViewGroup viewGroup, int nSubType) {
		View convertView1 = convertView != null && convertView.getTag() instanceof ViewHolder ? convertView: createTemplateConvertView();
		ViewHolder holder = (ViewHolder) convertView1.getTag();
		if (holder != null)
			return handleView(convertView1, index, nSubType, null, false, null) ? convertView1 : null;

		return null;

	}
	
	

	/**
	 * 解析公共视图
	 * @return 返回解析到的消息发送方名称
	 */
	private String parseCommonView(String content,
			ViewHolder viewHolder, int subType) {
		
		// Only subtype 20003 is parsed; for other subtypes the text view keeps its previous
		// content and null is returned. For example, a template with text "hello" and an empty
		// from sets the text and returns null.
		if(subType == 20003 && content != null){
			JSONObject obj;
			try {
				obj = new JSONObject(content);
				if (obj != null) {
					if (obj.has("text")) {
						String tempContent = obj.getString("text");
						viewHolder.content.setText(tempContent);
						viewHolder.content.setVisibility(View.VISIBLE);
					}
					if (obj.has("from")) {
						String from = obj.getString("from");
						if(!TextUtils.isEmpty(from)){
							return from;
						}
						
					}
					
				}
			} catch (JSONException e) {
				// A malformed template is logged and yields null, leaving the text view unchanged.
				WxLog.e("TextHtmlViewManager", e.getMessage(), e);
			} 
		}
		 
		return null;
		
	}
	
	/**
	 * 处理消息之间的间距
	 */
	private void handleMsgContentBottomPadding(BaseViewHolder vh, int index) {
		// 是否开启连续消息头像隐藏显示
		YWMessage currentMsg = mMsgList.get(index);
		// Despite its name this holds the message after the current one, at index + 1.
		YWMessage lastMsg = null;
		boolean enabledMergeMsgHead = YWAPI
				.getYWSDKGlobalConfig().enableMergeMsgHead();
		// Stays true unless the next message has subtype -1, -3 or 65360; mergeMsgHead uses it to
		// allow the tighter spacing.
		boolean lastOneisTCMessage = true;
        int messageMargin = getResources().getDimensionPixelSize(R.dimen.aliwx_chat_sys_msg_v_margin);
        int padingBottom = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int padingLeft = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int padingRight = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
		// For the last item there is no next message, so no padding is set in this branch.
		if(index < mMsgList.size() -1){
			lastMsg = mMsgList.get(index+1);
		}
		if (lastMsg != null) {
			boolean nextOneisSysMessage = false;
			boolean currentOneisSysMessage = false;
			if (lastMsg.getSubType() == -1
					|| lastMsg.getSubType() == -3
					||lastMsg.getSubType() == 65360) {
				lastOneisTCMessage = false;
				nextOneisSysMessage = true;
			}
			if (currentMsg.getSubType() == -1
					|| currentMsg.getSubType() == -3
					|| currentMsg.getSubType() == 65360) {
				// A current message with one of these subtypes never merges its head with its
				// neighbours.
				enabledMergeMsgHead = false;
				currentOneisSysMessage = true;
			}
			// Either side having one of the three subtypes gets the system-message margin instead
			// of the normal bottom padding.
			if (nextOneisSysMessage || currentOneisSysMessage) {
				vh.msgItemRootLayout.setPadding(padingLeft,0,padingRight,messageMargin);
			} else {
				vh.msgItemRootLayout.setPadding(padingLeft,0,padingRight,padingBottom);
			}
		}
		
		// Centered and fullscreen template layouts also turn off head merging.
		if(currentMsg instanceof TemplateMessage) {
			if(TextUtils.equals("center", ((TemplateMessage) currentMsg).getLayout())) {
				enabledMergeMsgHead = false;
			}
		}
		if(currentMsg instanceof TemplateMessage) {
			if(TextUtils.equals("fullscreen", ((TemplateMessage) currentMsg).getLayout())) {
				enabledMergeMsgHead = false;
			}
		}
		if(enabledMergeMsgHead){//开启连续消息头像显示
			YWMessage preMsg = null;
			if(index > 0){
				preMsg = mMsgList.get(index -1);
			}
			// At index 0 mergeMsgHead still runs with a null previous message, so it sets padding
			// and then returns early; a null entry at a later index skips merging entirely.
			if (preMsg != null || index <= 0) {
				mergeMsgHead(vh, preMsg, lastMsg,currentMsg,lastOneisTCMessage);
			}
		}	
	}
	/**
	 * 根据时间和发件人合并消息头显示
	 */
	private void mergeMsgHead(BaseViewHolder vh, YWMessage preMsg,
			YWMessage lastMsg,YWMessage currentMsg,boolean lastOneisTCMessage) {
		int padingBottom = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int padingLeft = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int padingRight = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
        int dp8 = getResources().getDimensionPixelSize(R.dimen.dimen_8);
        // The tight 8dp gap is used only when the next message shows no time, has the same author
        // and is not one of the three subtypes; for example two consecutive messages from one
        // author with no time label between them get dp8 instead of the normal padding.
        if (lastMsg == null) {
            vh.msgItemRootLayout.setPadding(padingLeft, 0, padingRight, padingBottom);
        } else {
            // The cast assumes every list entry is a Message.
            if (TextUtils.isEmpty(((Message) lastMsg).getMessageTimeVisable())
                    && lastMsg.getAuthorId().equals(currentMsg.getAuthorId())
                    && lastOneisTCMessage) {
                vh.msgItemRootLayout.setPadding(padingLeft, 0, padingRight, dp8);

            } else {
                vh.msgItemRootLayout.setPadding(padingLeft, 0, padingRight, padingBottom);
            }
        }
        
		if(preMsg == null){
			return;
		}
		// A previous message with subtype -1, -3 or 65360 never hides the current head.
		if(preMsg.getSubType() == -1
		        || preMsg.getSubType() == -3
		        || preMsg.getSubType() == 65360){
			return;
		}
		
		// Head and name are hidden only when the current message shows no time and shares the
		// previous message's author; INVISIBLE keeps the head's space so the bubble stays aligned.
		// The other branch reapplies the visibility read just before, keeping what
		// changeLayoutLeftOrRight set.
		if(UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId(currentMsg.getConversationId()),currentMsg, mUserContext.getLongUserId())){
			int rightFromVisibility = vh.rightFrom.getVisibility();
			int rightHeadVisibility = vh.rightHead.getVisibility();
			if(TextUtils.isEmpty(((Message) currentMsg).getMessageTimeVisable()) && preMsg.getAuthorId().equals(currentMsg.getAuthorId())){
				vh.rightFrom.setVisibility(View.GONE);
				vh.rightHead.setVisibility(View.INVISIBLE);
			}else{
				vh.rightFrom.setVisibility(rightFromVisibility);
				vh.rightHead.setVisibility(rightHeadVisibility);
			}
		}else{
			int leftNameVisibility = vh.leftName.getVisibility();
			int leftHeadVisibility = vh.leftHead.getVisibility();
			if(TextUtils.isEmpty(((Message) currentMsg).getMessageTimeVisable()) && preMsg.getAuthorId().equals(currentMsg.getAuthorId())){
				vh.leftName.setVisibility(View.GONE);
				vh.leftHead.setVisibility(View.INVISIBLE);
			}else{
				vh.leftName.setVisibility(leftNameVisibility);
				vh.leftHead.setVisibility(leftHeadVisibility);
			}
		}
	}
	
	
}
