/*
 * Loads contact, tribe, conversation and room avatars into ImageViews from a shared bitmap cache,
 * falling back to default bitmaps fetched at construction. Each setHeadView overload hands its
 * subject to a ContactHeadParser. The parser's callback either shows a fallback bitmap or passes a
 * resolved path to setHead. setHead shows a cached bitmap at once, using a grayscale copy stored
 * under path + "_offline" when offline, or starts an IMAsyncLoadImageViewTask on the shared thread
 * pool. Contacts whose profiles should be refreshed are queued in noHeadSet. Only the constructors
 * taking a UserContext create mContactHeadParser and mIMKit, which the parser-backed methods need.
 */
package com.alibaba.mobileim.kit.contact;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectHeadImage;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingDefaultHeadAdvice;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactWithOnlineInfo;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.common.IMAsyncLoadImageViewTask;
import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMImageUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 联系人头像加载
 */
public class ContactHeadLoadHelper extends AspectHeadImage {

	private static final String TAG = "ContactHeadLoadHelper";
	private int maxVisibleCount;
	private Set<String> isLoadingInfoSet = new HashSet<String>();
	/**
	 * Read once per instance from the global SDK config and passed to every load task through
	 * setNeedCompress.
	 */
	private boolean mNeedCompress = YWAPI.getYWSDKGlobalConfig().enableCompressContactHead();
	/**
	 * When true, setOnlineHeadView looks up a contact's online status instead of trusting the
	 * caller's flag, but only for contacts that are not IWxContact.
	 */
	private boolean mEnableShowOnlineStatus = YWAPI.getYWSDKGlobalConfig().enableShowOnlineStatusByGrayHead();
	private BaseAdvice baseAdvice = AdviceObjectInitUtil.initAdvice(
			PointCutEnum.CHATTING_FRAGMENT_POINTCUT, this);
	private BaseAdvice baseAdviceUI = AdviceObjectInitUtil.initAdvice(
			PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, this);
	private Activity mContext;
	private IWwAsyncBaseAdapter mAdapter;
	/**
	 * Holds three kinds of entries: loaded heads keyed by path, grayscale variants keyed by path +
	 * "_offline", and rounded resource bitmaps keyed by the resource id as a string.
	 */
	private IMBitmapCache cache;
	private Bitmap defaultHead;
	private Bitmap defaultTribeHead;
	private Bitmap defaultRoomHead;
	/**
	 * Set only by the constructors that take a UserContext. Every parse method, loadAyncHead,
	 * recycle and setMaxVisible delegate to it.
	 */
	private ContactHeadParser mContactHeadParser;

	/**
	 * Resolved from the UserContext's short user id and app key. It supplies the login state and
	 * the account that contacts are compared with.
	 */
	private YWIMKit mIMKit;

	// 需要向服务器请求更新资料的账号（前缀 + userId）
	private Set<String> noHeadSet;
	private Set<String> onlineSet;
	/**
	 * A value of 1 selects a rounded load using radius. Any other value uses the round-rect advice
	 * when present, otherwise shape 2 without a radius.
	 */
	private int shapeType;
	private int radius;

	/**
	 * Sets up only the cache and default bitmaps, picking cache instance 4 when headImageMaxNum is
	 * 2 and 3 otherwise. shapeType and radius stay 0, and the parser and kit are not created.
	 */
	public ContactHeadLoadHelper(int headImageMaxNum) {
		if (headImageMaxNum == 2) {
			cache = IMBitmapCache.getInstance(4);
		} else {
			cache = IMBitmapCache.getInstance(3);
		}

		defaultHead = cache.getDefaultHead(true);
		defaultTribeHead = cache.getDefaultTribeHead(true);
		defaultRoomHead = cache.getDefaultRoomHead();
		noHeadSet = new LinkedHashSet<String>();
		onlineSet = new LinkedHashSet<String>();
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param adapter
	 * @param shapeType
	 * @param radius
	 */
	private ContactHeadLoadHelper(Activity context, IWwAsyncBaseAdapter adapter, int shapeType, int radius) {
		this.mContext = context;
		this.mAdapter = adapter;

		// A shapeType of 2 selects the same cache instance as headImageMaxNum 2 in the int
		// constructor, and any other shape selects instance 3.
		if (shapeType == 2) {
			cache = IMBitmapCache.getInstance(4);
		} else {
			cache = IMBitmapCache.getInstance(3);
		}

		defaultHead = cache.getDefaultHead(true);
		defaultTribeHead = cache.getDefaultTribeHead(true);
		defaultRoomHead = cache.getDefaultRoomHead();
		noHeadSet = new LinkedHashSet<String>();
		onlineSet = new LinkedHashSet<String>();
		this.shapeType = shapeType;
		this.radius = radius;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param adapter
	 * @param userContext
	 */
	public ContactHeadLoadHelper(Activity context, IWwAsyncBaseAdapter adapter, UserContext userContext) {
		// Delegates with shapeType 2 and radius 0, so loads take the round-rect branch only if the
		// advice asks for it, and otherwise use shape 2.
		this(context, adapter, 2,  0);
		this.mIMKit = YWAPI.getIMKitInstance(userContext.getShortUserId(), userContext.getAppkey());
		// The parser always receives shape 2 and radius 0, whatever shape this helper itself uses.
		this.mContactHeadParser = new ContactHeadParser(context, adapter, 2, 0, userContext);
	}
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param userContext
	 * @param adapter
	 * @param shapeType
	 * @param radius
	 */
	public ContactHeadLoadHelper(Activity context,  UserContext userContext, IWwAsyncBaseAdapter adapter, int shapeType, int radius) {
		this(context, adapter, shapeType, radius);
		this.mIMKit = YWAPI.getIMKitInstance(userContext.getShortUserId(), userContext.getAppkey());
		// As in the other public constructor, the parser gets shape 2 and radius 0 rather than the
		// shapeType and radius passed in here.
		this.mContactHeadParser = new ContactHeadParser(context, adapter, 2, 0, userContext);
	}

	/**
	 * 异步加载头像
	 */
	public void loadAyncHead() {
		mContactHeadParser.loadAyncHead();
	}

	/**
	 * 异步加载头像
	 */
	public void loadAsyncHead(IWxCallback cb) {
		mContactHeadParser.loadAsyncHead(cb);
	}

	/**
	 * 异步加载头像 headView 不加载默认头像
	 * 
	 * @param headView
	 *            需要设置头像的view
	 * @param headPath
	 *            头像地址
	 * @param isOnline
	 *            是否在线
	 * @param listener 如果设置头像成功失败，callback不为null才会回调
	 */
	public void setHeadWithoutDefault(final ImageView headView, final String headPath, final boolean isOnline,
			final ContactHeadLoadCallback listener) {
		Bitmap head = null;
		head = cache.get(headPath);

		// A cache hit is applied synchronously. For online heads the listener fires before the
		// view is set, and for offline heads after it. On a miss nothing is set here, and the
		// async task updates the view.
		if (head != null) {
			if (isOnline) {
				if (listener != null)
					listener.onSuccess(headView, head, headPath);
				headView.setImageBitmap(head);
			} else {
				Bitmap offlineBitmap = getOfflineHead(headPath, head);
				headView.setImageBitmap(offlineBitmap);
				if (listener != null)
					listener.onSuccess(headView, offlineBitmap, headPath);
			}
		} else {
			// The listener is reached only through the task's callback, so it may run after this
			// method has returned.
			executeLoadOnlineImageTask(headView, isOnline, headPath, listener);
		}
	}

	/**
	 * 异步加载头像
	 * 
	 * @param headView
	 *            需要设置头像的view
	 * @param headPath
	 *            头像地址
	 * @param isOnline
	 *            是否在线
	 * @param listener
	 *            如果设置头像成功失败，callback不为null才会回调
	 */
	public void setHead(final ImageView headView, final String headPath, final boolean isOnline,
			final ContactHeadLoadCallback listener) {
		Bitmap head = null;
		head = cache.get(headPath);

		// Same flow as setHeadWithoutDefault: a cached head is shown directly, or its grayscale
		// copy when offline, and a miss starts the async load.
		if (head != null) {
			if (isOnline) {
				if (listener != null)
					listener.onSuccess(headView, head, headPath);
				headView.setImageBitmap(head);
			} else {
				Bitmap offlineBitmap = getOfflineHead(headPath, head);
				headView.setImageBitmap(offlineBitmap);
				if (listener != null)
					listener.onSuccess(headView, offlineBitmap, headPath);
			}
		} else {
			executeLoadOnlineImageTask(headView, isOnline, headPath, listener);
		}
	}

	/**
	 * Derives the grayscale copy at most once per cached path. For example, head "a.jpg" is
	 * converted once and stored as "a.jpg_offline", and later offline requests reuse it.
	 */
	private Bitmap getOfflineHead(String headPath, Bitmap head) {
		Bitmap offlineBitmap = cache.get(headPath + "_offline");
		if (offlineBitmap == null) {
			offlineBitmap = IMAsyncLoadImageViewTask.toGrayscale(head);
			cache.save(headPath + "_offline", offlineBitmap);
		}
		return offlineBitmap;
	}

	private void executeLoadOnlineImageTask(final ImageView headView, boolean isOnline, final String headPath,
			final ContactHeadLoadCallback listener) {
		// Turns the task's single result into the listener's two outcomes: a null bitmap becomes
		// onError and any other bitmap becomes onSuccess.
		IMAsyncLoadImageViewTask.IMAsyncLoadImageViewTaskCallback callback = new IMAsyncLoadImageViewTask.IMAsyncLoadImageViewTaskCallback() {
			@Override
			public void onSuccess(Bitmap result) {
				if (result != null) {
					if (listener != null)
						listener.onSuccess(headView, result, headPath);
				} else {
					if (listener != null)
						listener.onError(headView, headPath);
				}
			}
		};
		// Skips starting a task when one for the same path, online flag and view is already
		// loading, so rapid rebinding of a list row does not queue duplicates.
		if (!IMAsyncLoadImageViewTask.isOnlineStatusPathInLoading(headPath, isOnline, headView)) {
			// Shape choice runs in order: shapeType 1 uses this helper's radius, then the
			// round-rect advice uses shape 1 with the advice's radius, else shape 2. Every branch
			// caps decoding at 10000 pixels with a minimum side of 100.
			if (shapeType == 1) {
				new IMAsyncLoadImageViewTask(cache, headView, null, isOnline, shapeType, callback)
					    .setNeedCompress(mNeedCompress)
					    .setMaxPixels(10000)
					    .setMinSideLength(100)
					    .setRoundRadius(radius).executeOnExecutor(WXThreadPoolMgr.getInstance(),
								headPath);
			} else if (isNeedRoundRectHead()) {
				new IMAsyncLoadImageViewTask(cache, headView, null, isOnline, 1, callback)
						.setNeedCompress(mNeedCompress)
						.setMaxPixels(10000)
						.setMinSideLength(100)
						.setRoundRadius(getRoundRectRadius()).executeOnExecutor(WXThreadPoolMgr.getInstance(),
										headPath);
			} else {
				new IMAsyncLoadImageViewTask(cache, headView, null, isOnline, 2, callback)
						.setNeedCompress(mNeedCompress)
						.setMaxPixels(10000)
						.setMinSideLength(100).executeOnExecutor(WXThreadPoolMgr.getInstance(),headPath);
			}
		}
	}

	public void setHeadView(ImageView headView, IYWContactWithOnlineInfo contact) {
		mContactHeadParser.parse(contact, new ContactHeadParser.ContactHeadParserCallback() {
			@Override
			public void onSuccess(String headPath, boolean isLocalPath) {
				// The parser's isLocalPath value becomes setHead's online flag, so a false value
				// selects the grayscale offline variant.
				setHead(headView, headPath, isLocalPath, null);
			}

			@Override
			public void onError(Bitmap head) {
				headView.setImageBitmap(head);
			}
		});
	}

	private void setOnlineHeadView(ImageView headView, IYWContactWithOnlineInfo contact, String url) {
		// Same as the public contact overload, but the parser also receives the explicit url.
		mContactHeadParser.parse(contact, url, new ContactHeadParser.ContactHeadParserCallback() {
			@Override
			public void onSuccess(String headPath, boolean isLocalPath) {
				setHead(headView, headPath, isLocalPath, null);
			}

			@Override
			public void onError(Bitmap head) {
				headView.setImageBitmap(head);
			}
		});
	}

	/**
	 * 设置头像
	 * 
	 * @param headView
	 * @param userId
	 * @param appKey
	 * @param isOnline
	 */
	public void setHeadView(ImageView headView, String userId, String appKey, boolean isOnline) {
		// On error the parser supplies the bitmap to show, which is set directly without starting
		// any load.
		mContactHeadParser.parse(userId, appKey, isOnline, new ContactHeadParser.ContactHeadParserCallback() {
			@Override
			public void onSuccess(String headPath, boolean isLocalPath) {
				setHead(headView, headPath, isLocalPath, null);
			}

			@Override
			public void onError(Bitmap head) {
				headView.setImageBitmap(head);
			}
		});
	}

	/**
	 * 设置头像
	 * 
	 * @param headView
	 * @param userId
	 * @param appKey
	 * @param isOnline
	 * @param contact
	 */
	public void setHeadView(ImageView headView, String userId, String appKey, boolean isOnline, IYWContact contact) {
		// Like the previous overload, but the contact object is also handed to the parser.
		mContactHeadParser.parse(userId, appKey, isOnline, contact, new ContactHeadParser.ContactHeadParserCallback() {
			@Override
			public void onSuccess(String headPath, boolean isLocalPath) {
				setHead(headView, headPath, isLocalPath, null);
			}

			@Override
			public void onError(Bitmap head) {
				headView.setImageBitmap(head);
			}
		});
	}

	/**
	 * Conversations take the same parser route, and the resolved path goes through setHead's
	 * cache-or-load logic.
	 */
	public void setHeadView(ImageView headView, YWConversation conversation) {
		mContactHeadParser.parse(conversation, new ContactHeadParser.ContactHeadParserCallback() {
			@Override
			public void onSuccess(String headPath, boolean isLocalPath) {
				setHead(headView, headPath, isLocalPath, null);
			}

			@Override
			public void onError(Bitmap head) {
				headView.setImageBitmap(head);
			}
		});
	}

	/**
	 * Tribes take the same parser route as contacts and conversations.
	 */
	public void setHeadView(ImageView headView, YWTribe tribe) {
		mContactHeadParser.parse(tribe, new ContactHeadParser.ContactHeadParserCallback() {
			@Override
			public void onSuccess(String headPath, boolean isLocalPath) {
				setHead(headView, headPath, isLocalPath, null);
			}

			@Override
			public void onError(Bitmap head) {
				headView.setImageBitmap(head);
			}
		});
	}

	/**
	 * 设置聊天室头像的默认头像
	 * 
	 * @param headView
	 */
	public void setRoomDefaultHeadView(ImageView headView) {
		// Shows the room default fetched at construction, and nothing is loaded.
		headView.setImageBitmap(defaultRoomHead);
	}

	/**
	 * 设置群头像的默认头像
	 * 
	 * @param headView
	 */
	public void setTribeDefaultHeadView(ImageView headView) {
		headView.setImageBitmap(defaultTribeHead);
	}

	/**
	 * 设置默认头像
	 * 
	 * @param headView
	 */
	public void setDefaultHeadView(ImageView headView) {
		headView.setImageBitmap(defaultHead);
	}

	/**
	 * 设置联系人头像
	 * 
	 * @param headView
	 * @param contact
	 */
	public void setOnlineHeadView(ImageView headView, IYWContact contact) {
		// Despite its name, this public method takes the same parser route as setHeadView. The
		// online-status logic lives in the private three-argument overload.
		mContactHeadParser.parse(contact, new ContactHeadParser.ContactHeadParserCallback() {
			@Override
			public void onSuccess(String headPath, boolean isLocalPath) {
				setHead(headView, headPath, isLocalPath, null);
			}

			@Override
			public void onError(Bitmap head) {
				headView.setImageBitmap(head);
			}
		});
	}

	/**
	 * Called when a contact has no avatar path. An IWxContact that needs a server request is
	 * queued for a profile refresh, and every contact then gets the plain default head.
	 */
	private void handleHeadLoadWhenPathEmpty(ImageView headView, IYWContact contact) {
		if (contact instanceof IWxContact) {
			IWxContact wxContact = (IWxContact) contact;
			if (wxContact.isNeedRequestServer()) {
				addToHeadSet(wxContact);
			}
		}

		headView.setImageBitmap(defaultHead);
	}

	/**
	 * 设置头像
	 * 
	 * @param headView
	 * @param contact
	 * @param isOnline
	 */
	private void setOnlineHeadView(ImageView headView, IYWContact contact, boolean isOnline) {

		if (contact != null) {
			String url = contact.getAvatarPath();
			// One specific avatar URL is swapped for another before the cache lookup, so both
			// caching and loading use the replacement.
			if (TextUtils.equals(url, "http://img02.cdn.example/tps/default-avatar-100.jpg_120x120.jpg")) {
				url = "http://img01.cdn.example/tfscom/bot-avatar.png";
			}
			if (!TextUtils.isEmpty(url)) {
				// 未登录（idle）时按离线处理；IWxContact 以其自身在线状态为准；
				// 否则 mEnableShowOnlineStatus = true 时查询联系人在线状态，为 false 时使用 isOnline 参数
				Bitmap head = cache.get(url);
				boolean checkOnlineStatus = false;
				// An idle login forces the offline look for every contact type, and this check
				// takes priority over the branches below.
				if (mIMKit != null && mIMKit.getIMCore().getLoginState() == YWLoginState.idle) {
					checkOnlineStatus = false;
				} else {
					if (contact instanceof IWxContact) {
						// Status 0 means online here, matching handleOnlineHeadLoad. Any other
						// status shows the grayscale head.
						checkOnlineStatus = (((IWxContact) contact).getOnlineStatus() == 0) ? true : false;
					} else if (mEnableShowOnlineStatus) { // 获取离线/在线状态
						// Non-IWxContact contacts are looked up again in the contact manager by
						// user id, and the online status of that result is used.
						IYWContact onContact = mIMKit.getIMCore().getContactManager()
								.getWXIMContact(contact.getUserId());
						checkOnlineStatus = ((IWxContact) onContact).getOnlineStatus() == 0 ? true : false;
					} else {
						checkOnlineStatus = isOnline;
					}
				}

				handleOnlineHeadLoad(headView, contact, url, head, checkOnlineStatus);
			} else {
				handleHeadLoadWhenPathEmpty(headView, contact);
			}
		} else {
			// A null contact just gets the default head, and no refresh is queued.
			headView.setImageBitmap(defaultHead);
		}
	}

	/**
	 * 
	 * @param headView
	 * @param contact
	 * @param headPath
	 * @param head
	 */
	private void handleOnlineHeadLoad(ImageView headView, IYWContactWithOnlineInfo contact, String headPath, Bitmap head) {
		boolean isOnline;
		isOnline = contact.getOnlineStatus() == 0 ? true : false; // 0为在线

		// A cache hit shows the head or its grayscale copy. On a miss the default head is shown
		// immediately while the async task loads the real one.
		if (head != null) {
			if (isOnline) {
				headView.setImageBitmap(head);
			} else {
				Bitmap offlineBitmap = cache.get(headPath + "_offline");
				if (offlineBitmap == null) {
					offlineBitmap = IMAsyncLoadImageViewTask.toGrayscale(head);
					cache.save(headPath + "_offline", offlineBitmap);
				}
				headView.setImageBitmap(offlineBitmap);
			}
		} else {
			headView.setImageBitmap(defaultHead);
			executeLoadOnlineImageTask(headView, isOnline, headPath);
		}

		// The refresh queue is rate-limited per contact by addForceUpdate.
		if (contact instanceof IWxContact)
			addForceUpdate((IWxContact) contact);
	}

	/**
	 * 
	 * @param headView
	 * @param contact
	 * @param headPath
	 * @param head
	 * @param isOnline
	 */
	private void handleOnlineHeadLoad(ImageView headView, IYWContact contact, String headPath, Bitmap head,
			boolean isOnline) {
		// 判断联系人与当前imkit所属用户是否一致
		// false,则使用传入的isOnline
		// true,且登录成功时视为在线
		boolean isSameAsAccount = false;
		if (TextUtils.equals(contact.getUserId(), mIMKit.getUserContext().getShortUserId())
				&& TextUtils.equals(mIMKit.getUserContext().getAppkey(), contact.getAppKey())) {
			isSameAsAccount = true;
		}

		// The account check can only turn offline into online, never the reverse.
		if (!isOnline && isSameAsAccount) {
			boolean evn = mIMKit.getIMCore().getLoginState() == YWLoginState.success;
			if(evn){
				isOnline = true;
			}
		}

		// Same display rule as the other overload: cached bitmap or grayscale copy, otherwise the
		// default plus an async load.
		if (head != null) {
			if (isOnline) {
				headView.setImageBitmap(head);
			} else {
				headView.setImageBitmap(getOfflineHead(headPath, head));
			}
		} else {
			headView.setImageBitmap(defaultHead);
			executeLoadOnlineImageTask(headView, isOnline, headPath);
		}

		if (contact instanceof IWxContact)
			addForceUpdate((IWxContact) contact);
	}

	/**
	 * Queues a profile refresh at most once per 24 hours per contact, where 24*60*60*1000 =
	 * 86,400,000 ms. For example, a last update 25 hours ago gives 90,000,000 ms, which is over
	 * the limit, so the contact is queued; 1 hour ago is skipped. A last-update time later than
	 * now gives a negative interval and is also queued.
	 */
	public void addForceUpdate(IWxContact contact) {
		long now = System.currentTimeMillis();
		long interval = now - contact.getLastUpdateProfile();
		if (interval > 24 * 60 * 60 * 1000 || interval < 0) {
			addToHeadSet(contact);
			// The timestamp is reset even when addToHeadSet skips the key, so skipped ids are not
			// rechecked for another day.
			contact.setLastUpdateProfile(System.currentTimeMillis());
		}
	}

	private void addToHeadSet(IYWContact contact) {
		// The key is the app key's prefix followed by the user id. Keys that isCnBotbotUserId
		// accepts are never queued, and the LinkedHashSet drops duplicates while keeping insertion
		// order.
		String key = AccountInfoTools.getPrefix(contact.getAppKey()) + contact.getUserId();
		if(!AccountUtils.isCnBotbotUserId(key)){
			noHeadSet.add(key);
		}
	}

	public void recycle() {
		mContactHeadParser.recycle();
	}

	/**
	 * 
	 * @param maxVisibleCount
	 *            表示当前view可以显示的最多的view个数
	 */
	public void setMaxVisible(int maxVisibleCount) {
		mContactHeadParser.setMaxVisible(maxVisibleCount);
	}

	/**
	 * With a path, a cached head is shown, grayscaled when the kit is idle, or the defaultId
	 * resource is shown while a load starts. Without a path, defaultId is shown, or the tribe
	 * default drawable when defaultId is 0.
	 */
	public void setCustomOrTribeHeadView(ImageView headView, int defaultId, String path) {
		if (!TextUtils.isEmpty(path)) {
			Bitmap head = cache.get(path);
			if (head != null) {
				if (mIMKit!=null&&mIMKit.getIMCore().getLoginState() == YWLoginState.idle) {
					head = getOfflineHead(path, head);
				}
				headView.setImageBitmap(head);
			} else {
				setImageResource(headView, defaultId);
				// The task here is built without the view, unlike the online load tasks.
				executeLoadImageTask(headView, path);
			}
		} else {
			if (defaultId != 0) {
				setImageResource(headView, defaultId);
			} else {
				setImageResource(headView, R.drawable.aliwx_tribe_head_default);
			}
		}
	}

	public void setImageResource(ImageView imageView, int resId) {
		// A positive round-rect radius means resources are rounded and cached under
		// String.valueOf(resId), so each resource is decoded and rounded once. Otherwise the
		// resource is set directly.
		if (getRoundRectRadius() > 0) {
			Bitmap head = cache.get(String.valueOf(resId));
			if (head != null) {
				imageView.setImageBitmap(head);
			} else {
				Resources res = SysUtil.getApplication().getResources();
				Bitmap srcBitmap = BitmapFactory.decodeResource(res, resId);
				if (srcBitmap != null) {
					// Passes half the source width to getRoundBitmap; a 120 px wide resource gives
					// 60. If decoding returns null, the view is left unchanged.
					int width = srcBitmap.getWidth() / 2;
					Bitmap bitmap = IMImageUtils.getRoundBitmap(srcBitmap, width, getRoundRectRadius());
					cache.save(String.valueOf(resId), bitmap);
					imageView.setImageBitmap(bitmap);
				}
			}
		} else {
			imageView.setImageResource(resId);
		}
	}

	private void executeLoadImageTask(final ImageView headView, final String headPath) {
		// The in-loading check always uses true as the online flag here. Shape selection follows
		// the same three branches as the online loads.
		if (!IMAsyncLoadImageViewTask.isOnlineStatusPathInLoading(headPath, true, headView)) {
			if (shapeType == 1) {
				new IMAsyncLoadImageViewTask(cache, null, shapeType)
					    .setNeedCompress(mNeedCompress)
					    .setMaxPixels(10000)
					    .setMinSideLength(100)
					    .setRoundRadius(radius).executeOnExecutor(WXThreadPoolMgr.getInstance(),
								headPath);
			}else if (isNeedRoundRectHead()) {
				new IMAsyncLoadImageViewTask(cache, null, 1)
						.setNeedCompress(mNeedCompress)
						.setMaxPixels(10000)
						.setMinSideLength(100)
						.setRoundRadius(getRoundRectRadius()).executeOnExecutor(
										WXThreadPoolMgr.getInstance(), headPath);
			} else {
				new IMAsyncLoadImageViewTask(cache, null, 2)
						.setNeedCompress(mNeedCompress)
						.setMaxPixels(10000)
						.setMinSideLength(100).executeOnExecutor(WXThreadPoolMgr.getInstance(),headPath);
			}

		}
	}

	private void executeLoadOnlineImageTask(final ImageView headView, boolean isOnline,
			final String headPath) {

		// Same shape selection and limits as the listener variant, but nothing is reported back.
		// The task alone updates the view.
		if (!IMAsyncLoadImageViewTask.isOnlineStatusPathInLoading(headPath, isOnline, headView)) {
			if (shapeType == 1) {
				new IMAsyncLoadImageViewTask(cache, headView, null, isOnline, shapeType)
					    .setNeedCompress(mNeedCompress)
					    .setMaxPixels(10000)
					    .setMinSideLength(100)
					    .setRoundRadius(radius).executeOnExecutor(WXThreadPoolMgr.getInstance(),
								headPath);
			}else if (isNeedRoundRectHead()) {
				new IMAsyncLoadImageViewTask(cache, headView, null, isOnline, 1)
						.setNeedCompress(mNeedCompress)
						.setMaxPixels(10000)
						.setMinSideLength(100)
						.setRoundRadius(getRoundRectRadius()).executeOnExecutor(
										WXThreadPoolMgr.getInstance(), headPath);
			} else {
				new IMAsyncLoadImageViewTask(cache, headView, null, isOnline, 2)
						.setNeedCompress(mNeedCompress)
						.setMaxPixels(10000)
						.setMinSideLength(100).executeOnExecutor(WXThreadPoolMgr.getInstance(), headPath);
			}
		}
	}

	/**
	 * 根据path 加载online/offline头像
	 * 
	 * @param headView
	 * @param headPath
	 *            头像path
	 */
	public void setHeadViewWithPath(ImageView headView, String headPath) {
		// Treats the head as online, so no grayscale variant is used.
		setHeadViewWithPath(headView, headPath, null, true);
	}

	public void setHeadViewWithPath(ImageView headView, String headPath, boolean isOnline) {
		setHeadViewWithPath(headView, headPath, null, isOnline);
	}


	public void setHeadViewWithPath(ImageView headView, String headPath, Bitmap head,
			boolean isOnline) {
		// The bitmap argument, or defaultHead when it is null, is shown only for an empty path. A
		// non-empty path leaves the view to the async task.
		if (head == null) {
			head = defaultHead;
		}

		if (!TextUtils.isEmpty(headPath)) {
			executeLoadOnlineImageTask(headView, isOnline, headPath);
		} else {
			headView.setImageBitmap(head);
		}
	}
	
	/**
	 * onSuccess receives the bitmap actually shown, which is the grayscale copy for offline cache
	 * hits. onError comes only from an async load whose result is null.
	 */
	public interface ContactHeadLoadCallback {
		void onSuccess(ImageView userHeadImageView, Bitmap head, String headPath);

		void onError(ImageView userHeadImageView, String headPath);
	}

	

	/** Whether the app's default-head advice asks for round-rect heads. */
	public boolean isNeedRoundRectHead() {
		// Returns false for any advice that is not a CustomChattingDefaultHeadAdvice, including
		// null.
		return advice instanceof CustomChattingDefaultHeadAdvice && ((CustomChattingDefaultHeadAdvice) advice).isNeedRoundRectHead();
	}

	/** The corner radius of round-rect heads; 0 without the advice. */
	public int getRoundRectRadius() {
		return advice instanceof CustomChattingDefaultHeadAdvice ? ((CustomChattingDefaultHeadAdvice) advice).getRoundRectRadius() : 0;
	}
}
