/*
 * Shows the user's contacts as an alphabetized pull-to-refresh list with a letter index and an
 * overlay search panel, and hands taps to onListItemClick and onListItemLongClick. Contacts come
 * either from the contact service's cache (IOGetContacts(false)) or, on pull-down, from a network
 * sync or the contact manager, depending on appType. onGetContactsSuccess stores the raw list, and
 * initAlphaContacts builds sorted ComparableContact entries. On the UI thread it then refills the
 * list shared with ContactsAdapter, the search filter and the map that online-status results are
 * matched against. Two inner managers drive the search panel and the letter strip through the
 * fragment's shared fields. Service listeners are live only between onResume and onPause, and
 * profile or contact-change callbacks trigger cache reloads.
 */
package com.alibaba.mobileim.ui.contact;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.contact.IYWOnlineContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.fundamental.widget.DummyHeadListView;
import com.alibaba.mobileim.fundamental.widget.LetterListView;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshDummyHeadListView;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.kit.contact.IYWContactsFragmentMgr;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.contact.IContactListListener;
import com.alibaba.mobileim.ui.contact.adapter.ContactsAdapter;
import com.alibaba.mobileim.ui.contact.adapter.SearchAdapter;
import com.alibaba.mobileim.ui.contact.component.ComparableContact;
import com.alibaba.mobileim.ui.contact.util.ComparatorUtils;
import com.alibaba.mobileim.ui.uicommon.SearchFilter;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utils.YWDnickUtil;
import com.alibaba.mobileimexternal.ui.aop.aspectfragment.AspectContactsFragment;
import com.alibaba.sdk.android.support.R;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TextTitleAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The fragment is its own click, scroll and item listener for both the contact list and the search
 * result list, so each callback first checks which view sent the event; as IContactListListener it
 * receives add, delete and change notifications only while registered.
 */
public abstract class ContactsFragment extends AspectContactsFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		IYWContactsFragmentMgr, IContactListListener {

	/**
	 * Argument key; any non-empty string stored under it turns on send-card mode in onCreate.
	 */
	public final static String SEND_CARD = "sendCard";
	private static final String TAG = "ContactsFragment";
	/**
	 * Set when an online-status request starts and cleared in both its success and error
	 * callbacks, so a call from onResume while a call from initAlphaContacts is still pending is
	 * skipped rather than stacked.
	 */
	private boolean syncingOnlineStauts = false;
	/**
	 * Values for appType, chosen in judgeAppType; ISV is also passed to both adapters as their
	 * type argument.
	 */
	private static final int ISV = 1;
	private static final int TB = 2;
	private String mUserId;
	/**
	 * Raw contacts from the last load; onGetContactsSuccess clears and refills it on every load.
	 */
	private List<ContactImpl> mContacts = new ArrayList<ContactImpl>();
	/**
	 * The same list instance is handed to ContactsAdapter in initAdapters, and the code only
	 * clears and refills it, never reassigns it.
	 */
	private List<ComparableContact> mComparableContacts = new ArrayList<ComparableContact>();
	private DummyHeadListView mListView;
	private View mView;
	private View mProgress;
	private PullToRefreshDummyHeadListView mPullToRefreshListView;
	private View mHeadView;
	private RelativeLayout mListTop;
	private RelativeLayout mDummyListTop;

	private Activity mContext;
	private ContactsAdapter mContactsAdapter;
	private SearchFilter mFilter;
	/**
	 * Handed both to SearchAdapter and to SearchFilter, and indexed directly by search-list
	 * positions in onItemClick and onItemLongClick.
	 */
	private List<ISearchable> mSearchContactList = new ArrayList<ISearchable>();
	/**
	 * Cleared and refilled with each contact's lid in getTBContacts.
	 */
	private List<String> mTBContactUserids = new ArrayList<String>();

	private SearchAdapter mSearchAdapter;
	private EditText mSearchText;
	private View mCancelBtn;
	private View mSearchLayout;
	private View mSearchContactsLayout;
	private ListView mSearchListView;
	private LetterListView mLetterView;
	private TextView mOverlay;
	/**
	 * Largest visibleItemCount seen so far in onScroll; it only grows and is forwarded to the
	 * adapter.
	 */
	private int mMaxVisibleCount;

	/**
	 * 45 dp converted to pixels in initChildListView; used negatively to scroll the header search
	 * bar out of view and positively as the top gap for letter jumps.
	 */
	private int headBarHeight;
	private float density;
	/**
	 * Set from the arguments in onCreate. Either flag shows checkboxes and hides the title bar,
	 * the header search bar and the search panel; only tribe mode also drops existing members and
	 * turns pull-down into a no-op.
	 */
	private boolean mIsTribeOP;
	private boolean mIsSendCard;

	private SearcherStateManager mSearcherStateManager;
	private LetterIndexerStateManager mLetterIndexerStateManager;

	private CoTitleBar coTitleBar;

	private int appType;
	private IContactProfileUpdateListener mContactProfileUpdateListener;
	/**
	 * Keyed by a YWAppContactImpl built from userId and appKey, so online-status results can be
	 * matched back to list entries; it is never cleared here, so a key keeps its old entry until a
	 * later load puts a new one.
	 */
	private Map<YWAppContactImpl, ComparableContact> mComparableContactsMap = new HashMap<YWAppContactImpl, ComparableContact>();

	/**
	 * Bound to the looper of the thread that constructs the fragment; it carries the debounced
	 * reload, the overlay hide and the delayed avatar loads.
	 */
	private Handler mHandler = new Handler();

	private final String APP_KEY_TEST = "4272";
	private BaseAdvice baseAdviceUI = AdviceObjectInitUtil.initAdvice(PointCutEnum.CONTACTS_UI_POINTCUT, this);
	private BaseAdvice baseAdviceOP = AdviceObjectInitUtil.initAdvice(PointCutEnum.CONTACTS_OP_POINTCUT, this);

	/**
	 * Compared in checkAndUpdateContacts against the contact manager's change time stamp; a newer
	 * remote stamp means contacts changed after the last local load.
	 */
	public long mLocalContactsChangeTimeStamp = System.currentTimeMillis();

	public ContactsFragment() {
		super();
	}

	/**
	 * 初始化相关变量，供子类实现
	 */
	public void initStateManagers() {
		// Must run before initAdapters and initView, because initView calls into both managers;
		// init keeps that order.
		mSearcherStateManager = new SearcherStateManager(this);
		mLetterIndexerStateManager = new LetterIndexerStateManager(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		Bundle bundle = getArguments();
		// An empty id is only logged; loading continues regardless.
		mUserId = mUserContext.getShortUserId();
		if (TextUtils.isEmpty(mUserId)) {
			WxLog.i(TAG, "user not login");
		}
		mIsTribeOP = false;
		mIsSendCard = false;
		// Each mode depends only on the argument being a non-empty string; the value itself is not
		// used.
		if (bundle != null) {
			if (!TextUtils.isEmpty((String) bundle.get("tribe_op"))) {
				mIsTribeOP = true;
			}
			if (!TextUtils.isEmpty((String) bundle.get(SEND_CARD))) {
				mIsSendCard = true;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept for the fragment's lifetime: on later calls it is detached
		// from its old parent and returned again, so init runs only once per fragment instance.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			// Turns off window animations on the host activity's window.
			mContext.getWindow().setWindowAnimations(0);
			mView = inflater.inflate(R.layout.aliwx_fragment_contacts, container, false);
			mProgress = mView.findViewById(R.id.progress);
			init();
		}

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with removeListeners in onPause, so contact and profile callbacks arrive only
		// while the fragment is resumed.
		addListeners();
		// Refreshes online states on every resume, but only once the list holds contacts.
		if (enableSyncContactOnlineStatus() && mComparableContacts.size() > 0) {
			syncContactsOnlineStatus();
		}
		if (mIsTribeOP) {
			initInviteTribeMemberList();
		}
		// Picks up contact changes made while the fragment was paused.
		checkAndUpdateContacts();
		WxLog.i(TAG, "onResume");
	}

	/**
	 * Example: local stamp 1000 and remote stamp 1500 with the list visible, so the local stamp
	 * becomes 1500 and the list reloads from cache; a second call with the same remote stamp does
	 * nothing.
	 */
	private void checkAndUpdateContacts() {
		long remoteContactsChangeTimeStamp = mIMKit.getIMCore().getWXContactManager().getContactsChangeTimeStamp();
		if (mLocalContactsChangeTimeStamp < remoteContactsChangeTimeStamp && mPullToRefreshListView != null
				&& mPullToRefreshListView.getVisibility() == View.VISIBLE) {
			if (IMChannel.DEBUG) {
				WxLog.d("ContactsFragment@contact",
						"ContactsFragment UpdateContacts !, mLocalContactsChangeTimeStamp < ContactsChangeTimeStamp");
			}
			mLocalContactsChangeTimeStamp = remoteContactsChangeTimeStamp;
			IOGetContacts(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		removeListeners();
		// Resets a non-zero tribe_id extra on the activity's intent and installs the intent again.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			long mTribeId = intent.getLongExtra("tribe_id", 0);
			if (mTribeId != 0) {
				intent.putExtra("tribe_id", 0);
				getActivity().setIntent(intent);
			}
		}
		WxLog.i(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels a pending profile-triggered reload so it cannot run after the fragment has
		// stopped.
		mHandler.removeCallbacks(reindexRunnable);
	}

	protected void init() {
		// Order matters: appType is set before any load, the managers before initView uses them,
		// and the adapters before initView attaches them to the lists; the profile listener is
		// created here so onResume can register it, and the first load comes from cache.
		judgeAppType();
		initStateManagers();
		initAdapters();
		initView();
		initContactProfileUpdateListener();
		IOGetContacts(false);
	}

	private void addListeners() {
		IYWContactService contactService = getContactService();
		if (contactService != null) {
			contactService.registerContactsListener(this);
			contactService.addProfileUpdateListener(mContactProfileUpdateListener);
		}
	}

	private void removeListeners() {
		IYWContactService contactService = getContactService();
		if (contactService != null) {
			contactService.unRegisterContactsListener(this);
			contactService.removeProfileUpdateListener(mContactProfileUpdateListener);
		}
	}

	/**
	 * Asks the service for profiles of at most the first 100 raw contacts, in load order; for
	 * example 250 contacts gives 100 requests, and an empty list still makes the call.
	 */
	private void doPreloadContactProfiles(List<ContactImpl> contacts) {
		int max = Math.min(contacts.size(), 100);
		List<IYWContact> profileContracts = new ArrayList<IYWContact>();
		for (int i = 0; i < max; i++) {
			profileContracts.add(contacts.get(i));
		}
		IYWContactService contactService = getContactService();
		if (contactService != null) {
			contactService.getCrossContactProfileInfos(profileContracts);
		}
	}

	/**
	 * User ids from the last load; profile updates for any other id are ignored.
	 */
	private Set<String> mContactUserIdSet = new HashSet<String>();

	private void initContactProfileUpdateListener() {
		mContactProfileUpdateListener = new IContactProfileUpdateListener() {

			@Override
			public void onProfileUpdate(String userId, String appKey) {
				// Debounced reload: each matching update cancels the pending run and reposts it
				// 500 ms out, so ten updates arriving 100 ms apart cause one reload 500 ms after
				// the last.
				if (mContactUserIdSet.contains(userId)) {
					// 开始刷新
					if (mContactsAdapter != null && mSearchAdapter != null) {
						mHandler.removeCallbacks(reindexRunnable);
						mHandler.postDelayed(reindexRunnable, 500);
					}
				}
			}
		};
	}

	private void initView() {
		initTitle();
		// Must precede initChildListView, which takes its list view from the pull-to-refresh
		// widget.
		initPullToRefreshListView();
		initChildListView();
		mSearcherStateManager.initSearchListView();
		mLetterIndexerStateManager.initLetterView();
	}

	private void syncContactsOnlineStatus() {
		if (syncingOnlineStauts)
			return;
		IYWContactService contactService = getContactService();
		syncingOnlineStauts = true;
		// Sends the shared list itself as the request; results come back keyed by YWAppContactImpl
		// and are resolved through mComparableContactsMap, so addContactsToMap must have run after
		// the latest list change.
		contactService.syncCrossContactsOnlineStatus((List) mComparableContacts, new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				@SuppressWarnings("unchecked")
				Map<YWAppContactImpl, IYWOnlineContact> onlineStatus = (Map<YWAppContactImpl, IYWOnlineContact>) result[0];
				// A null result map skips the status update and adapter refresh but still clears
				// the in-progress flag.
				if (onlineStatus != null) {
					Set<Map.Entry<YWAppContactImpl, IYWOnlineContact>> entrySet = onlineStatus.entrySet();
					for (Map.Entry<YWAppContactImpl, IYWOnlineContact> entry : entrySet) {
						IYWOnlineContact onlineContact = entry.getValue();
						YWAppContactImpl yWContact = entry.getKey();
						IYWContact iYWContact = getContactFromMap(yWContact);
						// The map only holds ComparableContact values put by addContactsToMap; the
						// check also covers keys that match no current contact.
						if (iYWContact != null && iYWContact instanceof ComparableContact) {
							((ComparableContact) iYWContact).setOnlineStatus(onlineContact.getOnlineStatus());
						}
					}
					mContactsAdapter.notifyDataSetChangedWithAsyncLoad();
					mSearchAdapter.notifyDataSetChangedWithAsyncLoad();

				}
				syncingOnlineStauts = false;
			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onError(int code, String info) {
				// On failure both adapters are still refreshed and the flag cleared, so a later
				// resume or load can retry.
				mContactsAdapter.notifyDataSetChangedWithAsyncLoad();
				mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
				syncingOnlineStauts = false;
			}
		});
	}

	private IYWContactService getContactService() {
		return mIMKit.getContactService();
	}

	/**
	 * Drives the side letter strip: touching a letter scrolls the contact list, shows the letter
	 * in a floating overlay and schedules avatar loading.
	 */
	public class LetterIndexerStateManager {
		
		private ContactsFragment context;

		public LetterIndexerStateManager(ContactsFragment context) {
			this.context = context;
		}

		/**
		 * Posted 1500 ms after the last letter touch to hide the overlay.
		 */
		private Runnable mOverlayGone = new Runnable() {

			@Override
			public void run() {
				mOverlay.setVisibility(View.GONE);
			}
		};

		/**
		 * Posted 200 ms after the last letter touch so avatars load only once the jumps settle.
		 */
		private Runnable mLoadAvatar = new Runnable() {

			@Override
			public void run() {
				mContactsAdapter.loadAsyncTask();
			}
		};

		private void initLetterView() {
			mLetterView = (LetterListView) mView.findViewById(R.id.aliwx_friends_letter);
			mLetterView.setVisibility(View.VISIBLE);
			mLetterView.setOnTouchingLetterChangedListener(new LetterListViewListener());
			mOverlay = (TextView) mView.findViewById(R.id.aliwx_friends_overlay);
		}

		private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

			@TargetApi(21)
			@Override
			public void onTouchingLetterChanged(final String s) {
				if (mContactsAdapter != null) {
					if (TextUtils.isEmpty(s)) {
						mListView.setSelectionFromTop(0, headBarHeight);
					} else {
						int section = mContactsAdapter.getSectionForAlpha(s);
						if (section >= 0) {
							int pos = mContactsAdapter.getPositionForSection(section);
							if (pos >= 0) {
								mListView.setSelectionFromTop(pos + mListView.getHeaderViewsCount(), headBarHeight);
							}
						}
					}
					// Each touch cancels and reposts both delayed tasks, so a fast drag across
					// letters runs each task once at the end.
					mHandler.removeCallbacks(mLoadAvatar);
					mHandler.postDelayed(mLoadAvatar, 200);

					if (TextUtils.isEmpty(s)) {
						mOverlay.setText(R.string.aliwx_friend_search);
					} else {
						mOverlay.setText(s);
					}
					mOverlay.setVisibility(View.VISIBLE);
					mHandler.removeCallbacks(mOverlayGone);
					mHandler.postDelayed(mOverlayGone, 1500);
				}
			}
		}
	}

	/**
	 * Holds the plain fields that the cache, sync and contact-manager sources supply before they
	 * are turned into ComparableContact entries; status starts at 0 and changes only through
	 * setOnlineStatus.
	 */
	public static class ContactImpl implements IYWContact {

		private String userid = "";
		private String appKey = "";
		private String avatarPath = "";
		private String showName = "";
		private int status = 0;

		public ContactImpl(String showName, String userId, String avatarPath, String pinyin, String appKey) {
			this.showName = showName;
			this.userid = userId;
			this.avatarPath = avatarPath;
			this.appKey = appKey;
		}

		public void setOnlineStatus(int status) {
			this.status = status;
		}

		@Override
		public String getUserId() {
			return userid;
		}

		@Override
		public String getAppKey() {
			return appKey;
		}

		@Override
		public String getAvatarPath() {
			return avatarPath;
		}

		@Override
		public String getShowName() {
			return showName;
		}

		public int getOnlineStatus() {
			return status;
		}

	}

	/**
	 * Drives the overlay search panel: opening and closing it, live filtering on each keystroke,
	 * and the soft keyboard.
	 */
	public class SearcherStateManager {

		private ContactsFragment context;

		public SearcherStateManager(ContactsFragment context) {
			this.context = context;
		}

		private void initSearchListView() {
			// 初始化搜索界面
			mSearchText = (EditText) mView.findViewById(R.id.aliwx_search_key);
			mSearchText.addTextChangedListener(new SearchTextChangeWatcher());
			mCancelBtn = mView.findViewById(R.id.aliwx_cancel_search);
			mCancelBtn.setVisibility(View.VISIBLE);
			mCancelBtn.setOnClickListener(context);
			mSearchContactsLayout = mView.findViewById(R.id.aliwx_search_contacts_layout);
			mSearchContactsLayout.setOnClickListener(context);

			if (mIsTribeOP || mIsSendCard) {
				mSearchContactsLayout.setVisibility(View.GONE);
			}

			mSearchListView = (ListView) mView.findViewById(R.id.aliwx_search_contacts_listview);
			// Uses the same listener callbacks as the main list; onItemClick tells the two lists
			// apart by the parent view.
			mSearchListView.setAdapter(mSearchAdapter);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				mSearchListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			}
			mSearchListView.setOnScrollListener(context);
			mSearchListView.setOnItemClickListener(context);
			mSearchListView.setOnItemLongClickListener(context);
			// Any touch on the results hides the keyboard; with an empty query it also closes the
			// panel and consumes the touch, otherwise it returns false so the list still scrolls
			// and clicks.
			mSearchListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideKeyBoard();
					if (TextUtils.isEmpty(mSearchText.getText().toString())) {
						hideSearch();
						return true;
					}
					return false;
				}
			});
		}

		/**
		 * The letter strip comes back 100 ms after the panel closes rather than at once.
		 */
		private void hideSearch() {
			mSearchContactsLayout.setVisibility(View.GONE);
			mSearchLayout.setVisibility(View.VISIBLE);
			hideKeyBoard();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mLetterView.setVisibility(View.VISIBLE);
				}
			}, 100);
		}

		private class SearchTextChangeWatcher implements TextWatcher {

			@Override
			public void afterTextChanged(Editable s) {

				// An empty query gives the panel the aliwx_halftransparent background and a
				// non-empty one the common background; either way the filter re-runs.
				if (TextUtils.isEmpty(s.toString())) {
					mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.aliwx_halftransparent));
				} else {
					mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.aliwx_common_bg_color));
				}
				searchFriends();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		}

		/**
		 * Runs SearchFilter over mSearchContactList with the current text and refreshes the search
		 * adapter when filtering completes; an empty keyword also passes through the filter.
		 */
		private void searchFriends() {
			if (mSearchText != null) {
				String keyword = mSearchText.getText().toString();
				mFilter.filter(keyword, new Filter.FilterListener() {

					@Override
					public void onFilterComplete(int count) {
						mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
					}
				});
			}
		}

		private void showKeyBoard() {
			// Needs a focused view; with none, the keyboard is neither shown nor hidden.
			View view = mContext.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		}

		protected void hideKeyBoard() {
			View view = mContext.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}

		@TargetApi(21)
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.aliwx_search_layout) {// 点击头部的搜索
				// Opening search scrolls the header search bar out of view, shows the panel with
				// cleared text and focus, and hides the header bar and letter strip; clearing the
				// text fires the watcher, so the filter runs once with an empty keyword.
				mListView.setSelectionFromTop(0, -headBarHeight);
				mSearchContactsLayout.setVisibility(View.VISIBLE);
				mSearchText.setText("");
				mSearchText.requestFocus();
				mSearchContactsLayout.invalidate();

				mSearchAdapter.notifyDataSetChanged();
				mSearchLayout.setVisibility(View.GONE);
				mLetterView.setVisibility(View.INVISIBLE);

				showKeyBoard();
			} else if (id == R.id.aliwx_cancel_search) {
				hideSearch();
			}
		}
	}

	/**
	 * Reloads from cache; posted by the profile listener and cancelled in onStop.
	 */
	private Runnable reindexRunnable = new Runnable() {

		@Override
		public void run() {
			IOGetContacts(false);
		}
	};

	@TargetApi(21)
	private void initChildListView() {
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		DisplayMetrics dm = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;
		// Example: density 2.0 gives 90 pixels.
		headBarHeight = (int) (45 * density);
		mHeadView = mContext.getLayoutInflater().inflate(R.layout.aliwx_contacts_header_layout, null);
		mSearchLayout = mHeadView.findViewById(R.id.aliwx_search_layout);
		mSearchLayout.setOnClickListener(this);
		mListTop = (RelativeLayout) mHeadView.findViewById(R.id.aliwx_list_top);
		
		mDummyListTop = (RelativeLayout) mView.findViewById(R.id.aliwx_dummy_list_top);
		
		mListTop.setVisibility(View.GONE);
		mDummyListTop.setVisibility(View.GONE);
		
		// In tribe and send-card modes there is no header, so getHeaderViewsCount is 0 and click
		// positions map straight to contacts.
		if (!mIsTribeOP && !mIsSendCard) {
			mListView.addHeaderView(mHeadView);
		}
		mListView.setOnScrollListener(this);

		mListView.setAdapter(mContactsAdapter);
		// The list starts scrolled so that the header search bar sits above the visible area.
		mListView.setSelectionFromTop(0, -headBarHeight);
	}

	public void initAdapters() {
		// Both adapters and the filter receive the fragment's own lists, which later loads refill
		// in place.
		mContactsAdapter = new ContactsAdapter(mUserContext, mContext, mComparableContacts, ISV);
		if (mIsTribeOP || mIsSendCard) {
			mContactsAdapter.setShowCheckBox(true);
		}
		mSearchAdapter = new SearchAdapter(mContext, mSearchContactList, ISV, mUserContext);
		mFilter = new SearchFilter(mSearchContactList);
	}

	private void initPullToRefreshListView() {
		mPullToRefreshListView = (PullToRefreshDummyHeadListView) mView.findViewById(R.id.aliwx_listview);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
		mPullToRefreshListView.setPullLabel(getString(R.string.aliwx_sync_contacts_title));
		mPullToRefreshListView.setRefreshingLabel(getString(R.string.aliwx_sync_contacts_progress));
		mPullToRefreshListView.setReleaseLabel(getString(R.string.aliwx_sync_contacts_cancel));
		mPullToRefreshListView.resetHeadLayout();
		mPullToRefreshListView.setEnabled(true);
		// In tribe mode pulling down ends the refresh at once without loading; otherwise it starts
		// a network load with viaButton true.
		if (mIsTribeOP) {
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

				@Override
				public void onPullDownToRefresh() {

					mPullToRefreshListView.onRefreshComplete(false, false);
				}

				@Override
				public void onPullUpToRefresh() {

				}
			});
		} else {
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

				@Override
				public void onPullDownToRefresh() {

					IOGetContacts(true);
				}

				@Override
				public void onPullUpToRefresh() {

				}
			});
		}
	}

	/**
	 * Reached from the cache path directly or from the sync callback; replaces the raw list,
	 * rebuilds the id set the profile listener checks, preloads profiles and then builds the
	 * sorted list.
	 */
	public void onGetContactsSuccess(List<ContactImpl> responseList, boolean viaButton, boolean isON) {

		mContacts.clear();
		mContacts.addAll(responseList);
		mContactUserIdSet.clear();
		for (ContactImpl contactImpl : mContacts) {
			mContactUserIdSet.add(contactImpl.getUserId());
		}
		doPreloadContactProfiles(mContacts);
		initAlphaContacts(viaButton, isON);
	}

	public void onGetContactsFail() {
		mPullToRefreshListView.onRefreshComplete(false, false);
	}

	/**
	 * Builds the sorted list off the shared state, then swaps it in on the UI thread; the adapter,
	 * filter, map and online-status sync are all updated inside that single runnable.
	 */
	private void initAlphaContacts(final boolean viaButton, final boolean isON) {
		List<ComparableContact> friendList = new ArrayList<ComparableContact>();
		for (ContactImpl contact : mContacts) {
			if (contact == null) {
				continue;
			}
			IYWContactProfileCallback profileCallback = getContactService().getContactProfileCallback();
			IYWContact profile = profileCallback != null ? profileCallback.onFetchContactInfo(contact.getUserId()) : null;
			ComparableContact cc = null;
			// The profile's avatar is used only when the contact has none of its own.
			if (TextUtils.isEmpty(contact.getAvatarPath()) && profile != null
					&& !TextUtils.isEmpty(profile.getAvatarPath())) {
				cc = new ComparableContact(contact.getShowName(), contact.getUserId(),
						YWDnickUtil.getDnickIfCan(mUserContext.getLongUserId(), contact.getAppKey(),
								contact.getUserId()), profile.getAvatarPath(), contact.getAppKey());
			} else {
				cc = new ComparableContact(contact.getShowName(), contact.getUserId(),
						YWDnickUtil.getDnickIfCan(mUserContext.getLongUserId(), contact.getAppKey(),
								contact.getUserId()), contact.getAvatarPath(), contact.getAppKey());
			}
			// Example: showName empty and userId "abc" gives the name "abc"; the next check reads
			// the contact's original empty name, so the profile name is not applied. With showName
			// "abc" equal to userId "abc" and a profile named "Alice", the entry becomes "Alice".
			if (TextUtils.isEmpty(contact.getShowName())) {
				cc.setShowName(contact.getUserId());
			}
			if (profileCallback != null && profile != null && contact.getUserId().equals(contact.getShowName())) {
				cc.setShowName(profile.getShowName());
			}
			// Spell is generated after the final name is set, so sorting and letter sections
			// follow the displayed name.
			cc.generateSpell();
			friendList.add(cc);
		}
		if (friendList != null) {
			ComparableContact[] arr = friendList.toArray(new ComparableContact[friendList.size()]);
			// Sorts by ComparableContact's natural ordering, which is the order the adapter's
			// indexer and the letter strip rely on.
			Arrays.sort(arr);
			final List<ComparableContact> localContactList = Arrays.asList(arr);

			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (localContactList != null) {
						mComparableContacts.clear();
						mComparableContacts.addAll(localContactList);
					}
					addContactsToMap();
					if (enableSyncContactOnlineStatus() && mComparableContacts.size() > 0) {
						syncContactsOnlineStatus();
					}

					// Every caller here passes true, so each load also pushes the sorted list to
					// the service's cache and database.
					if (isON) {
						asynchronousSyncNetToDB(mComparableContacts);
					}

					// The filter is rebuilt from the new list so search results never show removed
					// contacts.
					mFilter.clear();
					mFilter.addSearchList(localContactList, ComparatorUtils.searchComparator);

					// The indexer is rebuilt before notifying, so section lookups from the letter
					// strip match the new list.
					mContactsAdapter.updateIndexer();

					mContactsAdapter.notifyDataSetChangedWithAsyncLoad();
					if (mIsTribeOP) {
						initInviteTribeMemberList();
					}
					// Tribe members are dropped after every load, because each load refills the
					// list with all contacts.
					mPullToRefreshListView.onRefreshComplete(viaButton, true);
				}

			});
		}
	}

	public List<ContactImpl> netIOGetContacts(final boolean viaButton) {
		// ISV syncs through the contact service and then reads its cache in the callback; TB reads
		// the contact manager synchronously. On sync failure only the refresh indicator is stopped
		// and the current list stays.
		if (appType == ISV) {
			getContactService().syncContacts(new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					List<IYWDBContact> iwxDbContactList = getContactService().getContactsFromCache();
					List<ContactImpl> contacts = new ArrayList<ContactImpl>();
					// 作为IYWContact接口的实现类
					for (IYWDBContact iwxContact : iwxDbContactList) {
						ContactImpl tempContact = new ContactImpl(iwxContact.getShowName(), iwxContact.getUserId(),
								iwxContact.getAvatarPath(), "", iwxContact.getAppKey());
						contacts.add(tempContact);
					}
					onGetContactsSuccess(contacts, viaButton, true);
				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onError(int errorCode, String description) {
					onGetContactsFail();
				}
			});
		} else if (appType == TB) {
			List<ContactImpl> contacts = getTBContacts();
			onGetContactsSuccess(contacts, viaButton, true);

		}
		return mContacts;
	}

	public void asynchronousSyncNetToDB(List<ComparableContact> comparableContacts) {
		// All outcomes of the background cache and database sync are ignored.
		IWxCallback callback = new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {

			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onError(int errorCode, String description) {

			}
		};
		getContactService().asynchronousSyncContactsToCacheAndDB((List) comparableContacts, callback);

	}

	/**
	 * Reads only the service's cache and maps each entry to a ContactImpl with an empty pinyin
	 * argument.
	 */
	public List<ContactImpl> cacheIOOrDBIOGetContacts() {
		List<ContactImpl> contacts = new ArrayList<ContactImpl>();
		List<IYWDBContact> iwxDbContactList = getContactService().getContactsFromCache();
		for (IYWDBContact iwxContact : iwxDbContactList) {
			contacts.add(new ContactImpl(iwxContact.getShowName(), iwxContact.getUserId(), iwxContact.getAvatarPath(),
					"", iwxContact.getAppKey()));
		}
		return contacts;

	}

	/**
	 * Only pull-down passes true and goes to the network path; initial load, resume checks,
	 * profile updates and contact add, delete and change events all reload from cache.
	 */
	public void IOGetContacts(boolean viaButton) {
		if (viaButton) {
			netIOGetContacts(viaButton);
		} else {
			onGetContactsSuccess(cacheIOOrDBIOGetContacts(), viaButton, true);
		}
	}

	private void initTitle() {
		coTitleBar = (CoTitleBar) mView.findViewById(R.id.cotitle);
		// A custom title view replaces the title bar's content; otherwise the default title and an
		// add-contact text action are set.
		View customTitle = getCustomContactsFragmentTitle();
		if (customTitle != null && coTitleBar != null) {
			coTitleBar.setVisibility(View.VISIBLE);
			coTitleBar.removeAllViews();
			coTitleBar.addView(customTitle, customTitle.getLayoutParams());
		} else {
			coTitleBar.setTitle(getString(R.string.aliyw_contact_title));
			TextTitleAction addContactAction = new TextTitleAction(getString(R.string.aliyw_contact_add_contact));
			coTitleBar.addRightAction(addContactAction);
		}
		// 群操作或发送名片时隐藏标题栏
		if (mIsTribeOP || mIsSendCard) {
			coTitleBar.setVisibility(View.GONE);
			View shadowView = mView.findViewById(R.id.title_bar_shadow_view);
			if (shadowView != null) {
				shadowView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click on the fragment's views goes to the search manager, which handles the header
		// search bar and the cancel button.
		mSearcherStateManager.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Search positions index mSearchContactList directly; main-list positions first drop the
		// header count, so with one header a tap at position 3 is contact 2 and a tap on the
		// header gives -1 and is ignored.
		if (parent == mSearchListView) {
			if (position >= 0 && position < mSearchContactList.size()) {
				ISearchable contact = mSearchContactList.get(position);
				if (contact != null && contact instanceof ComparableContact) {
					ComparableContact comparableContact = (ComparableContact) mSearchContactList.get(position);
					if (comparableContact != null) {
						// In checkbox mode a tap goes to the adapter with the tapped view;
						// otherwise it goes to onListItemClick.
						if (mContactsAdapter.getShowCheckBox()) {
							handleOnUserClick(view, comparableContact);
						} else {
							handleOnUserClick(comparableContact);
						}
					}
				}
			}
		} else if (parent == mListView) {
			position -= mListView.getHeaderViewsCount();
			if (position >= 0 && (mComparableContacts != null && position < mComparableContacts.size())) {
				if (position >= 0) {
					IYWContact contact = mComparableContacts.get(position);
					if (contact != null && contact instanceof ComparableContact) {
						ComparableContact comparableContact = mComparableContacts.get(position);
						if (comparableContact != null) {
							if (mContactsAdapter.getShowCheckBox()) {
								handleOnUserClick(view, comparableContact);
							} else {
								handleOnUserClick(comparableContact);
							}
						}
					}
				}
			}
		}

	}

	public void handleOnUserClick(View imageView, ComparableContact comparableContact) {
		mContactsAdapter.onItemClick(imageView, comparableContact);
	}

	public void handleOnUserClick(ComparableContact comparableContact) {
		onListItemClick(comparableContact);
	}

	public void handleOnUserLongClick(ComparableContact comparableContact) {
		onListItemLongClick(comparableContact);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mSearchListView) {
			if (position >= 0 && position < mSearchContactList.size()) {
				ISearchable contact = mSearchContactList.get(position);
				if (contact != null && contact instanceof ComparableContact) {
					ComparableContact comparableContact = (ComparableContact) mSearchContactList.get(position);
					if (comparableContact != null) {
						handleOnUserLongClick(comparableContact);
					}
				}
			}
		} else if (parent == mListView) {
			position -= mListView.getHeaderViewsCount();
			if (position >= 0 && (mComparableContacts != null && position < mComparableContacts.size())) {
				if (position >= 0) {
					IYWContact contact = mComparableContacts.get(position);
					if (contact != null && contact instanceof ComparableContact) {
						ComparableContact comparableContact = mComparableContacts.get(position);
						if (comparableContact != null) {
							handleOnUserLongClick(comparableContact);
						}
					}
				}
			}
		}
		// Always consumes the long press, even when the position matches no contact, so no click
		// follows it.
		return true;
	}

	/**
	 * Puts one entry per current contact, keyed by userId and appKey; a later contact with the
	 * same key replaces the earlier one.
	 */
	public void addContactsToMap() {
		for (ComparableContact tempContact : mComparableContacts) {
			YWAppContactImpl appContact = YWContactFactory.createAPPContactImpl(tempContact.getUserId(),
					tempContact.getAppKey());
			mComparableContactsMap.put(appContact, tempContact);
		}
	}

	public IYWContact getContactFromMap(YWAppContactImpl iYWContact) {
		return mComparableContactsMap.get(iYWContact);
	}

	/**
	 * Any non-empty batch of added contacts triggers a full cache reload.
	 */
	public void onNewContact(IYWContact[] aliContact) {
		if (aliContact != null && aliContact.length > 0) {
			IOGetContacts(false);
		}
	}

	@Override
	public void onDeleteContact(String[] userIds) {
		if (userIds != null && userIds.length > 0) {
			IOGetContacts(false);
		}

	}

	@Override
	public void onChange(int type) {
		// Type 0 is ignored, and reloads happen only while the list is visible.
		if (type != 0 && mPullToRefreshListView != null && mPullToRefreshListView.getVisibility() == View.VISIBLE) {
			IOGetContacts(false);
		}
	}

	@Override
	public void onSyncContactsComplete() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Avatars load only when scrolling stops; the search list shares this listener, so its
		// idle state also triggers the contacts adapter's load.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (mContactsAdapter != null) {
				mContactsAdapter.loadAsyncTask();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mMaxVisibleCount = visibleItemCount > mMaxVisibleCount ? visibleItemCount : mMaxVisibleCount;
		if (mContactsAdapter != null) {
			mContactsAdapter.setMaxVisibleCount(mMaxVisibleCount);
		}
	}

	/**
	 * Defaults to ISV and switches to TB only when the appkey's prefix is non-empty and counts as
	 * an AliGroup account.
	 */
	public void judgeAppType() {
		appType = ISV;
		String prefix = AccountInfoTools.getPrefix(mUserContext.getAppkey());
		if (!TextUtils.isEmpty(prefix) && AccountUtils.isAliGroupAccount(prefix)) {
			appType = TB;
		}
	}

	private List<ContactImpl> getTBContacts() {
		List<ContactImpl> contacts = new ArrayList<ContactImpl>();
		// Each contact's lid is also kept in mTBContactUserids, which is rebuilt on every call.
		List<Contact> contactList = mIMKit.getIMCore().getWXContactManager().getContacts(4096);
		mTBContactUserids.clear();
		if (contactList != null && contactList.size() > 0) {

			for (Contact contact : contactList) {
				contacts.add(new ContactImpl(contact.getShowName(), contact.getUserId(), contact.getAvatarPath(), "",
						contact.getAppKey()));
				mTBContactUserids.add(contact.getLid());
			}
		}
		return contacts;
	}

	public void addFragment(Fragment fragment, boolean animate) {
		// Adds a child into the aliwx_fragment_contacts container; only an animated add goes on
		// the back stack, and pending transactions run at once so the child exists when this
		// returns.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();

		if (animate) {
			ft.addToBackStack(null);
		}
		ft.add(R.id.aliwx_fragment_contacts, fragment);
		ft.commit();
		getChildFragmentManager().executePendingTransactions();
	}

	public void finish(boolean animate) {
		if (animate) {
			// With a null name and POP_BACK_STACK_INCLUSIVE every back-stack entry is popped;
			// otherwise only the top entry is popped.
			getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			getChildFragmentManager().popBackStack();
		}
	}

	/**
	 * @return the contactsAdapter
	 */
	public ContactsAdapter getContactsAdapter() {
		return mContactsAdapter;
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public List<IYWContact> getSelectedList() {
		// Returns null until initAdapters has created the adapter.
		return getContactsAdapter() != null ? getContactsAdapter().getSelectedList() : null;
	}

	public abstract YWAccountType getAccountType();

	public void initInviteTribeMemberList() {
		Bundle data = getArguments();
		// Needs arguments holding tribe_id; contacts are matched to tribe members by both userId
		// and appKey.
		long tribeId = data.getLong("tribe_id");
		mIMKit.getTribeService().getMembers(new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				List<YWTribeMember> incomingTribeMemberList = (List<YWTribeMember>) result[0];
				if (incomingTribeMemberList != null && incomingTribeMemberList.size() > 0) {
					// 已在群内的联系人不再出现在邀请列表中
					final List<ComparableContact> datas = new ArrayList<ComparableContact>();
					// Compares every member with every contact, for example 200 members and 500
					// contacts give 100000 comparisons; matches are removed from the shared list
					// on the handler's thread before the adapter is refreshed.
					for (YWTribeMember tempMember : incomingTribeMemberList) {
						for (ComparableContact tempContact : mComparableContacts) {
							if (tempContact.getUserId().equals(tempMember.getUserId())
									&& tempContact.getAppKey().equals(tempMember.getAppKey())) {
								datas.add(tempContact);
							}
						}
					}

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							for (ComparableContact temp : datas) {
								mComparableContacts.remove(temp);
							}
							mContactsAdapter.notifyDataSetChangedWithAsyncLoad();
						}
					});
				}
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
			}
		}, tribeId);
	}

}
