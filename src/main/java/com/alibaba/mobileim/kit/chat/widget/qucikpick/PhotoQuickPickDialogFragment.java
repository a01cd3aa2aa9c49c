/*
 * Shows a full-width bottom dialog with a horizontal, paged strip of album images (and videos when
 * allowed). The user checks items there and then sends them, takes a camera photo, opens the full
 * gallery picker, or opens an editor for a single checked image. Album pages are queried through
 * PhotoChooseHelper on autoCloseHandler and appended to the shared data list on the main thread;
 * scrolling asks for more. The checked-path list is handed to the adapter, and its contents drive
 * button state, sending and editing. Results from the activities it starts return through
 * onActivityResult and go to the IIMgPathCallBack. Call init and the setters before the view is
 * created, because list setup reads them.
 */
package com.alibaba.mobileim.kit.chat.widget.qucikpick;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.ui.multi.common.ImageItem;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.ui.multi.common.PhotoSelector;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;
import com.alibaba.mobileim.ui.uicommon.SmallStaticDataShareUtil;
import com.alibaba.mobileim.ui.videochat.VideoEngineManager;
import com.alibaba.mobileim.utility.IMFileTools;
import com.alibaba.mobileim.utility.IMMediaTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.util.IMLanguageUtil;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.AutoCloseHandler;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.IWxCallback;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 底部显示的相册DialogFragment，用于从相册选取图片，该类中没有处理自动检测相册更新
 */
public class PhotoQuickPickDialogFragment extends DialogFragment implements View.OnClickListener, PhotoQuickPickAdapter.OnCheckChangedListener {

    private static final String TAG = "PhotoQuickPickDialogFragment";

    public static String PhotoQuickPickDialogFragmentAction = "PhotoQuickPickDialogFragmentAction";

    private LayoutInflater mInflater;

    private TextView takePhotoBtn;

    private TextView choosePhotoBtn;

    private TextView editBtn;
    private View mView;

    private PhotoQuickPickAdapter mPhotoQuickPickAdapter;

    private TextView cancelBtn;

    /**
     * Album items shown by the adapter, which receives this same list at setup; pages are appended
     * on the main thread and the list is cleared by clearLastPick.
     */
    private ArrayList<ImageItem> mPhotoQuickChooseDataList = new ArrayList<ImageItem>();

    /**
     * Paths of checked items, passed to the adapter at setup; this class reads it for sending, for
     * the editor and for button labels.
     */
    private ArrayList<String> mPhotoQuickChooseCheckedList = new ArrayList<String>();

    private ImageView sendOriginalCheckImageView;

    private RecyclerView photoQuickChooseRecyclerView;

    private EndLessOnScrollListener mEndLessOnScrollListener;

    /**
     * Reused builder for the original-image label with its size, emptied before each rebuild.
     */
    private StringBuilder sendOriginalText = new StringBuilder();

    /**
     * Mirrors the shared flag in SmallStaticDataShareUtil; sendLocalPic sends its inverse as
     * need_compress.
     */
    private boolean isUseOrignal = false;

    private boolean mIsMyComputerConv = false;

    private int VIDEOPAGECOUNT = 8;

    /**
     * Main-looper handler, so adapter updates and the camera launch run on the UI thread even when
     * their data comes from other threads.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Both start empty, and sendLocalPic returns early while either is still empty, so nothing is
     * broadcast until init supplies them.
     */
    private String broadcastAction = "";
    private String conversationId = "";
    private boolean isChooseVideo = true;
    /**
     * Passed to the adapter once in setupPhotoQuickChooseListView and read again when the gallery
     * opens. setMaxChooseCount only reaches the adapter if it is called before the view is
     * created.
     */
    private int maxChooseCount = 9;
    /**
     * Resolved from the application when the fragment is constructed; setTitleRightText replaces
     * it for the gallery screen.
     */
    private String titleRightText = SysUtil.getApplication().getString(R.string.aliyw_chat_send);
    private boolean mShowOriginal = true;
    private int selectedColor;
    private int unSelectedColor;
    private PhotoSelector photoSelector;
    /**
     * Paging cursor. Long.MAX_VALUE starts from the newest entry, and after each non-empty page it
     * moves to the date and id of that page's last item.
     */
    private long startTime = Long.MAX_VALUE;
    private long startId = Long.MAX_VALUE;

    private UserContext mUserContext;
    private boolean mNeedRoundChattingImage;
    private float mRoundRadiusPixels;
    private Activity mActivity;
    /**
     * Page size handed to PhotoSelector, so each load asks for at most 40 items.
     */
    private static final int IMAGEPAGECOUNT = 40;
    private String extraUtPageName;

    /**
     * Supplies the user context, broadcast action and conversation id. Without a user context the
     * gallery button does nothing, and under app id 3 the edit button is hidden.
     */
    public void init(UserContext userContext, boolean isMyComputerConv, String pageName, String broadcastClickAction,
            String cId) {
        this.mUserContext = userContext;
        this.mIsMyComputerConv = isMyComputerConv;
        extraUtPageName = pageName;
        broadcastAction = broadcastClickAction;
        conversationId = cId;
    }

    public void setChooseVideo(boolean chooseVideo) {
        isChooseVideo = chooseVideo;
    }

    /**
     * Album queries are posted here and their results are re-posted to uiHandler.
     */
    private AutoCloseHandler autoCloseHandler = new AutoCloseHandler();

    public PhotoQuickPickDialogFragment() {
        // The selector starts with page size 40 and a cursor at Long.MAX_VALUE; setStartTime and
        // setStartId move the cursor before every query.
        photoSelector = new PhotoSelector(IMAGEPAGECOUNT, Long.MAX_VALUE, 0, Long.MAX_VALUE,
                "photochoose_all_bucket");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen, no-title theme; initDialogWindow then anchors the window to the bottom.
        setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so later code can tell whether the fragment is attached; it is set back to null in
        // onDetach.
        mActivity = activity;
        WxLog.i(TAG, "onAttach");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Background work checks mActivity for null after this point and skips the UI part.
        mActivity = null;
        WxLog.i(TAG, "onDetach");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is configured before inflation so the dialog is already bottom-aligned when
        // the view appears.
        initDialogWindow();
        initView(inflater);
        mView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Every key is consumed because true is returned for all codes; only back
                // dismisses the dialog.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    PhotoQuickPickDialogFragment.this.hideDialogFragment();
                }
                return true;
            }
        });
        return mView;
    }

    private void initDialogWindow() {
        // Bottom-centred, full width, wrapped height and a transparent background, so only the
        // inflated layout is visible above the content.
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wlp = getDialog().getWindow().getAttributes();
        wlp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.x = 0;
        getDialog().getWindow().setAttributes(wlp);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initView(LayoutInflater inflater) {
        // Falls back to the attached activity's inflater when none is passed in.
        mInflater = inflater != null ? inflater : LayoutInflater.from(mActivity);
        mView = mInflater.inflate(R.layout.aliwx_chatting_quick_pick_fragment, null);
        mView.setWillNotDraw(false);
        // A tap on the root layout, outside the child controls, dismisses the dialog.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialogFragment();
            }
        });

        // Text colours for the take/send button, with or without checked items.
        unSelectedColor = ContextCompat.getColor(mActivity,R.color.aliwx_quick_pick_send);
        selectedColor = ContextCompat.getColor(mActivity,R.color.aliwx_quick_pick_send_selected);

        // Views must be found first, because list setup calls clearLastPick, which already updates
        // the checkbox, edit and send buttons.
        allFindViewById();

        setupPhotoQuickChooseListView();

        initSendOrignalBtnStatus();

        takePhotoBtn.setOnClickListener(this);

        choosePhotoBtn.setOnClickListener(this);

        cancelBtn.setOnClickListener(this);

        sendOriginalCheckImageView.setOnClickListener(this);
        editBtn.setOnClickListener(this);

        // Both steps can only hide the edit button, so it is visible only when neither one hides
        // it.
        initEditBtn();
        enableEdit();
    }

    /**
     * Under app id 3 the button is hidden when there is no user context or the config disables
     * photo editing for that user. Otherwise it is hidden when the editor class cannot be loaded,
     * or under app id 8.
     */
    private void initEditBtn() {
        // Taobao.
        if (IMChannel.getAppId() == 3 && (mUserContext == null || ConfigUtils.disableTaoBaoEditPhoto(
                mUserContext.getLongUserId()))) {
            editBtn.setVisibility(View.GONE);
        } else {
            try {
                Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
                if (IMChannel.getAppId() == 8) {
                    editBtn.setVisibility(View.GONE);
                }
            } catch (ClassNotFoundException e) {
                editBtn.setVisibility(View.GONE);
            }
        }
    }

    private void setupPhotoQuickChooseListView() {
        // The adapter gets the video flag and the maximum count here, once, so later setter calls
        // do not reach it.
        mPhotoQuickPickAdapter = new PhotoQuickPickAdapter(photoQuickChooseRecyclerView, mActivity, mPhotoQuickChooseDataList,
                mPhotoQuickChooseCheckedList);
        mPhotoQuickPickAdapter.setCanChooseVideo(isChooseVideo);
        mPhotoQuickPickAdapter.setmMaxCount(maxChooseCount);
        mPhotoQuickPickAdapter.setmOnCheckChangedListener(this);
        mPhotoQuickPickAdapter.setHasStableIds(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoQuickChooseRecyclerView.setLayoutManager(layoutManager);

        // 设置适配器
        photoQuickChooseRecyclerView.setAdapter(mPhotoQuickPickAdapter);
        photoQuickChooseRecyclerView.setHasFixedSize(true);
        // Clears earlier state and loads the first page before the scroll listener is attached.
        fetchImageItemFromAlbum();

        if (mEndLessOnScrollListener == null) {
            mEndLessOnScrollListener = new EndLessOnScrollListener(layoutManager) {
                @Override
                public void onLoadMore(final int page) {
                    // Extra pages are requested only while the list has items, so an empty first
                    // page stops further paging.
                    if (mPhotoQuickChooseDataList != null && !mPhotoQuickChooseDataList.isEmpty()) {
                        fetchImageItemFromAlbumNextPage();
                    }
                }
            };
        }

        photoQuickChooseRecyclerView.addOnScrollListener(mEndLessOnScrollListener);

    }

    public void hideDialogFragment() {
        // Dismissal needs a live fragment manager, a host, an unfinished activity and a visible
        // dialog; in any other case it only logs. dismissAllowingStateLoss avoids the failure
        // after state is saved, and any exception raised anyway is logged and reported through
        // AppMonitorWrapper.
        if (null != getFragmentManager() && null != getHost() && null != mActivity && !mActivity.isFinishing()
                && !getFragmentManager().isDestroyed() && isVisible()) {
            try {
                dismissAllowingStateLoss();
                WxLog.i(TAG, "hideDialogFragment");
            } catch (Exception e) {
                WxLog.i(TAG, "hideDialogFragment e=" + e.toString());
                AppMonitorWrapper.alarmCommitFailWithNetStatus("hide_" + TAG, "hide", "-101",
                        "hide dialog fail");
            }
        } else {
            WxLog.i(TAG, "hideDialogFragment isVisible=" + isVisible());
        }

    }

    public void showDialogFragment(FragmentManager fragmentManager, String tag) {

        // Shows the dialog only when it is neither added nor visible, so repeated calls do not add
        // it twice; exceptions from show are printed and dropped.
        if (!isAdded() && fragmentManager != null && !isVisible()) {
            WxLog.i(TAG, "showDialogFragment");
            try {
                show(fragmentManager, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            WxLog.i(TAG, "showDialogFragment isAdded=" + isAdded() + ",manager=" + fragmentManager + ",isVisible=" + isVisible());
        }
    }

    public void fetchImageItemFromAlbumNextPage() {
        // The lock covers only the posting of the task, not the query, which runs later inside the
        // runnable.
        synchronized (this) {
            autoCloseHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mActivity != null) {
                        final List<ImageItem> result = new ArrayList<ImageItem>();

                        // The cursor is applied just before the query. With images only, 40 items
                        // per page, the first query starts at Long.MAX_VALUE, and if its 40th item
                        // has date T and id N, the next query starts at T and N.
                        photoSelector.setStartTime(startTime);
                        photoSelector.setStartId(startId);
                        //先从数据库中获取图片
                        if (isChooseVideo) {
                            PhotoChooseHelper.getHelper().getImagesAndVideoListPage(photoSelector, result);
                        } else {
                            PhotoChooseHelper.getHelper().getImageListPage(photoSelector, result);
                        }

                        // An empty page leaves the cursor unchanged, so the next scroll repeats
                        // the same query.
                        if (result != null && !result.isEmpty()) {
                            final ImageItem lastImage = result.get(result.size() - 1);
                            startTime = lastImage.getDateAdded();
                            startId = lastImage.getImageId();
                        }

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Appending and notifying on the main thread keeps the adapter's
                                // list from changing while it is laid out.
                                mPhotoQuickChooseDataList.addAll(result);
                                mPhotoQuickPickAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 获取相册数据
     */
    public void fetchImageItemFromAlbum() {
        // Resets the checked list and the cursor, then loads from the newest item again; this path
        // is used for the first load.
        clearLastPick();
        startTime = Long.MAX_VALUE;
        startId = Long.MAX_VALUE;
        fetchImageItemFromAlbumNextPage();
    }

    // 视图相关
    private void allFindViewById() {
        photoQuickChooseRecyclerView = (RecyclerView) mView.findViewById(R.id.photo_quick_choose_list);

        takePhotoBtn = (TextView) mView.findViewById(R.id.take_photo);

        choosePhotoBtn = (TextView) mView.findViewById(R.id.choose_photo);
        cancelBtn = (TextView) mView.findViewById(R.id.cancel);

        // The view with id send_original serves as the edit button, and onClick routes both it and
        // the checkbox to editBtnClick.
        editBtn = (TextView) mView.findViewById(R.id.send_original);
        sendOriginalCheckImageView = (ImageView) mView.findViewById(R.id.send_original_check);
    }

    private void enableEdit() {
        // The global SDK config can hide the edit button even after initEditBtn has left it
        // visible.
        if (!YWAPI.getYWSDKGlobalConfig().enableAlbumEdit() && editBtn != null) {
            editBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; the send-original checkbox also opens the editor rather than
        // toggling the original flag.
        int id = v.getId();
        if (id == R.id.take_photo) {
            takePhotoBtnClick();

        } else if (id == R.id.choose_photo) {
            choosePhotoBtnClick();

        } else if (id == R.id.cancel) {
            cancelBtnClick();

        } else if (id == R.id.send_original_check || id == R.id.send_original) {
            editBtnClick();

        }
    }

    private void editBtnClick() {
        // Editing needs exactly one checked path; zero or several return without doing anything.
        if (mPhotoQuickChooseCheckedList == null || mPhotoQuickChooseCheckedList.isEmpty() || mPhotoQuickChooseCheckedList
                .size() > 1) {
            return;
        }

        String picPath = mPhotoQuickChooseCheckedList.get(0);

        Class cls = null;

        try {
            // The editor is resolved by class name, so when it cannot be loaded the click is only
            // logged.
            cls = Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
        } catch (ClassNotFoundException e) {
            WxLog.i("MultiPickGalleryActivity", "不支持图片编辑功能");
            return;
        }

        if (cls == null || IMChannel.getAppId() == 8) {
            return;
        }

        if (TextUtils.isEmpty(picPath)) {
            ToastUtils.showShort(mActivity, getString(R.string.aliwx_img_path_error));
            return;
        }
        Intent i = new Intent(mActivity, cls);
        i.putExtra("path", picPath);// 原图片地址
        i.putExtra("language",IMLanguageUtil.getCurLanguage());
        int appId = IMChannel.getAppId();
        i.putExtra("fromapp", appId);

        // Request code 26 is matched in onActivityResult, which sends the edited path.
        mActivity.startActivityForResult(i, 26);
    }

    /**
     * 点击发送原图按钮改变状态
     */
    @Deprecated
    private void sendOriginalBtnClick() {
        // Toggles the original-image flag and stores it in SmallStaticDataShareUtil, where
        // initSendOrignalBtnStatus reads it back.
        UTWrapper.controlClick(extraUtPageName, "Page_Chat_Button_选择原图");

        isUseOrignal = !isUseOrignal;
        SmallStaticDataShareUtil.setUseOrignal(isUseOrignal);

        if (isUseOrignal) {
            sendOriginalCheckImageView.setBackgroundResource(R.drawable.checkbox_pressed);
        } else {
            sendOriginalCheckImageView.setBackgroundResource(R.drawable.aliwx_common_checkbox_normal_20);
        }
    }

    /**
     * 点击了相册按钮
     */
    @SuppressLint("StringFormatMatches")
    private void choosePhotoBtnClick() {
        // Opens the full gallery only after read-storage permission is granted; a refusal shows a
        // no-permission toast.
        UTWrapper.controlClick(extraUtPageName, "Photo_SelectFromPhoto");

        RequestPermissionUtil.requestReadSdCardPermission(this, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                long freeSpace = IMUtil.getSDFreeSize();
                // Stops when free space is below 2 in the units IMUtil.getSDFreeSize returns; a
                // negative value skips the check.
                if (freeSpace >= 0 && freeSpace < 2) {
                    IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_enough_sdcard_size,
                            mActivity);
                    return;
                }

                // Without a user context the gallery is not launched and nothing is shown.
                if (mUserContext != null) {
                    Intent intent = new Intent(mActivity, MultiPickGalleryActivity.class);
                    intent.putExtra("mIsMyComputerConv", mIsMyComputerConv);
                    intent.putExtra("maxCount", maxChooseCount);
                    intent.putExtra("max_toast",String.format(
                            mActivity.getString(R.string.aliyw_chat_image_count_limit, maxChooseCount))
                    );
                    intent.putExtra("need_choose_original_pic", mShowOriginal);
                    intent.putExtra("user_context", mUserContext);
                    intent.putExtra("titleRightText", titleRightText);

                    // The gallery starts with the current quick-pick selection pre-checked, and
                    // its result comes back under request code 10.
                    intent.putStringArrayListExtra("pre_checked_images", mPhotoQuickChooseCheckedList);
                    intent.putExtra("can_choose_video", isChooseVideo);

                    mActivity.startActivityForResult(intent, 10);
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_permission,
                        getActivity());
            }
        });

    }

    /**
     * 点击了取消按钮
     */
    private void cancelBtnClick() {
        hideDialogFragment();
    }

    /**
     * 点击拍照按钮
     */
    private void takePhotoBtnClick() {
        // The same button takes a photo when nothing is checked and sends the checked items
        // otherwise; changeSendBtnStatus updates its label to match.
        if (mPhotoQuickChooseCheckedList.isEmpty()) {
            takePhoto();
        } else {
            sendPhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The stored callback is fetched and cleared for every request code, but it is only
        // invoked for code 1.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WxLog.d(TAG, "onRequestPermissionsResult, requestCode = " + requestCode);
        if (grantResults != null && grantResults.length > 0) {
            WxLog.d(TAG, "grantResult = " + grantResults[0]);
        }
        IWxCallback callback = RequestPermissionUtil.getAndClearCallback();
        if (requestCode == 1) {
            // A missing or empty grant array counts as a denial, so the callback gets onError.
            if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (callback != null) {
                    callback.onError(0, "");
                }
            } else {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }
    }

    private void takePhoto() {
        IMChannel.getAppId();

        // Needs camera permission, enough storage and no active video-chat target before the
        // camera opens.
        UTWrapper.controlClick(extraUtPageName, "Page_Chat_Button_点击相册里拍照");

        RequestPermissionUtil.requestCameraPermission(this, new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                long freeSpace = IMUtil.getSDFreeSize();
                if (freeSpace >= 0 && freeSpace < 2) {
                    IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_enough_sdcard_size,
                            mActivity);
                    return;
                }

                // 如果在视频通话的过程中不能发图片
                try {
                    // The video-chat check runs only when that class can be loaded; any Throwable
                    // here is swallowed, and the photo then goes ahead.
                    Class.forName("com.alibaba.mobileim.vchat.ui.VideoChatActivity");

                    if (!TextUtils.isEmpty(VideoEngineManager.getInstance().getTargetId())) {
                        IMNotificationUtils.getInstance().showToast(getActivity().getString(R.string.aliwx_video_chat_not_camera), getActivity());
                        return;
                    }
                } catch (Throwable throwable) {

                }

                // The temp file is created on a pool thread; the prefs write and the camera launch
                // go back to the main thread, and only while still attached.
                WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                    @Override
                    public void run() {
                        final File mImageTempFile = IMFileTools.createImageFile(StorageConstant.getFilePath());
                        if (mActivity != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Without a temp file the camera is not started, and a toast
                                    // asks for storage.
                                    if (mImageTempFile != null) {
                                        //存入sp，以判断是哪种方式的tempfile
                                        IMPrefsTools.setStringPrefs(IMChannel.getApplication(),GridViewFragment.IMAGE_TEMP_FILE, mImageTempFile.getAbsolutePath());
                                        // Request code 1 comes back to onActivityResult, which
                                        // opens the image display screen once a photo is taken.
                                        IMMediaTools.startCameraActivity(mActivity, PhotoQuickPickDialogFragment.this, mImageTempFile, 1);
                                    } else {
                                        IMNotificationUtils.getInstance().showToast(R.string.aliwx_insert_sdcard, IMChannel.getApplication());
                                    }
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String info) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_permission,
                        getActivity());
            }
        });
    }

    protected void sendLocalPic() {

        // An empty or null selection is logged and nothing is sent.
        if (mPhotoQuickChooseCheckedList == null || mPhotoQuickChooseCheckedList.isEmpty()) {
            WxLog.e("sendLocalPic", "Error null:" + (mPhotoQuickChooseCheckedList == null) + "" + (mPhotoQuickChooseCheckedList
                    .isEmpty()));
            return;
        }

        if (TextUtils.isEmpty(broadcastAction) || TextUtils.isEmpty(conversationId)) {
            return;
        }

        Intent intent = new Intent(broadcastAction);
        intent.putExtra("conversationId", conversationId);
        // The broadcast gets a copy, so later changes to the checked list do not change what was
        // sent. need_compress is the inverse of the original-image flag, and the same paths also
        // go to the path callback.
        ArrayList<String> list = new ArrayList<String>(mPhotoQuickChooseCheckedList);
        utClick(list);
        intent.putStringArrayListExtra("result_list", list);
        intent.putExtra("need_compress", !isUseOrignal);
        LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

        sendPath(list);
    }

    /**
     * Sorts paths into video, where isVideoItem is non-null, or image, and sends one analytics
     * event per kind found. The loop stops as soon as both kinds have been seen.
     */
    private void utClick(ArrayList<String> list) {

        boolean hasImage = false;
        boolean hasVideo = false;
        if (list != null) {
            for (String item : list) {
                if (PhotoChooseHelper.getHelper().isVideoItem(item) != null) {
                    hasVideo = true;
                } else {
                    hasImage = true;
                }

                if (hasVideo && hasImage) {
                    break;
                }
            }
        }

        if (hasImage) {
            UTWrapper.controlClick(extraUtPageName, "Photo_SendPicture");
        }

        if (hasVideo) {
            UTWrapper.controlClick(extraUtPageName, "ShortVideo_Send");
        }

    }

    /**
     * The dialog is hidden before the broadcast; sendLocalPic uses the checked list, which
     * dismissal does not clear.
     */
    protected void sendPhoto() {
        hideDialogFragment();
        sendLocalPic();
    }

    /**
     * 清除上次数据
     */
    private void clearLastPick() {
        // Empties both lists, resets the three controls, and passes the now-empty checked list to
        // the callback's setSelectImgPath.
        mPhotoQuickChooseDataList.clear();
        mPhotoQuickChooseCheckedList.clear();
        initSendOrignalBtnStatus();
        changeEditBtnStatus();
        changeSendBtnStatus();
        if (pathCallBack != null) {
            pathCallBack.setSelectImgPath(mPhotoQuickChooseCheckedList);
        }
    }

    /**
     * 初始化发送原图的按钮
     */
    private void initSendOrignalBtnStatus() {
        // Reads the shared original-image flag, so the checkbox matches the last stored choice
        // each time the list is reset.
        isUseOrignal = SmallStaticDataShareUtil.isUseOrignal();
        if (isUseOrignal) {
            sendOriginalCheckImageView.setBackgroundResource(R.drawable.checkbox_pressed);
        } else {
            sendOriginalCheckImageView.setBackgroundResource(R.drawable.aliwx_common_checkbox_normal_20);
        }
    }

    /**
     * 获得已选图片的总大小的显示字符串
     */
    private String getCurrentTotalPicSize() {

        // Adds up the sizes of checked paths that exist as regular files; empty paths and missing
        // files count as zero. With no selection, or a total of zero, the plain original-image
        // label is returned.
        if (mPhotoQuickChooseCheckedList == null || mPhotoQuickChooseCheckedList.isEmpty()) {
            return mActivity.getString(R.string.aliyw_chat_original_image);
        }

        long picSize = 0;
        for (String picPath : mPhotoQuickChooseCheckedList) {
            if (!TextUtils.isEmpty(picPath)) {
                File pic = new File(picPath);
                if (pic.exists() && pic.isFile()) {
                    picSize = picSize + pic.length();
                }
            }
        }

        if (picSize > 0) {
            sendOriginalText.delete(0, sendOriginalText.length());
            // Builds the label plus the formatted size in parentheses; deleteCharAt drops the last
            // character of the formatted size before the closing parenthesis.
            sendOriginalText.append(mActivity.getString(R.string.aliyw_chat_original_image)).append("(").append(IMUtil.bytes2KOrM(picSize, 0, 1)).
                    deleteCharAt(sendOriginalText.length() - 1).append(")");
            return sendOriginalText.toString();
        } else {
            return mActivity.getString(R.string.aliyw_chat_original_image);
        }

    }

    @Override
    public void onCheckChanged() {
        // Called by the adapter whenever a check changes, so both buttons follow the selection.
        changeSendBtnStatus();
        changeEditBtnStatus();
    }

    private void changeEditBtnStatus() {
        // Editing is enabled only for exactly one non-empty path that is not a video.
        // Short-circuit order keeps get(0) from running on an empty list.
        if (mPhotoQuickChooseCheckedList == null || mPhotoQuickChooseCheckedList.isEmpty() || mPhotoQuickChooseCheckedList
                .size() > 1 || TextUtils.isEmpty(mPhotoQuickChooseCheckedList.get(0))
                || PhotoChooseHelper.getHelper().isVideoItem(mPhotoQuickChooseCheckedList.get(0)) != null) {
            editBtn.setEnabled(false);
            editBtn.setTextColor(ContextCompat.getColor(mActivity, R.color.aliwx_color_gray_02));
        } else {
            editBtn.setEnabled(true);
            editBtn.setTextColor(ContextCompat.getColor(mActivity, R.color.aliwx_quick_pick_edit_text));
        }
    }

    /**
     * 设置底部发送按钮的状态
     */
    private void changeSendBtnStatus() {
        // With three checked items the label becomes the send text, then " 3 ", then the photo
        // suffix, in the selected colour; with none it goes back to the take-photo label.
        if (mPhotoQuickChooseCheckedList.isEmpty()) {
            takePhotoBtn.setTextColor(unSelectedColor);
            takePhotoBtn.setText(getString(R.string.aliyw_chat_take_photo));
        } else {
            takePhotoBtn.setTextColor(selectedColor);
            takePhotoBtn.setText(IMChannel.getApplication().getString(R.string.aliyw_chat_send)
                    + " " + mPhotoQuickChooseCheckedList.size() + " " + getString(R.string.aliwx_send_photo_));
        }
    }

    /**
     * Changes the limit for later gallery launches; the adapter keeps the value it got at setup.
     */
    public void setMaxChooseCount(int maxChooseCount) {
        this.maxChooseCount = maxChooseCount;
    }

    public void setTitleRightText(String titleRightText) {
        this.titleRightText = titleRightText;
    }

    /**
     * Decides whether the gallery screen offers the original-image option.
     */
    public void setShowOriginal(boolean showOriginal) {
        this.mShowOriginal = showOriginal;
    }

    /**
     * Stored for the image display screen opened after a camera photo is taken.
     */
    public void setImgParams(boolean needRoundChattingImage, float roundRadiusPixels) {
        mNeedRoundChattingImage = needRoundChattingImage;
        mRoundRadiusPixels = roundRadiusPixels;
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        if (request == 1) {
            // A cancelled or failed capture removes the stored temp-file path, so no stale path is
            // left in prefs.
            if (result != Activity.RESULT_OK) {
                IMPrefsTools.removePrefs(IMChannel.getApplication(), GridViewFragment.IMAGE_TEMP_FILE);
                return;
            }
            // On success the display screen opens with the rounding settings given to
            // setImgParams.
            GridViewFragment.startShowImgActivity(getActivity(), false, mUserContext, mNeedRoundChattingImage,
                    mRoundRadiusPixels);
        } else if (request == 618) {
            if (data != null) {
                // The path list is logged and then forwarded; a missing extra gives null, which is
                // passed to the callback as it is.
                ArrayList<String> paths = data.getStringArrayListExtra("result_list");
                if (paths != null) {
                    Log.e("hj", "pics " + paths);
                }

                sendPath(paths);
            }
        } else if (request == 10) {
            if (data != null) {
                // Paths from the gallery launched by choosePhotoBtnClick go straight to the
                // callback.
                ArrayList<String> paths = data.getStringArrayListExtra("result_list");
                sendPath(paths);
            }
        } else if (request == 26) {
            String path;
            // A successful edit returns its path in the resultPath extra; otherwise the path saved
            // in prefs under resultPath is used, and an empty one sends nothing.
            if (result == Activity.RESULT_OK && data != null) {
                path = data.getStringExtra("resultPath");
            } else {
                //PhotoDealActivity传过来异常清空时，无法判断到底选择的原图还是最终结果图，
                //使用SharedPreference区分
                path = IMPrefsTools.getStringPrefs(IMChannel.getApplication(), "resultPath");
                WxLog.i(TAG, "respath=" + path);
                if (TextUtils.isEmpty(path)) {
                    return;
                }
            }

            // The single edited path is wrapped in a one-item list, which is the shape the
            // callback expects.
            ArrayList<String> list = new ArrayList<>();
            list.add(path);

            sendPath(list);
        }
    }

    /**
     * Every outgoing path list goes through here; without a callback the paths are dropped.
     */
    private void sendPath(ArrayList<String> paths) {
        if (pathCallBack != null) {
            pathCallBack.onImgPathCallBack(paths);
        }
    }

    private IIMgPathCallBack pathCallBack;

    public void setPathCallBack(IIMgPathCallBack pathCallBack) {
        this.pathCallBack = pathCallBack;
    }

    /**
     * setSelectImgPath receives the checked list when it is reset; onImgPathCallBack receives
     * paths to send from the broadcast, gallery, camera display or editor flows.
     */
    public interface IIMgPathCallBack {
        void setSelectImgPath(ArrayList<String> paths);

        void onImgPathCallBack(ArrayList<String> paths);
    }
}
