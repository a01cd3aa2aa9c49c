/*
 * Builds the paged grid of reply-bar action buttons shown under a chat's input bar, and handles
 * the activity results those buttons lead to. On each resume the item list is rebuilt from
 * built-in entries, app-specific entries and items supplied by the owning ChattingFragment. Hidden
 * entries are dropped, and the rest are split into pages of eight GridViews inside a ViewPager
 * with a page indicator. Clicks pass through OnGridViewItemClickListener to an item's click
 * listener, its action handler, or the chatting fragment. Camera, album, preview, profile-card,
 * quick-shot and member-picker results come back through onActivityResult, which sends messages
 * through the presenter. A static temporary photo file is mirrored in preferences under
 * IMAGE_TEMP_FILE: it is saved on save and destroy, and reloaded in onCreateView and
 * startShowImgActivity.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.NoScrollGridView;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.adapter.ExpandPagerAdapter;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.replybar.AlbumPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.CameraPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.HongbaoPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.ProfileCardPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.ShortVideoPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.VideoChatPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.VoiceChatPluginActionHandler;
import com.alibaba.mobileim.kit.chat.replybar.VoiceToTextPluginActionHandler;
import com.alibaba.mobileim.kit.chat.view.CirclePageIndicator;
import com.alibaba.mobileim.kit.chat.widget.qucikpick.PhotoQuickPickDialogFragment;
import com.alibaba.mobileim.kit.imageviewer.ShowImageActivity;
import com.alibaba.mobileim.kit.widget.WrapContentHeightViewPager;
import com.alibaba.mobileim.ui.videochat.VideoChatActivity;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.ShortVideoKitProcesser;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.ampsdk.interfacex.IXAmpSdkBridge;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.UIHandler;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements IGridViewFragment, whose overrides here return the fragment itself and refresh every
 * grid adapter. The presenter and chatting fragment come either from the two-argument constructor
 * or, after a no-argument recreation, from the parent fragment in onCreateView.
 */
public class GridViewFragment extends Fragment implements IGridViewFragment {
    private static final String TAG = "GridViewFragment";

    /**
     * Page size: processGridlist puts at most this many visible items on each GridView page.
     */
    private static final int EXPAND_GRIDVIEW_ITEM_MAX_COUNT = 8;

    /**
     * Request code for the camera result. It equals CAMERA_WITH_DATA, so the CAMERA_ORDER branch
     * in onActivityResult serves both names.
     */
    public static final int CAMERA_ORDER = 1;
    public static final int CAMERA_WITH_DATA = 1;
    /**
     * Request code that onActivityResult uses to read a picked contact from the "contact" extra
     * and send it as a profile-card message.
     */
    public static final int PROFILE_CARD_REQUEST_CODE = 5;
    /**
     * Request code whose result carries a picked image Uri, which onActivityResult forwards to
     * ShowImageActivity for preview.
     */
    @Deprecated
    public static final int PHOTO_PICKED_WITH_DATA = 2;
    /**
     * Request code for the multi-picture chooser. An OK result closes the quick-pick dialog first
     * and then sends the chosen paths without per-file checks.
     */
    public static final int MULIT_PIC_CHOOSE_WITH_DATA = 10;
    /**
     * Request code for the member picker. Its OK result starts a multi-person VideoChatActivity
     * with the chosen members.
     */
    public static final int SELECT_VIDEO_TRIBE_MEMBER_CODE = 32698;

    /**
     * Request code for short-video capture. Only an OK result is handled; it records two click
     * events before handing the data to ShortVideoKitProcesser.
     */
    public static final int SHORT_VIDEO_CAPATURED_WITH_DATA = 18;
    /**
     * Base of the reply-bar item id range. The ids below count up from it, and the video chat item
     * takes ID_SHORT_VIDEO + 1, which is 6004.
     */
    public static final int REPLY_BAR_ID_INDEX = 6000;
    private static final int ID_CAMERA = 6001;
    private static final int ID_ALBUM = 6002;
    public static final int ID_SHORT_VIDEO = 6003;
    private static final int ID_HONGBAO = 6005;
    private static final int ID_VOICE_TEXT = 6006;
    private static final int ID_PROFILE_CARD = 6007;
    /**
     * Id of the temporary expression-package store entry. That entry is added only when an
     * expression-package plugin factory exists and SysUtil.sAPPID is 65.
     */
    public static final int ID_TEMP_EXPRESSIONPKG = 6008;
    /**
     * 存储拍照临时图片路径的偏好键
     */
    public static final String IMAGE_TEMP_FILE = "imageTempFile";
    public static final String PROFILE_CARD_CONTACT = "profileCardContact";

    /**
     * Static, so one path is shared by every instance. It is handed to the camera handler when the
     * camera item is built, written to preferences on save and destroy, and cleared after
     * startShowImgActivity or a cancelled camera result.
     */
    private static File mImageTempFile;
    private WrapContentHeightViewPager mExpandViewPager;
    private CirclePageIndicator mExpandViewPagerIndicator;
    /**
     * Holds only visible items, in display order. initGridList rebuilds it and processGridlist
     * slices it into pages.
     */
    private ArrayList<ReplyBarItem> mGridList;
    /**
     * One adapter per page. The list is replaced on every processGridlist call, so
     * notifyGridViewDataSetChanged reaches only the current pages.
     */
    private List<GridViewAdapter> mGridAdapterList;
    private NormalChattingDetailPresenter mPresenter;
    /**
     * The owning chat screen. It supplies custom items and reply-bar callbacks, and it sees every
     * activity result first in onActivityResult.
     */
    private ChattingFragment mFragment;
    private UserContext mUserContext;
    /**
     * Non-null only after processGridlist has run at least once;
     * callOnUIThreadUpdateExpandGridViewData uses that as its readiness check.
     */
    private ExpandPagerAdapter mPagerAdapter;
    private LayoutInflater mInflater;
    private View mView;

    // 聊天消息配置
    private boolean mNeedRoundChattingImage;
    private float mRoundRadiusPixels;
    /**
     * Written from the manager-check callback. It is volatile so that write is seen by later
     * rebuilds, where a true value skips hiding the short-video item.
     */
    private volatile boolean isAmpManager;
    private boolean isAmpTribeManger = false;
    /**
     * Page name passed to UTWrapper click events and to the quick-pick dialog.
     */
    private String extraUtPageName;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Full item list for the current conversation, hidden items included. setDataForGridList
     * copies the visible ones into mGridList.
     */
    private List<ReplyBarItem> replyBarItemList;
    /**
     * Lower bound in pixels for the panel height, set in onCreate from 240 dp through DensityUtil.
     */
    private int MIN_HEIGHT;
    /**
     * Panel height applied on each initExpandGridView. It starts from the saved keyboard-height
     * preference and is updated by initGridViewHeight.
     */
    private int desiredHeight = 0;

    /**
     * Created lazily on the first album click and reused afterwards. It is hidden on destroy and
     * whenever a result closes the window.
     */
    PhotoQuickPickDialogFragment mQuickPickPicPopWindow;
    /**
     * A set, so registering the same listener twice notifies it only once, and the notification
     * order is not fixed.
     */
    private Set<OnVisibilityChangeListener> onVisibilityChangeListenerSet = new HashSet<OnVisibilityChangeListener>(2);

    /**
     * Prefix of the channel id built for a multi-person video chat.
     */
    private long mUserId;
    private Context mContext;
    /**
     * Mirrors the hidden state last reported to onHiddenChanged; it is false until the first
     * change.
     */
    private boolean isShowing;

    /**
     * Used when the framework recreates the fragment. mPresenter and mFragment then stay null
     * until onCreateView takes them from the parent fragment, and extraUtPageName stays null.
     */
    public GridViewFragment() {

    }

    /**
     * The fragment passed in must have non-null arguments. The page name comes from its
     * "extraUtPageName" argument; when that is absent, the activity's page name is used if an
     * activity is attached, and "Chat" otherwise.
     */
    public GridViewFragment(NormalChattingDetailPresenter presenter,
                            ChattingFragment fragment) {
        mPresenter = presenter;
        mFragment = fragment;

        extraUtPageName = mFragment.getArguments().getString("extraUtPageName");
        if (extraUtPageName == null && getActivity() != null){
            extraUtPageName = IMUtil.getActivityPageName(getActivity());
        } else if (extraUtPageName == null && getActivity() == null){
            extraUtPageName = "Chat";
        }
    }



    /**
     * Passes the presenter and chatting fragment through the constructor, and the image-rounding
     * settings and user context through the argument bundle, which onCreate and onCreateView read
     * back.
     */
    public static GridViewFragment newInstance(UserContext userContext, boolean needRoundChattingImage,
                                               float roundRadiusPixels, NormalChattingDetailPresenter presenter,
                                               ChattingFragment fragment) {
        GridViewFragment fragmentNew = new GridViewFragment(presenter, fragment);
        Bundle args = new Bundle();
        args.putBoolean(ARG_PARAM1, needRoundChattingImage);
        args.putFloat(ARG_PARAM2, roundRadiusPixels);
        args.putParcelable("user_context", userContext);
        fragmentNew.setArguments(args);
        return fragmentNew;
    }

    /**
     * Argument keys for the round-image flag and the radius, used only between newInstance and
     * onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mNeedRoundChattingImage = getArguments().getBoolean(ARG_PARAM1);
            mRoundRadiusPixels = getArguments().getFloat(ARG_PARAM2);
        }

        // MIN_HEIGHT must be set before desiredHeight, because it is the default when no keyboard
        // height has been saved.
        MIN_HEIGHT = DensityUtil.dip2px(SysUtil.sApp, 240.0F);
        desiredHeight = IMPrefsTools.getIntPrefs(SysUtil.sApp, "replybar_keybord_height", MIN_HEIGHT);
        WxLog.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reads the user context on every view creation. onResume then builds the grid, so
        // onCreateView must run first to supply mView and mInflater.
        mUserContext = getArguments().getParcelable("user_context");
        mInflater = inflater;
        mView = mInflater.inflate(
                R.layout.aliwx_chatting_expand_view_pager_layout, container,
                false);
        // After a no-argument recreation the chatting fragment is taken from the parent fragment;
        // the cast assumes the parent is a ChattingFragment.
        if (mFragment == null) {
            mFragment = (ChattingFragment) getParentFragment();
            mPresenter = mFragment.getPresenter();
        }
        // Reloads the temporary photo path from preferences so a pending camera result can still
        // find its file.
        onRestoreState();
        WxLog.d(TAG, "onCreateView");
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also writes the temporary photo path to preferences through the private overload.
        onSaveInstanceState();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        WxLog.d(TAG, "onAttach");
        this.mContext = context;
    }

    /**
     * Ignores 0 and any call made before the view exists; otherwise heights below MIN_HEIGHT are
     * raised to it. With MIN_HEIGHT at 720, a request of 500 becomes 720 and 900 stays 900. The
     * value is kept in desiredHeight so the next initExpandGridView applies it again.
     */
    public void initGridViewHeight(int height) {
        if (height != 0 && mView != null) {
            if (height < MIN_HEIGHT) {
                height = MIN_HEIGHT;
            }
            desiredHeight = height;
            ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
            layoutParams.height = height;
            mView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        WxLog.d(TAG, "onDetach");
        mContext = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the whole grid on each resume, so changed preferences, custom items or
        // conversation state appear after returning to the screen.
        initExpandGridView();
        WxLog.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        WxLog.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        WxLog.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        // Saves the temporary photo path before teardown, then closes the quick-pick dialog if one
        // was created.
        onSaveInstanceState();
        if (mQuickPickPicPopWindow != null) {
            mQuickPickPicPopWindow.hideDialogFragment();
        }
        super.onDestroy();
        WxLog.d(TAG, "onDestroy");
    }

    /**
     * Looks up the pager and indicator in mView, applies desiredHeight, then rebuilds items and
     * pages. mView must already be inflated.
     */
    public void initExpandGridView() {
        mExpandViewPager = (WrapContentHeightViewPager) mView
                .findViewById(R.id.reply_bar_expand_viewpager);
        mExpandViewPagerIndicator = (CirclePageIndicator) mView
                .findViewById(R.id.reply_bar_expand_viewpager_indicator);
        initGridViewHeight(desiredHeight);
        initExpandGridViewData();
    }

    private void initExpandGridViewData() {
        initGridList();
        processGridlist();
    }

    /**
     * Does nothing when no pages have been built yet; otherwise it rebuilds items and pages and
     * notifies all adapters. It is reached from the manager-check callback through UIHandler.
     */
    private void callOnUIThreadUpdateExpandGridViewData() {
        if (mPagerAdapter != null) {
            initGridList();
            processGridlist();
            notifyGridViewDataSetChanged();
        }
    }

    @NonNull
    private List<GridView> processGridlist() {
        int pageCount;
        if(mGridList.size() % EXPAND_GRIDVIEW_ITEM_MAX_COUNT == 0){
            pageCount = mGridList.size() / EXPAND_GRIDVIEW_ITEM_MAX_COUNT;
        }else {
            pageCount = (mGridList.size() / EXPAND_GRIDVIEW_ITEM_MAX_COUNT) + 1;
        }

        List<GridView> pageViews = new ArrayList<>(pageCount);
        // One listener instance is shared by every page.
        OnGridViewItemClickListener itemClickListener = new OnGridViewItemClickListener();
        // Old adapters are dropped so the list matches only the pages created below.
        if (mGridAdapterList == null) {
            mGridAdapterList = new ArrayList<GridViewAdapter>();
        } else {
            mGridAdapterList.clear();
        }
        for (int index = 0; index < pageCount; index++) {
            int fromIndex = index * EXPAND_GRIDVIEW_ITEM_MAX_COUNT;
            int toIndex = fromIndex + EXPAND_GRIDVIEW_ITEM_MAX_COUNT;

            if (toIndex > mGridList.size()) {
                toIndex = mGridList.size();
            }
            List<ReplyBarItem> pageGridList = new ArrayList<>();
            for (int i = fromIndex; i < toIndex; i++) {
                pageGridList.add(mGridList.get(i));
            }

            // Each page is a NoScrollGridView inflated without a parent; ExpandPagerAdapter
            // receives these views as its pages.
            NoScrollGridView gridview =  (NoScrollGridView) mInflater.inflate(
                    R.layout.aliwx_chatting_detail_grid, null);

            GridViewAdapter mGridAdapter = new GridViewAdapter(getActivity(),
                    pageGridList, mPresenter);
            gridview.setAdapter(mGridAdapter);
            gridview.setOnItemClickListener(itemClickListener);
            pageViews.add(gridview);
            mGridAdapterList.add(mGridAdapter);
        }

        // With one page or none, the indicator is hidden.
        if (pageViews.size() <= 1) {
            mExpandViewPagerIndicator.setVisibility(View.GONE);
        }

        // For at most four pages, and only when the pager sits in a FrameLayout, the pager's
        // gravity is set to the literal 56 on its existing params object.
        if (pageViews.size() <= 4 && mExpandViewPager.getLayoutParams() != null && mExpandViewPager.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mExpandViewPager.getLayoutParams();
            layoutParams.gravity = 56;
        }

        // A new pager adapter replaces the old one on every call, and the indicator is rebound to
        // the pager afterwards.
        mPagerAdapter = new ExpandPagerAdapter(pageViews);
        mExpandViewPager.setAdapter(mPagerAdapter);

        mExpandViewPagerIndicator.setViewPager(mExpandViewPager);
        return pageViews;
    }

    /**
     * 初始化扩展按钮的数据列表
     */
    private void initGridList() {
        // The reused list is cleared so repeated calls from onResume and the manager callback
        // don't stack items.
        if (mGridList == null) {
            mGridList = new ArrayList<ReplyBarItem>();
        } else {
            mGridList.clear();
        }
        // defaultList gathers every built-in item. defaultListWithoutVideo is a snapshot holding
        // only album and camera, copied before the short-video item is added.
        List<ReplyBarItem> defaultList = new ArrayList<>();
        List<ReplyBarItem> defaultListWithoutVideo = new ArrayList<>();
        // Album is added before camera, so those two lead the built-in order.
        ReplyBarItem albumItem = addDefaultAlbumReplyBarItem(defaultList);
        ReplyBarItem cameraItem = addDefaultCameraReplyBarItem(defaultList);
        defaultListWithoutVideo.addAll(defaultList);
        // May be null. The helper decides whether a short-video item exists, and the AMPTribe
        // logic below checks for null.
        final ReplyBarItem shortVideoItem = addDefaultShortVideoItem(defaultList);
        final String conversationId = mPresenter.getConversation().getConversationId();

        // The profile card item is added only when IMChannel.getAppId() is 1, and voice-to-text
        // only when it is 2.
        if (IMChannel.getAppId() == 1) {
            addDefaultProfileCardReplyBarItem(defaultList);
        }

        if (ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory()
                != null && SysUtil.sAPPID == 65) {
            addTempExpressionPkgReplyBarItem(defaultList);
        }

        addHongbaoReplyBarItem(defaultList);
        if (IMChannel.getAppId() == 2) {
            addDefaultVoiceToTextReplyBarItem(defaultList);
        }
        addVideoChatReplyBarItem(defaultList);
        addVoiceChatReplyBarItem(defaultList);
        // The chatting fragment decides per conversation whether the camera and album items are
        // shown.
        if (mFragment.showDefaultBarItems(mPresenter.getConversation())) {
            cameraItem.setNeedHide(false);
            albumItem.setNeedHide(false);
        } else {
            cameraItem.setNeedHide(true);
            albumItem.setNeedHide(true);
        }
        // Channel-level extra items are appended to the built-ins only when no custom list is
        // supplied.
        List<ReplyBarItem> replyBarItemChannelList = mFragment.getReplyBarItems(mPresenter.getConversation());

        // A non-empty custom list replaces the built-ins and channel items entirely. The fragment
        // receives defaultList, so it can reuse or reorder those items.
        List<ReplyBarItem> customReplyBarItems = mFragment.getReplyBarItems(mPresenter.getConversation(), defaultList);
        if (customReplyBarItems != null && customReplyBarItems.size() > 0) {
            //在UI层，回调customReplyBarItems给用户，使用自己的代码来决定这个conversation的自定义事件是哪些（各个ReplyBarItem在哪些位置、是否隐藏等等都由自己实现）。
            replyBarItemList = customReplyBarItems;
        } else {
            if (replyBarItemChannelList != null) {
                defaultList.addAll(replyBarItemChannelList);
            }
            replyBarItemList = defaultList;
        }
        // When the conversation id contains the non-empty "FeedbackAccount" preference value, the
        // list is cut down to album and camera. The clear acts on whichever list object
        // replyBarItemList points to, including a list returned by the fragment.
        String uid = mPresenter.getConversation().getConversationId();
        String talkerId = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "FeedbackAccount", "");
        if (!TextUtils.isEmpty(talkerId) && uid != null && uid.contains(talkerId)) {
            replyBarItemList.clear();
            replyBarItemList.addAll(defaultListWithoutVideo);

        }
        //如果是话题组，判断当前用户是否管理员，据此决定是否显示短视频录制
        if (!isAmpManager && mPresenter.getConversation() != null && mPresenter.getConversation().getConversationType() == YWConversationType.AMPTribe) {
            // In AMPTribe conversations the short-video item starts hidden until a check confirms
            // manager rights. Once isAmpManager is true, this whole block is skipped on later
            // rebuilds.
            if (shortVideoItem != null) {
                shortVideoItem.setNeedHide(true);
            }
            // The tribe check runs asynchronously, so setDataForGridList below filters with the
            // item still hidden. The callback's later changes reach the screen only through a
            // rebuild.
            checkIsAmpManager(conversationId, new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    // The result's shape decides the outcome. Null or empty means not a manager.
                    // Two values are read as manager plus a second flag, and only both true unhide
                    // the short-video item. Any other length reads just the first value.
                    if (result == null || result.length < 1) {
                        isAmpManager = false;
                    } else if (result.length == 2) {
                        isAmpManager = (boolean) result[0];
                        if ((boolean) result[1]) {
                            if (isAmpManager && shortVideoItem != null) {
                                shortVideoItem.setNeedHide(false);
                            }
                        }

                    } else {
                        // A confirmed manager triggers a full rebuild on the UI handler, and that
                        // rebuild skips the hiding block because isAmpManager is now true.
                        isAmpManager = (boolean) result[0];
                        if (isAmpManager) {
                            UIHandler.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callOnUIThreadUpdateExpandGridViewData();
                                }
                            });
                        }
                    }
                }

                // Errors and progress are ignored, which leaves the short-video item hidden.
                @Override
                public void onError(int code, String info) {
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }
        // Runs synchronously, before any manager callback arrives.
        setDataForGridList();
    }

    /**
     * Copies only items whose needHide is false, keeping list order. A null or empty list leaves
     * mGridList empty.
     */
    private void setDataForGridList(){
        if (replyBarItemList != null && !replyBarItemList.isEmpty()) {
            for (ReplyBarItem item : replyBarItemList) {
                if (!item.isNeedHide()) {
                    mGridList.add(item);
                }
            }
        }
    }
    /**
     * 添加默认短视频功能到加号窗口中
     */
    private ReplyBarItem addDefaultShortVideoItem(final List<ReplyBarItem> replyBarItems) {
        // The helper receives replyBarItems and builds the item; a non-null result gets a
        // ShortVideoPluginActionHandler attached.
        ReplyBarItem shortVideoItem = ShortVideoKitProcesser.addShortVideoItemToReplyBar(mPresenter,getActivity(),mFragment,replyBarItems);
        if (shortVideoItem != null) {
            shortVideoItem.setHandler(new ShortVideoPluginActionHandler(shortVideoItem,mFragment,mPresenter));
        }

        return shortVideoItem;
    }

    /**
     * 添加默认照相功能到加号窗口中
     */
    @NonNull
    private ReplyBarItem addDefaultCameraReplyBarItem(
            final List<ReplyBarItem> replyBarItems) {
        // Defaults are set first. A custom photo item from the chatting fragment overrides the
        // icon only when its resource id is positive, and the URL or label only when non-empty.
        ReplyBarItem cameraReplyBarItem = new ReplyBarItem();
        cameraReplyBarItem.setItemImageRes(R.drawable.aliwx_reply_bar_camera);
        cameraReplyBarItem.setItemLabel(getString(R.string.aliyw_chat_camera));


        if (mFragment.getCustomPhotoReplyBarItem() != null) {
            if (mFragment.getCustomPhotoReplyBarItem().getItemImageRes() > 0) {
                cameraReplyBarItem.setItemImageRes(mFragment.getCustomPhotoReplyBarItem().getItemImageRes());
            }

            if (!TextUtils.isEmpty(mFragment.getCustomPhotoReplyBarItem().getItemImageUrl())) {
                cameraReplyBarItem.setItemImageUrl((mFragment.getCustomPhotoReplyBarItem().getItemImageUrl()));
            }

            if (!TextUtils.isEmpty(mFragment.getCustomPhotoReplyBarItem().getItemLabel())) {
                cameraReplyBarItem.setItemLabel(mFragment.getCustomPhotoReplyBarItem().getItemLabel());
            }
        }
        // The handler receives mImageTempFile as it is at build time, which may be null.
        cameraReplyBarItem.setItemId(ID_CAMERA);
        CameraPluginActionHandler cameraPluginActionHandler = new CameraPluginActionHandler(cameraReplyBarItem, mFragment, mPresenter, mImageTempFile);
        cameraReplyBarItem.setHandler(cameraPluginActionHandler);
        replyBarItems.add(cameraReplyBarItem);
        return cameraReplyBarItem;
    }

    /**
     * 添加默认语音转文字功能到加号窗口中
     */
    private ReplyBarItem addDefaultVoiceToTextReplyBarItem(
            final List<ReplyBarItem> replyBarItems) {
        // Built with a fixed icon, label and action handler; no hide flag is set here.
        ReplyBarItem voiceToTextReplyBarItem = new ReplyBarItem();
        voiceToTextReplyBarItem.setItemImageRes(R.drawable.aliwx_reply_bar_voice_to_text);
        voiceToTextReplyBarItem.setItemLabel(getString(R.string.aliyw_chat_voice_to_text));
        voiceToTextReplyBarItem.setItemId(ID_VOICE_TEXT);
        VoiceToTextPluginActionHandler pluginActionHandler = new VoiceToTextPluginActionHandler(voiceToTextReplyBarItem, mFragment);
        voiceToTextReplyBarItem.setHandler(pluginActionHandler);
        replyBarItems.add(voiceToTextReplyBarItem);
        return voiceToTextReplyBarItem;
    }

    private ReplyBarItem addDefaultProfileCardReplyBarItem(
            final List<ReplyBarItem> replyBarItems) {
        // The handler receives this fragment along with the chatting fragment and the user
        // context.
        ReplyBarItem shanqingStampGalleryReplyBarItem = new ReplyBarItem();
        shanqingStampGalleryReplyBarItem.setItemImageRes(R.drawable.aliwx_reply_bar_profile_card);
        shanqingStampGalleryReplyBarItem.setItemLabel(getString(R.string.aliyw_chat_profile_card));
        shanqingStampGalleryReplyBarItem.setItemId(ID_PROFILE_CARD);
        ProfileCardPluginActionHandler pluginActionHandler = new ProfileCardPluginActionHandler(shanqingStampGalleryReplyBarItem, mFragment, mUserContext, this);
        shanqingStampGalleryReplyBarItem.setHandler(pluginActionHandler);
        replyBarItems.add(shanqingStampGalleryReplyBarItem);
        return shanqingStampGalleryReplyBarItem;
    }

    /**
     * 添加临时的表情包入口
     */
    private ReplyBarItem addTempExpressionPkgReplyBarItem(
            final List<ReplyBarItem> replyBarItems) {
        // Reuses the profile-card icon with the label "temp". It has a click listener and no
        // handler, so every click takes this listener.
        ReplyBarItem shanqingStampGalleryReplyBarItem = new ReplyBarItem();
        shanqingStampGalleryReplyBarItem.setItemImageRes(R.drawable.aliwx_reply_bar_profile_card);
        shanqingStampGalleryReplyBarItem.setItemLabel("temp");
        shanqingStampGalleryReplyBarItem.setItemId(ID_TEMP_EXPRESSIONPKG);
        shanqingStampGalleryReplyBarItem.setOnClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The factory is looked up again at click time, and nothing happens if it is no
                // longer there.
                IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
                if (factory != null) {
                    Intent intent = factory.createExpressionPkgKit().getExpressionPkgStoreActivityIntent(v.getContext());
                    intent.putExtra("user_context", mUserContext);
                    startActivity(intent);
                }
            }
        });
        replyBarItems.add(shanqingStampGalleryReplyBarItem);
        return shanqingStampGalleryReplyBarItem;
    }

    /**
     * 添加默认视频会话功能到加号窗口中
     */
    private void addVideoChatReplyBarItem(
            final List<ReplyBarItem> replyBarItems) {
        // Hidden by default, with order 100. Clicks are forwarded to the handler attached below,
        // which is set before the item is added to the list.
        final ReplyBarItem videoChatReplyBarItem = new ReplyBarItem();
        videoChatReplyBarItem.setItemId(ID_SHORT_VIDEO + 1);
        videoChatReplyBarItem.setItemImageRes(R.drawable.aliwx_reply_bar_video_chat);
        videoChatReplyBarItem.setItemLabel(getResources().getString(
                R.string.aliyw_chat_video));
        videoChatReplyBarItem.setItemOrder(100);
        videoChatReplyBarItem.setNeedHide(true);
        videoChatReplyBarItem.setOnClicklistener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                videoChatReplyBarItem.getHandler().execute();
            }
        });

        VideoChatPluginActionHandler pluginActionHandler = new VideoChatPluginActionHandler(videoChatReplyBarItem, mFragment,
                mUserContext, mPresenter, this);
        videoChatReplyBarItem.setHandler(pluginActionHandler);
        replyBarItems.add(videoChatReplyBarItem);
    }

    /**
     * 添加默认语音会话功能到加号窗口中
     */
    private void addVoiceChatReplyBarItem(
            final List<ReplyBarItem> replyBarItems) {
        // Uses id 6009 and order 101. It is hidden by default like the video chat item, and its
        // handler is bound to the current conversation.
        final ReplyBarItem videoChatReplyBarItem = new ReplyBarItem();
        videoChatReplyBarItem.setItemId(6009);
        videoChatReplyBarItem.setItemImageRes(R.drawable.aliwx_reply_bar_voice_chat);
        videoChatReplyBarItem.setItemLabel(getResources().getString(
                R.string.aliyw_chat_voice));
        videoChatReplyBarItem.setItemOrder(101);
        videoChatReplyBarItem.setNeedHide(true);
        videoChatReplyBarItem.setOnClicklistener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                videoChatReplyBarItem.getHandler().execute();
            }
        });

        VoiceChatPluginActionHandler pluginActionHandler = new VoiceChatPluginActionHandler(videoChatReplyBarItem, mFragment,
                mUserContext,  mPresenter.getConversation());
        videoChatReplyBarItem.setHandler(pluginActionHandler);
        replyBarItems.add(videoChatReplyBarItem);
    }

    private void addHongbaoReplyBarItem(final List<ReplyBarItem> replyBarItems){
        // Both preference keys include the short user id, one as a suffix and one as a prefix. The
        // item shows when the server flag is 1 or the stored boolean is true, so a flag of 0 with
        // the boolean true still shows it.
        SharedPreferences prefs = IMPrefsTools.getPreferences(IMChannel.getApplication(), "HongbaoPrefs");
        boolean shouldShowHongbao = prefs.getBoolean("HONGBAO_ENABLE_STATE" + mUserContext.getShortUserId(),false);
        int serverCreateEnable = prefs.getInt(mUserContext.getShortUserId() + "HongbaoServerCreateEnableState", 0);

        final ReplyBarItem hongbaoReplyBarItem = new ReplyBarItem();
        hongbaoReplyBarItem.setItemId(ID_HONGBAO);
        hongbaoReplyBarItem.setItemImageRes(R.drawable.aliwx_reply_bar_hongbao_n);
        // A second image resource is set alongside the normal one.
        hongbaoReplyBarItem.setItemImageNewRes(R.drawable.aliwx_reply_bar_hongbao_p);
        hongbaoReplyBarItem.setItemLabel(getResources().getString(
                R.string.aliyw_chat_hongbao));
        hongbaoReplyBarItem.setItemOrder(100);
        if (serverCreateEnable == 1 || shouldShowHongbao){
            hongbaoReplyBarItem.setNeedHide(false);
        }else {
            hongbaoReplyBarItem.setNeedHide(true);
        }

        HongbaoPluginActionHandler pluginActionHandler = new HongbaoPluginActionHandler(hongbaoReplyBarItem, mFragment, mUserContext, mPresenter);
        hongbaoReplyBarItem.setHandler(pluginActionHandler);
        hongbaoReplyBarItem.setOnClicklistener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hongbaoReplyBarItem.getHandler().execute();
            }
        });
        replyBarItems.add(hongbaoReplyBarItem);
    }

    /**
     * 添加默认相册功能到加号窗口中
     */
    @NonNull
    private ReplyBarItem addDefaultAlbumReplyBarItem(final List<ReplyBarItem> replyBarItems) {
        ReplyBarItem albumReplyBarItem = new ReplyBarItem();
        albumReplyBarItem.setItemImageRes(R.drawable.aliwx_reply_bar_album);
        albumReplyBarItem.setItemLabel(getString(R.string.aliyw_chat_album));
        // In OnGridViewItemClickListener this listener takes precedence over
        // AlbumPluginActionHandler, so album clicks open the quick-pick dialog.
        albumReplyBarItem.setOnClicklistener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When any of the three references is null, they are logged and nothing else
                // happens.
                if (mFragment != null && mUserContext != null && mPresenter != null) {
                    if (mQuickPickPicPopWindow == null) {
                        mQuickPickPicPopWindow = new PhotoQuickPickDialogFragment();
                    }
                    final String conversationId = mPresenter.getConversation().getConversationId();
                    // The dialog is re-initialised on every click with the current conversation
                    // and image settings.
                    mQuickPickPicPopWindow.init(mUserContext, mPresenter.isMyComputerConv(), extraUtPageName, mFragment.QuickPickAction,conversationId);
                    mQuickPickPicPopWindow.setImgParams(mNeedRoundChattingImage, mRoundRadiusPixels);
                    // When YWChannel.getAppId() is 149383, the dialog opens at once with video
                    // choice off.
                    if (149383 == YWChannel.getAppId()){
                        mQuickPickPicPopWindow.setChooseVideo(false);
                        mQuickPickPicPopWindow.showDialogFragment(getActivity().
                                getSupportFragmentManager(), "PhotoQuickPickDialogFragment");
                    } else {
                        // In AMPTribe conversations the dialog is shown only from the
                        // manager-check callback, with video choice on only for a confirmed
                        // manager. If checkIsAmpManager finds no bridge, no callback runs and the
                        // dialog is not shown.
                        if (mPresenter.getConversation() != null && mPresenter.getConversation().getConversationType() == YWConversationType.AMPTribe) {
                            checkIsAmpManager(conversationId, new IWxCallback() {
                                @Override
                                public void onSuccess(Object... result) {
                                    // Reads the same result shapes as initGridList. This local
                                    // value shadows the field and leaves isAmpManager unchanged.
                                    boolean isAmpManager = false;
                                    if (result == null || result.length < 1) {
                                        isAmpManager = false;
                                    } else if (result.length == 2) {
                                        isAmpManager = (boolean) result[0];
                                        boolean isAmpOwner = (boolean) result[1];
                                    } else {
                                        isAmpManager = (boolean) result[0];
                                    }
                                    final boolean finalIsManager = isAmpManager;
                                    // Dialog calls are posted to UIHandler rather than made inside
                                    // the callback. getActivity() must still return an activity
                                    // when the Runnable runs.
                                    UIHandler.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mPresenter.getConversation() != null) {
                                                mQuickPickPicPopWindow.setChooseVideo(finalIsManager);
                                            }
                                            mQuickPickPicPopWindow.showDialogFragment(getActivity().
                                                    getSupportFragmentManager(), "PhotoQuickPickDialogFragment");
                                        }
                                    });
                                }

                                @Override
                                public void onError(int code, String info) {
                                    // On error the dialog still opens, with video choice off.
                                    UIHandler.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mPresenter.getConversation() != null) {
                                                mQuickPickPicPopWindow.setChooseVideo(false);
                                            }
                                            mQuickPickPicPopWindow.showDialogFragment(getActivity().
                                                    getSupportFragmentManager(), "PhotoQuickPickDialogFragment");
                                        }
                                    });
                                }

                                @Override
                                public void onProgress(int progress) {
                                }
                            });
                            // Sets photo-only as the interim value right after starting the check;
                            // the callback's Runnable sets the final value before showing the
                            // dialog.
                            mQuickPickPicPopWindow.setChooseVideo(false);
                        } else {
                            // Outside AMPTribe conversations, videos can always be chosen.
                            mQuickPickPicPopWindow.setChooseVideo(true);
                            mQuickPickPicPopWindow.showDialogFragment(getActivity().
                                    getSupportFragmentManager(), "PhotoQuickPickDialogFragment");
                        }
                    }

                } else {
                    WxLog.i(TAG, "PhotoQuickPickDialogFragment mFragment=" + mFragment
                            + ",mUserContext=" + mUserContext
                            + ",mPresenter=" + mPresenter);
                }

            }
        });
        // Applies the same override rules as the camera item, taken from the fragment's custom
        // album item.
        if (mFragment.getCustomAlbumReplyBarItem() != null) {
            if (mFragment.getCustomAlbumReplyBarItem().getItemImageRes() > 0) {
                albumReplyBarItem.setItemImageRes(mFragment.getCustomAlbumReplyBarItem().getItemImageRes());
            }

            if (!TextUtils.isEmpty(mFragment.getCustomAlbumReplyBarItem().getItemImageUrl())) {
                albumReplyBarItem.setItemImageUrl((mFragment.getCustomAlbumReplyBarItem().getItemImageUrl()));
            }

            if (!TextUtils.isEmpty(mFragment.getCustomAlbumReplyBarItem().getItemLabel())) {
                albumReplyBarItem.setItemLabel(mFragment.getCustomAlbumReplyBarItem().getItemLabel());
            }
        }
        albumReplyBarItem.setItemId(ID_ALBUM);
        AlbumPluginActionHandler albumPluginActionHandler = new AlbumPluginActionHandler(albumReplyBarItem, mFragment, mPresenter, mUserContext);
        albumReplyBarItem.setHandler(albumPluginActionHandler);
        replyBarItems.add(albumReplyBarItem);
        return albumReplyBarItem;
    }


    /**
     * Strips the first "tribe" from the id before asking, so "tribe123" becomes "123". With no
     * user context, IM core or bridge, the callback is never called.
     */
    private void checkIsAmpManager(String tribeId, IWxCallback callback) {
        if (mUserContext != null && mUserContext.getIMCore() != null) {
            IXAmpSdkBridge ampSdkBridge = mUserContext.getIMCore().getAmpSdkBridge();
            if (ampSdkBridge != null) {
                ampSdkBridge.isManagerInTribe(tribeId.replaceFirst("tribe", ""), true, callback);
            }
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Notifies the pager and then each page adapter; items are not rebuilt here.
     */
    @Override
    public void notifyGridViewDataSetChanged() {
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
        if (mGridAdapterList != null && mGridAdapterList.size() > 0) {
            for (int index = 0; index < mGridAdapterList.size(); index++) {
                GridViewAdapter gridViewAdapter = mGridAdapterList.get(index);
                if (gridViewAdapter != null) {
                    gridViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WxLog.i(TAG+"@sv","onActivityResult, requestCode = "+requestCode+", resultCode = "+resultCode);
        // Checked before the dispatch below, so the dialog closes even when the chatting fragment
        // consumes this result.
        if (resultCode == Activity.RESULT_OK && requestCode == MULIT_PIC_CHOOSE_WITH_DATA) {
            if (this.mQuickPickPicPopWindow != null) {
                this.mQuickPickPicPopWindow.hideDialogFragment();
            }
        }

        // The chatting fragment sees every result first. If it returns true it has handled the
        // result: any messages it placed in the list are sent in order, and the branches below are
        // skipped.
        List<YWMessage> messages = new ArrayList<YWMessage>();
        if (mFragment.onActivityResult(requestCode, resultCode, data, messages)) {
            if (messages.size() > 0) {
                for (YWMessage message : messages) {
                    mPresenter.sendMessage(message);
                }
            }
        } else if (requestCode == PHOTO_PICKED_WITH_DATA) {
            // 相片
            if (data == null) {
                return;
            }
            if (mUserContext == null) {
                return;
            }
            // The picked Uri goes to ShowImageActivity in album mode. It is started for a result
            // with IMAGE_PHOTO_PICKED_WITH_DATA, the code handled by a branch below.
            Uri selectedImageUri = data.getData();
            Intent intent = new Intent(getActivity(), ShowImageActivity.class);
            intent.putExtra("extraMyComputer", mPresenter.isMyComputerConv());
            intent.putExtra("fragmentType", "imageViewer");
            intent.setAction("action_show_album");
            intent.putExtra("data", selectedImageUri);
            intent.putExtra("needRoundChattingImg", mNeedRoundChattingImage);
            intent.putExtra("roundPixels", mRoundRadiusPixels);

            intent.putExtra("user_context", mUserContext);
            intent.putExtra("extraLongUserId", mUserContext.getLongUserId());
            mFragment.startActivityForResult(intent, ImageHandler.ImageSender.IMAGE_PHOTO_PICKED_WITH_DATA);
        } else if (requestCode == CAMERA_ORDER) {
            // On OK the saved photo opens for preview. Otherwise the temp file is dropped from
            // memory and from preferences.
            if (resultCode == Activity.RESULT_OK) {
                startShowImgActivity(mFragment.getActivity(), mPresenter.isMyComputerConv(),mUserContext, mNeedRoundChattingImage, mRoundRadiusPixels);
            } else {
                mImageTempFile = null;
                IMPrefsTools.removePrefs(mFragment.getActivity(), IMAGE_TEMP_FILE);
            }
        } else if (requestCode == ImageHandler.ImageSender.IMAGE_PHOTO_PICKED_WITH_DATA) {
            // Both preview result codes close the quick-pick dialog and the reply-bar window
            // before sending.
            this.hideWindow();
            dealMultiImageAndVideoMsg(data);
        } else if (requestCode == ImageHandler.ImageSender.IMAGE_CAMERA_WITH_DATA) {
            this.hideWindow();
            dealWithImage(data);
        } else if (requestCode == SHORT_VIDEO_CAPATURED_WITH_DATA) {
            if (resultCode == Activity.RESULT_OK) {
                WxLog.d("@sv","拍摄视频返回Activity.RESULT_OK");
                this.hideWindow();
                // Two UT click events are recorded before the recording result is processed.
                UTWrapper.controlClick(extraUtPageName, "ShortVideo_Record");
                UTWrapper.controlClick(extraUtPageName, "ShortVideo_Send");
                ShortVideoKitProcesser.dealWithShortVideoRecordResult(data,getActivity(),mPresenter,false);
            }
        } else if (requestCode == MULIT_PIC_CHOOSE_WITH_DATA) {
            if (resultCode == Activity.RESULT_OK) {
                this.hideWindow();
                dealMultiImageAndVideoMsg(data);
            }
        } else if (requestCode == 618) {
            // Results under 618, the code startShowImgActivity uses, are checked file by file
            // before sending.
            if (resultCode == Activity.RESULT_OK) {
                this.hideWindow();
                dealYWMultiImageAndVideoMsg(data);
            }
        } else if (requestCode == PROFILE_CARD_REQUEST_CODE) {
            this.hideWindow();
            if (data != null) {
                // Sends a profile card with the contact's id, avatar, signature and display name.
                // A missing extra or contact sends nothing.
                IWxContact contact = (IWxContact) data.getParcelableExtra("contact");
                if (contact != null) {
                    YWMessage messageBody = YWMessageChannel.createProfileCardMessage(contact.getLid(),
                            contact.getAvatarPath(), contact.getSignatures(),
                            contact.getShowName(), "-1", 0);
                    mPresenter.sendMessage(messageBody);
                }
            }
        } else if (requestCode == 26) {//快速拍摄
            handleQuickSendAfterDealPhotoResult(resultCode, data);
        } else if (requestCode == SELECT_VIDEO_TRIBE_MEMBER_CODE && resultCode == Activity.RESULT_OK) {
            // Only a non-empty member list starts the call.
            ArrayList<String> memberList = data.getStringArrayListExtra("contactList");
            if (memberList != null && memberList.size() > 0) {
                // The channel id is mUserId, an underscore and the current time in milliseconds.
                String channelId = mUserId + "_" + System.currentTimeMillis();
                Intent intent = new Intent(getActivity(), VideoChatActivity.class);
                intent.putExtra("EXTRA_CALLING_TYPE", 256);
                intent.putExtra("EXTRA_CHANNEL_ID", channelId);
                intent.putExtra("EXTRA_OPEN_TYPE", 2);
                intent.putExtra("EXTRA_IS_MULTI_CHAT", true);
                intent.putExtra("EXTRA_NEW_VideoChat_MEMBER_List", memberList);
                intent.putExtra("user_context", mUserContext);
                // The tribe id comes from the chatting fragment's "extraTribeId" argument;
                // Bundle.getLong yields 0 when it is absent.
                Bundle arg = mFragment.getArguments();
                if (arg != null){
                    intent.putExtra("EXTRA_VideoChat_TRIBE_ID", arg.getLong("extraTribeId"));
                }
                startActivity(intent);
            }
        }
    }

    /**
     * An OK result with data takes the "resultPath" extra. Any other result falls back to the
     * "resultPath" preference and stops when that is empty. A non-empty path closes the window and
     * is sent alone as an uncompressed image.
     */
    private void handleQuickSendAfterDealPhotoResult(int resultCode, Intent data) {
        String resultPath = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            resultPath = data.getStringExtra("resultPath");
        } else {
            resultPath = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "resultPath");
            WxLog.i(TAG, "respath=" + resultPath);
            if (TextUtils.isEmpty(resultPath)) {
                return;
            }
        }
        WxLog.i(TAG, "resultPath=" + resultPath);
        if (!TextUtils.isEmpty(resultPath)) {
            this.hideWindow();
            ArrayList<String> datas = new ArrayList<String>();
            datas.add(resultPath);
            boolean isCompress = false;
            mPresenter.sendMultiImageMsg(datas, isCompress, YWEnum.MessageShowType.DEFAULT);
        }
    }


    /**
     * Closes the quick-pick dialog if it exists, and always closes the chatting fragment's
     * reply-bar window; mFragment must be set.
     */
    private void hideWindow() {
        if (this.mQuickPickPicPopWindow != null) {
            this.mQuickPickPicPopWindow.hideDialogFragment();
        }

        this.mFragment.hideReplyBarWindow();
    }

    /**
     * Writes only a non-null path; a null field leaves any earlier preference in place.
     */
    private void onSaveInstanceState() {
        if (mImageTempFile != null) {
            IMPrefsTools.setStringPrefs(getActivity(), IMAGE_TEMP_FILE, mImageTempFile.getAbsolutePath());
        }
    }

    /**
     * Restores the field only when a non-empty path is stored; otherwise the field is left as it
     * is.
     */
    private void onRestoreState() {
        if (!TextUtils.isEmpty(IMPrefsTools.getStringPrefs(getActivity(), IMAGE_TEMP_FILE))) {
            mImageTempFile = new File(IMPrefsTools.getStringPrefs(getActivity(), IMAGE_TEMP_FILE));
        }
    }

    @Deprecated
    private void dealWithImage(Intent data) {
        if (data != null) {
            String pathOri = data.getStringExtra(ImageHandler.ImageSender.EXTRA_IMAGE_ORI);
            if (pathOri == null){
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            } else {
                File origin = new File(pathOri);
                if(!origin.exists()){
                    IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                    return;
                }
            }
            String pathComp = data.getStringExtra(ImageHandler.ImageSender.EXTRA_IMAGE_COMP);
            if(!TextUtils.isEmpty(pathComp)) {
                File file = new File(pathComp);
                if (!file.exists()) {
                    IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                    return;
                }
            }
            if(!TextUtils.isEmpty(pathOri) && !TextUtils.isEmpty(pathComp)) {
                Rect imgRec = data.getParcelableExtra(ImageHandler.ImageSender.EXTRA_IMAGE_ORI_REC);
                String imgType = data.getStringExtra(ImageHandler.ImageSender.EXTRA_IMAGE_TYPE);
                int imgSize = data.getIntExtra(ImageHandler.ImageSender.EXTRA_IMAGE_SIZE, 0);
                this.createImageMsg(pathOri, pathComp, imgType, imgSize, imgRec);
            }
        }
    }

    /**
     * Sends the "result_list" paths without checking them. Compression defaults to true when
     * "need_compress" is absent.
     */
    private void dealMultiImageAndVideoMsg(Intent data) {
        if (data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("result_list");
            boolean isCompress = data.getBooleanExtra("need_compress", true);
            mPresenter.sendMultiImageAndVideoMsg(paths, isCompress);
        }
    }

    /**
     * 校验所选文件后发送多张图片和视频
     */
    private void dealYWMultiImageAndVideoMsg(Intent data) {
        // All or nothing: a null path or a missing file aborts the whole batch with a toast, so
        // one bad entry means nothing is sent.
        if (data == null) return;
        ArrayList<String> paths = data.getStringArrayListExtra("result_list");
        if (paths == null || paths.size() == 0) {
            IMNotificationUtils.getInstance().showToast(getString(R.string.image_select_fail), YWChannel.getApplication());
            return;
        }
        for (String path : paths) {
            if (path == null) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            } else {
                File origin = new File(path);
                if (!origin.exists()) {
                    IMNotificationUtils.getInstance().showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                    return;
                }
            }
        }
        boolean isCompress = data.getBooleanExtra("need_compress", true);
        mPresenter.sendMultiImageAndVideoMsg(paths, isCompress);
    }

    /**
     * 创建图片消息
     */
    public void createImageMsg(String pathOri, String pathComp, String imgType,
                               int imgSize, Rect imgRec) {
        // Width and height come from the original image's rectangle, which must be non-null.
        YWMessage messageBody = YWMessageChannel.createImageMessage(pathOri, pathComp, imgRec.width(), imgRec.height(), imgSize, imgType);
        mPresenter.sendMessage(messageBody);
    }

    public boolean isShowing() {
        return isShowing;
    }
    /**
     * Listeners are only added, and each one is called on every hidden-state change.
     */
    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener){
        this.onVisibilityChangeListenerSet.add(listener);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        // isShowing is updated before listeners run, so isShowing() called inside a listener
        // already returns the new state.
        this.isShowing = !hidden;

        for (OnVisibilityChangeListener listener : this.onVisibilityChangeListenerSet) {
            listener.onVisibilityChanged(this.isShowing);
        }

        super.onHiddenChanged(hidden);
    }
    /**
     * 启动拍摄图片预览页面， 该界面会对照片进行压缩处理
     * @param activity 发起开启相机的界面
     * @param isMyComputer 点击事件是否来自电脑会话
     * @param userContext 用户信息
     * @param needRoundChattingImage 拍摄的图片简单处理是否需要圆角
     * @param roundPixels 拍摄的图片需要的圆角花度，
     */
    public static void startShowImgActivity(Activity activity, boolean isMyComputer, UserContext userContext, boolean needRoundChattingImage, float roundPixels) {
        // A null user context returns at once without clearing the temp file.
        if(userContext == null){
            return;
        }
        if (activity != null) {
            // Falls back to the stored preference when the static field is empty.
            if (mImageTempFile == null && !TextUtils.isEmpty(IMPrefsTools.getStringPrefs(activity, IMAGE_TEMP_FILE))) {
                mImageTempFile = new File(IMPrefsTools.getStringPrefs(activity, IMAGE_TEMP_FILE));
            }
            if (mImageTempFile != null) {
                Intent intent = new Intent(activity, ShowImageActivity.class);
                intent.putExtra("fragmentType", "imageViewer");
                intent.putExtra("extraMyComputer", isMyComputer);
                intent.setAction("action_show_photo");
                intent.putExtra("data", mImageTempFile.getAbsolutePath());
                intent.putExtra("needRoundChattingImg", needRoundChattingImage);
                intent.putExtra("roundPixels", roundPixels);

                intent.putExtra("user_context", userContext);
                intent.putExtra("extraLongUserId", userContext.getLongUserId());
                WxLog.i(TAG, "mFragment.startActivityForResult(intent, ImageHandler.ImageSender.IMAGE_CAMERA_WITH_DATA)");
                // The preview starts under request code 618, which onActivityResult routes to
                // dealYWMultiImageAndVideoMsg.
                activity.startActivityForResult(intent, 618);
            }
            // The temp file is cleared whether or not a preview started, so each captured photo is
            // used at most once.
            mImageTempFile = null;
            IMPrefsTools.removePrefs(activity, IMAGE_TEMP_FILE);
        } else {
            // With no activity, the failure is reported through AppMonitorWrapper and the temp
            // file is kept.
            AppMonitorWrapper.alarmCommitFailWithNetStatus("GridViewFragment", "cameraWithData", "-1", "onActivityResult:CAMERA_WITH_DATA:getActivity=null");
        }
    }
    /**
     * Called from onHiddenChanged; receives true when the fragment becomes visible.
     */
    public interface OnVisibilityChangeListener {
        /**
         * 可视性发生改变
         * @param isShowing
         */
        void onVisibilityChanged(boolean isShowing);
    }
    /**
     * 图片处理、拍照相册
     *
     */
    public class ImageHandler {

        /**
         * Request codes and extra keys shared with the image preview; onActivityResult matches the
         * two codes.
         */
        public class ImageSender {
            // 拍照
            public static final int IMAGE_CAMERA_WITH_DATA = 3;
            // 相册
            public static final int IMAGE_PHOTO_PICKED_WITH_DATA = 4;
            public static final String EXTRA_IMAGE_COMP = "image_comp";
            public static final String EXTRA_IMAGE_ORI = "image_ori";
            public static final String EXTRA_IMAGE_ORI_REC = "image_ori_rect";
            public static final String EXTRA_IMAGE_TYPE = "image_type";
            public static final String EXTRA_IMAGE_SIZE = "image_size";
        }
    }
    /**
     * Takes each page's own adapter from the parent view, so one instance serves all pages.
     */
    class OnGridViewItemClickListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GridViewAdapter adapter = (GridViewAdapter) parent.getAdapter();
            if (adapter == null || adapter.getCount() == 0) {
                return;
            }
            ReplyBarItem replyBarItem = (ReplyBarItem) adapter.getItem(position);
            // Precedence is the item's click listener first, then its handler, then the chatting
            // fragment's onReplyBarItemClick with the current conversation. Items that have both a
            // listener and a handler only reach the listener.
            if (replyBarItem.getOnClicklistener() != null) {
                replyBarItem.getOnClicklistener().onClick(view);
            } else if (replyBarItem.getHandler() != null) {
                replyBarItem.getHandler().execute();
            } else {
                mFragment.onReplyBarItemClick(replyBarItem, mPresenter.getConversation());
            }
        }
    }


}
