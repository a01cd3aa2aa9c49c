/*
 * Acts as the add-friend screen and sends each tapped row to its own flow: the face gallery, the
 * camera, contact import behind a permission check, or sharing the user's own home page link to
 * WeChat or QQ. A touch on the search field opens the search page. The contact flow goes from
 * requestContactsPermission to the AndPermission callback and then to handlePermissionResult. That
 * method either navigates, or stores the list in pendingPermissions and may show the settings
 * dialog. onActivityResult rechecks that stored list when the settings screen returns. The share
 * flow loads the home page in loadHomePageAndShare, then shareHomePage fetches a link and shares
 * it.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.ui;

import android.Manifest;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtils;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.rainbow_data_remote.api.HomePageSelfHomePageApi;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.Arrays;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 添加好友页面
 */
@Route(path = "/rainbow/friends/add/friend")
public class AddFriendActivity extends BaseActivity implements View.OnClickListener{
    /**
     * One request code serves the runtime request, the settings dialog and both result callbacks,
     * so each of them can recognise this flow.
     */
    private static final int PERMISSION_REQUEST_CODE = 32;

    /**
     * Both entries must be granted before the contact page opens, because hasAllPermissions fails
     * on the first denied one.
     */
    public static String[] contactPermissions =
            new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    /**
     * Holds only the latest home page load, since each share tap replaces it; onDestroy
     * unsubscribes it.
     */
    private Subscription homePageSubscription;

    private View.OnTouchListener searchFriendTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Navigation fires on ACTION_UP and consumes that event. Every other action returns
            // false, so DOWN and MOVE fall through to the field's default handling.
            switch (event.getAction()){
                case MotionEvent.ACTION_UP:
                    ARouter.getInstance()
                            .build("/rainbow/friend/search/friend")
                            .navigation(AddFriendActivity.this);
                    return true;
            }
            return false;
        }
    };

    /**
     * Success and failure both go to the same handler, which checks the real grant state of each
     * name instead of relying on which callback fired.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            LogUtils.i("per","PermissionListener onSucceed "+requestCode);
            handlePermissionResult(grantedPermissions);
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            LogUtils.i("per","PermissionListener onFailed "+requestCode);
            handlePermissionResult(deniedPermissions);
        }
    };

    /**
     * Null until the first check that fails. onActivityResult passes it back to
     * handlePermissionResult after the settings screen closes.
     */
    private List<String> pendingPermissions;

    private void handlePermissionResult(@NonNull List<String> permissions) {
        // Needed because pendingPermissions is still null if onActivityResult arrives before any
        // failed check.
        if (permissions != null) {
            // For example, if READ_CONTACTS is denied, onFailed passes [READ_CONTACTS], this check
            // returns false, and the list is stored for the next recheck.
            if (hasAllPermissions(permissions)) {
                ARouter.getInstance()
                        .build("/rainbow/friend/add/friend/contact")
                        .navigation(AddFriendActivity.this);
            } else {
                LogUtils.i("per","postHandlePermission  no Permission");
                pendingPermissions = permissions;
                showSettingsDialogIfDenied(permissions);
            }
        }
    }

    /**
     * Returns false at the first permission still denied and true when none are denied, so an
     * empty list returns true.
     */
    private boolean hasAllPermissions(@NonNull List<String> permissions) {
        for (int i = 0; i < permissions.size(); i++) {
            if (ContextCompat.checkSelfPermission(this, permissions.get(i)) == PackageManager.PERMISSION_DENIED) {
                LogUtils.i("per",permissions.get(i) +",,, false");
                return false;
            } else {
                // Logging only; the result depends solely on the ContextCompat check above.
                LogUtils.i("per",permissions.get(i) +AndPermission.hasPermission(this,permissions.get(i)));
                LogUtils.i("per",permissions.get(i) +",,, ok");
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId){
            case R.id.fl_add_friend_title:
                finish();
                break;
            case R.id.ll_add_friend_album_layout:
                jumpToFaceGallery();
                break;
            case R.id.ll_add_friend_face_layout:
                handleFaceAddAction();
                break;
            case R.id.ll_add_friend_phone_layout:
                requestContactsPermission();
                break;
            case R.id.ll_add_friend_weixin_layout:
                // A missing client only produces a toast with the platform name put into the
                // shared format string, and no network request is made.
                if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    String platform = getString(R.string.share_to_weixin_text);
                    ToastUtils.show(this, String.format(getString(R.string.share_uninstall_third_text),platform), Toast.LENGTH_SHORT);
                    return;
                }
                loadHomePageAndShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_add_friend_qq_layout:
                if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
                    String platform = getString(R.string.share_to_QQ_text);
                    ToastUtils.show(this, String.format(getString(R.string.share_uninstall_third_text),platform), Toast.LENGTH_SHORT);
                    return;
                }
                loadHomePageAndShare(SHARE_MEDIA.QQ);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        setWhiteStatusBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending load so its subscriber does not share or toast on an activity that has
        // been destroyed.
        if (homePageSubscription != null && !homePageSubscription.isUnsubscribed()) {
            homePageSubscription.unsubscribe();
            homePageSubscription = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A result with this request code opens the contact page only when every permission was
        // granted.
        if (requestCode == PERMISSION_REQUEST_CODE && permissions.length > 0
                && hasAllPermissions(Arrays.asList(permissions))) {
            ARouter.getInstance()
                    .build("/rainbow/friend/add/friend/contact")
                    .navigation(AddFriendActivity.this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with this code comes back from the settings dialog opened with the same code.
        // Rechecking the stored list opens contacts if access was granted there; otherwise the
        // list is stored again and the dialog may reappear.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            handlePermissionResult(pendingPermissions);
        }
        // The request code is checked before the super call, so the recheck runs first whatever
        // resultCode says.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.updatePageName(this, "Page_LANAddFriend");
    }

    /**
     * Asks the server for a share link for the bean's uid. The callback shares that link with the
     * user's avatar and a title formatted with the user name, on the platform chosen at the click.
     */
    private void shareHomePage(UserHomePageBean bean, SHARE_MEDIA targetPlatform) {
        ShareActionUtil
                .requestFriendShareUrlFromServer(bean.getUid(), (subject, text, url) -> {
                    // An empty or null link shows a share-failed toast instead of opening a share.
                    if (!TextUtils.isEmpty(url)) {
                        ShareActionUtil.shareLink(AddFriendActivity.this, url,
                                bean.getUserAvatar(),
                                String.format(
                                        getString(R.string.add_friend_share_to_third_title),
                                        bean.getUserName()),
                                getString(R.string.add_friend_share_to_third_desc),
                                targetPlatform, null);
                    } else {
                        ToastUtils.show(this, getString(R.string.share_failed), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void loadHomePageAndShare(SHARE_MEDIA targetPlatform) {
        // fromCallable runs the blocking self home page request on the io scheduler, and the
        // result is delivered back on the main thread for the UI work.
        homePageSubscription = Observable.fromCallable(() -> (UserHomePageVO) ApiRequestProxy
                .acquireVO(new HomePageSelfHomePageApi(), null, null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // Sharing needs the response to exist and report success at both the transport
                    // level and the business level; any other case shows the system error toast.
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        shareHomePage(vo.getHomePageBean(), targetPlatform);
                    } else {
                        ToastUtils.show(AddFriendActivity.this, getString(R.string.face_link_system_error_text), Toast.LENGTH_SHORT);
                    }
                });
    }

    private void initView() {
        findViewById(R.id.fl_add_friend_title).setOnClickListener(this);
        findViewById(R.id.ll_add_friend_album_layout).setOnClickListener(this);
        findViewById(R.id.ll_add_friend_face_layout).setOnClickListener(this);
        findViewById(R.id.ll_add_friend_phone_layout).setOnClickListener(this);
        findViewById(R.id.ed_search_friend).setOnTouchListener(searchFriendTouchListener);
        findViewById(R.id.ll_add_friend_weixin_layout).setOnClickListener(this);
        findViewById(R.id.ll_add_friend_qq_layout).setOnClickListener(this);
    }

    /**
     * Shows the settings dialog only when the system will no longer prompt for one of these
     * permissions. Otherwise nothing is shown, and tapping the phone row asks again.
     */
    private void showSettingsDialogIfDenied(@NonNull List<String> permissions) {
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            AndPermission.defaultSettingDialog(this, PERMISSION_REQUEST_CODE)
                    .show();
        }
    }

    /**
     * Results reach permissionListener, and AndPermission calls the rationale lambda when it
     * decides an explanation should come before the prompt.
     */
    private void requestContactsPermission() {
        AndPermission.with(this)
                .requestCode(PERMISSION_REQUEST_CODE)
                .permission(contactPermissions)
                .callback(permissionListener)
                .rationale((requestCode, rationale) -> {
                    // Returns early because a dialog cannot be shown on an activity that is
                    // finishing or already destroyed.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    LogUtils.i("per","showRequestPermissionRationale "+requestCode+", "+rationale);
                    AndPermission.rationaleDialog(this, rationale).show();
                })
                .start();
    }

    /**
     * 进入人脸图片
     */
    @Tracked(event = "FaceScan")
    private void jumpToFaceGallery() {
        RBActivityLauncherUtils.enterFaceGalleryActivity(true, false);
    }

    /**
     * 进入拍照界面，做添加好友的人脸近因
     */
    @Tracked(event = "FaceScan")
    private void handleFaceAddAction() {
        // The camera screen opens only through CameraUtils, which first makes sure camera and
        // storage permissions are in place and then runs the lambda.
        CameraUtils.ensureCameraAndStoragePermissionThenExecute(
                () -> RBActivityLauncherUtils.enterCameraActivityForResult(AddFriendActivity.this, 
                        0, 4, 6, null),
                AddFriendActivity.this);
    }

}
