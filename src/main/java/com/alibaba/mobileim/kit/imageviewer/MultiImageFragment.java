/*
 * Shows a conversation's image and video messages as a full-screen swipeable pager, with one
 * ImageDetailFragment per message. loadImageMessage looks up the conversation from the arguments
 * and loads its messages asynchronously. Its callback picks the starting index by matching the
 * passed-in message, fills mImageMsgList, then calls init and initTitle to sync the pager, the
 * page counter and the title bar. Page changes, taps and long presses come back through listener
 * callbacks. A long press opens a menu whose actions are delegated to the page fragment found by
 * message id in ImageDetailFragment's shared instance list, while QRScanFilter probes the page for
 * a QR code in the background and rebuilds the menu with an extra entry when one is found.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.chat.ImageDetailFragment;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.ui.web.CustomHybridActivity;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.QRBitmapProber;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.mobileim.utility.custommsg.DeviceMsg;
import com.alibaba.mobileim.utility.custommsg.DeviceMsgKProcesser;
import com.alibaba.mobileim.utility.custommsg.DeviceMsgPProcesser;
import com.alibaba.mobileim.xplugin.tcms.TcmsOperWrapper;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.WXFileTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 多张图片浏览界面
 *
 */
public class MultiImageFragment extends AspectChattingFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, ImageDetailFragment.OnImageFragmentListener {

	private ViewPager mPager;
	private ImagePagerAdapter mAdapter;
	/**
	 * Index into mImageMsgList of the page on screen; set by the load callbacks and
	 * onPageSelected, and read by every menu action, most of which re-check it against the list
	 * size.
	 */
	private int mCurrentPage = 0;
	/**
	 * 圖片消息
	 */
	protected List<YWMessage> mImageMsgList = new ArrayList<YWMessage>();
	private TextView mTxtImagePage;
	private View mImagePageLayout;
	private View mImageTitleShadowLayout;
	private IMAnimatorUtil mIMAnimatorUtil;

	/**
	 * 存储viewPager中ImageDetailFragment的实例
	 */
	public static List<ImageDetailFragment> mImageFragmentInstanceList = new ArrayList<ImageDetailFragment>();
	/**
	 * Held weakly so a late QR scan result can find the open menu dialog without keeping a
	 * dismissed dialog alive.
	 */
	private WeakReference<AlertDialog> alertDialogWeakReference;
	private WxAlertDialog.Builder mAlertDialogBuilder;

	/**
	 * 某条消息图片下载失败信息
	 * long:图片msgId
	 * Boolean:是否下载失败
	 */
	public static Map<Long, Boolean> mFailImageMap = new HashMap<Long,Boolean>();
	/**
	 * Passed into every page's PicInfo; stays empty when neither constructor path supplies an id.
	 */
	private String mLongUserId="";
	private Context mContext;
	private ImageView mDefaultImageView;
	private QRScanFilter mQRScanFilter;

	public final static String CURRENT_MESSAGE = "current_message";
	private static final String TITLE_VISIBLE = "title_visible";
	public static final String CONVERSATION_ID = "conversation_id";
	public static final String NEED_DEVICE_IMG = "need_device_img";
	/**
	 * Key in a message's extra info used to match the current message in AMPTribe conversations,
	 * where msgId is not used.
	 */
	private static final String AMP_MSG_ID = "AMP_MSG_ID";
	public static final int ACTIVITY_REQUEST_CODE = 24;
	private static final String TAG = "MultiImageFragment";
	private ImageView picBrowserBtn;
	private boolean mIsMyComputerConv;

	private HighDefinitionImageLoader mHighDefinitionImageLoader;

	private BaseAdvice baseAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, this);
	private BaseAdvice baseAdviceUI = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
	private BaseAdvice baseAdviceOperation = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_OPERATION_POINTCUT, this);
	/**
	 * Scratch start index written by the load callbacks before it is copied into mCurrentPage; in
	 * the image branch it keeps its previous value, 0 at first, when no message matches.
	 */
	private int currentPage = 0;

	/**
	 * Takes the my-computer flag from arguments and the long user id from the user context only
	 * when each is present; otherwise both keep their field defaults.
	 */
	public MultiImageFragment() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mIsMyComputerConv = bundle.getBoolean("extraMyComputer", false);
		}
		if(mUserContext!=null){
			mLongUserId=mUserContext.getLongUserId();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Ends the screen when storage is unavailable or the conversation manager is missing;
		// otherwise it resets the shared per-screen state and creates the animator and QR filter
		// that later steps use.
		super.onCreate(savedInstanceState);

		mContext = this.getActivity();

		if (!WXFileTools.isSdCardAvailable()) {
			IMNotificationUtils.getInstance().showToast(R.string.aliwx_insert_sdcard, mContext);
			// finish() only closes the host when it is a ShowImageActivity, so the rest of the
			// lifecycle can still run after this call.
			this.finish();
		} else {

			// Clears fragments from an earlier viewer so stale entries cannot be matched by
			// message id on this screen.
			if (mImageFragmentInstanceList != null) {
				mImageFragmentInstanceList.clear();
			}
			if (mFailImageMap == null) {
				mFailImageMap = new HashMap<Long, Boolean>();
			}

			if (mUserContext.getIMCore().getConversationManager() == null) {
				this.finish();
			} else {
				mIMAnimatorUtil = new IMAnimatorUtil();
                mQRScanFilter = new QRScanFilter();
				WxLog.d(TAG, "onCreate");
			}
		}
	}

	private String qrText;

	@SuppressLint("ValidFragment")
	public MultiImageFragment(boolean noConv, String id) {
		this.mIsMyComputerConv = noConv;
		this.mLongUserId = id;
	}

	public static MultiImageFragment newInstance(boolean noConv, String id){
		return new MultiImageFragment(noConv, id);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the pager with an empty adapter, sizes it to the full display, then starts the
		// asynchronous load that fills the list and jumps to the starting page.
		View rootView = inflater.inflate(R.layout.aliwx_multi_image_player, container, false);
		mDefaultImageView = (ImageView) rootView.findViewById(R.id.image_detail_default_view);

		mTxtImagePage = (TextView) rootView.findViewById(R.id.multi_image_textview);

		mAdapter = new ImagePagerAdapter(getChildFragmentManager());
		mPager = (ViewPager) rootView.findViewById(R.id.multi_image_viewpager);
		picBrowserBtn = (ImageView) rootView.findViewById(R.id.pic_browser_btn);
		// Both branches force the pager to the full display size and create layout params when the
		// layout supplied none; API 14 and up uses getSize, older systems use the display's width
		// and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// 4.0及以上系统
			Point point = new Point();
			this.getActivity().getWindowManager().getDefaultDisplay().getSize(point);
			ViewGroup.LayoutParams layoutParams = mPager.getLayoutParams();
            if(layoutParams == null){
                layoutParams = new ViewGroup.LayoutParams(point.x, point.y);
            }else {
				layoutParams.width = point.x;
				layoutParams.height = point.y;
            }
			mPager.setLayoutParams(layoutParams);
		}else{
			// 4.0以下系统兼容
			int width = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
			int height = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
			ViewGroup.LayoutParams layoutParams = mPager.getLayoutParams();
			if(layoutParams == null){
				layoutParams = new ViewGroup.LayoutParams(width, height);
			}else {
				layoutParams.width = width;
				layoutParams.height = height;
			}
			mPager.setLayoutParams(layoutParams);
		}
		mPager.setAdapter(mAdapter);
		// A 50 px gap separates pages, and an offscreen limit of 1 keeps only one neighbour on
		// each side attached besides the current page.
		mPager.setPageMargin(50);
		mPager.setOffscreenPageLimit(1);
		mPager.setOnPageChangeListener(this);

		mImagePageLayout = rootView.findViewById(R.id.multi_image_textview_layout);
		// Shared loader instance; onDestroy recycles it.
		mHighDefinitionImageLoader=HighDefinitionImageLoader.getInstance();

		// Shows a 0/0 counter until the load callback supplies the real position and total.
		initTitleText();
		// On restore, a saved message becomes the starting message and the failure map is kept;
		// otherwise the map is cleared and the message in the arguments decides the start.
		if (savedInstanceState != null) {
			Message current = (Message) savedInstanceState.getSerializable(CURRENT_MESSAGE);
			if(current != null){
				loadImageMessage(current, rootView, savedInstanceState);
			}else {
				mFailImageMap.clear();
				loadImageMessage(null, rootView, savedInstanceState);
			}
		}else {
			mFailImageMap.clear();
			loadImageMessage(null, rootView, savedInstanceState);
		}

		// App id 3 hides the batch browse button; every other app id shows it.
		if (YWChannel.getAppId() == 3) {    //隐藏图片批量浏览按钮
			picBrowserBtn.setVisibility(View.GONE);
		} else {
			picBrowserBtn.setVisibility(View.VISIBLE);
		}
		picBrowserBtn.setOnClickListener(this);

		WxLog.d(TAG, "onCreateView");
		return rootView;
	}


	private void initTitle(View currentView, Bundle savedInstanceState) {
		// Returns before any listener is wired when the list is empty or the index is out of
		// range, so the back button in the title does nothing in that case.
		if(mImageMsgList.isEmpty() || mCurrentPage >= mImageMsgList.size()){
			return;
		}
		// Looked up again from the given root view because this runs inside the load callback,
		// after onCreateView has returned.
		mImageTitleShadowLayout = currentView.findViewById(R.id.multi_image_shadow_view_layout);
		mImagePageLayout  = currentView.findViewById(R.id.multi_image_textview_layout);

		if (savedInstanceState != null) {
			// Title visibility is restored only from saved state, defaulting to visible; a fresh
			// start leaves the layout's own visibility.
			boolean titleVisible = savedInstanceState.getBoolean(TITLE_VISIBLE, true);
			if (titleVisible) {
				mImagePageLayout.setVisibility(View.VISIBLE);
				mImageTitleShadowLayout.setVisibility(View.VISIBLE);
			} else {
				mImagePageLayout.setVisibility(View.GONE);
				mImageTitleShadowLayout.setVisibility(View.GONE);
			}
		}

		currentView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Hides both right-side title controls, which this viewer does not use.
		currentView.findViewById(R.id.aliwx_title_button).setVisibility(View.GONE);
		currentView.findViewById(R.id.aliwx_title_button_tv).setVisibility(View.GONE);
	}

	/**
	 * Filter runs performFiltering on a worker thread and publishResults on the thread that called
	 * filter(), here the UI thread. The constraint is a page index written as a decimal string,
	 * and a null result means no QR code was found.
	 */
	public class QRScanFilter extends Filter {

        private final static int failPage = -1;
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = null;
            if(!TextUtils.isEmpty(constraint)){
                // Integer.valueOf needs a numeric string; the only caller passes the pager's
                // current item.
                int currentPage = checkQRCode(Integer.valueOf((String) constraint));
                if(currentPage != failPage){
                    results = new FilterResults();
                    results.values = currentPage;
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only a found QR code reaches the dialog update, which itself drops results for pages
            // that are no longer current.
            if(results != null && results.values != null && (Integer) results.values != failPage){
                updateAlertDialog((Integer) results.values);
            }
        }

        /**
         * 检测二维码
         * @param currentPage 要检测的当前页
         * @return currentPage 当前页
         */
        private int checkQRCode(int currentPage){
        	 // Checks by reflection that the decoder class is loadable; without it the scan always
        	 // fails and the QR menu entry never appears.
        	 try {
                 //判断类是否存在
                 Class.forName("com.taobao.ma.analyze.api.MaAnalyzeAPI");
             } catch (ClassNotFoundException e) {
                 WxLog.i("cky", "not found MaAnalyzeAPI");
                 return failPage;
             }
            // Also sets the outer qrText field as a side effect; it is written on the filter's
            // worker thread and read later by handleQrText.
            YWMessage message = mImageMsgList.get(currentPage);
            if(message == null) {
                return failPage;
            }
            ImageDetailFragment imageDetailFragment = getCurrentImageFragmentInstance(message);
            if(imageDetailFragment == null){
                return failPage;
            }
            String filePath = imageDetailFragment.getLocalImageFilePath();
            // Probes the page's locally cached file, so a page whose image is not yet on disk
            // gives no QR text.
            qrText = QRBitmapProber.probeBitmap(filePath);

            if(TextUtils.isEmpty(qrText)) {
                return failPage;
            }
        	return currentPage;
        }
    }

	/**
	 * 填充viewPager
	 */
	private void loadImageMessage(YWMessage wxMessage, View currentView, Bundle savedInstanceState) {
		// Requires arguments carrying the conversation id. Any missing context, core, contact
		// manager or conversation ends the call with only a log line, leaving the placeholder
		// image and the 0/0 counter.
		WxLog.i(TAG, "enter loadImageMessage");
		Bundle args = getArguments();
		final String conversationID = args.getString(CONVERSATION_ID);
		boolean needDeviceMsg = args.getBoolean(NEED_DEVICE_IMG, false);
		if(mUserContext == null) {
			WxLog.e(TAG, "loadImageMessage mUserContext is null conversationID=" + conversationID);
			return;
		}
		if(mUserContext.getIMCore() == null) {
			WxLog.e(TAG, "loadImageMessage getIMCore is null conversationID=" + conversationID);
			return;
		}
		if(mUserContext.getIMCore().getContactManager() == null) {
			WxLog.e(TAG, "loadImageMessage getContactManager is null conversationID=" + conversationID);
			return;
		}
		conversation = mUserContext.getIMCore().getConversationManager()
				.getConversationByConversationId(conversationID);
		if(conversation == null) {
			WxLog.e(TAG, "loadImageMessage conversation is null conversationID=" + conversationID);
			return;
		}

		// Device mode loads all custom messages around the current message's id and keeps only
		// device messages of type 2, each turned into an image message.
		if(needDeviceMsg) {
			//千牛设备消息
			YWMessage currentMessage = (YWMessage) getArguments().getSerializable(CURRENT_MESSAGE);
			// A message passed at run time, such as one restored from saved state, overrides the
			// message in the arguments.
			if(wxMessage != null ) {
				currentMessage = wxMessage; //如果运行时传入的值不为null，则扩展类中默认的这个值，优先选用该值
			}
			final YWMessage finalWxMessage = currentMessage;
			conversation.getMessageLoader().loadAllCustomMessage(new IWxCallback() {

				@Override
				public void onSuccess(Object... result) {
					Activity activity = MultiImageFragment.this.getActivity();
					if (activity == null || activity.isFinishing())
						return;
					if(result == null) {
						finish();
						return;
					}
					List<YWMessage> pics = (List<YWMessage>) result[0];
					List<YWMessage> deviceImgs = new ArrayList<YWMessage>();
					// result[1] is the loader's own start index; it is replaced when the current
					// message is among the kept device images. Example: pics [a: type 2, b: not a
					// device message, c: type 2 whose id matches] gives deviceImgs [a', c'] and a
					// start of 1.
					currentPage = (Integer) result[1];

                    if (finalWxMessage != null && pics != null){
                        int index = 0;
                        int deviceIndex = 0;
                        final int picsSize = pics.size();
                        for (; index < picsSize; index++) {
                            YWMessage ywMessage = pics.get(index);
                            if (DeviceMsgPProcesser.isQianniuDeviceMsg(ywMessage)) {
                                try {
                                    DeviceMsg deviceMsg = DeviceMsgPProcesser.unpackDeviceMessage(ywMessage);
                                    // Other device message types are skipped, and a message whose
                                    // payload fails to parse is skipped after its stack trace is
                                    // printed.
                                    if (deviceMsg.getType() == 2) {
                                        YWMessage deviceImg = DeviceMsgKProcesser.createDeviceImageMessage(deviceMsg, (Message) ywMessage);
                                        deviceImgs.add(deviceImg);
                                        if (ywMessage.getMsgId() == finalWxMessage.getMsgId()) {
                                            currentPage = deviceIndex;
                                        }
                                        deviceIndex++;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // A null placeholder means the view was never created, so the result is
                    // dropped before the list or pager is touched.
                    if(mDefaultImageView == null){
                        WxLog.e(TAG, "loadImageMessage mDefaultImageView is null ");
                        return;
                    }
                    mDefaultImageView.setVisibility(View.GONE);

					mCurrentPage = currentPage;
					mImageMsgList.clear();
					if (pics != null) {
						// Here the list receives the converted device images rather than the raw
						// pics, but only when pics itself was non-null.
						mImageMsgList.addAll(deviceImgs);
						mAdapter.notifyDataSetChanged();
					}
					init();
					initTitle(currentView, savedInstanceState);
				}

				@Override
				public void onProgress(int progress) {
					// Shows the placeholder image while the loader reports progress.
					mDefaultImageView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onError(int code, String info) {

				}
			}, currentMessage.getMsgId());
		} else {
			final YWMessage currentMessage = wxMessage;
			conversation.getMessageLoader().loadAllImageMessage(new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					Activity activity = MultiImageFragment.this.getActivity();
					if (activity == null || activity.isFinishing()) {
						return;
					}
					if (result == null) {
						finish();
						return;
					}
					// Read inside the callback; the message passed at run time still takes
					// priority.
					YWMessage current1 = (YWMessage) getArguments().getSerializable(CURRENT_MESSAGE);
					if(currentMessage != null ) {
						current1 = currentMessage; //如果运行时传入的值不为null，则覆盖扩展类中默认的这个值
					}

					List<YWMessage> pics = (List<YWMessage>) result[0];
					// When the store has no images, the passed message becomes a one-page list so
					// the viewer can still show it.
					if(pics != null && pics.isEmpty()) {//当首屏图片为空，数据库中没有图片时，那就需要将传过来的封装成数组
						pics.add(current1);
					}
					//当前list不为null
					if(current1 != null && pics != null) {
						int index = 0;
						final int picsSize = pics.size();
						for(; index < picsSize; index++) {
							YWMessage ywMessage = pics.get(index);
							//非AMPTribe会话，通过msgId和时间戳检测
							if(conversation.getConversationType() != YWConversationType.AMPTribe) {
								if (ywMessage.getMsgId() == current1.getMsgId() && ywMessage.getTime() == current1.getTime()) {
									currentPage = index;
								}
							} else { //AMPTribe会话，通过AMP_MSG_ID和时间戳检测
								Map<String,String> msgExInfo = ywMessage.getMsgExInfo();
								Map<String,String> currentMsgExInfo = current1.getMsgExInfo();
								String ampIdstr = currentMsgExInfo == null ? "" : currentMsgExInfo.get(AMP_MSG_ID);
								String currentStr = msgExInfo == null ? "" : msgExInfo.get(AMP_MSG_ID);
								if(msgExInfo != null && currentMsgExInfo != null && TextUtils.equals(currentStr, ampIdstr)
										&& ywMessage.getTime() == current1.getTime()) {
									currentPage = index;
								}
							}
						}
					}

					if(mDefaultImageView == null){
						WxLog.e(TAG, "loadImageMessage mDefaultImageView is null ");
						return;
					}

					mDefaultImageView.setVisibility(View.GONE);

					// Copies the chosen start, then replaces the list and refreshes the adapter
					// before init moves the pager to that index.
					mCurrentPage = currentPage;
					mImageMsgList.clear();
					if (pics != null) {
						mImageMsgList.addAll(pics);
						mAdapter.notifyDataSetChanged();
					}
					init();
					initTitle(currentView, savedInstanceState);
				}

				@Override
				public void onProgress(int progress) {
					mDefaultImageView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onError(int code, String info) {

				}
			});
		}
	}

	/**
	 * Sets the 1-based counter (index 2 of 5 shows 3 and 5), marks the current message id for
	 * ImageDetailFragment, refreshes the adapter and jumps to mCurrentPage without animation.
	 */
	private void init() {
		if(mImageMsgList.isEmpty()){
			initTitleText();
		}else{
			mTxtImagePage.setText(String.format(getResources().getString(R.string.aliwx_multi_image_brower), mCurrentPage + 1,
					mImageMsgList.size()));
		}
		if (!mImageMsgList.isEmpty()) {
			ImageDetailFragment.setCurrentImageId(mImageMsgList.get(mCurrentPage).getMsgId());
		}
		mAdapter.notifyDataSetChanged();
		mPager.setCurrentItem(mCurrentPage, false);
	}

	private void initTitleText() {
		mTxtImagePage.setText(String.format(getResources().getString(R.string.aliwx_multi_image_brower),0,0));
	}

	/**
	 * Has no effect when the host activity is of any other type.
	 */
	private void finish() {
		Activity activity = this.getActivity();
		if(activity != null && activity instanceof ShowImageActivity){
			((ShowImageActivity)activity).finish();
		}
	}

	/*
	 * 清空存储的ImageFragment
	 */
	@Override
	public void onDestroy() {
		// Clears the shared ImageDetailFragment instances and recycles the shared high-definition
		// loader, then empties the list before the superclass teardown.
		ImageDetailFragment.clearInstanceList();
		if(mHighDefinitionImageLoader != null){
			mHighDefinitionImageLoader.recycle();
		}
		if(mImageMsgList != null){
			mImageMsgList.clear();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.pic_browser_btn){
			handlePicBrowserBtnClick();
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data, List<YWMessage> selectMessages) {
		return super.onActivityResult(requestCode, resultCode, data, selectMessages);
	}

	private void handlePicBrowserBtnClick(){
		// Builds one BrowserPicInfo per message using the preview URL, or the content when that is
		// empty, plus the position in the list; subtype 3 marks a video and adds its play time.
		if(mImageMsgList == null || mImageMsgList.isEmpty()){
			return;
		}
		ArrayList<ChattingPicBrowserActivity.BrowserPicInfo> picInfos = new ArrayList<ChattingPicBrowserActivity.BrowserPicInfo>();
		// Locks on the list object itself while copying entries into the browse list.
		synchronized (mImageMsgList) {
			for (YWMessage msg : mImageMsgList) {
				ChattingPicBrowserActivity.BrowserPicInfo browserPicInfo = new ChattingPicBrowserActivity.BrowserPicInfo();
				String url = ((Message)msg).getImagePreUrl();
				if (TextUtils.isEmpty(url)) {
					WxLog.i(TAG, "message preurl is empty");
					url = ((Message)msg).getContent();
				}
				browserPicInfo.picUrl = url;
				// indexOf returns the position of the first element equal to msg.
				browserPicInfo.position = mImageMsgList.indexOf(msg);
				if (msg.getSubType() == 3){
					browserPicInfo.isVideo = true;
					browserPicInfo.playTime = ((Message) msg).getPlayTime();
				}
				picInfos.add(browserPicInfo);
			}
		}
		Intent picBrowserIntent = new Intent(getActivity(), ChattingPicBrowserActivity.class);
		picBrowserIntent.putExtra("picinfo", picInfos);
		picBrowserIntent.putExtra("user_context", mUserContext);
		// Started from the activity with request code 1001, so the activity, not this fragment,
		// receives the result.
		getActivity().startActivityForResult(picBrowserIntent, 1001);
	}

	@Override
	public void onDialogClick() {

	}

	/* （非 Javadoc）
	 * @see androidx.viewpager.widget.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/* （非 Javadoc）
	 * @see androidx.viewpager.widget.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/* （非 Javadoc）
	 * @see androidx.viewpager.widget.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int position) {
		// This local list shadows the static field of the same name; only the one from
		// ImageDetailFragment is used here.
		List<ImageDetailFragment> mImageFragmentInstanceList = ImageDetailFragment.getInstanceList();
		long imageId = mImageMsgList.get(position).getMsgId();

		ImageDetailFragment.setCurrentImageId(imageId);
		if (mImageFragmentInstanceList != null) {
			for (ImageDetailFragment imageDetailFragment : mImageFragmentInstanceList) {
				// Every live page fragment is told the new current id, not only the selected one.
				imageDetailFragment.pageChanged(imageId);
			}
		}

		// The title bar is hidden only on a real page change; reselecting the same index keeps it
		// as it was.
		if (mCurrentPage != position) {
			mImagePageLayout.setVisibility(View.GONE);
			mImageTitleShadowLayout.setVisibility(View.GONE);
		}
		mCurrentPage = position;
		// Counter is 1-based, so position 0 of 4 shows 1 and 4.
		mTxtImagePage.setText(String.format(getResources().getString(R.string.aliwx_multi_image_brower), mCurrentPage + 1,
				mImageMsgList.size()));

	}

	@Override
	public void onSingleTouch() {
		// Does nothing until the title views exist and the fragment is attached.
		if (mImagePageLayout == null || mImageTitleShadowLayout == null || getActivity() == null) {
			return;
		}
		// Toggles the title bar with the slide-up animations of IMAnimatorUtil.
		if (isImagePageLayoutVisible()) {
			animateHideImagePageLayout();
		} else {
			animateShowImagePageLayout();
		}
	}

	public boolean isImagePageLayoutVisible() {
		return (mImagePageLayout != null && mImagePageLayout.getVisibility() == View.VISIBLE);
	}

	public void animateHideImagePageLayout() {
		if (mImagePageLayout != null) {
			mIMAnimatorUtil.hideLayout(mImagePageLayout, mIMAnimatorUtil.getDefaultUpOutAnimator(mImagePageLayout));
		}
	}

	public void animateShowImagePageLayout() {
		if (mImagePageLayout != null) {
			mIMAnimatorUtil.showLayout(mImagePageLayout, mIMAnimatorUtil.getDefaultUpInAnimator(mImagePageLayout));
		}
	}

	@Override
	public void onLongTouch() {
		// Ignores long presses when the index is outside the list, such as before loading
		// finishes.
		if (mImageMsgList == null ||
				mCurrentPage < 0 ||
				mCurrentPage >= mImageMsgList.size() ) {
			return;
		}
		YWMessage current = mImageMsgList.get(mCurrentPage);
		Drawable drawable = null;
		if (current != null){
			// The drawable stays null when the page fragment or its image view is not found, for
			// example before the image has loaded.
			ImageDetailFragment imageFragment = getCurrentImageFragmentInstance(current);
			if (imageFragment != null){
				WXNetworkImageView imageView = imageFragment.getmImageView();
				if (imageView != null){
					drawable = imageView.getDrawable();
				}
			}
		}
		// The preview hook may handle the long press itself; only when it returns false is the
		// default menu shown, first without the QR entry.
		if (!onImagePreviewTitleButtonClick(this, drawable, current)){
			showOnMoreClickDialog(false);
		}
	}

	/**
	 * 刷新长按dialog
	 */
	public void updateOnLongClickDialog() {
		// Re-runs the long-press path for the current page with no drawable; when the hook does
		// not handle it, the open dialog is refreshed.
		final YWMessage current= mImageMsgList.get(mCurrentPage);
		if (!onImagePreviewTitleButtonClick(this, null, current)){
			updateAlertDialog(mCurrentPage);
		}
	}

	@Override
	public boolean onBackPressed() {
		finish();
		return true;
	}

	@Override
	public void onShow() {

	}

	/**
	 * 更新mAlertDialog，扫描完二维码更新dialog按钮内容
	 * @param currentPage
	 */
	private void updateAlertDialog(int currentPage){
		// Drops results for a page that is no longer current, or when no dialog was ever built.
		if(currentPage != mCurrentPage || alertDialogWeakReference == null)
			return;
		final AlertDialog mAlertDialog = alertDialogWeakReference.get();
		// Also drops the result if the dialog was collected, dismissed, or cancelled through the
		// negative button, which nulls the builder.
		if(mAlertDialog == null || !mAlertDialog.isShowing()
				|| mAlertDialogBuilder == null)
			return;

		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// mIsQrCode is true once the dialog already lists the QR entry; without this check
				// the rebuilt dialog's own scan would trigger yet another rebuild.
				if(!mIsQrCode){
					mAlertDialog.dismiss();
					showOnMoreClickDialog(true);
				}
			}
		});
	}

	/**
	 * True while the menu built most recently contains the QR entry.
	 */
	private boolean mIsQrCode;
	/**
	 * 显示长按图片操作消息
	 *
	 * @param isQrCode
	 */
	protected void showOnMoreClickDialog(boolean isQrCode) {
		// Menu order is QR (only when isQrCode and app id 2), save, then forward and copy for app
		// id 2. For app id 2 with a QR code this gives QR, save, forward, copy; other apps get
		// only save.
		final List<String> menuData = new ArrayList<String>();
		mIsQrCode = false;
		if(isQrCode && YWChannel.getAppId()==2){
			menuData.add(mContext.getResources().getString(R.string.aliwx_qr_check));
			mIsQrCode = true;
		}
		menuData.add(mContext.getResources().getString(R.string.aliyw_common_save));
		if(YWChannel.getAppId()==2){
			menuData.add(mContext.getResources().getString(R.string.aliwx_forward));
			menuData.add(mContext.getResources().getString(R.string.aliyw_common_copy));
		}

		final YWMessage message = mImageMsgList.get(mCurrentPage);
		final IYWContact contact = YWContactFactory.createAPPContact(mUserContext.getShortUserId(), mUserContext.getAppkey());

		// getMenuList may replace the entries; a null or empty answer falls back to the default
		// list.
		List<String> itemTexts = getMenuList(menuData, contact, message);
		if (itemTexts == null || itemTexts.size() <= 0) {
			itemTexts = menuData;
		}

		final String[] strs = new String[itemTexts.size()];
		itemTexts.toArray(strs);

		mAlertDialogBuilder = new WxAlertDialog.Builder(mContext, 1002, null, message);
		final AlertDialog mAlertDialog=mAlertDialogBuilder.setTitle(mContext.getResources().getString(R.string.aliwx_more_function))
				.setItems(strs, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each action needs the current page's fragment; if it is not found, the
						// click does nothing.
						if (which < strs.length) {
							final ImageDetailFragment imageDetailFragment = getCurrentImageFragmentInstance(message);
							if (imageDetailFragment != null) {
								// The onItemClick hook gets the first chance; unhandled items are
								// matched by their displayed text against the string resources.
								if (!onItemClick(contact, message,strs[which], imageDetailFragment.getLocalImageFilePath())){
									if (mContext.getResources().getString(R.string.aliyw_common_save).equals(strs[which])) {
										MultiImageFragment.this.savePicOrVideo();
									}else if(mContext.getResources().getString(R.string.aliwx_forward).equals(strs[which])){
										MultiImageFragment.this.send2friends();
									}else if(mContext.getResources().getString(R.string.aliyw_common_copy).equals(strs[which])){
										if(YWChannel.getAppId()==2){
											MultiImageFragment.this.copyImageOrVideo();
										}
									}else if(mContext.getResources().getString(R.string.aliwx_qr_check).equals(strs[which])){
										MultiImageFragment.this.handleQrText();
									}
								}
							}
						}

					}
				})
				.setNegativeButton(mContext.getResources().getString(R.string.aliyw_common_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the builder and the reference makes any later scan result for
						// this dialog a no-op in updateAlertDialog.
						mAlertDialogBuilder = null;
						alertDialogWeakReference.clear();
						dialog.cancel();
					}
				}).create();
		alertDialogWeakReference = new WeakReference<AlertDialog>(mAlertDialog);
        if(mQRScanFilter!= null && YWChannel.getAppId() == 2){
           // Starts the background QR scan for the visible page before showing the dialog; a hit
           // reopens it with the QR entry.
           mQRScanFilter.filter("" + mPager.getCurrentItem());
        }
		mAlertDialog.show();
	}

	private void handleQrText(){
		// Uses qrText from the most recent scan; nothing happens when it is empty.
		UTWrapper.controlClick("ShowImageActivity", "Picture_ReadQRCode");
		if(!TextUtils.isEmpty(qrText)){
			if(isUrl(qrText)){
				// App id 2 loads its web activity by class name and passes the link under "URL";
				// other apps open CustomHybridActivity with it as both URL and title.
				if(YWChannel.getAppId()==2){
					try {
						Class myImageClass = Class.forName("com.alibaba.mobileim.ui.windvane.CustomHybridActivity");
						Intent intent = new Intent(MultiImageFragment.this.getActivity(), myImageClass);
						intent.putExtra("URL", qrText);
						intent.putExtra("needLogin", false);
						startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				}else{
					Intent intent = new Intent(MultiImageFragment.this.getActivity(), CustomHybridActivity.class);
					intent.putExtra("EXTRA_URL", qrText);
					intent.putExtra("EXTRA_TITLE", qrText);
					startActivity(intent);
				}
			} else {
				// Non-link text is shown in a long toast under a localized prefix.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String text = getString(R.string.aliwx_qrcode_content) + "\n"+qrText;
						Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}

	// 能解析为URL即视为链接，否则按正则判断
	private boolean isUrl(String url) {
		// A string that java.net.URL parses returns true regardless of the regex; only a string it
		// rejects, such as one lacking a protocol, falls back to the regex result.
		boolean isUrl = true;
		boolean isMatch = url.matches("[http|https]+[://]+[0-9A-Za-z:/[-]_#[?][=][.][&]]*");
		try {
			new URL(url);
		} catch (Exception e) {
			isUrl = isMatch;
		}
		return isUrl;
	}

	/**
	 * 转发图片和视频到好友
	 */
	private void send2friends(){
		// The click is logged for every app, but only app id 2 forwards the message.
		UTWrapper.controlClick("ShowImageActivity","Picture_SendtoFriends");
		if(YWChannel.getAppId()!=2){
			return;
		}
		forwardMsg();
	}

	/**
	 *  保存图片或视频
	 * */
	private void savePicOrVideo(){
		// Subtype 3 marks a video; anything else is saved as an image.
		if(mImageMsgList.isEmpty() || mCurrentPage >= mImageMsgList.size()){
			return;
		}
		if (mImageMsgList.get(mCurrentPage).getSubType() == 3) {//视频
			saveVideo();
		} else {
			savePic();
		}
	}

	/**
	 * 保存视频到相册
	 */
	private void saveVideo() {
		UTWrapper.controlClick("ShowImageActivity", "ShortVideo_Save");
		// Does nothing when the current page's fragment is not live.
		ImageDetailFragment imageFragment = getCurrentImageFragmentInstance(mImageMsgList.get(mCurrentPage));
		if(imageFragment != null){
			imageFragment.saveVideo();
		}
	}

	/**
	 *保存图片到相册
	 */
	private void savePic() {
		// The click is logged before the range check, so it is recorded even when there is nothing
		// to save.
		UTWrapper.controlClick("ShowImageActivity", "Picture_Save");
		if(mImageMsgList.isEmpty() || mCurrentPage >= mImageMsgList.size()){
			return;
		}
		ImageDetailFragment imageFragment = getCurrentImageFragmentInstance(mImageMsgList.get(mCurrentPage));
		if(imageFragment != null){
			imageFragment.saveImage();
		}
	}

	/**
	 * 获取viewPager中展示的ImageFragment对象
	 *
	 * @param wxMessage
	 */
	private ImageDetailFragment getCurrentImageFragmentInstance(YWMessage wxMessage) {

		// Linear scan by message id over the shared list; returns null when no live fragment
		// carries that id, which callers treat as "do nothing".
		List<ImageDetailFragment> imageFragmentInstances = ImageDetailFragment.getInstanceList();

		if (imageFragmentInstances != null && imageFragmentInstances.size() > 0) {

			for (ImageDetailFragment imageFragment : imageFragmentInstances) {
				if (imageFragment.getImageId() == wxMessage.getMsgId()) {
					return imageFragment;
				}
			}
		}
		return null;
	}

	/**
	 * 复制图片或视频
	 */
	private void copyImageOrVideo() {
		// Same subtype 3 split as saving: videos and images are copied by different fragment
		// methods.
		if(mImageMsgList.isEmpty() || mCurrentPage >= mImageMsgList.size()){
			return;
		}
		if (mImageMsgList.get(mCurrentPage).getSubType() == 3) {
			copyVideo();
		} else {
			copyImage();
		}
	}

	/**
	 * 复制视频
	 */
	private void copyVideo() {
		UTWrapper.controlClick("ShowImageActivity", "Page_Chat_Button_查看大图_复制视频");
		if(mImageMsgList.isEmpty() || mCurrentPage >= mImageMsgList.size()){
			return;
		}
		ImageDetailFragment imageFragment = getCurrentImageFragmentInstance(mImageMsgList.get(mCurrentPage));
		if(imageFragment != null){
			imageFragment.copyVideo();
		}
	}

	/**
	 * 复制图片
	 */
	private void copyImage() {
		UTWrapper.controlClick("ShowImageActivity", "Page_Chat_Button_查看大图_复制图片");
		if(mImageMsgList.isEmpty() || mCurrentPage >= mImageMsgList.size()){
			return;
		}
		YWMessage wxMessage = mImageMsgList.get(mCurrentPage);
		// Repeats the id lookup inline so it can stop at the first match and toast only when the
		// copy reports success.
		List<ImageDetailFragment> imageFragmentInstances = ImageDetailFragment.getInstanceList();
		if (imageFragmentInstances != null) {
			for (ImageDetailFragment imageFragment : imageFragmentInstances) {
				if (imageFragment.getImageId() == wxMessage.getMsgId()) {
					if(imageFragment.copyImage()){
						Toast.makeText(this.getActivity(), R.string.aliwx_copy_success, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	}

	private void forwardMsg() {
		if(mImageMsgList.isEmpty() || mCurrentPage >= mImageMsgList.size()){
			return;
		}
		// Hands the context and the current message, in that order, to task type 2 of
		// TaskReceiverMgr with an empty completion callback.
		final YWMessage wxMessage = mImageMsgList.get(mCurrentPage);
		List<Object> list = new ArrayList<Object>();
		list.add(mContext);
		list.add(wxMessage);
		TaskReceiverMgr.getInstance().beginTask(2, list, new Runnable() {
			@Override
			public void run() {

			}
		});

	}

	private void startYWChattingActivity(Object obj, int conversationType) {
		try {
			// Blocks the calling thread for 500 ms before opening the chat; an interrupt only
			// prints its stack trace and continues.
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Any conversation type value other than P2P opens a tribe chat; obj is used through
		// toString in both cases.
		if (conversationType == YWConversationType.P2P.getValue()) {
			startConversion(obj.toString());
		} else {
			startTribeConversation(obj.toString());
		}
	}

	private void startConversion(String userId) {
		Intent intent = new Intent(YWChannel.getApplication(), WxChattingActvity.class);
		intent.putExtra("user_context", this.mUserContext);
		// The user id is lower-cased for the user extra but passed unchanged as the app key.
		intent.putExtra("extraUserId", userId.toLowerCase());
		intent.putExtra("extraAppKey", userId);
		intent.putExtra("conversationType", YWConversationType.P2P.getValue());
		intent.putExtra(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
		// CLEAR_TOP reuses an existing chat activity in the task, and this viewer is then closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		(getActivity()).startActivity(intent);
		finish();
	}

	private void startTribeConversation(String tribeId) {

		Intent intent = new Intent(YWChannel.getApplication(), WxChattingActvity.class);
		intent.putExtra("user_context", this.mUserContext);
		intent.putExtra("extraTribeId", tribeId);
		// Tribe chats are opened with an empty app key.
		intent.putExtra("extraAppKey", "");
		intent.putExtra("conversationType", YWConversationType.Tribe.getValue());
		intent.putExtra(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		(getActivity()).startActivity(intent);
		finish();
	}

	/**
	 * Set by loadImageMessage; the adapter's thumbnail check casts it to Conversation.
	 */
	private YWConversation conversation;

	private void yunWangForwardMsg(Message message) {

		// By environment type it copies the message's image, with its size, MIME type and
		// resolution, into one fixed single chat and one fixed tribe chat, creating either when
		// missing, then toasts where it went; other environment types do nothing.
		WXType.WXEnvType wxEnvType = TcmsOperWrapper.getInstance().getWxEnvType();

		if (wxEnvType == WXType.WXEnvType.test) {
			YWConversation aitOpenTest23Conv = getConversationService().getConversationByConversationId("iwangxinsampleuser01");;
			if(aitOpenTest23Conv == null) {
				aitOpenTest23Conv = getConversationService().getConversationCreater().createConversationIfNotExist(AccountUtils.getShortSnick("iwangxinsampleuser01"));
			}
			if(aitOpenTest23Conv != null && message!= null) {
				YWMessage aitOpenWxMessage = YWMessageChannel.createImageMessage(message.getContent(), message.getImagePreUrl(), message.getWidth(), message.getHeight(), message.getFileSize(), message.getMimeType(),message.getSendImageResolutionType());
				aitOpenTest23Conv.getMessageSender().sendMessage(aitOpenWxMessage, 120, null);
			}
			String tribeId = "1230157733";
			// The "tribe" prefix, if present, is stripped before the id is parsed as a long.
			YWConversation aitOpenTestTribeConv = getConversationService().getTribeConversation(Long.valueOf(tribeId.replace("tribe", "")));
			if(aitOpenTestTribeConv == null) {
				aitOpenTestTribeConv = getConversationService().getConversationCreater().createTribeConversation(Long.valueOf(tribeId.replace("tribe", "")));
			}
			if(aitOpenTestTribeConv != null && message!= null) {
				YWMessage aitOpenTribeWxMessage = YWMessageChannel.createImageMessage(message.getContent(), message.getImagePreUrl(), message.getWidth(), message.getHeight(), message.getFileSize(), message.getMimeType(),message.getSendImageResolutionType());
				aitOpenTestTribeConv.getMessageSender().sendMessage(aitOpenTribeWxMessage, 120, null);
			}
			IMNotificationUtils.getInstance().showToast("测试环境，转发给了sampleuser01和群（"+tribeId+"）,", getActivity());
		} else if (wxEnvType == WXType.WXEnvType.online) {
			YWConversation aitTestProConv = getConversationService().getConversationByConversationId("iwangxinsampleuser02");;
			if(aitTestProConv == null) {
				aitTestProConv = getConversationService().getConversationCreater().createConversationIfNotExist(AccountUtils.getShortSnick("iwangxinsampleuser02"));
			}
			if(aitTestProConv != null && message!= null) {
				YWMessage aitWxProMessage = YWMessageChannel.createImageMessage(message.getContent(), message.getImagePreUrl(), message.getWidth(), message.getHeight(), message.getFileSize(), message.getMimeType(), message.getSendImageResolutionType());
				aitTestProConv.getMessageSender().sendMessage(aitWxProMessage, 120, null);
			}

			String tribeId = "1900095245";
			YWConversation aitTestProTribeConv = getConversationService().getTribeConversation(Long.valueOf(tribeId.replace("tribe", "")));
			if(aitTestProTribeConv == null) {
				aitTestProTribeConv = getConversationService().getConversationCreater().createTribeConversation(Long.valueOf(tribeId.replace("tribe", "")));
			}
			if(aitTestProTribeConv != null && message!= null) {
				YWMessage aitTestProTribeMessage = YWMessageChannel.createImageMessage(message.getContent(), message.getImagePreUrl(), message.getWidth(), message.getHeight(), message.getFileSize(), message.getMimeType(), message.getSendImageResolutionType());
				aitTestProTribeConv.getMessageSender().sendMessage(aitTestProTribeMessage, 120, null);
			}
			IMNotificationUtils.getInstance().showToast("线上环境，转发给了sampleuser02和群（"+tribeId+"）,", getActivity());
		}
	}

	/**
	 * 获取用户对话
	 * @return 用户对话
	 */
	private IYWConversationService getConversationService() {
		// Throws if the user context or its core is null; callers must only use it after loading
		// succeeded.
		return mUserContext.getIMCore().getConversationService();
	}

	/**
	 * A state adapter, so pages beyond the offscreen limit are destroyed and recreated from saved
	 * state; the page count always mirrors mImageMsgList.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mImageMsgList.size();
		}

		@Override
		public Fragment getItem(int pos) {
			// Each page gets PicInfo, or VideoInfo for subtype 3, tagged with from-type 1, the
			// message, the my-computer flag and the long user id.
			YWMessage wxMessage = mImageMsgList.get(pos);
			ImageDetailFragment.PicInfo imageInfo = null;
			if (wxMessage.getSubType() == 3) {
				imageInfo = new ImageDetailFragment.VideoInfo();
			} else {
				imageInfo = new ImageDetailFragment.PicInfo();
			}
			imageInfo.mFromType = 1;
			imageInfo.mYWMessage = wxMessage;
			imageInfo.mIsMyComputerConv = mIsMyComputerConv;
			imageInfo.mLongUserId = mLongUserId;

			// Casts to Message, so every list entry must be a Message.
			tryToUpdateMesage((Message)wxMessage);

			// My-computer chats take the preview URL as thumbnail; otherwise an image body
			// supplies its thumbnail-resolution content; videos then override it with the preview
			// URL and take the content as video path.
			if (mIsMyComputerConv) {
				if (wxMessage instanceof Message) {
					imageInfo.mThumnailPath = ((Message)wxMessage).getImagePreUrl();
				}
			} else  if (wxMessage != null && wxMessage.getMessageBody() instanceof YWImageMessageBody){
				YWImageMessageBody imageBody = (YWImageMessageBody) wxMessage.getMessageBody();
				imageInfo.mThumnailPath = imageBody.getContent(YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE);
			}
			if (wxMessage.getSubType() == 3) {
				imageInfo.mThumnailPath = ((Message)wxMessage).getImagePreUrl();
				((ImageDetailFragment.VideoInfo) imageInfo).videoPath = wxMessage.getContent();
			}
			return ImageDetailFragment.newInstance(imageInfo);
		}

		private void tryToUpdateMesage(Message wxMessage) {
			// Only a non-empty local path (not starting with "http") whose file is missing
			// triggers a database status check; empty or remote paths and existing files return
			// untouched.
			String thumbPath = wxMessage.getImagePreUrl();
			if (!TextUtils.isEmpty(thumbPath) && !thumbPath.startsWith("http")) {
				File thumbFile = new File(thumbPath);
				if (thumbFile.exists()) {
					return;
				}
				((Conversation)conversation).checkMsgUpdateStatusFromDB(wxMessage);
			}
		}
	}

	public void setCurrentPage(int currentPage){
		// Jumps without animation; when the index changes the pager calls onPageSelected, which
		// updates mCurrentPage and the counter.
		mPager.setCurrentItem(currentPage, false);
	}
}
