/*
 * Builds and fills chat-list rows for template messages that carry a list of tappable auto-reply
 * items. getView reuses or inflates a row through createConvertView, then handleAutoReplyView
 * binds it: it rebuilds one TextView per item, chooses the side, avatar and bubble in
 * changeLayoutLeftOrRight, sets spacing and head merging with the neighbouring messages in
 * handleMsgContentBottomPadding, and hands read-count display to the adapter. Tapping an item
 * either turns a package URI into a reply message, built on a pool thread and sent through the
 * presenter on the handler's thread, or runs the item's actions through ActionUtils. The message
 * list inherited from SubMsgViewManager is the shared state every binding step indexes by
 * position.
 */
package com.alibaba.mobileim.kit.template;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.fundamental.widget.ImageSwitcher;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.gingko.model.message.template.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.CloudAutoReplyTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.template.SubItem;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.PatternsUtil;
import com.alibaba.mobileim.utility.UIUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binding is positional: every method that takes a position reads mMsgList at that index, so the
 * list must match the adapter's current rows.
 */
public class AutoReplyViewManager extends SubMsgViewManager{
	
	private NormalChattingDetailPresenter mPresenter;
	/**
	 * Reused by every call to setItemDetail rather than created per call, so it only holds the
	 * last URL scan.
	 */
	private Matcher matcher;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this manager; item clicks use it to return to that thread before sending a message.
     */
    private Handler mHandler = new Handler();
    
    private View.OnLongClickListener mContentLongClickListener;
    private View.OnClickListener mHeadClickListener;
    private View.OnClickListener mReSendmsgClickListener;
    private View.OnClickListener contentClickListener;
    
    
    private ChattingDetailAdapter mAdapter;
    private Pattern webPattern = PatternsUtil.getWebUrlPattern();
    private Pattern emailPattern = PatternsUtil.getEmailPattern();
	private UserContext mUserContext;
	private String selfId;
	private final AspectChattingFragment fragment;
	
	private static final String TAG = "AutoReplyViewManager";
	
	/**
	 * The parameter named contentClickListener is the long-click listener for the content area,
	 * while contentClickListener2 is the plain click listener used in selection mode and by the
	 * select box.
	 */
	public AutoReplyViewManager(UserContext context,Context tmpContext,
			List<YWMessage> msgList, View.OnLongClickListener contentClickListener,
			View.OnClickListener headClickListener,
			View.OnClickListener reSendmsgClickListener,
			ChattingDetailPresenter presenter,
			View.OnClickListener contentClickListener2,
			AspectChattingFragment fragment,ChattingDetailAdapter adapter) {
		super(context,tmpContext, msgList);
		mUserContext=context;
		// The presenter must be a NormalChattingDetailPresenter, otherwise this cast throws; its
		// conversation and sendMsg are used later during binding and item clicks.
		mPresenter=(NormalChattingDetailPresenter) presenter;
		mContentLongClickListener=contentClickListener;
		mHeadClickListener=headClickListener;
		mReSendmsgClickListener=reSendmsgClickListener;
		this.contentClickListener=contentClickListener2;
		selfId=context.getShortUserId();
		this.fragment=fragment;
		mAdapter=adapter;
	}
	/**
     * 创建convertView
     */
    public View createConvertView() {
        // Head and resend listeners are attached here once per inflated row, because they are the
        // same for every message; per-message data goes into view tags during binding.
        View convertView = View.inflate(mContext, R.layout.aliwx_template_cloud_auto_reply_item, null);

        AutoReplyViewHolder viewHolder = new AutoReplyViewHolder();
        viewHolder.msgItemRootLayout = convertView;
        viewHolder.time = (TextView) convertView.findViewById(R.id.show_time_text);

        viewHolder.leftHead = (WXNetworkImageView) convertView.findViewById(R.id.left_head);
        viewHolder.rightHead = (WXNetworkImageView) convertView.findViewById(R.id.right_head);
        if (mHeadClickListener != null) {
            viewHolder.leftHead.setOnClickListener(mHeadClickListener);
            viewHolder.rightHead.setOnClickListener(mHeadClickListener);
        }
        //发送状态
        viewHolder.sendStatus = convertView.findViewById(R.id.send_state);
        viewHolder.sendStateProgress = convertView.findViewById(R.id.send_state_progress);
        viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);//消息整体区域布局
        if (mReSendmsgClickListener != null) {
            viewHolder.sendStatus.setOnClickListener(mReSendmsgClickListener);
        }
        viewHolder.leftFrom=(TextView) convertView.findViewById(R.id.left_from);

        viewHolder.leftName = (TextView) convertView.findViewById(R.id.left_name);
        viewHolder.senderInfoViewHolder.senderInfoLayout = convertView.findViewById(R.id.sender_info_layout);
        viewHolder.senderInfoViewHolder.senderNick = (TextView) convertView.findViewById(R.id.sender_name);
        viewHolder.mSelectBox = (CheckBox) convertView.findViewById(R.id.menu_more_selected);

        viewHolder.unReadCount = (TextView)convertView.findViewById(R.id.msg_unread_count);
        viewHolder.unReadLayout = (LinearLayout) convertView.findViewById(R.id.msg_unread_layout);
        // The holder stored as the tag is what getView and handleAutoReplyView test for to decide
        // whether a recycled view can be reused.
        convertView.setTag(viewHolder);

        return convertView;
    }
	/**
	 * Always returns true, including when the tag is not an AutoReplyViewHolder or the position is
	 * beyond the list; in those cases the row is left unbound.
	 */
	public boolean handleAutoReplyView(View convertView, int position,
			ContactHeadParser parser, boolean isSelectMode,
			List<YWMessage> msgsSelected,int reallyReadedPosition) {
		if (!(convertView.getTag() instanceof AutoReplyViewHolder)) {
            WxLog.e(TAG, "convertView.getTag()=" + convertView.getTag());
            return true;
        }

        AutoReplyViewHolder viewHolder = (AutoReplyViewHolder) convertView.getTag();

        // Time is hidden first and only shown again by showMsgTime when the message is a
        // TemplateMessage and a parser is given.
        viewHolder.time.setVisibility(View.GONE);

        if (isSelectMode) {
            viewHolder.mSelectBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mSelectBox.setVisibility(View.GONE);
        }

        // The select box carries its position as a tag so the shared click listener can tell which
        // row was toggled.
        viewHolder.mSelectBox.setOnClickListener(contentClickListener);
        viewHolder.mSelectBox.setTag(position);

        YWMessage message = null;
        // The checked state is only changed when a selection list is passed; with null, as from
        // getView, the box keeps whatever state the recycled view had.
        if (mMsgList != null && position < mMsgList.size()) {
            if (viewHolder != null) {
                message = mMsgList.get(position);
                if (msgsSelected != null && msgsSelected.contains(message)) {
                    viewHolder.mSelectBox.setChecked(true);
                } else if (msgsSelected != null) {
                    viewHolder.mSelectBox.setChecked(false);
                }
            }
        } else {
            return true;
        }
        
        BaseTemplateMsg templateMsg = null;
        int tmpid = 0;
        
        // A non-template message leaves templateMsg null and tmpid 0, so the item list below is
        // not built for it.
        if (message instanceof TemplateMessage) {
        	TemplateMessage tmpMsg = (TemplateMessage) message;
        	templateMsg = tmpMsg.getTemplateMsg();
            tmpid = tmpMsg.getTmpid();
		} 

        viewHolder.contentLayout.setVisibility(View.VISIBLE);
        // The position is stored under a keyed tag that later setTag(position) calls do not
        // overwrite.
        viewHolder.contentLayout.setTag(R.id.pubplat_list_position, position);
        
        //处理点击事件
        if(tmpid == 20013 && templateMsg instanceof CloudAutoReplyTemplateMsg) {
        	// The item list is rebuilt only when the template id equals 20013 and the payload is a
        	// CloudAutoReplyTemplateMsg. The long-click listener and, in selection mode, the click
        	// listener read the plain position tag set here.
        	if (mContentLongClickListener != null) {
                viewHolder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                viewHolder.contentLayout.setTag(position);
            }
            if (isSelectMode) {
                viewHolder.contentLayout.setTag(position);
                viewHolder.contentLayout.setOnClickListener(contentClickListener);
            }
            
            viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);
            ArrayList<SubItem> itemList = ((CloudAutoReplyTemplateMsg)templateMsg).getItems();
            // Children are removed first because recycled rows still hold the item views from the
            // message they showed before.
            viewHolder.contentLayout.removeAllViews();
            viewHolder.contentLayout.setPadding(0, 0, 0, 0);
            // Each item gets its own TextView with 10dip side margins and 15dip below, so three
            // items give three stacked views.
            for (int i = 0;i < itemList.size(); i++) {
            	TextView item = new TextView(mContext);
            	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = dip2px(mContext, 10);
                lp.rightMargin = dip2px(mContext, 10);
                lp.bottomMargin = dip2px(mContext,15);

                // Each item view keeps its action strings, with null and empty ones dropped, under
                // the template_item_action tag; the click handler in setItemDetail reads them back
                // from there.
                setTag(item, getAllActions(new String[][]{itemList.get(i).getAction()}));
                // The plain tag holds the row position, which is what the content click listener
                // receives when an item is tapped in selection mode.
                item.setTag(position);
                setItemDetail(itemList.get(i), item,isSelectMode);
                		
                viewHolder.contentLayout.addView(item, lp);
            }            
        }

        //处理消息布局
        if (message instanceof TemplateMessage && parser != null) {

            String selfId = mUserContext.getShortUserId();
            // Runs before the padding and head-merging step below, because merging decides head
            // visibility based on what this call has set.
            changeLayoutLeftOrRight(parser, viewHolder, (TemplateMessage) message, selfId, position);

            showMsgTime(position, viewHolder.time);

            String from = null;
            if (templateMsg != null) {
                from = templateMsg.getFrom();
            }
            if (!TextUtils.isEmpty(from)) {
                viewHolder.leftFrom.setText(from);
                viewHolder.leftFrom.setVisibility(View.VISIBLE);
            } else {
                viewHolder.leftFrom.setVisibility(View.GONE);
            }
            // The select box is aligned to the left head for messages shown on the sender's side
            // and to the content area otherwise.
            if (UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId(message.getConversationId()),
                    message, mUserContext.getLongUserId())) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolder.mSelectBox.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_TOP,R.id.left_head);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.left_head);
                viewHolder.mSelectBox.setLayoutParams(lp);
            }else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)viewHolder.mSelectBox.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_TOP,R.id.content_layout);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.content_layout);
                viewHolder.mSelectBox.setLayoutParams(lp);
            }
        }
        // Must run after the side layout is chosen, since merging may hide the heads or name that
        // changeLayoutLeftOrRight just showed.
        handleMsgContentBottomPadding(viewHolder,position);
        // The head top margin is read after merging: with both name and left head visible the head
        // is pushed down by the configured gap, with only the head visible the margin is reset to
        // 0, and with no head nothing changes.
        if(viewHolder.leftName.getVisibility()==View.VISIBLE&&viewHolder.leftHead.getVisibility()==View.VISIBLE){
        	RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) viewHolder.leftHead.getLayoutParams();
        	params.topMargin=mContext.getResources().getDimensionPixelSize(R.dimen.aliwx_topMargin_between_head_and_name);
        }else if(viewHolder.leftHead.getVisibility()==View.VISIBLE){
        	RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) viewHolder.leftHead.getLayoutParams();
        	params.topMargin=0;
        }
        
        handleMsgReallyReaded(viewHolder, message,reallyReadedPosition);
		return true;

	}

	/**
	 * Wraps the two unread views in the adapter's SimpleViewHolder so the adapter's own
	 * read-receipt logic can fill them, passing the same side decision used for layout.
	 */
	private void handleMsgReallyReaded(AutoReplyViewHolder viewHolder, YWMessage message,int reallyReadedPosition){
        ChattingDetailAdapter.SimpleViewHolder simpleViewHolder = new ChattingDetailAdapter.SimpleViewHolder();
        simpleViewHolder.unReadCount=viewHolder.unReadCount;
        simpleViewHolder.unReadLayout=viewHolder.unReadLayout;
        mAdapter.handleMsgReallyReaded(message,simpleViewHolder,UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId(
        		message.getConversationId()), message, mUserContext.getLongUserId()),reallyReadedPosition);
    }
	
	/**
	 * Layout "side", compared without case, means an avatar and bubble layout; any other value,
	 * including null or empty, means a plain text layout with no avatar and 10dip top padding.
	 */
	private void changeLayoutLeftOrRight(ContactHeadParser helper,
                                         final AutoReplyViewHolder viewHolder, TemplateMessage message, String selfId, int position) {
        String layout = message.getLayout();
        boolean isCommentLayout = false;
        if (!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")) {
            isCommentLayout = true;
        }

        // Both send indicators start hidden so a recycled row never shows the state of a previous
        // message.
        viewHolder.sendStatus.setVisibility(View.GONE);
        viewHolder.sendStateProgress.setVisibility(View.GONE);
        
        // The side comes from UIUtils.needShowMsgOnRight for this conversation, message and
        // current long user id.
        if (UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId(message.getConversationId()), message, mUserContext.getLongUserId())) { // 要显示在发送消息的一侧

            if (isCommentLayout) {
                // With the switch set, the avatar URL is resolved asynchronously and the callbacks
                // set the image or a default bitmap later; otherwise the URL is set directly with
                // the default head image as placeholder and error image.
                if (ImageSwitcher.useWxHeadImageLoader) {
                    helper.parse(message.getAuthorUserId(), message.getAuthorAppkey(), true,
                            new ContactHeadParser.ContactHeadParserCallback() {
                                @Override
                                public void onSuccess(String url, boolean isGrayImage) {
                                    IMImageViewConfig imageViewConfig = new IMImageViewConfig(url);
                                    GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.rightHead, !isGrayImage, helper.isNeedRoundRectHead(), helper.getRoundRectRadius());
                                    viewHolder.rightHead.setImageUrl(imageViewConfig);
                                }

                                @Override
                                public void onError(Bitmap defaultBitmap) {
                                    viewHolder.rightHead.setImageBitmap(defaultBitmap);
                                }
                            });
                } else {
                    viewHolder.rightHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.rightHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.rightHead.setImageUrl(getAvatar(message.getAuthorUserId(),message.getAuthorAppkey()), false, helper.isNeedRoundRectHead(),helper.getRoundRectRadius());
                }
                viewHolder.rightHead.setVisibility(View.VISIBLE);
                // The author id, app key and message are stored under keyed tags on the head so
                // the shared head click listener can find whose avatar was tapped.
                viewHolder.rightHead.setTag(com.alibaba.sdk.android.R.id.head,message.getAuthorUserId());
                viewHolder.rightHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton,message.getAuthorAppkey());
                viewHolder.rightHead.setTag(R.id.chat_main_frame_layout,message);
                viewHolder.leftHead.setVisibility(View.INVISIBLE);

                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_l);

                // In the bubble layout a message in the init state gets the resend button with the
                // message as its tag, so the resend listener knows what to resend.
                if (message.getHasSend() == YWMessageType.SendState.init){
                    viewHolder.sendStatus.setVisibility(View.VISIBLE);
                    viewHolder.sendStatus.setTag(message);
                }else if (message.getHasSend() == YWMessageType.SendState.sending) {
                    viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
                }

            } else {
                // The text layout on the sender's side shows no avatar on the right; the left head
                // is left as it was.
                viewHolder.rightHead.setVisibility(View.GONE);

                //文本布局模式，不需要气泡
                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);
                viewHolder.contentLayout.setPadding(0, dip2px(mContext,10),0,0);
            }

            //将消息布局设置为向右靠
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.contentLayout.getLayoutParams();
            // Both rules are added on either side, so the content always sits between the two head
            // slots.
            params.addRule(RelativeLayout.RIGHT_OF,R.id.left_head);
            params.addRule(RelativeLayout.LEFT_OF,R.id.right_head);

            // The send indicators are set again for both layouts, so a text layout message on the
            // sender's side also shows its init or sending state.
            if (message.getHasSend() == YWMessageType.SendState.init) {
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
            }else if (message.getHasSend() == YWMessageType.SendState.sending) {
                viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
            }
        } else {   // 要显示在对方发送消息的一侧

            if (isCommentLayout) {  //注释布局，显示头像，头像上方显示昵称，下方显示评论文本内容
                // Name and sender info are filled only for the bubble layout on the other party's
                // side; the text layout hides them below.
                setLeftName(viewHolder.leftName, message,viewHolder.senderInfoViewHolder);
                viewHolder.leftHead.setTag(com.alibaba.sdk.android.R.id.head,message.getAuthorUserId());
                viewHolder.leftHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton,message.getAuthorAppkey());
                viewHolder.leftHead.setTag(R.id.chat_main_frame_layout,message);
                if (ImageSwitcher.useWxHeadImageLoader) {
                    helper.parse(message.getAuthorUserId(), message.getAuthorAppkey(), true,
                            new ContactHeadParser.ContactHeadParserCallback() {
                                @Override
                                public void onSuccess(String url, boolean isGrayImage) {
                                    IMImageViewConfig imageViewConfig = new IMImageViewConfig(url);
                                    GrayRoundRectFeature.safeSetGayAndRoundFeature(viewHolder.leftHead, !isGrayImage, helper.isNeedRoundRectHead(), helper.getRoundRectRadius());
                                    viewHolder.leftHead.setImageUrl(imageViewConfig);
                                }

                                @Override
                                public void onError(Bitmap defaultBitmap) {
                                    viewHolder.leftHead.setImageBitmap(defaultBitmap);
                                }
                            });
                } else {
                    viewHolder.leftHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.leftHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
                    viewHolder.leftHead.setImageUrl(getAvatar(message.getAuthorUserId(),message.getAuthorAppkey()), false,helper.isNeedRoundRectHead(),helper.getRoundRectRadius());
                }
                viewHolder.leftHead.setVisibility(View.VISIBLE);
                viewHolder.rightHead.setVisibility(View.INVISIBLE);

                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_l);

                //将消息布局设置为向左靠
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewHolder.contentLayout.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF,R.id.left_head);
                params.addRule(RelativeLayout.LEFT_OF,R.id.right_head);

            } else { //文本布局，不需要气泡

                // The text layout hides the name, both heads and the sender info so the content
                // fills the row.
                viewHolder.leftName.setVisibility(View.GONE);
                viewHolder.leftHead.setVisibility(View.GONE);
                viewHolder.senderInfoViewHolder.senderInfoLayout.setVisibility(View.GONE);

                viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);
                viewHolder.contentLayout.setPadding(0, dip2px(mContext,10),0,0);

                viewHolder.rightHead.setVisibility(View.GONE);
            }
        }

        // For the bubble layout the fragment may override the default background with its own
        // resource id.
        if (isCommentLayout) {//bubble气泡
            boolean isSelfMsg = TextUtils.equals(selfId, message.getAuthorUserId());

            int resource = mPresenter.getmAspectChattingFragment().getMsgBackgroundResId(mPresenter.getConversation(),message,isSelfMsg);
            // A value of -1 or any positive id is taken from the fragment; 0 or anything below -1
            // falls back to the default bubble. For example -1 passes both tests and clears the
            // background, while 0 fails the first test and uses the default drawable.
            if(resource != 0 && resource > -2)
            {
                if(resource == -1)//为-1时，不再设置背景
                {
                    viewHolder.contentLayout.setBackgroundColor(0);
                }else
                {
                    viewHolder.contentLayout.setBackgroundResource(resource);
                }
            }else {  //设置气泡资源图片
                if (isSelfMsg) { //右边气泡
                      viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_l);

                } else { //左边气泡
                    viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_l);
                }
            }

        }
    }

    /**
     * Does nothing when the item or view is null, or when the label yields empty text; in those
     * cases the view is added without text or listener.
     */
    public void setItemDetail(SubItem item, TextView tv,final boolean isSelectMode) {
        if (item == null || tv == null) {
            return;
        }

        // The label is converted by IMSmilyCache using the smiley column width dimension, and the
        // result is copied into a builder so spans can be added.
        int columnWidth = (int)mContext.getResources().getDimension(R.dimen.aliwx_smily_column_width);
        CharSequence cs = IMSmilyCache.getInstance().getSmilySpan(mContext, item.getLabel(), columnWidth, true);
        if (!TextUtils.isEmpty(cs)) {
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(cs);
            tv.setTextSize(15);
            // An item with at least one action is shown in blue and clickable as a whole; an item
            // without actions is shown in black with only its web URLs clickable.
            if (item.getAction() != null && item.getAction().length>0) {
                tv.setTextColor(Color.parseColor("#0F93FF"));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In selection mode a tap on an item is forwarded to the content click
                        // listener instead of running its action.
                        if (isSelectMode && contentClickListener != null) {
                            contentClickListener.onClick(v);
                        } else {
                            // IMClickManager throttles taps by the view id so repeated taps within
                            // its window are ignored.
                            if (IMClickManager.getInstance().isClickable1s(tv.getId())) {
                                // Only a single action that starts with the fixed package-URI
                                // prefix takes this path; any other action list goes to
                                // ActionUtils below.
                                if (item.getAction().length == 1 && !TextUtils.isEmpty(item.getAction()[0]) && item.getAction()[0].startsWith("wangwang://p2sconversation/package")){

                                    // URI parsing and message creation run on a pool thread; the
                                    // resulting message is sent back on the handler's thread
                                    // below.
                                    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                                        @Override
                                        public void run() {
                                            WxLog.d(TAG, "run: 开始处理点击事件");
                                            Uri uri = Uri.parse(item.getAction()[0]);

                                            if (uri != null){
                                                JSONObject nodeJson = new JSONObject();

                                                String serviceType = null;
                                                String toUid = null;

                                                // Query names are matched without case: serviceType
                                                // and toId are pulled out as arguments, and every
                                                // other name and its value go into the JSON node.
                                                Set<String> params = getQueryParameterNames(uri);
                                                if(!params.isEmpty()){
                                                    for (String param : params){
                                                        if (param.equalsIgnoreCase("serviceType")){
                                                            serviceType = uri.getQueryParameter(param);
                                                        }else if (param.equalsIgnoreCase("toId")){
                                                            toUid = uri.getQueryParameter(param);
                                                        } else {
                                                            String data = uri.getQueryParameter(param);
                                                            try {
                                                                nodeJson.put(param,data);
                                                            } catch (JSONException e) {
                                                                WxLog.e("WxException", e.getMessage(), e);
                                                            }
                                                        }
                                                    }
                                                }

                                                // The message is created even when serviceType or
                                                // toId were not in the query, in which case those
                                                // arguments are null.
                                                final YWMessage mesage = YWMessageChannel.createAutoReplyRsp(serviceType, nodeJson, AccountUtils.hupanIdToTbId(mUserContext.getLongUserId()), toUid);
                                                // The presenter's sendMsg is posted to mHandler, so
                                                // it runs on the thread that created this manager
                                                // rather than on the pool thread.
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mPresenter.sendMsg(mesage);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }else {
                                    // The action list stored by setTag during binding is read back
                                    // here; a missing tag or one that is not a List means nothing
                                    // happens.
                                    Object object = tv.getTag(R.id.template_item_action);
                                    if (object != null && object instanceof List<?>) {
                                        List<String> actionList = (List<String>)object;
                                        ActionUtils.callActions(mContext, actionList, mUserContext.getIMCore().getWxAccount().getWXContext(), new TemplateMsgCallback());
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                tv.setLinksClickable(true);
                tv.setTextColor(Color.BLACK);
                // Every web URL match gets its own MyUrlSpan, so tapping a link opens it through
                // the fragment instead of the default handler.
                matcher = webPattern.matcher(spanBuilder);
                while (matcher.find()) {
                    spanBuilder.setSpan(new MyUrlSpan(fragment,
                            spanBuilder.subSequence(matcher.start(),
                                    matcher.end()).toString()),
                            matcher.start(), matcher.end(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // Link color order: the fragment's custom text color when positive, otherwise its
                // left link color when positive, otherwise black.
                int customTextColor = fragment.getCustomTextColor(mPresenter.getConversation(),false,2);
                if(customTextColor > 0){
                    tv.setLinkTextColor(getResources().getColor(customTextColor));
                }else{
                    if(fragment.getCustomLeftLinkTextColorId() > 0)
                        tv.setLinkTextColor(getResources().getColor(fragment.getCustomLeftLinkTextColorId()));
                    else
                        tv.setLinkTextColor(getResources().getColor(R.color.aliwx_black));
                }

                // Without LinkMovementMethod the spans would draw but not receive taps.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
            tv.setVisibility(View.VISIBLE);
            tv.setText(spanBuilder);
        }
    }

	/**
	 * Returns null when the message list is null or the position is out of range; binding from
	 * here always uses non-selection mode, no selected list and read position 0.
	 */
	public View getView(int position, View convertView, ViewGroup parent, ContactHeadParser contactHeadParser) {
		View ret = null;
		// A recycled view whose tag is not an AutoReplyViewHolder belongs to another row type and
		// cannot be reused, so a new row is inflated.
		if (convertView == null || !(convertView.getTag() instanceof AutoReplyViewHolder)) {
			convertView = createConvertView();
		}
		AutoReplyViewHolder autoReplyViewHolder = (AutoReplyViewHolder) convertView.getTag();
		if (autoReplyViewHolder != null && mMsgList != null) {
			if (position >= 0 && position < mMsgList.size()) {
				handleAutoReplyView(convertView, position, contactHeadParser,
						false,null,0);
				ret = convertView;
			}
		}
		return ret;
	}
	/**
	 * Holds the views found once in createConvertView so binding does not repeat findViewById for
	 * every row.
	 */
	class AutoReplyViewHolder {

        protected WXNetworkImageView leftHead;//消息体左侧头像

        protected TextView leftName;

        private TextView leftFrom;

        protected TextView time;//消息时间

        protected WXNetworkImageView rightHead;//消息自己的头像
        //发送状态
        public View sendStatus;
        public View sendStateProgress;
        protected LinearLayout contentLayout;//消息内容的父容器
        public CheckBox mSelectBox;
        public View msgItemRootLayout;
        public SenderInfoViewHolder senderInfoViewHolder = new SenderInfoViewHolder();

        public TextView unReadCount;
        public LinearLayout unReadLayout;
    }
	/**
	 * A URL span that routes taps to the fragment's H5 page opener; with no fragment it falls back
	 * to URLSpan's own handling.
	 */
	static class MyUrlSpan extends URLSpan {
			private AspectChattingFragment fragment;

			public MyUrlSpan(AspectChattingFragment fragment,
					String url) {
				super(url);
				this.fragment = fragment;
			}

			public void onClick(View widget) {
				if (fragment != null) {
					fragment.openH5Page(this.getURL(),true);
				} else {
					super.onClick(widget);
				}
			}
	}
	/**
	 * Only onSuccessResultIntent acts: it starts the returned intent and catches
	 * ActivityNotFoundException so a missing target does not crash the tap.
	 */
	private class TemplateMsgCallback implements IActionCallback {
		@Override
		public void onSuccess(Map<String, Object> result) {}

		@Override
		public void onSuccessResultIntent(int requestCode, Intent intent) {
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int code, String info) {}
	}
	/**
	 * Builds a JSON object with one "action" array in list order; for example the list [a, b]
	 * gives {"action":["a","b"]}. A JSONException is printed and the partly built object is still
	 * returned.
	 */
	private String getActionParam(List<String> actionList) {
		JSONObject nodeJson = new JSONObject();
		try {
			JSONArray jsonArray = new JSONArray();
			for(int i = 0; i < actionList.size(); i++){
				jsonArray.put(i, actionList.get(i));
			}
			nodeJson.put("action",jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return nodeJson.toString();
	}
	/**
	 * Flattens the arrays in order, skipping null or empty arrays and null or empty strings; for
	 * example {{"a", "", null, "b"}} gives [a, b]. A null argument gives an empty list.
	 */
	private List<String> getAllActions(String[]... actionArray) {
		List<String> actionList = new ArrayList<String>();
		if (actionArray != null) {
			for (String[] actions : actionArray) {
				if (actions != null && actions.length > 0) {
					for (String action : actions) {
						if (!TextUtils.isEmpty(action)) {
							actionList.add(action);
						}
					}
				}
			}
		}
		return actionList;
	}
	private void setTag(View v, List<String> actionList){
		v.setTag(R.id.template_item_action, actionList);
	}

	/**
	 * Returns the distinct decoded names of the URI's query parameters in their first-seen order,
	 * as an unmodifiable set; a URI without a query gives an empty set.
	 */
	private Set<String> getQueryParameterNames(Uri uri) {
		// An opaque URI has no query to split, so it is rejected with an exception rather than
		// returning an empty set.
		if (uri.isOpaque()) {
			throw new UnsupportedOperationException("This isn't a hierarchical URI.");
		} else {
			String query = uri.getEncodedQuery();
			if (query == null) {
				return Collections.emptySet();
			} else {
				Set<String> names = new LinkedHashSet<String>();
				int start = 0;

				do {
					// The character with code 38 ends each pair and the one with code 61 ends a
					// name within it; a pair with no name separator before its end is taken whole
					// as the name.
					int next = query.indexOf(38, start);
					int end = next == -1?query.length():next;
					int separator = query.indexOf(61, start);
					// A separator found beyond this pair's end belongs to a later pair, so it is
					// ignored. For "serviceType=a&toId=b&k": pair one ends at 13 with separator at
					// 11, giving serviceType; pair two gives toId; the last pair has no separator,
					// so k is taken whole.
					if (separator > end || separator == -1) {
						separator = end;
					}

					String name = query.substring(start, separator);
					names.add(Uri.decode(name));
					// Skips past the pair separator; if the query is the empty string the loop
					// still runs once and adds an empty name.
					start = end + 1;
				} while (start < query.length());

				return Collections.unmodifiableSet(names);
			}
		}
	}

	/**
	 * Sets the row's bottom padding from the next message, then, when head merging is enabled,
	 * lets mergeMsgHead adjust padding and hide heads.
	 */
	private void handleMsgContentBottomPadding(AutoReplyViewHolder holder,int position) {
		YWMessage curMsg=mMsgList.get(position);
		YWMessage nextMsg=null;
		boolean shouldNextMergeHead=true;
		// Merging starts from the SDK-wide setting and is turned off below for rows that must
		// always show their own head.
		boolean mergeMsgHead=YWAPI.getYWSDKGlobalConfig().enableMergeMsgHead();
        int sysMsgVMargin=getResources().getDimensionPixelSize(R.dimen.aliwx_chat_sys_msg_v_margin);
        int paddingbottom=getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int paddingLeft=getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int paddingRight=getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
		boolean isNextSystemMsg=false;
		boolean isThisSystemMsg=false;
		// The last row has no next message, so the padding set in this method is only applied when
		// a next message exists.
		if(position<mMsgList.size()-1){
			nextMsg=mMsgList.get(position+1);
		}
		if(nextMsg!=null){
			// A next message with subtype -1, -3 or 65360 gets the smaller margin and stops the
			// current row from merging with it.
			if(nextMsg.getSubType()==-1||nextMsg.getSubType()==-3||nextMsg.getSubType()==65360){
				isNextSystemMsg=true;
				shouldNextMergeHead=false;
			}
        	
			if(curMsg.getSubType()==-1||curMsg.getSubType()==-3||curMsg.getSubType()==65360){
				isThisSystemMsg=true;
				mergeMsgHead=false;
			}
			// If either this message or the next one has one of those subtypes, the row gets the
			// smaller vertical margin; otherwise it gets the normal bottom padding.
			if(isNextSystemMsg||isThisSystemMsg){
				holder.msgItemRootLayout.setPadding(paddingLeft, 0, paddingRight, sysMsgVMargin);
			}else{
				holder.msgItemRootLayout.setPadding(paddingLeft, 0, paddingRight, paddingbottom);
			}
		}
		// Template messages with layout "center" or "fullscreen" never merge heads.
		if(curMsg instanceof TemplateMessage&&TextUtils.equals("center", ((TemplateMessage) curMsg).getLayout())){
			mergeMsgHead=false;
        }
		if(curMsg instanceof TemplateMessage&&TextUtils.equals("fullscreen", ((TemplateMessage) curMsg).getLayout())){
			mergeMsgHead=false;
		}
        if(mergeMsgHead){
        	YWMessage preMessage=null;
        	if(position>0){
        		preMessage=mMsgList.get(position-1);
        	}
        	// At position 0 preMessage stays null, so mergeMsgHead only sets padding and returns
        	// before touching the heads.
        	if(preMessage!=null||position<=0){
        		mergeMsgHead(holder,preMessage,nextMsg,curMsg,shouldNextMergeHead);
        	}
        }
	}
	/**
	 * Tightens spacing to the next message and hides this row's head when it continues the
	 * previous message from the same author.
	 */
	private void mergeMsgHead(AutoReplyViewHolder holder,YWMessage preMessage, YWMessage nextMessage,
            YWMessage curMessage,boolean shouldNextMergeHead) {
		int paddingbottom=getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int paddingLeft=getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int paddingRight=getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
        int dimen_8 = getResources().getDimensionPixelSize(R.dimen.dimen_8);
        
        // The last row always gets the full bottom padding.
        if(nextMessage==null){
        	holder.msgItemRootLayout.setPadding(paddingLeft, 0, paddingRight, paddingbottom);
        }else if(TextUtils.isEmpty(((Message) nextMessage).getMessageTimeVisable())&&nextMessage.getAuthorId().equals(curMessage.getAuthorId())&&shouldNextMergeHead){
        	holder.msgItemRootLayout.setPadding(paddingLeft, 0, paddingRight, dimen_8);
        }else{
        	holder.msgItemRootLayout.setPadding(paddingLeft, 0, paddingRight, paddingbottom);
        }
        // Heads are only merged with a previous message that exists and is not of subtype -1, -3
        // or 65360.
        if(preMessage==null||preMessage.getSubType()==-1||preMessage.getSubType()==-3||preMessage.getSubType()==65360){
        	return;
        }
        if(UIUtils.needShowMsgOnRight(conversationManager.getConversationByConversationId(curMessage.getConversationId()), curMessage, mUserContext.getLongUserId())){
        	final int rightheadVisibility=holder.rightHead.getVisibility();
        	
        	// The head is made INVISIBLE rather than GONE so the content keeps the same offset as
        	// the first message of the run.
        	if(TextUtils.isEmpty(((Message) curMessage).getMessageTimeVisable())&&preMessage.getAuthorId().equals(curMessage.getAuthorId())){
        		holder.rightHead.setVisibility(View.INVISIBLE);
        	}else {
        		holder.rightHead.setVisibility(rightheadVisibility);
			}
		}else{
			final int leftNameVisibility=holder.leftName.getVisibility();
			final int leftHeadVisibility=holder.leftHead.getVisibility();
			// On the other party's side a continued message hides the name entirely and keeps the
			// head slot empty; otherwise the visibilities chosen by changeLayoutLeftOrRight are
			// kept.
			if(TextUtils.isEmpty(((Message) curMessage).getMessageTimeVisable())&&preMessage.getAuthorId().equals(curMessage.getAuthorId())){
				holder.leftName.setVisibility(View.GONE);
				holder.leftHead.setVisibility(View.INVISIBLE);
			}else{
				holder.leftName.setVisibility(leftNameVisibility);
				holder.leftHead.setVisibility(leftHeadVisibility);
			}
		}
	}
}
