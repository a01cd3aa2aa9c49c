/*
 * Lets the user pick friends, tribes, recent conversations, members of one tribe or team members,
 * and hands the choice back through setResult or a confirmation popup. onCreate reads the intent
 * (action, multi-choice flag, tribe flags, count limit, pre-selected and hidden ids), builds the
 * title bar, tabs and lists, and starts InitContactTask to fill the friend list in the background.
 * Taps reach onItemClick. In multi-choice mode it toggles shared selection state (mCheckedMap,
 * mSelectIds, mTribeCheckedMap, mTribeSelectIds) and refreshes the confirm button through
 * setGallerySelection; otherwise it opens showConfirmPopUpWindow for a single target. A search
 * panel filters contacts, recent contacts, tribes and tribe members into mSearchContactList. Push
 * listeners watch for the withdrawal of the message being forwarded, and a local broadcast closes
 * the screen.
 */
package com.alibaba.mobileim.ui.selectfriend;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWOnlineContact;
import com.alibaba.mobileim.contact.YWAppContactImpl;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMProfileUtil;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.TribeSupportPresenter;
import com.alibaba.mobileim.tribe.WXTribeMember;
import com.alibaba.mobileim.tribe.conversation.amp.AmpTribe;
import com.alibaba.mobileim.ui.action.TextAndDrawableAction;
import com.alibaba.mobileim.ui.comparator.ComparatorUtils;
import com.alibaba.mobileim.ui.selectfriend.adapter.ContactsSearchAdapter;
import com.alibaba.mobileim.ui.selectfriend.adapter.RecentAdapter;
import com.alibaba.mobileim.ui.selectfriend.adapter.SelectContactsAdapter;
import com.alibaba.mobileim.ui.selectfriend.adapter.SelectTribeAdapter;
import com.alibaba.mobileim.ui.selectfriend.adapter.SelectTribeMemberAdapter;
import com.alibaba.mobileim.ui.uicommon.OutsideUnclickableDialogManager;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utils.YWDnickUtil;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.sdk.android.support.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.wxlib.util.QuickSort;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.qui.component.CoStatusLayout;
import com.taobao.qui.component.listitem.CoDoubleLineItemView;
import com.taobao.qui.component.listitem.CoSingleLineItemView;
import com.taobao.qui.component.tab.CoFlatTab;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TextTitleAction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于选择联系人或群，并返回选择结果
 * <p/>
 * onClick方法中的tag字段："search_layout" 显示搜索布局并隐藏顶部search_layout布局；
 * "aliwx_cancel_search" 显示顶部search_layout布局，隐藏search_contacts_layout布局
 */
public class SelectFriendsActivity extends IMBaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {
    /**
     * Log tag, also used by the static InitContactTask, which cannot reach instance fields.
     */
    private static final String TAG = "SelectFriendsActivity";
    /**
     * Any local broadcast with this action closes the screen through FinishBroadcastReceiver. The
     * receiver is registered near the end of onCreate and unregistered in onDestroy.
     */
    public static final String BROADCAST_ACTION_FINISH_ACTIVITY = "broadcastActionFinishActivity";
    /**
     * String list extra read by initSelectionGallery, and only in multi-choice mode. Its ids go
     * into mInitIds and are then left out of the recent and all-friends lists.
     */
    public static final String EXTRA_USERIDS = "userIds";
    /**
     * 预选中ids,ArrayList<String>
     */
    public static final String EXTRA_PRE_SELECTED_IDS = "pre_select_ids";
    /**
     * 预选中ids部分展示,全部不展示
     */
    public static final String EXTRA_PRE_SELECTED_IDS_NOT_SHOWN = "pre_select_ids_not_shown";
    /**
     * Extra key that getMyAction falls back to when the intent carries no action of its own.
     */
    public static final String ACTION_PARAM_FLAG = "action_param_flag";
    /**
     * Long extra naming the tribe whose members initTribeMemberList fetches; 0 when absent.
     */
    public static final String TRIBE_ID = "tribeId";
    /**
     * Boolean extra that switches the screen to tribe-member mode, in which the tab bar is hidden
     * and only the member list is built.
     */
    public static final String SHOW_TRIBE_MEMBER = "tribeMemberList";
    /**
     * Has the same key string as SHOW_TRIBE_MEMBER.
     */
    public static final String RESULT_TRIBE_MEMBER_LIST = "tribeMemberList";
    /**
     * Title shown instead of the default select-contacts title when the extra is non-empty.
     */
    public static final String EXTRA_CUSTOM_TITLE = "customTitle";

    /**
     * Values held by mCurrentTab and passed to showTab, which compares them directly. They do not
     * index into the tab widget.
     */
    public static final int TAB_RECENT = 0;
    public static final int TAB_CONTACTS = 1;
    public static final int TAB_TRIBE = 2;
    public static final int TAB_TEAM = 3;


    private Activity context;
    private LayoutInflater inflater;
    private ListView mRecentListview;
    private View mSearchLayout;
    private View mSearchContactsLayout;
    // 群列表适配器
    private SelectTribeAdapter mTribeAdapter;
    private EditText mSearchText;
    private YWIMKit ywimKit;
    private IYWContactService mContactManager;
    private IYWConversationService mConversationManager;
    private IYWTribeService mTribeManager;
    /**
     * Kept so onDestroy can cancel the background load if the screen closes first.
     */
    private InitContactTask initContactTask;
    // 全部好友
    private List mContactList = new ArrayList();// IWXContacts
    /**
     * Online status per contact, keyed by the app-key prefix joined with the user id. Filled by
     * the syncCrossContactsOnlineStatus callback and shared with the friend and team adapters,
     * which receive the same map.
     */
    private HashMap<String, Integer> mContactOnlineStatus = new HashMap();
    // 近期界面
    private RecentAdapter mRecentAdapter;
    // 近期联系人
    private List<YWConversation> mRecentList = new ArrayList<YWConversation>();
    /**
     * Contacts behind recent P2P and SHOP conversations, gathered in handlerRecent. Used only as a
     * search source for mFilter.
     */
    private List mRecentContactList = new ArrayList();
    private ListView mTribeListview;
    // 设置可见的item个数
    private int max_visible_item_count = 0;
    private View mCancelBtn;
    /**
     * Tribes shown on the tribe tab and fed to the search filter. Stays null when initTribes is
     * never called, which happens when tribes are hidden.
     */
    private List mTribeList;
    /**
     * Adapter for tribe-member mode; the network callback and refreshAdapter refresh it.
     */
    private SelectTribeMemberAdapter mTribeMemberAdapter;
    /**
     * Members of the tribe named by TRIBE_ID, appended when the server call in initTribeMemberList
     * succeeds.
     */
    private List<YWTribeMember> mTribeMemberList = new ArrayList<YWTribeMember>();
    private ListView mTribeMemberListView;
    private ListView mContactListView;
    /**
     * Ids from the userIds and pre_select_ids_not_shown extras. handlerRecent and InitContactTask
     * drop matching entries from the lists.
     */
    private Set<String> mInitIds = new HashSet<String>();
    /**
     * Ids from the pre_select_ids extra. They are also written into mCheckedMap and mSelectIds so
     * they start out selected.
     */
    private Set<String> mPreSelectedIds = new HashSet<String>();
    /**
     * Checked state for contacts, conversations and tribe members. Keys are long user ids,
     * conversation ids or member uids. Several adapters receive this same map, so a check made in
     * one list shows in the others after refreshAdapter.
     */
    private Map<String, Boolean> mCheckedMap = new HashMap<String, Boolean>();
    /**
     * Selected contact and member ids in the order they were chosen. Removing an id deletes its
     * first occurrence. Its size counts toward getSelectSize, and the confirm action returns it as
     * contactList.
     */
    private List<String> mSelectIds = new ArrayList<String>();
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * onCreate sets this to -1 before its first showTab call, because the starting value
     * TAB_RECENT would otherwise make showTab skip the recent tab.
     */
    private int mCurrentTab = TAB_RECENT; // 0近期 1全部 2部落 3团队
    //传过来的action类型
    private String action;
    /**
     * Tribe id to checked state. Created only by initTribes, so it stays null when tribes are
     * hidden, and RecentAdapter then receives null.
     */
    private Map<Long, Boolean> mTribeCheckedMap;
    /**
     * Selected tribe ids, returned as tribeList by the confirm action. Null when tribes are
     * hidden, and getSelectSize allows for that.
     */
    private List<Long> mTribeSelectIds;
    private ListView mSearchListView;
    private SelectContactsAdapter mFriendsAdapter;

    /**
     * Output list that ContactsSearchFilter fills and ContactsSearchAdapter shows. searchFriends
     * may append one WxExtraInfo row after filtering.
     */
    private List<ISearchable> mSearchContactList = new ArrayList<ISearchable>();
    private ContactsSearchFilter mFilter;
    private ContactsSearchAdapter mSearchAdapter;
    /**
     * Progress dialog, created once by baseShowProgressDialog and kept for later calls.
     */
    private ProgressDialog dialog;

    /**
     * Set only when the account's getIsAliEmployee value is 1, either from the cached contact or
     * from the async refresh in onCreate. Enables the extra network-lookup row in search results.
     */
    private boolean canSearchOnNetwork = false;
    /**
     * Shared confirmation popup for the share flow. Built once by initConfirmPopupview; while it
     * shows, onBackPressed ignores the back key.
     */
    private PopupWindow mConfirmPopupWindow;
    private PopupWindow mSuccessPopupWindow;

    /**
     * Avatar and name views inside the confirmation popup. initForwardView sets them and
     * showConfirmPopUpWindow fills them.
     */
    private WXNetworkImageView mForwardHead;
    private TextView mForwardName;
    private Button mSelectConfirm;
    private Button mSelectCancel;

    /**
     * Cleared when the intent asks for it or when the IM kit has no tribe service. Guards every
     * use of the tribe list and tribe tab.
     */
    private boolean isShowTribe = true;
    /**
     * Multi-choice flag from the needMultiChoose extra. When true, taps toggle checkboxes; when
     * false, each tap opens a confirmation for one target.
     */
    private boolean isChecked = false;// 是否允许多选

    // 控制是显示部落成员列表还是显示联系人列表
    private boolean isShowTribeMember = false;

    /**
     * Created in initRecentList and handed to RecentAdapter. The list's size counts in
     * getSelectSize.
     */
    private Map<String, Boolean> mRoomCheckedMap;
    private List<String> mRoomSelectIds;

    private String mFrom = null;


    /**
     * This field is static, so onCreate resets it to Integer.MAX_VALUE before reading
     * "maxChooseNumberLimit"; an intent without that extra has no limit.
     */
    private static int MAX_CHOOSE_NUMBER = Integer.MAX_VALUE;//限制多选的数量
    private ViewStub statusViewStub;
    /**
     * Message being forwarded, from the "message" extra. handleWithDrawMsg compares incoming
     * withdrawal notices against its id and author.
     */
    private YWMessage extraMsg;
    /**
     * The withdrawal notice behind the dialog that is showing. Kept so
     * mContactProfileUpdateListener can rebuild the dialog text when the author's profile changes.
     */
    private YWMessage cachedWithdrawMsg;
    /**
     * Type and id of the conversation the forwarded message came from. getShowText uses the type
     * to choose a tribe or P2P profile lookup; handleWithDrawMsg uses the id.
     */
    private int extraConversationType;
    private String extraConversationId;
    private CoFlatTab mTabLayout;
    private ViewStub mTeamMemberListViewStub;
    private SelectContactsAdapter mTeamMemberAdapter;
    private ListView mTeamMemberListView;
    private CoTitleBar coTitleBar;
    /**
     * Confirm button in the title bar. setGallerySelection rewrites its label with the selection
     * count and enables it only when something is selected.
     */
    private TextTitleAction rightAction = null;
    /**
     * When set, replaces the default text in the confirmation dialogs of the
     * actionGetSelectedFriends flow.
     */
    private String confirmText;

    /**
     * Builds the whole screen from the intent. Setup order matters: initViews must run before
     * setGallerySelection (which needs rightAction), and initTribes before initRecentList (which
     * passes mTribeCheckedMap to its adapter).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user context nothing can be loaded, so the activity closes before any view is
        // inflated.
        if (mUserContext == null) {
            finish();
        } else {
            setTheme(R.style.Aliwx_ConverationStyle_default);
            setContentView(R.layout.aliwx_select_friend);
            context = this;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ywimKit = getIMKit();

            // The static limit may still hold the value from an earlier instance, so it is reset
            // before this intent's extra is read.
            MAX_CHOOSE_NUMBER = Integer.MAX_VALUE;
            if (getIntent().hasExtra("maxChooseNumberLimit")) {
                MAX_CHOOSE_NUMBER = getIntent().getIntExtra("maxChooseNumberLimit", Integer.MAX_VALUE);
            }
            action = getMyAction(getIntent());
            if (TextUtils.isEmpty(action)
                    && !action.equals(Intent.ACTION_SEND) && !action.equals("actionGetSelectedFriends")) {
                finish();//传递的action为空
                return;
            }

            isChecked = getIntent().getBooleanExtra("needMultiChoose", false);//是否多选
            isShowTribe = getIntent().getBooleanExtra("show_tribe", true);

            isShowTribeMember = getIntent().getBooleanExtra(SHOW_TRIBE_MEMBER, false);
            if (getIntent().hasExtra("extraConfirmText")) {
                confirmText = getIntent().getStringExtra("extraConfirmText");
            }
            // With no tribe service, both tribe flags are forced off. The tribe tab, tribe
            // conversations and the member list then never call into the missing service.
            if (ywimKit.getTribeService() == null) {
                isShowTribeMember = false;
                isShowTribe = false;
            }

            mConversationManager = ywimKit.getIMCore().getConversationService();
            mContactManager = ywimKit.getIMCore().getContactService();
            // Reads the logged-in account from the local contact cache. If the cached flag is 0,
            // it asks the server again, and the callback turns on network search only if the fresh
            // value is 1. If the account is not cached at all, network search stays off.
            Contact myAccount = (Contact) ywimKit.getIMCore().getWxAccount().getContactManager()
                    .getContact(ywimKit.getIMCore().getLongLoginUserId());
            if (myAccount != null && myAccount.getIsAliEmployee() == 0) {
                ywimKit.getIMCore().getWxAccount().getContactManager()
                        .getContact(ywimKit.getIMCore().getLongLoginUserId(), new IWxCallback() {

                            @Override
                            public void onSuccess(Object... result) {
                                if (null != result && null != result[0] && result[0] instanceof Contact) {
                                    if (((Contact) result[0]).getIsAliEmployee() == 1) {
                                        canSearchOnNetwork = true;
                                    }
                                }
                            }

                            @Override
                            public void onProgress(int progress) {
                            }

                            @Override
                            public void onError(int errCode, String description) {
                            }
                        });

            } else if(myAccount != null && myAccount.getIsAliEmployee() == 1){
                canSearchOnNetwork = true;
            }
            // Makes sure the image cache exists for this storage path before any adapter loads
            // avatars.
            IMImageCache.findOrCreateCache(context, StorageConstant.getFilePath());

            // Every list needs the conversation service, so without it the screen closes with no
            // views wired.
            if (mConversationManager == null) {
                finish();
            } else {
                initViews();
                // Hidden and initial ids are gathered only in multi-choice mode; in single mode
                // mInitIds stays empty and nothing is filtered out.
                if (isChecked) {
                    initSelectionGallery();
                }
                // Must run before initRecentList and initSearch, because both read tribe state
                // (mTribeCheckedMap, mTribeList) created here.
                if (isShowTribe) {
                    initTribes();
                }
                // Marks each pre-selected id as checked and selected, then updates the confirm
                // button. The same id listed twice is added to mSelectIds twice and counted twice.
                if (getIntent().hasExtra(EXTRA_PRE_SELECTED_IDS)) {
                    ArrayList<String> preIds = getIntent().getStringArrayListExtra(EXTRA_PRE_SELECTED_IDS);
                    mPreSelectedIds.clear();
                    for (int i = 0; i < preIds.size(); i++) {
                        mPreSelectedIds.add(preIds.get(i));
                        mCheckedMap.put(preIds.get(i), true);
                        mSelectIds.add(preIds.get(i));
                    }
                    setGallerySelection();
                }
                //如果显示群成员去掉其他tab
                if (!isShowTribeMember) {
                    initRecentList();
                    initAlphaContacts();
                    initConfirmPopupview();
                    mRecentListview.setVisibility(View.VISIBLE);
                    // Makes the following showTab call differ from the current tab, so the recent
                    // list is shown and its adapter refreshed.
                    mCurrentTab = -1;
                    showTab(TAB_RECENT);
                } else {
                    // Tribe-member mode builds only the member list; the recent list, friend list
                    // and confirmation popup are not set up.
                    initTribeMemberList();
                }

                // Runs after the list initializers, so mTribeList is already assigned when the
                // filter is given its sources.
                initSearch();

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BROADCAST_ACTION_FINISH_ACTIVITY);
                LocalBroadcastManager.getInstance(this).registerReceiver(FinishBroadcastReceiver, intentFilter);
                // Created before addListeners, because a withdrawal push handled by
                // handleWithDrawMsg shows its dialog through this manager.
                mOutsideUnclickableDialogManager = new OutsideUnclickableDialogManager(this);
                mOutsideUnclickableDialogManager.init();
                // Details of the forwarded message and its conversation, compared later against
                // withdrawal pushes.
                extraMsg = (YWMessage) getIntent().getSerializableExtra("message");
                extraConversationType = getIntent().getIntExtra("conversation_type", 0);
                extraConversationId = getIntent().getStringExtra("conversation_id");
                addListeners();
            }
        }
    }

    /**
     * Hides the soft keyboard from whichever view has focus. Does nothing when no view has focus.
     */
    @Override
    protected void hideKeyBoard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets up the title (custom or default), the cancel and confirm actions, the tabs and the
     * empty-state stub.
     */
    private void initViews() {
        coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
        String customTitle = getIntent().getStringExtra(EXTRA_CUSTOM_TITLE);
        if (!TextUtils.isEmpty(customTitle)) {
            coTitleBar.setTitle(customTitle);
        } else {
            coTitleBar.setTitle(getString(R.string.aliyw_contact_select_contacts));
        }
        coTitleBar.setBackActionVisible(false);

        TextAndDrawableAction leftAction = new TextAndDrawableAction(R.string.aliyw_common_cancel, R.drawable.ic_mxdc_return);
        coTitleBar.addLeftAction(leftAction);
        leftAction.switchStatus(1);
        // Cancel returns RESULT_CANCELED with no data.
        leftAction.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        // Confirm acts only for the actionGetSelectedFriends action; for any other action a tap
        // does nothing.
        rightAction = new TextTitleAction(R.string.aliyw_common_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String>  mPreSelectedIdsNotShow = getIntent().getStringArrayListExtra(EXTRA_PRE_SELECTED_IDS_NOT_SHOWN);
                if (action.equals("actionGetSelectedFriends")) {
                    final Intent data = new Intent();
                    ArrayList<String> contactList = new ArrayList<String>();
                    // Selected ids come first, then the hidden pre-selected ids, and the hidden
                    // ones are added only when something is selected. For example, mSelectIds [a,
                    // b] with hidden [c] returns contactList [a, b, c]; an empty selection sends
                    // no contactList extra.
                    if (mSelectIds != null && mSelectIds.size() > 0) {
                        for (String id : mSelectIds) {
                            contactList.add(String.valueOf(id));
                        }
                        if (mPreSelectedIdsNotShow != null) {
                            for (int i = 0; i < mPreSelectedIdsNotShow.size(); i++) {
                                contactList.add(mPreSelectedIdsNotShow.get(i));
                            }
                        }
                        data.putStringArrayListExtra("contactList", contactList);
                    }
                    // Tribe ids are returned as decimal strings under tribeList, and only when
                    // tribes are shown and at least one is selected.
                    if (isShowTribe && mTribeSelectIds != null && mTribeSelectIds.size() > 0) {
                        ArrayList<String> tribeList = new ArrayList<String>();
                        for (Long tribeId : mTribeSelectIds) {
                            tribeList.add(String.valueOf(tribeId));
                        }
                        data.putStringArrayListExtra("tribeList", tribeList);
                    }
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    if (IMChannel.isWxAppId() ) {
                        overridePendingTransition(0, 0);
                    }
                }
            }
        });
        coTitleBar.addRightAction(rightAction);
        rightAction.setSelected(true);
        // Nothing is selected yet, so confirm starts out disabled; setGallerySelection enables it
        // later.
        if (mSelectIds.size() == 0) {
            rightAction.setEnabled(false);
        }

        mTabLayout = (CoFlatTab)findViewById(R.id.select_tab_layout);
        mTabLayout.setTabType(CoFlatTab.TabType.SMALL);
        // Each tab listener logs a click and switches only when a different tab is chosen.
        mTabLayout.addTab(getResources().getString(R.string.aliwx_recent_friends), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCurrentTab != TAB_RECENT){
                    UTWrapper.controlClick(IMUtil.getActivityPageName(SelectFriendsActivity.this), "SelectRecentContactsTransfer");
                    showTab(TAB_RECENT);
                }
            }
        });
        mTabLayout.addTab(getResources().getString(R.string.aliwx_wangwang_friends), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCurrentTab != TAB_CONTACTS){
                    UTWrapper.controlClick(IMUtil.getActivityPageName(SelectFriendsActivity.this), "SelectContactsTransfer");
                    showTab(TAB_CONTACTS);
                }
            }
        });
        if(isShowTribe){
            mTabLayout.addTab(getResources().getString(R.string.tribe), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCurrentTab != TAB_TRIBE){
                        UTWrapper.controlClick(IMUtil.getActivityPageName(SelectFriendsActivity.this), "SelectTribesTransfer");
                        showTab(TAB_TRIBE);
                    }
                }
            });
        }

        // The team tab exists only when needTeamGroup holds. Each switch to it rebuilds the team
        // adapter from the current team group before showing the list.
        if(needTeamGroup()){
            mTeamMemberListViewStub = (ViewStub)findViewById(R.id.team_member_list_view_stub);
            mTabLayout.addTab(getResources().getString(R.string.aliyw_my_team), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mCurrentTab != TAB_TEAM){
                        initTeamMembers();
                        initTeamListView();
                        showTab(TAB_TEAM);
                    }
                }
            });
        }

        mTabLayout.setDefaultSelectedTab(0);
        // Tribe-member mode shows a single list, so the tab bar is hidden.
        if (isShowTribeMember) { //隐藏Tab项
            mTabLayout.setVisibility(View.GONE);
        }

        statusViewStub = (ViewStub) findViewById(R.id.select_status_stub);
    }

    /**
     * Empty-state view, inflated from statusViewStub the first time showNoDataStatusView runs.
     */
    private CoStatusLayout statusLayout;

    /**
     * Inflates the team list from its stub only once, then attaches whatever adapter
     * initTeamMembers last built. If no team group was found, that adapter is the previous one or
     * null.
     */
    private void initTeamListView() {
        if(mTeamMemberListView == null){
            mTeamMemberListView = (ListView) mTeamMemberListViewStub.inflate();
            mTeamMemberListView.setOnItemClickListener(this);
        }
        mTeamMemberListView.setAdapter(mTeamMemberAdapter);
    }

    /**
     * Shows the list for one tab, hides the others, refreshes that list's adapter, points the
     * header tap at that list and updates the empty-state view. Choosing the tab already shown
     * does nothing. The team list may not exist yet, so it is null-checked in every branch except
     * its own.
     */
    private void showTab(int tab) {
        if (tab != mCurrentTab) {
            if (tab == TAB_CONTACTS) {
                if (isShowTribe) {
                    mTribeListview.setVisibility(View.GONE);
                }
                mRecentListview.setVisibility(View.GONE);
                mContactListView.setVisibility(View.VISIBLE);
                if(mTeamMemberListView != null){
                    mTeamMemberListView.setVisibility(View.GONE);
                }
                mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                setBackToListTop(mContactListView, R.id.center_panel);
                // Emptiness is judged on the list contents at switch time.
                showNoDataStatusView(mContactList.size() == 0);
            } else if (tab == TAB_RECENT) {
                if (isShowTribe) {
                    mTribeListview.setVisibility(View.GONE);
                }
                mRecentListview.setVisibility(View.VISIBLE);
                mContactListView.setVisibility(View.GONE);
                if(mTeamMemberListView != null){
                    mTeamMemberListView.setVisibility(View.GONE);
                }
                mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
                setBackToListTop(mRecentListview, R.id.center_panel);
                showNoDataStatusView(mRecentList.size() == 0);
            } else if (tab == TAB_TRIBE) {
                mTribeListview.setVisibility(View.VISIBLE);
                mContactListView.setVisibility(View.GONE);
                mRecentListview.setVisibility(View.GONE);
                if(mTeamMemberListView != null){
                    mTeamMemberListView.setVisibility(View.GONE);
                }
                mTribeAdapter.notifyDataSetChanged();
                setBackToListTop(mTribeListview, R.id.center_panel);
                showNoDataStatusView(mTribeList.size() == 0);
            } else if(tab == TAB_TEAM) {
                mTeamMemberListView.setVisibility(View.VISIBLE);
                if (isShowTribe) {
                    mTribeListview.setVisibility(View.GONE);
                }
                mContactListView.setVisibility(View.GONE);
                mRecentListview.setVisibility(View.GONE);
                if(mTeamMemberAdapter != null){
                    mTeamMemberAdapter.notifyDataSetChanged();
                }
                setBackToListTop(mTeamMemberListView, R.id.center_panel);
                // The team tab counts as empty when no team group was found or the group has no
                // contacts.
                showNoDataStatusView(teamGroup == null || teamGroup.getContacts().size() == 0);
            }
            mCurrentTab = tab;
        }
    }

    /**
     * Inflates the status layout on first use, then shows it with the no-contact text or hides it.
     */
    private void showNoDataStatusView(boolean isShow){
        if(statusLayout == null){
            statusLayout = (CoStatusLayout)statusViewStub.inflate();
        }
        if(isShow){
            statusLayout.setStatus(2, R.string.aliyw_no_contanct_select);
            statusLayout.show();
        } else {
            statusLayout.hide();
        }
    }

    /**
     * Team group from TribeSupportPresenter, refreshed by initTeamMembers on every switch to the
     * team tab; read by showTab and onItemClick.
     */
    private IGroup teamGroup;

    /**
     * 初始化所有联系人列表
     */
    private void initAlphaContacts() {
        // Pinyin support is initialized before the background task, which generates spellings for
        // contacts that lack them. The adapter is bound to mContactList right away, and the task
        // fills the list later.
        YWChannel.initPinyin();
        //全部好友
        mFriendsAdapter = new SelectContactsAdapter(context, mContactList, mCheckedMap, isChecked, ywimKit, mContactOnlineStatus);
        mContactListView = (ListView) findViewById(R.id.select_contacts_listview);
        mContactListView.setAdapter(mFriendsAdapter);
        mContactListView.setOnItemClickListener(this);
        mContactListView.setOnScrollListener(this);
        initContactTask = new InitContactTask(ywimKit,this);
        initContactTask.execute();

    }

    /**
     * 初始化需要显示的群成员用户列表
     */
    private void initTribeMemberList() {
        // Fetches the members of the TRIBE_ID tribe from the server. The callback also adds the
        // members to mFilter, which initSearch creates after this method returns.
        mTribeManager = ywimKit.getTribeService();
        mTribeMemberAdapter = new SelectTribeMemberAdapter(
                context,  mTribeMemberList, mCheckedMap, isChecked,ywimKit);
        mTribeMemberListView = (ListView) findViewById(R.id.tribe_member_listview);
        mTribeMemberListView.setAdapter(mTribeMemberAdapter);
        mTribeMemberListView.setOnItemClickListener(this);
        mTribeMemberListView.setOnScrollListener(this);
        mTribeMemberListView.setVisibility(View.VISIBLE);
        long tribeId = getIntent().getLongExtra(TRIBE_ID, 0);
        IWxCallback tribeMemberCallback = new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // Only a single ArrayList result is accepted; an empty list changes nothing. The
                // adapter refresh is posted to mHandler so it runs on the UI thread.
                if (null != result && result.length == 1 && (result[0] instanceof ArrayList)) {
                    ArrayList<YWTribeMember> data = (ArrayList<YWTribeMember>) result[0];
                    if (data != null && data.size() > 0) {
                        mTribeMemberList.addAll(data);
                        mFilter.addSearchList(data);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mTribeMemberAdapter.notifyDataSetChangedWithAsyncLoad();
                            }
                        });
                    }
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int errCode, String description) {
            }
        };
        mTribeManager.getMembersFromServer(tribeMemberCallback, tribeId);
    }

    /**
     * Copies the team group's contacts into a new list and builds a new adapter over it, sharing
     * mCheckedMap and the online-status map. If no group is found, the adapter is left as it was.
     */
    private void initTeamMembers(){
        teamGroup = TribeSupportPresenter.getSubContactGroup(ywimKit.getIMCore());
        if (teamGroup != null) {
            List<IWxContact> wxContacts = teamGroup.getContacts();
            List<IYWContact> result = new ArrayList<IYWContact>();
            if (wxContacts != null) {
                result.addAll(wxContacts);
            }
            mTeamMemberAdapter = new SelectContactsAdapter(
                    context, result, mCheckedMap, isChecked, ywimKit, mContactOnlineStatus, false);
        }
    }

    /**
     * Wires the search bar, cancel button and result list. The tags set here are the strings that
     * onClick dispatches on.
     */
    private void initSearch() {
        mSearchLayout = findViewById(R.id.aliwx_search_layout);
        mSearchLayout.setOnClickListener(this);
        mSearchLayout.setTag("search_layout");
        mSearchText = (EditText) findViewById(R.id.aliwx_search_key);
        mSearchText.addTextChangedListener(new MyTextWatcher());
        mCancelBtn = findViewById(R.id.aliwx_cancel_search);
        mCancelBtn.setVisibility(View.VISIBLE);
        mCancelBtn.setTag("aliwx_cancel_search");
        mCancelBtn.setOnClickListener(this);
        mSearchContactsLayout = findViewById(R.id.search_contacts_layout);
        mSearchContactsLayout.setOnClickListener(this);
        mSearchContactsLayout.setTag("search_contacts_layout");
        //搜索所有联系人列表
        mSearchListView = (ListView) findViewById(R.id.search_contacts_listview);
        mSearchAdapter = new ContactsSearchAdapter();
        mSearchAdapter.init(this, mSearchContactList, ywimKit);
        mSearchListView.setAdapter(mSearchAdapter);
        mSearchListView.setOnScrollListener(this);
        mSearchListView.setOnItemClickListener(this);
        // Any touch on the results hides the keyboard. With an empty search box the touch also
        // closes the search panel and is consumed, so the list does not react to it.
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

        // The filter writes matches into mSearchContactList. In tribe-member mode only tribes,
        // when present, are added here; the members arrive later through the member callback.
        mFilter = new ContactsSearchFilter(mSearchContactList);
        if(!isShowTribeMember){
            mFilter.addSearchList(mContactList);
            mFilter.addSearchList(mRecentContactList);
        }

        if(mTribeList != null){
            mFilter.addSearchList(mTribeList);
        }
        mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
    }

    /**
     * Returns from the search panel to the normal view with the search bar visible.
     */
    private void hideSearch() {
        mSearchContactsLayout.setVisibility(View.GONE);
        mSearchLayout.setVisibility(View.VISIBLE);
        hideKeyBoard();
    }

    /**
     * 初始化近期联系人列表
     */
    private void initRecentList() {
        // Creates the conversation-level maps and binds RecentAdapter. mTribeCheckedMap is passed
        // as it stands, so it is null when initTribes did not run.
        mRoomCheckedMap = new HashMap<String, Boolean>();
        mRoomSelectIds = new ArrayList<String>();
        mRecentListview = (ListView) findViewById(R.id.recent_listview);
        mRecentListview.setOnItemClickListener(this);
        mRecentListview.setOnScrollListener(this);

        mRecentAdapter = new RecentAdapter(this, mRecentList, mTribeCheckedMap, mCheckedMap, mRoomCheckedMap,
                isChecked, ywimKit);
        mRecentListview.setAdapter(mRecentAdapter);
        handlerRecent();
    }

    /**
     * Rebuilds mRecentList from the conversation service's current list and refreshes the adapter.
     * When that list is empty, it asks the service for 20 recent conversations, and
     * PresenterResult calls this method again on success.
     */
    private void handlerRecent() {
        mRecentList.clear();
        List<YWConversation> conversations = ywimKit.getConversationService().getConversationList();
        if (conversations != null && conversations.size() > 0) {
            for (YWConversation con : conversations) {
                // Conversations whose id starts with "cnbotbot" are skipped. P2P and SHOP
                // conversations are kept; tribe conversations only when tribes are shown; every
                // other type is dropped.
                if (TextUtils.isEmpty(con.getConversationId()) || !con.getConversationId().startsWith("cnbotbot")) {
                    if (con.getConversationType() == YWConversationType.P2P
                            || con.getConversationType() == YWConversationType.SHOP) {
                        mRecentList.add(con);
                    } else if (con.getConversationType() == YWConversationType.Tribe) {
                        if (isShowTribe) {
                            mRecentList.add(con);
                        }
                    }
                }
            }
            List<YWConversation> temp = null;
            for (YWConversation con : mRecentList) {
                YWConversationType type = con.getConversationType();
                if (type == YWConversationType.P2P || type == YWConversationType.SHOP) {
                    String conversationId = con.getConversationId();
                    AbstractContact wxcontact = (AbstractContact) mContactManager.getWXIMContact(AccountUtils
                            .getShortSnick(conversationId));
                    // P2P or SHOP conversations whose id is in mInitIds or matches one of two
                    // conversation ids from resources are collected in temp. They are removed
                    // after the loop, because removing from mRecentList while iterating over it
                    // would throw ConcurrentModificationException.
                    if (mInitIds.contains(conversationId)
                            || conversationId.equals(getString(R.string.aliwx_wangxin_team_cvsid))
                            || conversationId.equals(getString(R.string.aliwx_hongbao_cvsid))) { // 排除初始选中的会话及系统号会话

                        if (temp == null) {
                            temp = new ArrayList<YWConversation>();
                        }
                        temp.add(con);
                    }
                    // The contact behind a conversation joins the search sources unless its type
                    // is 1 or its conversation id is in mInitIds.
                    if (wxcontact != null && wxcontact.getType() != 1 && !mInitIds.contains(conversationId)) {
                        mRecentContactList.add(wxcontact);
                    }
                }
            }
            if (temp != null) {
                for (YWConversation con : temp) {
                    mRecentList.remove(con);
                }
            }
        } else {
            mConversationManager.getRecentConversations(20, true, false, new PresenterResult());
        }
        mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
    }

    /**
     * 初始化群列表
     */
    private void initTribes() {
        // Loads the cached tribes, sorts them with tribeComparator, creates the tribe selection
        // state and binds the adapter. Only when the cache is empty is the server asked, through
        // mGetTribesResult.
        mTribeManager = ywimKit.getTribeService();
        mTribeList = mTribeManager.getAllTribes();
        if (mTribeList.size() > 0) {
            Collections.sort(mTribeList, ComparatorUtils.tribeComparator);
        }
        mTribeCheckedMap = new HashMap<Long, Boolean>();
        mTribeSelectIds = new ArrayList<Long>();
        mTribeListview = (ListView) findViewById(R.id.select_tribes_list);
        mTribeAdapter = new SelectTribeAdapter(this, mTribeList, mTribeCheckedMap, isChecked);
        mTribeListview.setAdapter(mTribeAdapter);
        mTribeListview.setOnItemClickListener(this);
        mTribeListview.setOnScrollListener(this);

        if (mTribeList == null || mTribeList.size() == 0) {
            mTribeManager.getAllTribesFromServer(mGetTribesResult);
        }
    }

    /**
     * Appends the server's tribe list to mTribeList, re-sorts it and refreshes the adapter. A
     * result of any length other than one is ignored.
     */
    private IWxCallback mGetTribesResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
            if (result != null && result.length == 1) {
                mTribeList.addAll((List) result[0]);
                if (mTribeList.size() > 0) {
                    Collections.sort(mTribeList, ComparatorUtils.tribeComparator);
                }
                // 通知update

                mTribeAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int errCode, String description) {

        }
    };

    /**
     * Returns early, with a log line, when the user context, IM core, account or bridge is
     * missing. Otherwise it loads tribes through the bridge and merges them into mTribeList on the
     * UI thread, as mGetTribesResult does.
     */
    private void loadTribeFromAmp() {
        if (mUserContext == null || mUserContext.getIMCore() == null || (mUserContext.getIMCore().getWxAccount() == null
                || mUserContext.getIMCore().getWxAccount().getAmpSdkBridge() == null)) {
            WxLog.i(TAG, "loadTribeFromAmp null");
            return;
        }
        mUserContext.getIMCore().getWxAccount().getAmpSdkBridge().loadTribe(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                if (result != null && result.length == 1) {
                    SelectFriendsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTribeList.addAll((List) result[0]);
                            if (mTribeList.size() > 0) {
                                Collections.sort(mTribeList, ComparatorUtils.tribeComparator);
                            }
                            // 通知update
                            mTribeAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errCode, String description) {

            }
        });
    }

    /**
     * The confirmation depends on the action. actionGetSelectedFriends shows a dialog that returns
     * one contact id or one tribe id. actionSendProfileCard returns the chosen contact object
     * itself. Every other action fills the share popup and tags its confirm button. Objects of
     * other types, such as tribe members in the first two flows, open nothing.
     */
    private void showConfirmPopUpWindow(Object obj) {

        //如果来自选择联系人
        if (action.equals("actionGetSelectedFriends")) {
            //如果是选择好友
            if (obj instanceof IWxContact) {
                final IWxContact tempContact = (IWxContact) obj;
                WxAlertDialog.Builder builder =new WxAlertDialog.Builder(this);
                if (!TextUtils.isEmpty(confirmText)) {
                    builder.setMessage(confirmText);
                } else {
                    if (!TextUtils.isEmpty(tempContact.getShowName())) {
                        builder.setMessage(getString(R.string.aliwx_transfer_to) + tempContact.getShowName());
                    } else {
                        builder.setMessage(getString(R.string.aliwx_transfer_confirm));
                    }
                }
                builder.setPositiveButton(R.string.aliyw_common_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent data = new Intent();
                        ArrayList<String> contactList = new ArrayList<String>();
                        // A single contact is returned as its long id under contactList, the same
                        // key the multi-choice confirm uses.
                        contactList.add(String.valueOf(tempContact.getLid()));
                        data.putStringArrayListExtra("contactList", contactList);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.aliyw_common_cancel, null);
                builder.create().show();
                //如果是选择群
            } else if (obj instanceof YWTribe) {
                final YWTribe tempTribe = (YWTribe) obj;
                WxAlertDialog.Builder builder =new WxAlertDialog.Builder(this);
                if (!TextUtils.isEmpty(confirmText)) {
                    builder.setMessage(confirmText);
                } else {
                    if (!TextUtils.isEmpty(tempTribe.getTribeName())) {
                        builder.setMessage(getString(R.string.aliwx_transfer_to_tribe) + tempTribe.getTribeName());
                    } else {
                        builder.setMessage(getString(R.string.aliwx_transfer_confirm));
                    }
                }
                builder.setPositiveButton(getString(R.string.aliyw_common_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent data = new Intent();
                        ArrayList<String> tribeList = new ArrayList<String>();
                        // Tribes of type AmpTribe report their own string id; other tribes report
                        // the numeric tribe id as a string.
                        if (tempTribe instanceof AmpTribe) {
                            tribeList.add(((AmpTribe) tempTribe).getAmpTribeId());
                        } else {
                            tribeList.add(String.valueOf(tempTribe.getTribeId()));
                        }
                        data.putStringArrayListExtra("tribeList", tribeList);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.aliyw_common_cancel), null);
                builder.create().show();
            }
        } else if (action.equals("actionSendProfileCard")) {
            //如果来自发送名片
            if (!(obj instanceof IWxContact)) {
                return;
            }
            final IWxContact tempContact = (IWxContact) obj;
            Contact contact = (Contact)tempContact;
            WxAlertDialog.Builder builder =new WxAlertDialog.Builder(this);
            if (!TextUtils.isEmpty(contact.getShowName())) {
                builder.setMessage(getString(R.string.aliwx_send_profile_card) + tempContact.getShowName());
            }
            builder.setPositiveButton(R.string.aliyw_common_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final Intent data = new Intent();
                    data.putExtra("contact", tempContact);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            });
            builder.setNegativeButton(R.string.aliyw_common_cancel, null);
            builder.create().show();
        } else {//如果来自分享消息 obj 可能是群，也可能是人
            // Builds the popup if needed, then fills its avatar and name from whichever of contact
            // or tribe the object turned out to be. Empty avatar paths fall back to a default head
            // or a logo.
            initConfirmPopupview();
            IWxContact contact = null;
            YWTribe tribe = null;
            if (obj instanceof IWxContact) {
                contact = (IWxContact) obj;
            } else if (obj instanceof YWTribe) {
                tribe = (YWTribe) obj;
            }
            if (mForwardHead != null && mForwardName != null) {
                if (contact != null) {
                    mForwardName.setText(contact.getShowName());
                    String path = contact.getAvatarPath();
                    if (TextUtils.isEmpty(path)) {
                        mForwardHead.setImageBitmap(IMBitmapCache.getInstance(1).getDefaultHead(true));
                    } else {
                        mForwardHead.setEnable(true);
                        mForwardHead.setIMImageUrl(path);
                    }
                } else if (tribe != null) {
                    mForwardName.setText(tribe.getTribeName());
                    String path = tribe.getTribeIcon();
                    if (TextUtils.isEmpty(path)) {
                        mForwardHead.setImageResource(R.drawable.aliww_logo);
                    } else {
                        mForwardHead.setEnable(true);
                        mForwardHead.setIMImageUrl(path);
                    }
                }
            }
            // The plain tag gets the contact's long id or the tribe id; the keyed tag gets the
            // object itself.
            if (mSelectConfirm != null) {
                if (contact != null) {
                    mSelectConfirm.setTag(contact.getLid());
                    mSelectConfirm.setTag(R.id.select_friends_confirm, contact);
                } else if (tribe != null) {
                    mSelectConfirm.setTag(tribe.getTribeId());
                    mSelectConfirm.setTag(R.id.select_friends_confirm, tribe);
                }
            }
            // Not shown while finishing, since adding a window then would fail.
            if (!isFinishing()) {
                mConfirmPopupWindow.showAtLocation((View) findViewById(R.id.select_friend_main), Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Inflates and keeps the share popup only once. It fills the screen, takes focus and resizes
     * for the soft keyboard, and has its forward and confirm views bound.
     */
    private void initConfirmPopupview() {
        if (mConfirmPopupWindow == null) {
            View confirmPopupView = View.inflate(this, R.layout.aliwx_select_normal_popupview, null);
            initForwardView(confirmPopupView);
            if (confirmPopupView != null) {
                mConfirmPopupWindow = new PopupWindow(confirmPopupView, LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, true);
                mConfirmPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                mConfirmPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                initConfirmView(confirmPopupView);

            }
        }
    }


    /**
     * Builds the success popup on the first call, choosing the layout by showContinueButton; later
     * calls reuse that popup whatever flag they pass. With the continue layout, the button reads
     * back plus mFrom when mFrom is set, and tapping it closes the screen with RESULT_OK.
     */
    private void showSuccessPopUpWindow(boolean showContinueButton) {

        if (mSuccessPopupWindow == null) {
            View confirmPopupView = null;
            if (showContinueButton) {
                confirmPopupView = View.inflate(this, R.layout.aliwx_select_success_popupview, null);
                Button btn = (Button) confirmPopupView.findViewById(R.id.select_success_btn);
                if (!TextUtils.isEmpty(mFrom)) {
                    btn.setText(getString(R.string.aliyw_common_back) + mFrom);
                }
                if (!showContinueButton) {
                    btn.setVisibility(View.GONE);
                } else {
                    btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }
            } else {
                confirmPopupView = View.inflate(this, R.layout.aliwx_select_success_normal_popupview_, null);
            }
            mSuccessPopupWindow = new PopupWindow(confirmPopupView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        }
        if (!isFinishing()) {
            mSuccessPopupWindow.showAtLocation((View) findViewById(R.id.select_friend_main), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Looks up the avatar and name views inside the popup layout.
     */
    private void initForwardView(View view) {
        mForwardHead = (WXNetworkImageView) view.findViewById(R.id.select_forward_head);
        mForwardName = (TextView) view.findViewById(R.id.select_forward_name);
    }

    /**
     * Binds the popup's confirm and cancel buttons to this activity's onClick.
     */
    private void initConfirmView(View view) {
        mSelectConfirm = (Button) view.findViewById(R.id.select_friends_confirm);
        mSelectConfirm.setOnClickListener(this);
        mSelectCancel = (Button) view.findViewById(R.id.select_friends_cancle);
        mSelectCancel.setOnClickListener(this);
    }

    /**
     * Re-runs the search after every edit, including the clear that happens when search is opened
     * or cancelled.
     */
    private class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable str) {
            String s = str.toString();
            if (s.length() > 0) {
                mSearchContactsLayout.setBackgroundColor(getResources().getColor(R.color.aliwx_common_bg_color));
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
     * Filters on a worker thread through Android's Filter and gets the result on the UI thread. If
     * network search is allowed and the word is non-empty, one WxExtraInfo row holding the typed
     * word is appended after the local matches. For example, typing "abc" gives the local hits
     * plus one row that looks up "abc" on the server when tapped.
     */
    private void searchFriends() {
        if (mSearchText != null) {
            final String searchWord = mSearchText.getText().toString();
            mFilter.filter(searchWord, new Filter.FilterListener() {

                @Override
                public void onFilterComplete(int count) {
                    if (canSearchOnNetwork && !TextUtils.isEmpty(searchWord)) {
                        WxExtraInfo info = new WxExtraInfo();
                        info.setInfo(searchWord);
                        mSearchContactList.add(info);
                    }
                    mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
                }
            });
        }
    }

    /**
     * Collects the userIds and pre_select_ids_not_shown extras into mInitIds, skipping null
     * entries, then updates the confirm button. Hidden pre-selected ids are still added to the
     * result by the confirm action.
     */
    @TargetApi(9)
    private void initSelectionGallery() {
        // 如果想初始化选择的人，在传值过来之结合mInitIds使用，mPreSelectedIds
        ArrayList<String> initIds = getIntent().getStringArrayListExtra(EXTRA_USERIDS);
        ArrayList<String> preSelectedIdsNotShow = getIntent().getStringArrayListExtra(EXTRA_PRE_SELECTED_IDS_NOT_SHOWN);
        if (initIds != null) {
            for (String id : initIds) {
                if (id != null) {
                    mInitIds.add(id);
                }
            }
        }
        if (preSelectedIdsNotShow != null) {
            for (String id : preSelectedIdsNotShow) {
                if (id != null) {
                    mInitIds.add(id);
                }
            }
        }

        setGallerySelection();
    }

    /**
     * Labels the confirm button with the selection count from getSelectSize and enables it only
     * when that count is above zero. For example, 2 tribes and 1 contact give 3 in the formatted
     * label; 0 gives the plain confirm text and a disabled button.
     */
    private void setGallerySelection() {
        int total = getSelectSize();
        if(total!=0){
            rightAction.setText(String.format(getResources().getString(R.string.aliyw_confirm_with_number), total));
        }else{
            rightAction.setText(getResources().getString(R.string.aliyw_common_confirm));
        }

        rightAction.setEnabled(total > 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UTWrapper.enterPage(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * scrollState 0 is SCROLL_STATE_IDLE. When the visible recent, search or member list stops
     * scrolling, its adapter's loadAsyncTask is started.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (mContactListView != null && mContactListView.getVisibility() == View.VISIBLE) {
        }

        if (mRecentListview != null && mRecentListview.getVisibility() == View.VISIBLE && scrollState == 0) {

            if (mRecentAdapter != null) {
                mRecentAdapter.loadAsyncTask();
            }
        }
        if (mSearchContactsLayout != null && mSearchContactsLayout.getVisibility() == View.VISIBLE && scrollState == 0) {
            if (mSearchAdapter != null) {
                mSearchAdapter.loadAsyncTask();
            }

        }
        if (mTribeMemberListView != null && mTribeMemberListView.getVisibility() == View.VISIBLE && scrollState == 0) {

            if (mTribeMemberAdapter != null) {
                mTribeMemberAdapter.loadAsyncTask();
            }
        }
    }

    /**
     * Dismisses every dialog and popup still showing, so no window outlives the activity. Also
     * releases the recent adapter, unregisters the finish receiver, removes the push listeners
     * added in onCreate and cancels the contact task, so its onPostExecute does not run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (mConfirmPopupWindow != null && mConfirmPopupWindow.isShowing()) {
            mConfirmPopupWindow.dismiss();
        }
        if (mSuccessPopupWindow != null && mSuccessPopupWindow.isShowing()) {
            mSuccessPopupWindow.dismiss();
        }
        if (mRecentAdapter != null) {
            mRecentAdapter.recycle();
        }
        if (mOutsideUnclickableDialogManager != null) {
            mOutsideUnclickableDialogManager.dismissDialog(handleWithDrawDialog);
            mOutsideUnclickableDialogManager.dismissmPopupWindow();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(FinishBroadcastReceiver);
        removeListeners();
        if (initContactTask != null) {
            initContactTask.cancel(true);
        }

    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                long id) {
        // Hides the keyboard and returns false, leaving the click to the list's default handling.
        hideKeyBoard();
        return false;
    }

    /**
     * Adds up the tribe, room and contact selections; the tribe and room lists are null-checked
     * because they may never have been created. For example, 2 tribe ids, 0 rooms and 3 contact
     * ids give 5.
     */
    private int getSelectSize() {
        int total = 0;
        if (mTribeSelectIds != null) {
            total += mTribeSelectIds.size();
        }
        if (mRoomSelectIds != null) {
            total += mRoomSelectIds.size();
        }
        total += mSelectIds.size();
        return total;
    }

    /**
     * Applies only to the ACTION_SEND action, which allows one pick: it is true once exactly one
     * item is selected. Only onDoubleLineItemViewClick consults it.
     */
    private boolean isReachedLimitInPickMode() {

        int total = getSelectSize();
        if (action.equals(Intent.ACTION_SEND)) {
            return total == 1;
        }
        return false;
    }

    @Override
    public void onGroupCollapse(int groupPosition) {
    }

    @Override
    public void onGroupExpand(int groupPosition) {
    }

    @Override
    protected void onPause() {
        super.onPause();

        UTWrapper.leavePage(this);
    }

    /**
     * Dispatches on the view's tag as a string; a view without a tag gives "null", which matches
     * no branch.
     */
    @Override
    public void onClick(View v) {
        String startClick = String.valueOf(v.getTag());

        if ("start".equals(startClick)) {


        } else if ("search_layout".equals(startClick)) {
            // Opens the search panel with an empty, focused box and the keyboard up, and hides the
            // search bar that was tapped.
            mSearchContactsLayout.setVisibility(View.VISIBLE);
            mSearchText.setText("");
            mSearchText.requestFocus();
            mSearchContactsLayout.invalidate();
            mSearchAdapter.notifyDataSetChanged();
            mSearchLayout.setVisibility(View.GONE);
            showKeyBoard();

        } else if ("aliwx_cancel_search".equals(startClick)) {
            // Clearing the text re-runs the filter through MyTextWatcher before the panel is
            // hidden.
            mSearchText.setText("");
            hideSearch();

        } else if ("select_friends_confirm".equals(startClick)) {
            Object object = v.getTag();
        } else if ("select_friends_cancle".equals(startClick)) {

        }
    }

    /**
     * Refreshes only the lists that are visible. This is needed because several adapters share
     * mCheckedMap, and a check made from search or another list must show in the current one.
     */
    private void refreshAdapter() {
        if (mRecentListview != null && mRecentListview.getVisibility() == View.VISIBLE) {
            mRecentAdapter.notifyDataSetChangedWithAsyncLoad();
        }

        if (mContactListView != null && mContactListView.getVisibility() == View.VISIBLE) {
            mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
        }

        if (mTribeListview != null && mTribeListview.getVisibility() == View.VISIBLE) {
            mTribeAdapter.notifyDataSetChanged();
        }
        if (mTribeMemberListView != null && mTribeMemberListView.getVisibility() == View.VISIBLE) {
            mTribeMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Single dialog reused by showMyDialog.
     */
    private AlertDialog alertDialog;

    /**
     * Creates the dialog once and afterwards only swaps its message. A dialog already showing is
     * dismissed and shown again, so the new text appears.
     */
    private void showMyDialog(String message) {
        if (!isFinishing()) {
            if (alertDialog == null) {
                alertDialog = new WxAlertDialog.Builder(context).setMessage(message)
                        .setPositiveButton(R.string.aliyw_common_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
            }
            alertDialog.setMessage(message);
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog.show();

        }
    }

    /**
     * The first eight characters of the id are treated as the prefix that AccountInfoTools maps to
     * an app key, and the short id comes from getShortSnick. The id must have at least eight
     * characters, or substring throws StringIndexOutOfBoundsException.
     */
    public Intent getP2PIntent(Context context, String id) {
        String prefix = id.substring(0, 8);
        return ywimKit.getChattingActivityIntent(AccountUtils.getShortSnick(id), AccountInfoTools.getAppKey(prefix));
    }

    /**
     * Removes "tribe" from the conversation id and parses what is left as a long. For example,
     * "tribe12345" becomes 12345; a non-numeric remainder throws NumberFormatException. CLEAR_TOP
     * brings back an existing chat screen instead of stacking another.
     */
    public Intent getTribeIntent(Context context, String cvsId) {
        String tribeIdStr = cvsId.replace("tribe", "");
        long tribeId = Long.valueOf(tribeIdStr);
        Intent intent = ywimKit.getTribeChattingActivityIntent(tribeId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    //确认弹窗显示时不响应back键
    @Override
    public void onBackPressed() {
        // While the share popup is showing, back is swallowed; otherwise the screen closes with
        // RESULT_CANCELED.
        if (mConfirmPopupWindow == null || !mConfirmPopupWindow.isShowing()) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Static, holding the activity only through a WeakReference, so the background load does not
     * keep a closed activity alive; onPostExecute checks that the activity still exists.
     */
    static class InitContactTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built on the worker thread and read in onPostExecute on the UI thread.
         */
        private List<IWxContact> contactList;
        YWIMKit ywimKit;
        WeakReference<SelectFriendsActivity> weakReference;

        public InitContactTask( YWIMKit ywimKit, SelectFriendsActivity activity) {
            super();
            this.ywimKit = ywimKit;
            weakReference = new WeakReference<SelectFriendsActivity>(activity);
        }

        /**
         * Collects friends from the contact cache, leaving out the logged-in user and ids starting
         * with "cnbotbot". Spellings are generated where missing, because sorting and the alphabet
         * indexer need them.
         */
        @Override
        protected Void doInBackground(Void... params) {

            if (IMChannel.DEBUG) {
                WxLog.d(TAG, "doInBackground: " + System.currentTimeMillis());
            }
            contactList = new ArrayList<IWxContact>();
            for (Contact contact : ywimKit.getIMCore().getContactManager().getContactsCache()
                    .getFriendsMaps().values()) {
                if (!contact.getLid().equals(ywimKit.getIMCore().getLongLoginUserId())) {
                    if (TextUtils.isEmpty(contact.getLid()) || !contact.getLid().startsWith("cnbotbot")) {
                        if (contact.getShortPinyins() == null || contact.getShortPinyins().length == 0) {
                            contact.generateSpell();
                        }
                        contactList.add(contact);
                    }

                }
            }

            // Sorted through an array with QuickSort. Arrays.asList gives a fixed-size list, which
            // is only read afterwards, when onPostExecute copies it into mContactList.
            if (contactList != null && contactList.size() > 0) {
                IWxContact[] sourceData = new IWxContact[contactList.size()];
                contactList.toArray(sourceData);
                QuickSort.quicksort(sourceData);
                contactList = Arrays.asList(sourceData);
            }
            return null;
        }

        /**
         * On the UI thread: replaces mContactList, drops contacts whose long id is in mInitIds,
         * rebuilds the indexer and refreshes the adapter. It then asks for fresh profile info and
         * online status for the remaining contacts; both callbacks refresh the adapter again.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            SelectFriendsActivity selectFriendsActivity = weakReference.get();
            if (selectFriendsActivity != null) {
                if (contactList != null) {
                    selectFriendsActivity.mContactList.clear();
                    selectFriendsActivity.mContactList.addAll(contactList);
                }

                //mInitIds中的联系人不在全部好友列表中显示
                if (selectFriendsActivity.mContactList.size() > 0) {
                    List tempInitList = new ArrayList();
                    for (int i = 0; i < selectFriendsActivity.mContactList.size(); i++) {
                        AbstractContact contact = (AbstractContact) selectFriendsActivity.mContactList.get(i);
                        if ((selectFriendsActivity.mInitIds != null) && selectFriendsActivity.mInitIds.contains(contact.getLid())) {
                            tempInitList.add(contact);
                        }
                    }
                    if (tempInitList.size() > 0) {
                        selectFriendsActivity.mContactList.removeAll(tempInitList);// 全部好友
                    }
                }

                // Profile loading is keyed by getUserId, while the mInitIds filtering above
                // compares getLid.
                List<String> ids = new ArrayList<String>();
                for (int i = 0; i < selectFriendsActivity.mContactList.size(); i++) {
                    ids.add(((AbstractContact) selectFriendsActivity.mContactList.get(i)).getUserId());
                }
                if (IMChannel.DEBUG) {
                    WxLog.d(TAG, "onPostExecute: " + System.currentTimeMillis());
                }
                selectFriendsActivity.mFriendsAdapter.updateIndexer();
                selectFriendsActivity.mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                ywimKit.getIMCore().getContactManager().loadContactInfo(ids, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // 更新通讯录头像和名字
                        selectFriendsActivity.mFriendsAdapter.updateIndexer();
                        selectFriendsActivity.mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                        WxLog.d(TAG, "loadContactInfo:onSuccess " + System.currentTimeMillis());
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int errCode, String description) {
                        // 更新通讯录头像和名字
                        selectFriendsActivity.mFriendsAdapter.updateIndexer();
                        selectFriendsActivity.mFriendsAdapter.notifyDataSetChangedWithAsyncLoad();
                    }
                });
                ywimKit.getContactService().syncCrossContactsOnlineStatus(selectFriendsActivity.mContactList, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // result[0] maps each contact to its online entry. Each status is stored
                        // under the app-key prefix plus the user id, and the friend adapter is
                        // then redrawn.
                        Map<IYWContact, IYWOnlineContact> resultMap = (Map<IYWContact, IYWOnlineContact>) result[0];
                        if (resultMap != null) {
                            Set<Map.Entry<IYWContact, IYWOnlineContact>> entries = resultMap.entrySet();
                            for (Map.Entry<IYWContact, IYWOnlineContact> entry : entries) {
                                IYWOnlineContact onlineContact = entry.getValue();
                                YWAppContactImpl ywAppContactImpl = (YWAppContactImpl) entry.getKey();
                                selectFriendsActivity.mContactOnlineStatus.put(AccountInfoTools
                                        .getPrefix(ywAppContactImpl.getAppKey())
                                        + ywAppContactImpl.getUserId(), onlineContact.getOnlineStatus());
                            }
                            selectFriendsActivity.mFriendsAdapter.notifyDataSetChanged();
                            WxLog.d(TAG, "syncCrossContactsOnlineStatus:onSuccess " + System.currentTimeMillis());
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(int errCode, String description) {
                        WxLog.i(TAG, "onError: 获取在线状态失败"+errCode+description);
                    }
                });
                super.onPostExecute(aVoid);
            }
        }
    }

    /**
     * Server reply to the recent-conversation request in handlerRecent. On success it re-runs
     * handlerRecent on the UI thread, which reads the service's now-filled list; errors leave the
     * recent list empty.
     */
    private class PresenterResult implements IWxCallback {

        public PresenterResult() {
        }

        @Override
        public void onSuccess(Object... result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handlerRecent();
                }
            });
            if (result != null && result.length > 0) {
                List<YWConversation> conversations = (List<YWConversation>) result[0];

                if (conversations != null) {

                }
            }

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int errCode, String description) {

        }

    }

    /**
     * Never returns null. The intent's own action wins; otherwise the ACTION_PARAM_FLAG extra is
     * used; otherwise "". For example, an intent without an action but with the extra set to
     * "actionSendProfileCard" yields that string.
     */
    public static String getMyAction(Intent intent) {
        if (intent == null) {
            return "";
        }

        if (!TextUtils.isEmpty(intent.getAction())) {
            return intent.getAction();
        }

        if (intent.getExtras() == null) {
            return "";
        }

        String actionType = intent.getExtras().getString(ACTION_PARAM_FLAG);

        if (actionType == null) {
            actionType = "";
        }

        return actionType;
    }

    /**
     * May be called from any thread; off the main thread the dismissal is posted to a main-looper
     * Handler, because dialogs must be changed on the UI thread.
     */
    @Override
    public void baseDismissProgressDialog() {
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    baseDismissProgressDialogImpl();
                }
            });
        } else {
            baseDismissProgressDialogImpl();
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, and only while the activity is not
     * finishing.
     */
    private void baseDismissProgressDialogImpl() {
        SysUtil.checkIsMainThread();
        if (!isFinishing() && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * resId 0 means the default loading text. The dialog and its message are fixed on the first
     * call; later calls just show it again if it is hidden.
     */
    @Override
    protected void baseShowProgressDialog(int resId) {
        if (resId == 0) {
            resId = R.string.aliwx_loading;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(resId));
            dialog.setIndeterminate(true);
        }
        if (dialog != null && !isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * 回到顶部
     *
     * @param list     下面的view
     * @param targetId 头部view id
     */
    protected void setBackToListTop(final AbsListView list, int targetId) {
        // Replaces the click listener of the header view on every tab switch, so a tap scrolls
        // whichever list is current back to position 0. Does nothing when the header is missing or
        // the list has no adapter.
        View view = findViewById(targetId);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onClick(View v) {
                    if ((list != null) && list.getAdapter() != null && (list != null) && (list.getAdapter() != null)) {
                        list.setSelection(0);
                    }
                }
            });
        }
    }

    /**
     * Registers the P2P, tribe and profile listeners. They must be removed through
     * removeListeners, which onDestroy calls, since the IM services outlive this screen.
     */
    public void addListeners() {
        if (ywimKit != null) {
            ywimKit.getIMCore().getConversationService().addP2PPushListener(mP2PPushListener);
            ywimKit.getIMCore().getConversationService().addTribePushListener(mTribePushListener);
            ((YWContactManagerImpl) ywimKit.getIMCore().getContactService()).addProfileUpdateListener(mContactProfileUpdateListener);
        }
    }

    /**
     * Undoes addListeners with the same listener instances.
     */
    public void removeListeners() {
        if (ywimKit != null) {
            ywimKit.getIMCore().getConversationService().removeP2PPushListener(mP2PPushListener);
            ywimKit.getIMCore().getConversationService().removeTribePushListener(mTribePushListener);
            ((YWContactManagerImpl) ywimKit.getIMCore().getContactService()).removeProfileUpdateListener(mContactProfileUpdateListener);
        }
    }

    /**
     * Pushed P2P messages are checked for withdrawal of the message being forwarded.
     */
    private IYWP2PPushListener mP2PPushListener = new IYWP2PPushListener() {

        @Override
        public void onPushMessage(IYWContact userInfo, List<YWMessage> messages) {
            handleWithDrawMsg(messages);

        }

    };

    /**
     * Pushed tribe messages go through the same withdrawal check as P2P ones.
     */
    private IYWTribePushListener mTribePushListener = new IYWTribePushListener() {

        @Override
        public void onPushMessage(YWTribe tribe, List<YWMessage> messages) {
            handleWithDrawMsg(messages);
        }

    };


    /**
     * While the withdrawal dialog is showing, a profile update for the author of the cached
     * withdrawal message rebuilds the dialog text, so the name shown is the newly loaded one. The
     * author is matched by the long id built from appkey and userId.
     */
    private IContactProfileUpdateListener mContactProfileUpdateListener = new IContactProfileUpdateListener() {

        @Override
        public void onProfileUpdate(String userId, String appkey) {
            if (handleWithDrawDialog != null && cachedWithdrawMsg != null && handleWithDrawDialog.isShowing()) {
                if (userId != null && AccountInfoTools.getLongUserId(appkey, userId).equals(cachedWithdrawMsg.getAuthorId())) {
                    String tip = getShowText(cachedWithdrawMsg);
                    if (!TextUtils.isEmpty(tip)) {
                        handleWithDrawDialog.setMessage(tip);
                    }
                }
            }

        }
    };

    /**
     * Scans pushed messages for withdrawal notices. Each notice's JSON content must have fromid,
     * toid and msgid; a JSON error skips that message. An all-digit toid after conversion means a
     * tribe, for example "12345" gives "tribe12345". Otherwise the conversation id is the other
     * party of a P2P chat.
     */
    private void handleWithDrawMsg(List<YWMessage> messages) {
        JSONObject jsonObj = null;
        for (final YWMessage mes : messages) {
            if (mes != null && mes.getSubType() == 65360) {
                // 65360: 撤回消息
                try {
                    jsonObj = new JSONObject(mes.getContent());
                    String fromId = jsonObj.getString("fromid");
                    String toId = jsonObj.getString("toid");
                    String msgId = jsonObj.getString("msgid");
                    String fromAccoutId = AccountUtils.tbIdToHupanId(fromId);
                    String toAccoutId = AccountUtils.tbIdToHupanId(toId);
                    String conversationId;
                    if (toAccoutId != null && TextUtils.isDigitsOnly(toAccoutId)) {
                        conversationId = "tribe" + toAccoutId;
                    } else {
                        if (mUserContext.getLongUserId().equals(fromAccoutId)) {//单聊类型，本人收到撤回推送会话id要用toId对应的id
                            conversationId = toAccoutId;
                        } else if (mUserContext.getLongUserId().equals(toAccoutId)) {//收到对方撤回消息
                            conversationId = fromAccoutId;
                        } else {
                            // A notice that involves neither side as the current user ends the
                            // scan for the whole batch, not just this message.
                            return;
                        }
                    }
                    // A dialog opens only when the notice's msgid, conversation and sender all
                    // match the forwarded message. The non-cancelable dialog then closes the
                    // screen with RESULT_CANCELED and type "withdrawed".
                    if (extraMsg != null && msgId.equals(String.valueOf(extraMsg.getMsgId())) && extraConversationId != null && extraConversationId.equals(conversationId)) { //判断是否是当前转发的撤回消息
                        if (fromAccoutId.equals(extraMsg.getAuthorId())) { //判断是转发消息的撤回,而不是被转发的聊天记录列表 中的某个消息的撤回
                            cachedWithdrawMsg = mes;
                            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
                            builder.setMessage(getShowText(mes)).setTitle(R.string.aliwx_ft_withdraw_title)
                                    .setCancelable(false).setPositiveButton(R.string.aliyw_common_iknow,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            Intent intent = new Intent();
                                            intent.putExtra("type", "withdrawed");
                                            setResult(RESULT_CANCELED, intent);
                                            finish();
                                        }
                                    });
                            handleWithDrawDialog = builder.create();
                            mOutsideUnclickableDialogManager.showDialog(handleWithDrawDialog);
                            return;
                        }
                    }
                } catch (JSONException ex) {
                }
            }
        }
    }

    /**
     * Builds the withdrawal text from the author's name plus a fixed description. The name comes
     * from the custom profile (tribe or P2P lookup chosen by extraConversationType), then the
     * message's author name, then the nickname helper, each used only when the earlier one is
     * empty.
     */
    private String getShowText(YWMessage message) {

        boolean isTribe = false;
        if (extraConversationType == YWConversationType.Tribe.getValue() || extraConversationType == YWConversationType.HJTribe.getValue()) {
            isTribe = true;
        }
        IYWContact contact = IMProfileUtil.getCustomProfileInfo(mUserContext, message, isTribe ?
                YWProfileCallbackParam.ProfileType.TribeChat : YWProfileCallbackParam.ProfileType.P2pChat);
        String name = message.getAuthorUserName();
        if (contact != null) {
            name = contact.getShowName();
        }
        if (TextUtils.isEmpty(name)) {
            name = message.getAuthorUserName();
            if (TextUtils.isEmpty(name)) {
                name = YWDnickUtil.getDnickIfCan(mUserContext.getLongUserId(), message.getAuthorId(), message);
            }
        }
        return name + SysUtil.getApplication().getResources().getString(R.string.aliwx_ft_withdraw_forward_desc);
    }

    /**
     * 撤回消息提示框
     */
    private AlertDialog handleWithDrawDialog = null;
    /**
     * Shows and dismisses the withdrawal dialog; created in onCreate before the push listeners are
     * added.
     */
    private OutsideUnclickableDialogManager mOutsideUnclickableDialogManager;


    /**
     * 收到关闭广播后finish掉自身
     */
    BroadcastReceiver FinishBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Every way of closing the screen, including cancel, confirm and the finish broadcast, ends
     * with the slide-to-bottom exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.aliwx_slide_bottom_out);

    }

    /**
     * Routes a tap by which list it came from. In multi-choice mode it updates the shared
     * selection state and the confirm button; otherwise it opens the confirmation for that item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (parent == mRecentListview) {
            if (position < mRecentList.size()) {
                YWConversation conversation = mRecentList.get(position);
                if (conversation != null) {
                    YWConversationType conType = conversation.getConversationType();
                    if (isChecked) {
                        CoSingleLineItemView coSingleLineItemView = (CoSingleLineItemView) view;
                        CheckBox cb = coSingleLineItemView.checkBox;
                        // The count limit blocks only new checks; an item already checked can
                        // always be unchecked.
                        if (getSelectSize() >= MAX_CHOOSE_NUMBER && !cb.isChecked()) { //最多选择人数
                            IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
                            return;
                        }
                        cb.toggle();

                        // Tribe conversations are recorded by tribe id. Because tribeId is a
                        // primitive long, remove boxes it and takes the remove(Object) overload,
                        // deleting by value and not by index.
                        if (conType == YWConversationType.Tribe) {
                            YWTribe tribe = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe();
                            if (tribe != null) {
                                long tribeId = tribe.getTribeId();
                                mTribeCheckedMap.put(tribeId, cb.isChecked());

                                if (cb.isChecked()) {
                                    mTribeSelectIds.add(tribeId);
                                } else {
                                    mTribeSelectIds.remove(tribeId);
                                }

                            }

                        } else {
                            // Other conversations are marked in mCheckedMap by conversation id,
                            // but mSelectIds receives the resolved contact's long id; if no
                            // contact resolves, only the checked mark changes.
                            String cvsId = conversation.getConversationId();
                            if (cvsId != null) {
                                mCheckedMap.put(cvsId, cb.isChecked());
                                IWxContact wxContact = (IWxContact) mContactManager
                                        .getWXIMContact(AccountUtils.getShortSnick(cvsId));
                                if (wxContact != null) {
                                    if (cb.isChecked()) {
                                        mSelectIds.add(wxContact.getLid());
                                    } else {
                                        mSelectIds.remove(wxContact.getLid());
                                    }
                                }
                            }
                        }

                        mRecentAdapter.notifyDataSetChangedWithAsyncLoad();

                        setGallerySelection();

                    } else {
                        if (conType == YWConversationType.Tribe) {
                            YWTribe tribe = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe();
                            if (tribe != null) {
                                showConfirmPopUpWindow(tribe);
                            }
                        } else if (conType == YWConversationType.P2P || conType == YWConversationType.SHOP) {
                            String cvsId = conversation.getConversationId();
                            if (cvsId != null) {
                                IYWContact wxContact = mContactManager.getWXIMContact(AccountUtils
                                        .getShortSnick(cvsId));
                                if (wxContact != null) {
                                    showConfirmPopUpWindow(wxContact);
                                }
                            }
                        }
                    }
                }
            }
        } else if (parent == mTribeListview) {

            if (position < mTribeList.size()) {

                IXTribeItem tribe = (IXTribeItem) mTribeList.get(position);
                if (tribe != null) {
                    if (isChecked) {
                        CheckBox cb = ((CoSingleLineItemView) view).checkBox;
                        cb.toggle();
                        mTribeCheckedMap.put(tribe.getTribeId(), cb.isChecked());
                        mTribeAdapter.notifyDataSetChanged();

                        if (cb.isChecked()) {
                            mTribeSelectIds.add(tribe.getTribeId());
                        } else {
                            mTribeSelectIds.remove(tribe.getTribeId());
                        }
                        setGallerySelection();
                    } else {
                        showConfirmPopUpWindow(tribe);
                    }
                }
            }
        } else if (parent == mContactListView) {

            // Friend taps are handled by onDoubleLineItemViewClick, the same as team-member taps.
            AbstractContact contact = (AbstractContact) mContactList.get(position);
            onDoubleLineItemViewClick((CoDoubleLineItemView) view, contact);
        } else if (parent == mSearchListView) {

            // Guards against positions outside the result list, which may have changed since the
            // tap was laid out.
            if (position < 0 || position >= mSearchContactList.size()) {
                return;
            }
            final ISearchable searchPresenter = mSearchContactList.get(position);
            if (isChecked) {
                if (searchPresenter instanceof AbstractContact) {
                    // In the search list the limit is checked before it is known whether the item
                    // is already selected. A search hit that is already checked only closes the
                    // search; a new one is checked, counted, the visible list refreshed and the
                    // search closed.
                    if (getSelectSize() >= MAX_CHOOSE_NUMBER) { //最多选择人数
                        IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
                        return;
                    }
                    String userId = ((AbstractContact) searchPresenter).getLid();
                    Boolean isChecked = mCheckedMap.get(userId);
                    if (isChecked != null && isChecked == true) {
                        hideSearch();
                    } else {

                        mCheckedMap.put(userId, true);
                        refreshAdapter();
                        mSelectIds.add(userId);

                        setGallerySelection();
                        hideSearch();
                    }
                } else if (searchPresenter instanceof YWTribeMember) {
                    if (getSelectSize() >= MAX_CHOOSE_NUMBER) { //最多选择人数
                        IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
                        return;
                    }
                    String memberId = ((WXTribeMember) searchPresenter).getUid();
                    Boolean isChecked = mCheckedMap.get(memberId);
                    if (isChecked != null && isChecked == true) {
                        hideSearch();
                    } else {
                        mCheckedMap.put(memberId, true);
                        refreshAdapter();
                        mSelectIds.add(memberId);
                        setGallerySelection();
                        hideSearch();
                    }
                } else if (searchPresenter instanceof WxExtraInfo) {
                    // A network row without a user id has not been looked up yet. The typed word,
                    // prefixed with the account's app-key prefix, is sent to the server; on
                    // success the row gets the found name, avatar and id, and a second tap selects
                    // it. Failure shows a not-found toast.
                    if (((WxExtraInfo) searchPresenter).getLongUserId() == null) {
                        String key = ((WxExtraInfo) searchPresenter).getInfo();
                        //动态获取
                        baseShowProgressDialog(0);
                        if (!NetworkUtil.isNetworkAvailable(context)) {
                            IMNotificationUtils.getInstance().showToast(R.string.aliyw_common_net_null_setting, context);
                            return;
                        }
                        String prefix = AccountInfoTools.getPrefix(ywimKit.getAccount().getAppKey());
                        ywimKit.getIMCore().getWxAccount().getContactManager()
                                .getContactForSearch(prefix + key, new IWxCallback() {

                                    @Override
                                    public void onSuccess(final Object... result) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                baseDismissProgressDialog();
                                                if (null != result && result[0] instanceof IWxContact) {
                                                    IWxContact contact = (IWxContact) result[0];
                                                    ((WxExtraInfo) searchPresenter).setShowName(contact
                                                            .getShowName());
                                                    ((WxExtraInfo) searchPresenter).setIcon(contact.getAvatarPath());
                                                    ((WxExtraInfo) searchPresenter).setLongUserId(contact.getLid());
                                                    mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
                                                } else {
                                                    showFriendNotFoundDialog();
                                                }
                                            }
                                        });

                                    }

                                    @Override
                                    public void onProgress(int progress) {

                                    }

                                    @Override
                                    public void onError(int errCode, final String description) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                baseDismissProgressDialog();
                                                showFriendNotFoundDialog();
                                            }
                                        });
                                    }
                                });
                    } else {
                        // A network row that already has its user id is selected the same way as a
                        // local contact hit.
                        if (getSelectSize() >= MAX_CHOOSE_NUMBER) { //最多选择人数
                            IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
                            return;
                        }
                        String userId = ((WxExtraInfo) searchPresenter).getLongUserId();
                        Boolean isChecked = mCheckedMap.get(userId);
                        if (isChecked != null && isChecked == true) {
                            hideSearch();
                        } else {
                            mCheckedMap.put(userId, true);
                            refreshAdapter();
                            mSelectIds.add(userId);
                            setGallerySelection();
                            hideSearch();
                        }
                    }
                }
            } else {
                // In single mode only contacts and tribes open a confirmation; tribe members and
                // network rows do nothing here.
                if (searchPresenter instanceof AbstractContact) {
                    showConfirmPopUpWindow((AbstractContact) searchPresenter);
                } else if (searchPresenter instanceof IXTribeItem) {
                    showConfirmPopUpWindow((IXTribeItem) searchPresenter);
                }
            }

        } else if (parent == mTribeMemberListView) {

            // In tribe-member mode the checkbox is found by id inside the row and the member's uid
            // is the selection key; the limit again applies only to new checks.
            WXTribeMember tribeMember = (WXTribeMember) mTribeMemberList.get(position);
            if (tribeMember != null) {
                if (isChecked) {
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.recent_select_box);
                    if (getSelectSize() >= MAX_CHOOSE_NUMBER && !checkBox.isChecked()) { //最多选择人数
                        IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
                        return;
                    }
                    checkBox.toggle();
                    mCheckedMap.put(tribeMember.getUid(), checkBox.isChecked());
                    refreshAdapter();
                    if (checkBox.isChecked()) {
                        mSelectIds.add(tribeMember.getUid());
                    } else {
                        mSelectIds.remove(tribeMember.getUid());
                    }
                    setGallerySelection();

                } else {
                    showConfirmPopUpWindow(tribeMember);
                }
            }
        } else if (parent == mTeamMemberListView) {
            // Team rows are read from the team group at the tapped position and handled like
            // friend rows.
            IWxContact contact = teamGroup.getContacts().get(position);
            if (view instanceof CoDoubleLineItemView) {
                onDoubleLineItemViewClick((CoDoubleLineItemView) view,contact);
            }
        }
    }

    /**
     * In multi-choice mode an unchecked tap is checked against the ACTION_SEND single-pick rule
     * first, then against MAX_CHOOSE_NUMBER. For example, with ACTION_SEND and one item selected,
     * tapping another unchecked row shows the limit toast, while tapping the selected row unchecks
     * it. In single mode the contact goes to showConfirmPopUpWindow.
     */
    private void onDoubleLineItemViewClick(CoDoubleLineItemView doubleLineItemView, IWxContact contact) {
        if (contact != null) {
            if (isChecked) {

                CheckBox cb = doubleLineItemView.mCheckBox;
                if (!cb.isChecked() && isReachedLimitInPickMode()) {
                    Toast.makeText(this, getString(R.string.aliwx_multisend_limit), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (getSelectSize() >= MAX_CHOOSE_NUMBER && !cb.isChecked()) { //最多选择人数
                    IMNotificationUtils.getInstance().showToast(getResources().getString(R.string.aliwx_max_choose_number, MAX_CHOOSE_NUMBER), this);
                    return;
                }
                cb.toggle();
                mCheckedMap.put(contact.getLid(), cb.isChecked());

                refreshAdapter();
                if (cb.isChecked()) {
                    mSelectIds.add(contact.getLid());
                } else {
                    mSelectIds.remove(contact.getLid());
                }
                setGallerySelection();

            } else {
                showConfirmPopUpWindow(contact);
            }
        }
    }
    /**
     * Reports a failed network lookup with a toast, not a dialog.
     */
    private void showFriendNotFoundDialog() {
        IMNotificationUtils.getInstance().showToast(R.string.aliwx_search_friend_not_found_message, this);
    }

    /**
     * The team tab is offered only when IMChannel.getAppId() returns 1.
     */
    private boolean needTeamGroup(){
        return IMChannel.getAppId() == 1;
    }
}
