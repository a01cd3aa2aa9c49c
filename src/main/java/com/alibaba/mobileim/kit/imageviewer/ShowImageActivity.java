/*
 * Hosts one of three fragments, each in its own container that is made visible: a single image
 * viewer, a multi-image pager, or a check-code screen, chosen from the "fragmentType" intent
 * extra. The UI is built only when mUserContext is set and the SDK is initialised; otherwise the
 * activity finishes. Touch, long-touch, dialog and control-bar show and hide callbacks are passed
 * on to the multi-image fragment when one exists, and back presses go to the visible fragment
 * before the default handling. A result with request code 1001 moves the pager to the returned
 * position.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.CheckCodeFragment;
import com.alibaba.mobileim.kit.chat.ImageDetailFragment;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.mediaplayer.IMMediaController;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.ut.UTWrapper;

public class ShowImageActivity extends IMBaseActivity implements
        ImageDetailFragment.OnImageFragmentListener, IMMediaController.ControllBarListener {

    /**
     * Intent extra key and the three values that createFragment recognises.
     */
    public static final String FRAGMENT_TYPE = "fragmentType";
    public static final String IMAGE_VIEWER = "imageViewer";
    public static final String MULTI_IMAGE_VIEWER = "multiImageViewer";
    public static final String CHECK_CODE = "checkCode";
    public static final String MESSAGE_TYPE = "messageType";
    public static final String PAGENAME = "ShowImageActivity";
    public static final String TAG = "ShowImageActivity";

    private View mWxImageContainer;
    private View mWxMulImageContainer;
    private View mWxCheckcodeContainer;
    private IMBaseFragment mImageViewerFragment;
    private MultiImageFragment mMultiImageFragment;
    private boolean mIsMyComputerConv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before content is set; if setup throws, the
        // activity finishes at once.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            WxLog.i(TAG, "onCreate" + e.toString());
            finish();
            return;
        }
        setTheme(R.style.Aliwx_ContentOverlay_default);
        if (mUserContext != null && YWAPI.isSDKInited()) {
            // Static field, so this page name applies to every ImageDetailFragment from now on.
            ImageDetailFragment.PAGENAME = "ShowImage";
            setContentView(R.layout.aliwx_image_view);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            mWxImageContainer = findViewById(R.id.wx_image_pick_container);
            mWxMulImageContainer = findViewById(R.id.wx_image_view_container);
            mWxCheckcodeContainer = findViewById(R.id.wx_checkcode_container);
            // Passed on to MultiImageFragment.newInstance.
            mIsMyComputerConv = getIntent().getBooleanExtra("extraMyComputer",
                    false);
            createFragment();
            WxLog.v(TAG, "onCreate");

        } else {
            WxLog.e(TAG, "mUserContext is null finish");
            if (!isFinishing())
                finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UTWrapper.enterPage(this, PAGENAME);
        // Both analytics calls run on every resume, not just on the first display.
        UTWrapper.controlClick(PAGENAME, "Picture_View");

        WxLog.v(TAG, "onResume");
    }

    private void createFragment() {
        String fragmentTYpe = getIntent().getStringExtra(FRAGMENT_TYPE);
        // A missing extra falls back to the single viewer; an unrecognised value adds no fragment
        // at all.
        if (fragmentTYpe == null) {
            fragmentTYpe = IMAGE_VIEWER;
        }
        if (fragmentTYpe.equals(IMAGE_VIEWER))
            showImageViewerFragment();
        else if (fragmentTYpe.equals(MULTI_IMAGE_VIEWER)) {
            showMultiImageViewerFragment();
        } else if (fragmentTYpe.equals(CHECK_CODE)) {
            showCheckCodeFragment();
        }
    }

    public void showImageViewerFragment() {
        mWxImageContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = this.getSupportFragmentManager()
                .beginTransaction();
        mImageViewerFragment = ImageViewerFragment.newInstance();
        // Fragments receive the intent extras plus the user context under "user_context"; the
        // single viewer also gets the intent action.
        Bundle b = getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
        }
        b.putString("action", getIntent().getAction());
        b.putParcelable("user_context", getIMKit().getUserContext());
        mImageViewerFragment.setArguments(b);
        transaction.add(R.id.wx_image_pick_container, mImageViewerFragment)
                .commit();
    }

    public void showMultiImageViewerFragment() {
        WxLog.d(TAG, "showMultiImageViewerFragment");
        mWxMulImageContainer.setVisibility(View.VISIBLE);

        FragmentTransaction transaction = this.getSupportFragmentManager()
                .beginTransaction();

        // mUserContext is dereferenced here, which onCreate checks before calling createFragment.
        mMultiImageFragment = MultiImageFragment.newInstance(mIsMyComputerConv, mUserContext.getLongUserId());

        Bundle b = getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
        }
        b.putParcelable("user_context", getIMKit().getUserContext());
        mMultiImageFragment.setArguments(b);
        // Only the pager goes on the back stack, which is what removeMultiImageFragment pops.
        transaction.addToBackStack(null);
        transaction.add(R.id.wx_image_view_container, mMultiImageFragment)
                .commit();

    }

    @Override
    public void onSingleTouch() {
        if (mMultiImageFragment != null) {
            mMultiImageFragment.onSingleTouch();
        }
    }

    @Override
    public void onLongTouch() {
        if (mMultiImageFragment != null) {
            mMultiImageFragment.onLongTouch();
        }
    }

    @Override
    public void onDialogClick() {
        if (mMultiImageFragment != null) {
            mMultiImageFragment.onDialogClick();
        }
    }

    public void showCheckCodeFragment() {
        mWxCheckcodeContainer.setVisibility(View.VISIBLE);

        FragmentTransaction transaction = this.getSupportFragmentManager()
                .beginTransaction();

        CheckCodeFragment checkcodeFragment = CheckCodeFragment.newInstance();
        Bundle b = getIntent().getExtras();
        if (b == null) {
            b = new Bundle();
        }
        b.putParcelable("user_context", getIMKit().getUserContext());
        checkcodeFragment.setArguments(b);

        transaction.add(R.id.wx_checkcode_container, checkcodeFragment)
                .commit();
    }

    public void removeMultiImageFragment() {
        // Pops the back stack, removes the fragment explicitly, then clears the field so later
        // callbacks are no longer passed on.
        getSupportFragmentManager().popBackStack();
        FragmentTransaction transaction = this.getSupportFragmentManager()
                .beginTransaction();
        transaction.remove(mMultiImageFragment);
        transaction.commit();
        mMultiImageFragment = null;
    }

    public void removeImageFragment() {
        FragmentTransaction transaction = this.getSupportFragmentManager()
                .beginTransaction();
        // No back stack pop here, since the single viewer was added without addToBackStack.
        transaction.remove(mImageViewerFragment);
        transaction.commit();
        mImageViewerFragment = null;
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true from onBackPressed consumes the press; only when neither
        // does so does the activity handle it.
        if ((mMultiImageFragment != null
                && mMultiImageFragment.isVisible() && mMultiImageFragment
                .onBackPressed())
                || (mImageViewerFragment != null
                && mImageViewerFragment.isVisible()
                && mImageViewerFragment.onBackPressed())) {
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!handlePicBrowserResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean handlePicBrowserResult(int requestCode, int resultCode,
                                           Intent data) {

        // 图片浏览页返回
        if (requestCode == 1001) {
            if (data == null || resultCode != RESULT_OK) {
                return true;
            }
            int position = data.getIntExtra("position", -1);
            if (-1 == position)
                return true;
            mMultiImageFragment.setCurrentPage(position);
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from the base class teardown are logged and swallowed, so the log line
            // below still runs.
            super.onDestroy();
        } catch (Throwable e) {
            WxLog.i(TAG, e.getMessage());
        }

        WxLog.v(TAG, "onDestroy");
    }

    @Override
    public void onShow() {
        // Animates only when the page layout's visibility differs from what the control bar asks
        // for, so repeated calls do nothing.
        if (mMultiImageFragment != null) {
            if (!mMultiImageFragment.isImagePageLayoutVisible()) {
                mMultiImageFragment.animateShowImagePageLayout();
            }
        }
    }

    @Override
    public void onHide() {
        if (mMultiImageFragment != null) {
            if (mMultiImageFragment.isImagePageLayoutVisible()) {
                mMultiImageFragment.animateHideImagePageLayout();
            }
        }
    }
}
