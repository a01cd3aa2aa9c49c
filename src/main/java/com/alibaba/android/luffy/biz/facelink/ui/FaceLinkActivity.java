/*
 * Shows the face-link screen only after the camera permission is granted. onCreate asks for CAMERA
 * through AndPermission. The answer can arrive through the listener, through
 * onRequestPermissionsResult, or through onActivityResult after a trip to system settings, and
 * each path re-checks the grant before calling loadCurrentActivity. Audio focus is held only
 * between onResume and onPause. A SelectFeedEvent on the default EventBus closes the activity,
 * which is registered from onCreate until onDestroy.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.RBAudioManager;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.home.feed.events.SelectFeedEvent;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FaceLinkActivity extends BaseActivity {
    private static final String TAG = FaceLinkActivity.class.getSimpleName();
    /**
     * Shared by the permission request and the settings dialog, so onActivityResult can tell when
     * the user comes back from settings.
     */
    private static final int REQUEST_CODE_PERMISSION = 32;

    /**
     * Guards loadCurrentActivity so the layout and fragment are set up once, even though several
     * permission paths can all report success.
     */
    private boolean mIsInit = false;

    private FaceLinkSocialWithBeautyFragment mFaceLinkSocialFragment;

    /**
     * Set only when a check fails, so onActivityResult re-checks that list; while it is still
     * null, postHandlePermission does nothing.
     */
    private List<String> mDeniedPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No content view is set here; the screen stays empty until loadCurrentActivity runs after
        // the grant.
        requestPermission();

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause, so focus is held only while the activity is in the
        // foreground.
        RBAudioManager.getDefault().requestAudioFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        RBAudioManager.getDefault().abandonAudioFocus();
    }

    /**
     * Inflates the layout and puts a new fragment, with the back-button flag set true, into
     * fragment_container.
     */
    private void loadCurrentActivity() {
        LogUtils.e(TAG, "loadCurrentActivity");
        if (!mIsInit) {
            mIsInit = true;
            setContentView(R.layout.activity_face_link);
            mFaceLinkSocialFragment = new FaceLinkSocialWithBeautyFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_face_link_is_show_back", true);
            mFaceLinkSocialFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, mFaceLinkSocialFragment);
            // The commit may run from a late permission callback after state is saved; this
            // variant does not throw in that case.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings dialog was opened with this code, so the denied permissions are checked
        // again after the user returns.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            postHandlePermission(mDeniedPermissions);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestPermission() {
        AndPermission.with(this)
                .requestCode(REQUEST_CODE_PERMISSION)
                .permission(Permission.CAMERA)
                .callback(mPermissionListener)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        LogUtils.i("per", "showRequestPermissionRationale " + requestCode + ", " + rationale);
                        // Shows AndPermission's rationale dialog, which lets the user resume or
                        // cancel the request.
                        AndPermission.rationaleDialog(FaceLinkActivity.this, rationale).show();
                    }
                })
                .start();
    }
    /**
     * Both outcomes are handled the same way, because postHandlePermission re-checks the actual
     * grant state rather than trusting which callback fired.
     */
    private PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            LogUtils.i("per","PermissionListener onSucceed "+requestCode);
            postHandlePermission(grantPermissions);
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            LogUtils.i("per","PermissionListener onFailed "+requestCode);
            postHandlePermission(deniedPermissions);
        }
    };

    /**
     * If every listed permission is now granted, the screen is loaded; otherwise the list is
     * stored and the settings dialog may be offered.
     */
    private void postHandlePermission(@NonNull List<String> deniedPermissions){
        if(deniedPermissions != null) {
            boolean hasPermission = hasPermission(deniedPermissions);
            if(hasPermission) {
                loadCurrentActivity();
            } else {
                LogUtils.i("per","postHandlePermission "+" no Permission");
                mDeniedPermissions = deniedPermissions;
                gotoSetting(deniedPermissions);
            }
        }
    }

    /**
     * Returns false at the first permission that is denied. For example, [CAMERA] with camera
     * denied gives false. An empty list gives true.
     */
    private boolean hasPermission(@NonNull List<String> permissions) {
        for (int i = 0; i < permissions.size(); i++) {
            if(ContextCompat.checkSelfPermission(this, permissions.get(i)) == PackageManager.PERMISSION_DENIED) {
                LogUtils.i("per",permissions.get(i)+",,, false");
                return false;
            } else {
                LogUtils.i("per",permissions.get(i)+AndPermission.hasPermission(this,new String[]{permissions.get(i)}));
                LogUtils.i("per",permissions.get(i)+",,, ok");
            }
        }
        return true;
    }

    /**
     * The settings dialog opens only if some permission is marked always-denied; after a plain
     * denial nothing is shown.
     */
    private void gotoSetting(@NonNull List<String> deniedPermissions){
        if (AndPermission.hasAlwaysDeniedPermission(FaceLinkActivity.this, deniedPermissions)) {
            AndPermission.defaultSettingDialog(this, REQUEST_CODE_PERMISSION).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loads for this request code only when every requested permission is granted; mIsInit
        // turns repeat calls into no-ops.
        if(requestCode == REQUEST_CODE_PERMISSION && permissions.length > 0
                && hasPermission(Arrays.asList(permissions))){
            loadCurrentActivity();
        }
    }

    /**
     * Delivered on the main thread, so finish() is called from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectFeedEvent(SelectFeedEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
