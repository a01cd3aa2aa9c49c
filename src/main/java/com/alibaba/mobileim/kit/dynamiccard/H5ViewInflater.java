/*
 * Builds and fills chat-list rows for dynamic template messages whose card body is an
 * XBHybridWebView, and keeps up to 20 of these rows in an LRU-named map keyed per message. An
 * adapter first calls createTemplateConvertView to get a cached or newly inflated row, then
 * handleView to bind it. handleView loads the template into the web view, places heads and bubble
 * on the left or right, sets spacing and read counts, and may hide repeated heads. Link taps in
 * the web view go through CustomHybridWebViewClient to the fragment or ActionUtils; coupon taps
 * that succeed mark the row in couponFlag and scroll the list.
 */
package com.alibaba.mobileim.kit.dynamiccard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.extra.xblink.webview.HybridWebViewClient;
import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.fundamental.widget.ImageSwitcher;
import com.alibaba.mobileim.fundamental.widget.RoundedLinearLayout;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.gingko.model.message.dynamic.Template;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.kit.template.SenderInfoViewHolder;
import com.alibaba.mobileim.lib.model.message.AddDynamicMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMLRUMap;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.UIUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class H5ViewInflater {
	private static final String TAG = "H5ViewInflater";
	
	/**
	 * Compared with the "api" field of the JSON in an action URL's "data" query parameter by
	 * isCouponAction.
	 */
	private static final String COUPON_API = "mtop.cb.menu.applyCoupon";
	
	private String selfId;
	protected UserContext mUserContext;
	protected List<YWMessage> mMsgList;
	private Context context;
	private View.OnLongClickListener mContentLongClickListener;
	private View.OnClickListener contentClickListener;
	private View.OnClickListener mOnResendMsgClickListener;
	private View.OnClickListener mHeadClickListener;
	private AspectChattingFragment mFragment;

	/**
	 * Marks list positions whose coupon request reported success; it is keyed by row index, not by
	 * message, and read by handleView to decide whether the tips line may show.
	 */
	private SparseBooleanArray couponFlag;
	/**缓存webview*/
	private IMLRUMap<String, View> viewCache;
    /**
     * Bound for viewCache and the initial size of couponFlag; it is set from getCacheSize, which
     * returns 20, while fields are initialised, before the constructor body runs.
     */
    private int MAX_VIEWCACHE = getCacheSize();
    //领取优惠券的回调
    private IWxCallback getCouponCallback;
    
    /**
     * Time of the last click forwarded from a web view touch in select mode; it is one field
     * shared by every row, so the 500 ms throttle applies across rows.
     */
    private long lastTouchTime = 0;
    
    private YWConversation conversation;
    private ChattingDetailAdapter mDetailAdapter;

	/**
	 * Only stores the collaborators and builds the two per-instance structures; the message list
	 * is held by reference, so positions passed in later index into the caller's current list.
	 */
	public H5ViewInflater(UserContext context,
	                      AspectChattingFragment fragment, Context myContext,
	                      List<YWMessage> msgList, View.OnLongClickListener contentLongClickListener,
	                      View.OnClickListener headClickListener, View.OnClickListener rsendMsgClickListener,
	                      View.OnClickListener contentClickListener, YWConversation conversation,
	                      ChattingDetailAdapter adapter) {
		this.mUserContext = context;
		this.context = myContext;
		this.mMsgList = msgList;
		this.context = myContext;
		this.mFragment = fragment;
		this.mContentLongClickListener = contentLongClickListener;
		this.contentClickListener = contentClickListener;
		this.mHeadClickListener = headClickListener;
		this.mOnResendMsgClickListener = rsendMsgClickListener;
		// Rows are cached by message key rather than recycled, so each web view keeps its loaded
		// page while the row scrolls out and back.
		viewCache = new IMLRUMap<String, View>(MAX_VIEWCACHE);
		couponFlag = new SparseBooleanArray(MAX_VIEWCACHE);
		selfId = context.getShortUserId();
		this.conversation = conversation;
		this.mDetailAdapter = adapter;
	}

    /**
     * Returns the cached row for the message at this position when there is one; otherwise it
     * always inflates a fresh row and never reuses convertView's layout.
     */
    public View createTemplateConvertView(int position, View convertView) {
		String key = null;
		if (mMsgList.get(position) != null) {
			YWMessage msg = mMsgList.get(position);
			String conversationId = msg.getConversationId();
			// The key concatenates conversation id, message id and time as strings; for example
			// conversation "c1", id 42 and time 1000 give "c1421000". A null message leaves key
			// null, so the new row is not cached.
			key = conversationId + msg.getMsgId()+ msg.getTime();
			if (viewCache.get(key) != null) {
				return viewCache.get(key);
			}
		}
		// When the cache is full and the recycled convertView is not one of its values, nothing
		// else will hold that row after a new one is inflated, so its web view is destroyed here.
		if( convertView != null && viewCache.size() >= getCacheSize() && !viewCache.containsValue(convertView)) {
			if(convertView.getTag() instanceof DynamicCardViewManager.H5ViewHolder){
				releaseWebView(((DynamicCardViewManager.H5ViewHolder)convertView.getTag()).content);	
			}
		}
		// Inflated with the application context rather than the activity; holder lookups below
		// fill every field that handleView and changeLayoutLeftOrRight later dereference.
		DynamicCardViewManager.H5ViewHolder holder = new DynamicCardViewManager.H5ViewHolder();
		View view = View.inflate(YWChannel.getApplication(), R.layout.aliwx_template_webview_item, null);
		view.setFocusable(false);
		holder.msgItemRootLayout = view;
		holder.contentLayout = (View) view.findViewById(R.id.content_layout);
		if(holder.content == null) {
		    holder.content = (XBHybridWebView) view.findViewById(R.id.webview);
		}
		holder.tips = (TextView) view.findViewById(R.id.coupon_tips);
		holder.time = (TextView) view.findViewById(R.id.show_time_text);
		holder.leftHead = (WXNetworkImageView) view.findViewById(R.id.left_head);
		holder.rightHead = (WXNetworkImageView) view.findViewById(R.id.right_head);

		holder.sendStatus = (View) view.findViewById(R.id.send_state);
		holder.sendStateProgress = (View) view.findViewById(R.id.send_state_progress);

		holder.leftFrom = (TextView) view.findViewById(R.id.left_from);
		holder.rightFrom = (TextView) view.findViewById(R.id.right_from);
		holder.leftName = (TextView) view.findViewById(R.id.left_name);
		
		holder.mSelectBox = (CheckBox) view.findViewById(R.id.menu_more_selected);
		
		holder.progress = (View) view.findViewById(R.id.plugin_msg_loading);
		holder.senderInfoViewHolder.senderInfoLayout = (View) view.findViewById(R.id.sender_info_layout);
		holder.senderInfoViewHolder.senderNick = (TextView) view.findViewById(R.id.sender_name);
		
		holder.unReadCount = (TextView) view.findViewById(R.id.msg_unread_count);
		holder.unReadLayout = (LinearLayout) view.findViewById(R.id.msg_unread_layout);
		
		// Head and resend listeners are attached once per inflated row; handleView does not set
		// them again.
		if( mHeadClickListener != null ) {
			holder.leftHead.setOnClickListener(mHeadClickListener);
			holder.rightHead.setOnClickListener(mHeadClickListener);
		}
		if( mOnResendMsgClickListener != null ) {
			holder.sendStatus.setOnClickListener(mOnResendMsgClickListener);
		}
		view.setTag(holder);
		// Standard Map.put returns the value previously stored under the same key, so a row
		// replaced for the same message has its web view destroyed.
		if(!TextUtils.isEmpty(key)){
			View oldView = viewCache.put(key, view);
            //替换了缓存中的view时，释放之前的webView
			if(oldView != null) {
				if(oldView.getTag() instanceof DynamicCardViewManager.H5ViewHolder) {
					releaseWebView(((DynamicCardViewManager.H5ViewHolder)oldView.getTag()).content);
				}
			}
		}
		return view;
	}
	/**
	 * Fixed capacity used both for viewCache and for the full-cache check in
	 * createTemplateConvertView.
	 */
	private int getCacheSize() {
		return 20;
    }
	/**
	 * 处理view
	 * @param view
	 * @param position
	 * @param mContactHeadLoadHelper
	 * @param isSelectMode
	 * @param selectedMessages
	 * @param readIndex 当前已读到的index
	 * @return
	 */
	public boolean handleView(View view, int position, ContactHeadParser mContactHeadLoadHelper,
			boolean isSelectMode, List<YWMessage> selectedMessages, int readIndex) {
		// Assumes the row came from createTemplateConvertView so its tag is an H5ViewHolder. Time
		// and tips start hidden and are shown again below only when their conditions hold; the
		// method always returns true.
		DynamicCardViewManager.H5ViewHolder holder = (DynamicCardViewManager.H5ViewHolder) view.getTag();

		holder.time.setVisibility(View.GONE);
		holder.tips.setVisibility(View.GONE);
		
		if (isSelectMode) {
			holder.mSelectBox.setVisibility(View.VISIBLE);
		} else {
			holder.mSelectBox.setVisibility(View.GONE);
		}
		
		// The select box carries the row position as its tag so contentClickListener can tell
		// which message was toggled.
		holder.mSelectBox.setOnClickListener(contentClickListener);
		holder.mSelectBox.setTag(Integer.valueOf(position));
		
		if(mMsgList != null && position < mMsgList.size() && holder != null){
			YWMessage msg = mMsgList.get(position);
			if(msg != null && msg instanceof AddDynamicMessage){
				AddDynamicMessage dynamicMsg = (AddDynamicMessage) msg;
				if(dynamicMsg.mTemplate != null){
					
					// When selectedMessages is null the checked state is left as it was.
					if (selectedMessages != null && selectedMessages.contains(msg)) {
						holder.mSelectBox.setChecked(true);
					} else if (selectedMessages != null) {
						holder.mSelectBox.setChecked(false);
					}
                    holder.contentLayout.setOnLongClickListener(mContentLongClickListener);
                    holder.contentLayout.setTag(Integer.valueOf(position));
                    holder.content.setOnLongClickListener(mContentLongClickListener);
                    holder.content.setTag(Integer.valueOf(position));
					//webView上无操作，将事件传递
                    if (isSelectMode) {
                        // In select mode every touch is consumed (returns true) so the page never
                        // handles it; a click is forwarded at most once per 500 ms, so for example
                        // a down at 1000 ms fires and an up at 1080 ms is dropped.
                        holder.content.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(System.currentTimeMillis()-lastTouchTime > 500 && contentClickListener != null){
									contentClickListener.onClick(v);
									lastTouchTime = System.currentTimeMillis();
								}
								return true;
							}
						});
                        holder.contentLayout.setOnClickListener(contentClickListener);
                    } else {
                        holder.content.setOnTouchListener(null);
                    }
					// getTmp supplies the JSON payload and getTmpid picks how parseCommonView
					// loads it.
					String placeHolder = String.valueOf(dynamicMsg.mTemplate.getTmp());
					int type = dynamicMsg.mTemplate.getTmpid();
					String mFrom = dynamicMsg.getFrom();


					// Loads the web content first; the layout work below only adjusts the
					// surrounding views.
					parseCommonView(view, placeHolder, type, position,isSelectMode);
					//当position对应coupon时，展示tips
					if(couponFlag.get(position)){
						// Reached only for positions flagged by GetCouponCallback; even then the
						// tips line stays hidden while its text is empty.
						if (TextUtils.isEmpty(holder.tips.getText())) {
		            		holder.tips.setVisibility(View.GONE);
		            	} else {
		            		holder.tips.setVisibility(View.VISIBLE);
		            	}
					}else{
						holder.tips.setVisibility(View.GONE);
					}
						
					// Without a ContactHeadParser, heads, time label and select box alignment are
					// left untouched.
					if(mContactHeadLoadHelper != null){
						changeLayoutLeftOrRight(mContactHeadLoadHelper, holder, dynamicMsg, dynamicMsg.mTemplate, selfId, mFrom);
						
						showMsgTime(position, holder.time);
						
						// Outgoing rows align the select box with the left head slot, which
						// changeLayoutLeftOrRight keeps INVISIBLE or GONE on that side; incoming
						// rows align it with the bubble.
						if (UIUtils.needShowMsgOnRight(conversation, msg,
								mUserContext.getLongUserId())) {
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mSelectBox.getLayoutParams();
							layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.left_head);
							layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.left_head);
							holder.mSelectBox.setLayoutParams(layoutParams);
						}else{
							RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.mSelectBox.getLayoutParams();
							layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.content_layout);
							layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_layout);
							holder.mSelectBox.setLayoutParams(layoutParams);
						}
					}
				}
			}
    		
			// Must run after changeLayoutLeftOrRight because mergeMsgHead reads and overrides the
			// head and name visibility set there.
			handleMsgContentBottomPadding(holder, position);
			// The left head gets the name spacing only when the name is still visible after head
			// merging; otherwise its top margin is reset to 0 for reused rows.
			if (holder.leftName.getVisibility() == View.VISIBLE && holder.leftHead.getVisibility() == View.VISIBLE) {
				RelativeLayout.LayoutParams leftHeadLayoutParams = (RelativeLayout.LayoutParams) holder.leftHead.getLayoutParams();
				leftHeadLayoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.aliwx_topMargin_between_head_and_name);
			}else if(holder.leftHead.getVisibility() == View.VISIBLE){
				RelativeLayout.LayoutParams leftHeadLayoutParams = (RelativeLayout.LayoutParams) holder.leftHead.getLayoutParams();
				leftHeadLayoutParams.topMargin = 0;
			}

			// Read counts are handled only for messages with a non-empty author id.
			if (!TextUtils.isEmpty(msg.getAuthorUserId())) {
				handlerReadCountView(msg, holder,readIndex);
			}
    	}

		return true;
	}
	
	/**
	 * 处理已读/未读逻辑
	 * @param msg
	 * @param holder
	 */
	private void handlerReadCountView(YWMessage msg,DynamicCardViewManager.H5ViewHolder holder,int readIndex){
		// Wraps this row's unread views in the adapter's holder type so the adapter's shared
		// read-receipt code can fill them; the third argument is the negation of the adapter's
		// left-side check for this message.
		ChattingDetailAdapter.SimpleViewHolder mSimpleHolder= new ChattingDetailAdapter.SimpleViewHolder();
		mSimpleHolder.unReadCount=holder.unReadCount;
		mSimpleHolder.unReadLayout=holder.unReadLayout;

		mDetailAdapter.handleMsgReallyReaded(msg, mSimpleHolder, !mDetailAdapter.getLeftValue(msg),readIndex);
	}

	private String parseCommonView(View view,
			String placeHolder, int type, int position,final boolean isSelectMode) {

		// Returns the payload's non-empty "from" value, or null when the type is unknown, the JSON
		// is malformed or "from" is absent or empty.
		final DynamicCardViewManager.H5ViewHolder viewHolder = (DynamicCardViewManager.H5ViewHolder) view.getTag();
		
		// The loading indicator stays visible until CustomHybridWebViewClient.onPageFinished hides
		// it.
		viewHolder.progress.setVisibility(View.VISIBLE);
		viewHolder.content.setTag(Integer.valueOf(position));
		// A new client per bind captures this row, position and select mode, so taps reflect the
		// latest binding.
		viewHolder.content.setWebViewClient(new CustomHybridWebViewClient(context, view, position,isSelectMode));
		// In select mode, page requests to open an H5 page toggle selection instead; otherwise the
		// fragment opens the page and decides whether login is needed.
		viewHolder.content.setOpenH5PageCallback(new XBHybridWebView.OpenH5PageCallback() {
			
			@Override
			public void openH5Page(Context context, String url, boolean needLogin) {
				if( isSelectMode){
					contentClickListener.onClick(viewHolder.content);
				}else{
					mFragment.openH5Page(url, needLogin);
				}
			}
			
			@Override
			public boolean needLogin(Context context, WebView webView) {
				return mFragment.needLogin(webView);
			}
		});
        // The progress view is stored on the web view under this key so onPageFinished can reach
        // it from the WebView alone.
        viewHolder.content.setTag(R.id.pubplat_list_position, viewHolder.progress);
		JSONObject obj = null;
		// For template id 20001 the "text" field is loaded as a URL and the web view is made
		// visible.
		if (type == 20001) {
			//加载文本
			if (placeHolder != null) {
				// Any parse or load failure is logged and leaves the row showing whatever the web
				// view held before.
				try {
					obj = new JSONObject(placeHolder);
					if (obj == null) {
						return null;
					}
					if (obj.has("text")) {
						String text = obj.getString("text");
						viewHolder.content.loadUrl(text);
						viewHolder.content.setVisibility(View.VISIBLE);
					}
					if (obj.has("from")) {
						String from = obj.getString("from");
						if (!TextUtils.isEmpty(from)) {
							return from;
						}
					}
				} catch (Exception e) {
					WxLog.e("TextHtmlViewManager", e.getMessage(), e);
				}
			}
		} else if (type == 20002) {
			// For template id 20002 the "text" field is rendered directly as HTML markup with no
			// base URL.
			if (placeHolder != null) {
				try {
					obj = new JSONObject(placeHolder);
					if (obj == null) {
						return null;
					}
					if (obj.has("text")) {
						String text = obj.getString("text");
						viewHolder.content.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
					}
					if (obj.has("from")) {
						String from = obj.getString("from");
						if (!TextUtils.isEmpty(from)) {
							return from;
						}
					}
				} catch (Exception e) {
					WxLog.e("TextHtmlViewManager", e.getMessage(), e);
				}
			}
		}
		
		return null;
	}


    /**
     * Leaves viewCache null, so clearWebViewCache then does nothing and createTemplateConvertView,
     * which dereferences the cache, must not be called afterwards; cached web views are not
     * destroyed here.
     */
    public void clear(){
    	if(viewCache != null){
    		viewCache.clear();
    	}  
    	viewCache = null;
	}
    /**是否是coupon动作
     * @param url
     */
    private boolean isCouponAction(String url) {
    	// Decodes the URL as UTF-8, reads its "data" query parameter as JSON and compares the
    	// "api" field with COUPON_API; for example a query data={"api":"mtop.cb.menu.applyCoupon"}
    	// gives true. Empty URLs, missing data, bad encoding or bad JSON give false.
    	boolean flag = false;
		if(!TextUtils.isEmpty(url)){
			JSONObject dataJson = null;
			try {
				Uri uri = Uri.parse(URLDecoder.decode(url, "UTF-8"));
				String data = uri.getQueryParameter("data");
				if(!TextUtils.isEmpty(data)){
					dataJson = new JSONObject(data);
					
					if( dataJson != null && dataJson.has("api") ){
						String actionName = dataJson.getString("api");
						if(COUPON_API.equals(actionName)){
							flag = true;
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
			} catch (JSONException e) {
			}
		}
		return flag;
	}

    private void reviseListViewPosition(final View view, int delayMillis, final boolean isLastItem, final int position) {
		// Works only when the fragment is a ChattingFragment with a list view; the check runs
		// after delayMillis so the web view has time to change height.
		if( mFragment instanceof ChattingFragment ){
			final ListView listView = ((ChattingFragment)mFragment).getMessageListView();
			if(listView!=null){
				listView.postDelayed(new Runnable() {
			    	
			    	@Override
					public void run() {
			    		// Counts only message rows; for example 12 adapter items with one header
			    		// and one footer give 10, so position 9 is the last message and the list
			    		// jumps to adapter index 11.
			    		int listViewItemSize = listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
			    		WxLog.i(TAG + "@" + "selfhelpmenu", "reviseListViewPosition: listViewItemSize:"+listViewItemSize+"  position:"+position);
			    		// Position -1, passed by GetCouponCallback, skips this jump.
			    		if (position>0 && position == listViewItemSize-1) {
			    			listView.setSelection(listView.getAdapter().getCount() - 1);
			    		}
			    		View mView = null;
			    		// For the last item the child at index listViewItemSize is taken;
			    		// otherwise the last visible child is used.
			    		if (isLastItem) {
			    			mView = listView.getChildAt(listViewItemSize);
			    		}else{
			    			mView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
			    		}
                        // Scrolls only when that child is this row's own view, so rows that have
                        // scrolled off or been replaced are ignored.
                        if( view == mView) {
                            // When the row overhangs the list, the list scrolls by the overhang;
                            // for example bottom 1300 px and list height 1200 px scroll 100 px
                            // over 50 ms. An exact fit still nudges 30 px.
                            if( view != null && view.getBottom() > ((ChattingFragment)mFragment).getListViewHeight() ) {
                            	WxLog.i(TAG + "@" + "selfhelpmenu", "reviseListViewPosition: view.getBottom():"+view.getBottom()+" mListViewHeight:"+((ChattingFragment)mFragment).getListViewHeight());
                                listView.smoothScrollBy(view.getBottom() - ((ChattingFragment)mFragment).getListViewHeight(), 50);
                            } else if( view != null && view.getBottom() == ((ChattingFragment)mFragment).getListViewHeight() ) {
                            	//当是最后一条且布局无变化重新滚动一下listview
                            	listView.smoothScrollBy(30, 20);
                            }
                        }
			    	}
			    }, delayMillis);
			}
		}
    }
    
    /**
     * Null web views are ignored.
     */
    private void releaseWebView(XBHybridWebView webView) {
        if( webView != null) {
            webView.destroy();
        }
    }

    /**
     * Destroys every cached row's web view but leaves the entries in the map.
     */
    public void clearWebViewCache(){
        if(viewCache != null) {
            //释放缓存中的webview
            for (Map.Entry<String, View> entry : viewCache.entrySet()) {
                View view = entry.getValue();
                if(view!=null && view.getTag() instanceof DynamicCardViewManager.H5ViewHolder) {
                    releaseWebView(((DynamicCardViewManager.H5ViewHolder)view.getTag()).content);
                }
            }
        }
       
    }

	public void changeLayoutLeftOrRight(ContactHeadParser mContactHeadLoadHelper, final DynamicCardViewManager.H5ViewHolder viewHolder,
			AddDynamicMessage dynamicMsg, Template template, String selfId, String from) {
	    // Side is set when the template layout equals "side", ignoring case; selfId is not read
	    // here.
	    boolean mIsSide = false;
		String layout = template.getLayout();
		if (!TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side")) {
			mIsSide = true;
		}
		
		boolean mReceive = false;
		// Send state views are reset first and shown again only for outgoing messages in the init
		// or sending state.
		viewHolder.sendStatus.setVisibility(View.GONE);
		viewHolder.sendStateProgress.setVisibility(View.GONE);
		if (UIUtils.needShowMsgOnRight(conversation, dynamicMsg,
				mUserContext.getLongUserId())) {
			mReceive = false;
			if( mIsSide ){
				// Two head loaders: the parser path sets the image in a callback and falls back to
				// its default bitmap on error, while the other path loads the avatar URL from
				// getAvatar with the default head as placeholder and error image.
				if( ImageSwitcher.useWxHeadImageLoader ){
					mContactHeadLoadHelper.parse(template.getAuthorUserId(), template.getAuthorAppkey(), true, new ContactHeadParser.ContactHeadParserCallback() {
						
						@Override
						public void onSuccess(String url, boolean applyFeature) {
							IMImageViewConfig config = new IMImageViewConfig(url);
							GrayRoundRectFeature.safeSetGayFeature(viewHolder.rightHead, !applyFeature);
							viewHolder.rightHead.setImageUrl(config);
						}

						@Override
						public void onError(Bitmap defaultBitmap) {
							viewHolder.rightHead.setImageBitmap(defaultBitmap);
						}
					});
				}else{
				    //设置默认头像
				    viewHolder.rightHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
				    viewHolder.rightHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
					viewHolder.rightHead.setImageUrl(getAvatar(template.getAuthorUserId(),template.getAuthorAppkey()), false, 
							mContactHeadLoadHelper.isNeedRoundRectHead(), mContactHeadLoadHelper.getRoundRectRadius());
				}
				viewHolder.rightHead.setVisibility(View.VISIBLE);
				// Author id, app key and template are stored on the head under three tag keys for
				// mHeadClickListener, which is set on both heads.
				viewHolder.rightHead.setTag(R.id.head, template.getAuthorUserId());
				viewHolder.rightHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton, template.getAuthorAppkey());
				viewHolder.rightHead.setTag(R.id.chat_main_frame_layout, template);
				// The opposite head is INVISIBLE, not GONE, so it still reserves space and the
				// bubble laid out between both heads stays inset.
				viewHolder.leftHead.setVisibility(View.INVISIBLE);
				viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_r);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
				layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
				setUnreadLayoutMargin(viewHolder.unReadLayout);
				
				// Outside app id 3, a RoundedLinearLayout bubble is redrawn as a 5 dp rounded
				// outline with a 1 dp stroke and no background drawable; the same block recurs in
				// all four layout cases.
				if(!isTBAppid()   && viewHolder.contentLayout instanceof RoundedLinearLayout){
					RoundedLinearLayout rl = (RoundedLinearLayout)viewHolder.contentLayout;
					rl.setWillNotDraw(false);
					rl.setPadding(0, 0, 0, 0);
				    rl.setRadius(DensityUtil.dip2px(context, 5));
				    rl.setStrokeColor(Color.parseColor("#E6E6E6"));
				    rl.setBackgroundResource(0);
				    rl.setStrokeWidth(DensityUtil.dip2px(context, 1));
				}
			}else{
				// Non-side outgoing cards drop both heads and use the plain card background.
				viewHolder.rightHead.setVisibility(View.GONE);
				viewHolder.leftHead.setVisibility(View.GONE);
		        viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);
		        if(!isTBAppid()   && viewHolder.contentLayout instanceof RoundedLinearLayout){
					RoundedLinearLayout rl = (RoundedLinearLayout)viewHolder.contentLayout;
					rl.setWillNotDraw(false);
					rl.setPadding(0, 0, 0, 0);
				    rl.setRadius(DensityUtil.dip2px(context, 5));
				    rl.setStrokeColor(Color.parseColor("#E6E6E6"));
				    rl.setBackgroundResource(0);
				    rl.setStrokeWidth(DensityUtil.dip2px(context, 1));
				}
			}
			// init shows the resend button that carries mOnResendMsgClickListener; sending shows
			// the progress view.
			if(dynamicMsg.getHasSend() == YWMessageType.SendState.init){
				viewHolder.sendStatus.setVisibility(View.VISIBLE);
			}else if(dynamicMsg.getHasSend() == YWMessageType.SendState.sending){
				viewHolder.sendStateProgress.setVisibility(View.VISIBLE);
			}
		}else{
			// mReceive is true only for incoming side cards, which decides which "from" label is
			// used below.
			if (mIsSide) {
				mReceive = true;
				viewHolder.leftHead.setTag(R.id.head, template.getAuthorUserId());
				viewHolder.leftHead.setTag(R.id.chat_main_frame_layout, template);
				viewHolder.leftHead.setTag(com.alibaba.mobileim.R.style.Base_Widget_AppCompat_CompoundButton_RadioButton, template.getAuthorAppkey());
				if( ImageSwitcher.useWxHeadImageLoader ){
					mContactHeadLoadHelper.parse(template.getAuthorUserId(), template.getAuthorAppkey(), true, new ContactHeadParser.ContactHeadParserCallback() {
						
						@Override
						public void onSuccess(String url, boolean applyFeature) {
							IMImageViewConfig config = new IMImageViewConfig(url);
			                GrayRoundRectFeature.safeSetGayFeature(viewHolder.leftHead, !applyFeature);
			                viewHolder.leftHead.setImageUrl(config);
				        }

						@Override
						public void onError(Bitmap defaultBitmap) {
							viewHolder.leftHead.setImageBitmap(defaultBitmap);
						}
				    });
				}else{
				    //设置默认头像
				    viewHolder.leftHead.setDefaultImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
				    viewHolder.leftHead.setIMErrorImageResId(IMBitmapCache.getInstance(2).getDefaultHeadImageResId());
				    viewHolder.leftHead.setImageUrl(getAvatar(template.getAuthorUserId(),template.getAuthorAppkey()),false, 
				    		mContactHeadLoadHelper.isNeedRoundRectHead(), mContactHeadLoadHelper.getRoundRectRadius());
				}
				viewHolder.leftHead.setVisibility(View.VISIBLE);
				viewHolder.rightHead.setVisibility(View.INVISIBLE);
				viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_comment_l);
				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentLayout.getLayoutParams();
				layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
				layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
				setUnreadLayoutMargin(viewHolder.unReadLayout);
				// The name beside the left head is set only for incoming side cards.
				setLeftName(viewHolder.leftName, template, dynamicMsg, viewHolder.senderInfoViewHolder);
				
				if(!isTBAppid()   && viewHolder.contentLayout instanceof RoundedLinearLayout){
					RoundedLinearLayout rl = (RoundedLinearLayout)viewHolder.contentLayout;
					rl.setWillNotDraw(false);
					rl.setPadding(0, 0, 0, 0);
				    rl.setRadius(DensityUtil.dip2px(context, 5));
				    rl.setStrokeColor(Color.parseColor("#E6E6E6"));
				    rl.setBackgroundResource(0);
				    rl.setStrokeWidth(DensityUtil.dip2px(context, 1));
				}
			} else {
				// Non-side incoming cards drop both heads and the name.
				viewHolder.contentLayout.setBackgroundResource(R.drawable.aliwx_weitao_msg_bg);
				viewHolder.leftHead.setVisibility(View.GONE);
				viewHolder.rightHead.setVisibility(View.GONE);
				viewHolder.leftName.setVisibility(View.GONE);
				if(!isTBAppid()   && viewHolder.contentLayout instanceof RoundedLinearLayout){
					RoundedLinearLayout rl = (RoundedLinearLayout)viewHolder.contentLayout;
					rl.setWillNotDraw(false);
					rl.setPadding(0, 0, 0, 0);
				    rl.setRadius(DensityUtil.dip2px(context, 5));
				    rl.setStrokeColor(Color.parseColor("#E6E6E6"));
				    rl.setBackgroundResource(0);
				    rl.setStrokeWidth(DensityUtil.dip2px(context, 1));
				}
			}
		}
		
		if(mIsSide){
			//设置气泡背景
			boolean needShowMsgOnRight = UIUtils.needShowMsgOnRight(conversation, dynamicMsg, mUserContext.getLongUserId());
			// For side cards the fragment may override the bubble: -1 makes it transparent, any
			// positive id is applied, and 0 or any value at or below -2 keeps the background set
			// above.
			int resId = mFragment.getMsgBackgroundResId(conversation, dynamicMsg, needShowMsgOnRight);
			if(resId != 0 && resId > -2){
				if(resId == -1){
					viewHolder.contentLayout.setBackgroundColor(0);
				}else{
					viewHolder.contentLayout.setBackgroundResource(resId);
				}
			}
		}

		// The label goes on the left only when mReceive is true, so outgoing and non-side incoming
		// cards show it on the right.
		if(from != null){
			if(mReceive){
				viewHolder.leftFrom.setText(from);
				viewHolder.leftFrom.setVisibility(View.VISIBLE);
				viewHolder.rightFrom.setVisibility(View.GONE);
			} else {
				viewHolder.rightFrom.setText(from);
				viewHolder.rightFrom.setVisibility(View.VISIBLE);
				viewHolder.leftFrom.setVisibility(View.GONE);
			}
		} else {
			viewHolder.rightFrom.setVisibility(View.GONE);
			viewHolder.leftFrom.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 更换已读/未读layout位置，防止与内容框重叠；
	 * @param mView
	 */
	private void setUnreadLayoutMargin(View mView){
		// Places the unread view left of the bubble, aligned to its bottom, with a -5 dp right
		// margin pulling it toward the bubble.
		if( mView != null){
			// Built from ViewGroup.LayoutParams, this copy keeps only width and height before the
			// margin is set.
			LinearLayout.LayoutParams mViewlayoutParams = new LinearLayout.LayoutParams(mView.getLayoutParams());
			mViewlayoutParams.setMargins(0, 0, DensityUtil.dip2px(context, -5), 0);
			// Because the source is a MarginLayoutParams, the margin set above is carried into the
			// RelativeLayout params.
			RelativeLayout.LayoutParams mlayoutParams = new RelativeLayout.LayoutParams(mViewlayoutParams);
			
			mlayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.content_layout);
			mlayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.content_layout);
			mView.setLayoutParams(mlayoutParams);
		}
	}
	
	/**
	 * Created by CustomHybridWebViewClient for coupon taps and passed to the fragment; only
	 * success is handled.
	 */
	class GetCouponCallback implements IWxCallback {
		View view;
		
		int position;
		
		public GetCouponCallback(View view,int position){
			this.view = view;
			this.position = position;
		}
		
		/* (non-Javadoc)
		 * @see com.alibaba.mobileim.channel.event.IWxCallback#onError(int, java.lang.String)
		 */
		@Override
		public void onError(int errCode, String description) {
			
		}

		/* (non-Javadoc)
		 * @see com.alibaba.mobileim.channel.event.IWxCallback#onProgress(int)
		 */
		@Override
		public void onProgress(int p) {
			
		}

		/* (non-Javadoc)
		 * @see com.alibaba.mobileim.channel.event.IWxCallback#onSuccess(java.lang.Object[])
		 */
		@Override
		public void onSuccess(Object... result) {
			// Position -1 and isLastItem false make the scroll check use the last visible child
			// without jumping.
			reviseListViewPosition(view, 50,false,-1);
			// handleView shows the tips line for this position on later binds.
			couponFlag.put(position, true);
		}
		
	}
	
	/**
	 * Bound to one row; it turns link loads into app actions instead of navigation.
	 */
	private class CustomHybridWebViewClient extends HybridWebViewClient {
        //webview高度改变最后一条时，重新adjustSpan
        private View convertView;
        
        private int position;
        private boolean isSelectMode;
        public CustomHybridWebViewClient(Context context ,View view,int position, boolean isSelectMode) {
        	super(context);
        	this.convertView = view;
        	this.position = position;
        	this.isSelectMode = isSelectMode;
        }
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// In select mode a tap toggles selection and no action runs.
        	if (isSelectMode && contentClickListener != null) {
				contentClickListener.onClick(view);
        	} else {
				// A coupon tap with no network only shows a toast and sends nothing.
				boolean isCoupon = isCouponAction(url);
				if(isCoupon && !NetworkUtil.isNetworkAvailable(view.getContext())){
					//没有网络情况下使用优惠券
	                IMNotificationUtils.getInstance()
	                        .showToast(R.string.aliyw_common_net_null_setting, view.getContext());
				} else {
					if(isCoupon){
						getCouponCallback = new GetCouponCallback(convertView,position);
					}
					// For coupon URLs a new GetCouponCallback bound to this row replaces
					// getCouponCallback before it is passed on; the fragment gets the first chance
					// to handle the URL and ActionUtils runs it only when the fragment returns
					// false.
					if( !mFragment.clickTemplateContent(mFragment, url, true, convertView, getCouponCallback) ) {
						ActionUtils.callSingleAction(context, url, mUserContext.getIMCore().getWxAccount().getWXContext());
					}
				}
			}
            // Always true, so the web view itself never navigates to the URL.
            return true;
        }
        
        public void onPageStarted (WebView view, String url, android.graphics.Bitmap favicon){
          super.onPageStarted(view, url, favicon);
        }
        
        public void onPageFinished(WebView view, String url){
            // Hides the progress view stored by parseCommonView, then re-checks the list position
            // after 200 ms only while the fragment is running and the list scroll state is 0.
            super.onPageFinished(view, url);
            ((View)view.getTag(R.id.pubplat_list_position)).setVisibility(View.GONE);
            //仅空闲状态执行滚动
            if (mFragment instanceof ChattingFragment 
            		&& ((ChattingFragment)mFragment).isRunning() 
            		&& ((ChattingFragment)mFragment).getScrollState() == 0) {
            	reviseListViewPosition(convertView,200, true, position);
			}
        }
        
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
        }
        
    }
	
	/**
	 * Sets the row's bottom padding from its neighbour and decides whether repeated heads may be
	 * merged.
	 */
	private void handleMsgContentBottomPadding(final DynamicCardViewManager.H5ViewHolder holder,final int position){
		YWMessage nextMsg = null;
		YWMessage mNexusMsg = mMsgList.get(position);
		// Merging starts from the global SDK switch and is turned off below for system messages
		// and for center or fullscreen layouts.
		boolean mergeMsgHead = YWAPI.getYWSDKGlobalConfig().enableMergeMsgHead();
		boolean mSameType = true;
		
		final int sysMsgMarginSpace = getResources().getDimensionPixelSize(R.dimen.aliwx_chat_sys_msg_v_margin);
        final int minBottomMargin = getResources().getDimensionPixelSize(
                R.dimen.aliwx_chatting_padding_bottom);
        final int aliwx_chatting_padding_left = getResources().getDimensionPixelSize(
        		R.dimen.aliwx_chatting_padding_left);
        final int aliwx_chatting_padding_right = getResources().getDimensionPixelSize(
        		R.dimen.aliwx_chatting_padding_right);
		// The last row has no next message; its padding is then left to mergeMsgHead or as it was.
		if (position < mMsgList.size() - 1) {
			nextMsg = mMsgList.get(position + 1);
		}
		
        if( nextMsg != null ){
        	boolean mCurrentIsSystem = false;
        	boolean mNextIsSystem = false;
        	
        	// Subtypes -1, -3 and 65360 are treated as system messages; a system neighbour gets
        	// the larger system margin and clears mSameType.
        	if(nextMsg.getSubType() == -1 || nextMsg.getSubType() == -3 || nextMsg.getSubType() == 65360){
        		mSameType = false;
        		mNextIsSystem = true;
        	}
        	if(mNexusMsg.getSubType() == -1 || mNexusMsg.getSubType() == -3 || mNexusMsg.getSubType() == 65360){
        		mergeMsgHead = false;
        		mCurrentIsSystem = true;
        	}
        	
        	if( mNextIsSystem || mCurrentIsSystem ){
        		holder.msgItemRootLayout.setPadding(aliwx_chatting_padding_left, 0, aliwx_chatting_padding_right, sysMsgMarginSpace);
        	}else{
        		holder.msgItemRootLayout.setPadding(aliwx_chatting_padding_left, 0, aliwx_chatting_padding_right, minBottomMargin);
        	}
        } else {
            mSameType = true;
        }

		// Center and fullscreen templates never merge heads.
		if( mNexusMsg instanceof AddDynamicMessage && ((AddDynamicMessage)mNexusMsg).mTemplate != null ) {
			if(TextUtils.equals("center", ((AddDynamicMessage)mNexusMsg).mTemplate.getLayout())) {
				mergeMsgHead = false;
			}
			if( TextUtils.equals("fullscreen", ((AddDynamicMessage)mNexusMsg).mTemplate.getLayout()) ) {
				mergeMsgHead = false;
			}
		}
		
		if( mergeMsgHead ) {
			YWMessage preMsg = null;
			if( position > 0 ) {
				preMsg = mMsgList.get(position-1);
			}
			// Position 0 merges with no previous message; a null entry at an earlier position
			// skips merging.
			if( preMsg != null || position <= 0 ) {
				mergeMsgHead(holder, preMsg, nextMsg, mNexusMsg, mSameType);	
			} 
		}
	}
	
	/**
	 * Tightens spacing inside a run of messages from one author and hides repeated heads.
	 */
	private void mergeMsgHead(final DynamicCardViewManager.H5ViewHolder holder, YWMessage preMsg, YWMessage nextMessage, YWMessage msg, boolean mSameType) {
		final int minBottomMargin = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_bottom);
        int aliwx_chatting_padding_left = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_left);
        int aliwx_chatting_padding_right = getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_padding_right);
		int aliwx_chatting_padding_small = getResources().getDimensionPixelSize(R.dimen.dimen_8);
		
		if( nextMessage == null ) {
			holder.msgItemRootLayout.setPadding(aliwx_chatting_padding_left, 0, aliwx_chatting_padding_right, minBottomMargin);
		} else {
			// Small bottom padding is used only when the next message has no time label, has the
			// same author and is not a system message; otherwise the normal bottom padding
			// applies.
			if( TextUtils.isEmpty(((Message) nextMessage).getMessageTimeVisable()) 
					&& nextMessage.getAuthorId().equals(msg.getAuthorId()) && mSameType) {
				holder.msgItemRootLayout.setPadding(aliwx_chatting_padding_left, 0, aliwx_chatting_padding_right, aliwx_chatting_padding_small);
			} else {
				holder.msgItemRootLayout.setPadding(aliwx_chatting_padding_left, 0, aliwx_chatting_padding_right, minBottomMargin);
			}
		}
		
		// Head hiding needs a non-system previous message.
		if (preMsg != null && preMsg.getSubType() != -1 && preMsg.getSubType() != -3 
				&& preMsg.getSubType() != 65360 ) {
			if( UIUtils.needShowMsgOnRight(conversation, msg, mUserContext.getLongUserId())) {
				int rightNameVisibility = holder.rightFrom.getVisibility();
				int rightHeadVisibility = holder.rightHead.getVisibility();
				// Same author and no time label on this message hide the name and make the head
				// INVISIBLE so the bubble keeps its indent; otherwise the visibility read just
				// before is kept.
				if (TextUtils.isEmpty(((Message) msg).getMessageTimeVisable()) 
						&& preMsg.getAuthorId().equals(msg.getAuthorId())) {
					holder.rightFrom.setVisibility(View.GONE);
					holder.rightHead.setVisibility(View.INVISIBLE);
				} else {
					holder.rightFrom.setVisibility(rightNameVisibility);
					holder.rightHead.setVisibility(rightHeadVisibility);
				}
			}else{
				int leftNameVisibility = holder.leftName.getVisibility();
				int leftHeadVisibility = holder.leftHead.getVisibility();
				if (TextUtils.isEmpty(((Message) msg).getMessageTimeVisable()) 
						&& preMsg.getAuthorId().equals(msg.getAuthorId())) {
					holder.leftName.setVisibility(View.GONE);
					holder.leftHead.setVisibility(View.INVISIBLE);
				} else {
					holder.leftName.setVisibility(leftNameVisibility);
					holder.leftHead.setVisibility(leftHeadVisibility);
				}
				
			}
		}
	}
	
	/**
	 * Uses the fragment's resources while it is added and falls back to the context's otherwise.
	 */
	protected Resources getResources() {
        return mFragment.isAdded() ? mFragment.getResources() : context.getResources();
    }
	
	/**
	 * True when the channel app id is 3; it decides whether bubbles keep their drawable
	 * backgrounds.
	 */
	private boolean isTBAppid(){
		return (IMChannel.sAppId == 3);
	}

    protected void showMsgTime(int position, TextView contentTimeText) {
    	// The time label text comes from the message itself; an empty string hides it.
    	String showTime = ((Message) mMsgList.get(position)).getMessageTimeVisable();
        if (TextUtils.isEmpty(showTime)) {
        	contentTimeText.setVisibility(View.GONE);
        } else {
        	contentTimeText.setVisibility(View.VISIBLE);
        	contentTimeText.setText(showTime);
        	// The first row gets an extra top margin; other rows get none.
        	if (position == 0) {
        		// New params keep only the old width and height, so margins and the centre rule
        		// are set from scratch each time.
        		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentTimeText.getLayoutParams());
        		layoutParams.topMargin =context.getResources().getDimensionPixelSize(R.dimen.aliwx_detail_profile_padding_top);
        		layoutParams.bottomMargin =context.getResources().getDimensionPixelSize(R.dimen.aliwx_chat_msg_time_v_margin);
        		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        		contentTimeText.setLayoutParams(layoutParams);
			} else {
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(contentTimeText.getLayoutParams());
        		layoutParams.topMargin = 0;
        		layoutParams.bottomMargin =context.getResources().getDimensionPixelSize(R.dimen.aliwx_chat_msg_time_v_margin);
        		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        		contentTimeText.setLayoutParams(layoutParams);
			}
        }
    }

    /**
     * 通过附加值获取头像
     * @param fromId
     * @return
     */
    public String getAvatar(String fromId,String appkey){
		// Looks up the profile first and falls back to the contact manager by id alone; returns
		// null when neither has the contact.
		IYWContact iywContact = IMUtility.getContactProfileInfo(mUserContext, fromId, appkey);
    	String avatarPath = null;
    	if(iywContact!=null){
    		avatarPath=iywContact.getAvatarPath();  
    	}else{
    		IYWContact contact=mUserContext.getIMCore().getContactManager().getWXIMContact(fromId);
    		if(contact!=null)
    			avatarPath=contact.getAvatarPath();
    	}
        return avatarPath;
    }

    protected void setLeftName(TextView name, Template message, AddDynamicMessage dynamicMsg, SenderInfoViewHolder senderInfoViewHolder) {
        // A name is shown for sub-accounts, sellers or tribe conversations; otherwise the views
        // are left as they were.
        boolean isNickNameSent = false;
        boolean isTribeMsg = false;
        String fromId = message.getAuthorUserId();
        // An id whose main account id differs from itself counts as a sub-account.
        if (!TextUtils.equals(AccountUtils.getMainAccouintId(fromId), fromId)) {
            isNickNameSent = true;
        }
        //判断是否是卖家账号
        if(!isNickNameSent){
            // Looks up the seller flag only when the author is not already a sub-account.
            YWContactManagerImpl contactManagerImpl = new YWContactManagerImpl();
            if (contactManagerImpl != null) {
                IWxContact contact = (IWxContact) contactManagerImpl.getWXIMContact(fromId);
                if (contact != null && contact.isSeller()) {
                    isNickNameSent = true;
                }
            }
        }
        // Tribe status comes from the template's conversation id, not from the conversation passed
        // to the constructor.
        YWConversation currentConversation = mUserContext.getIMCore().getConversationService().getConversationByConversationId(message.getmCvsId());
        if (currentConversation != null && currentConversation.getConversationType() == YWConversationType.Tribe) {
            isTribeMsg = true;
        }
        
        if (isNickNameSent || isTribeMsg) {
            // For app id 3 outside tribes, the sender's display name goes in the sender info area
            // and leftName is hidden; an empty display name hides that area too.
            if( YWChannel.getAppId() == 3 && !isTribeMsg && senderInfoViewHolder.senderInfoLayout != null && senderInfoViewHolder.senderNick != null) {
                String nick = UIUtils.getDisplayName(mMsgList, mMsgList.indexOf(dynamicMsg),
                        mUserContext.getLongUserId());
                if (TextUtils.isEmpty(nick)) {
                    senderInfoViewHolder.senderInfoLayout.setVisibility(View.GONE);
                }else{
                	senderInfoViewHolder.senderNick.setText(nick);
                    senderInfoViewHolder.senderInfoLayout.setVisibility(View.VISIBLE);
                }
                name.setVisibility(View.GONE);
                
            }else{
            	if( senderInfoViewHolder.senderInfoLayout != null ){
            		senderInfoViewHolder.senderInfoLayout.setVisibility(View.GONE);
            	}
            	
            	// Otherwise leftName shows the author's name, capped at 500 px wide, or the short
            	// user id when the name is empty.
            	name.setMaxWidth(500);
            	name.setVisibility(View.VISIBLE);
	            if (!TextUtils.isEmpty(message.getAuthorUserName())) {
	                name.setText(message.getAuthorUserName());
	            } else {
	                name.setText(AccountUtils.getShortUserID(fromId));
	            }
            }
            
        }
    }

}
