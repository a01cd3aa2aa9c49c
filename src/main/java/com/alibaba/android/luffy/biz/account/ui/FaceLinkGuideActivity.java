/*
 * Drives a guide screen that spreads three guide panels apart and then gates the way to face
 * identification behind an optional invite-code check. initView hides the guide texts and the next
 * controls, and the spread animation then reveals the texts and either asks for location
 * permission (when InviteCodeManager reports invite codes as open) or reveals the next controls
 * directly. With permission granted, a location request races a 30-second timeout: a valid
 * coordinate goes to InviteCodePresenter, whose callbacks either reveal the next controls or open
 * the invite-code screen, and any failure falls back to that screen too. That screen's result
 * either reveals the next controls or closes this activity. Tapping next hides the guide content
 * and hands off to FaceLinkAnimationListener, and playLayoutDismissAnimation ends by opening face
 * identification.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.face.LabelAnimations;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.luffy.modules.account.common.InviteCodeView;
import com.alibaba.android.luffy.login.account.presenter.InviteCodePresenter;
import com.alibaba.android.luffy.permission.BasePermissionActivity;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.map.LocationCallback2;
import com.alibaba.android.rainbow_data_remote.model.account.InviterGetBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.yanzhenjie.permission.Permission;

@Route(path = "/rainbow/face/guide")
public class FaceLinkGuideActivity extends BasePermissionActivity implements InviteCodeView {
    /**
     * 30 * 1000 = 30000 ms, the delay before locationTimeoutRunnable gives up on the location
     * request.
     */
    private static final long LOCATION_TIMEOUT_MS = 30 * 1000;
    /**
     * Request code for the invite-code screen; onActivityResult acts only on results that carry
     * this code.
     */
    private static final int REQUEST_CODE_INVITE_CODE = 16;
    /**
     * Created in onPermissionGranted, so it stays null until permission is granted; every dismiss
     * site checks for null first.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built in onCreate after initView, and used only once a location fix arrives, which comes
     * after the spread animation has ended.
     */
    private InviteCodePresenter inviteCodePresenter;
    /**
     * The three guide panels that the spread, reset and dismiss animations move or shrink as a
     * group.
     */
    private View guideLayoutOne;
    private View guideLayoutTwo;
    private View guideLayoutThree;
    /**
     * Images inside the panels, filled from drawables by loadGuideImages.
     */
    private ImageView guideImageOne;
    private ImageView guideImageTwo;
    private ImageView guideImageThree;

    /**
     * Guide captions start fully transparent and are revealed only after the spread animation
     * ends.
     */
    private TextView guideTextOne;
    private TextView guideTextTwo;
    private TextView guideTextThree;

    // set once the location request has timed out, so a late result is ignored
    private boolean locationTimedOut = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_link_guide);
        initView();
        inviteCodePresenter = new InviteCodePresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.updatePageName(this, "Page_LANRegGuide");
    }

    @Override
    protected String[][] getRequiredPermissions() {
        return new String[][]{Permission.LOCATION};
    }

    @Override
    protected void onPermissionDenied(String[] permissions) {
        RBActivityLauncherUtils.enterInviteCodeActivityForResult(this, REQUEST_CODE_INVITE_CODE);
    }

    @Override
    public void onPermissionGranted(String[] permissions) {
        if (isFinishing()) return;
        // Any exception while showing the dialog or starting the request is only printed, which
        // leaves the user with no fallback screen.
        try {
            // show loading dialog
            loadingDialog = new LoadingDialog.Builder(this).Build();
            loadingDialog.show();
            requestLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRationaleNeeded(int requestCode, final com.yanzhenjie.permission.Rationale rationale) {
        showPermissionSettingDialog(R.string.feed_location_request_tips, rationale::resume, () -> {
            rationale.cancel();
            finish();
        });
    }

    /**
     * Posted with a 30000 ms delay by requestLocation. It sets the flag first, so a callback that
     * arrives afterwards returns early instead of going down the failure or presenter path a
     * second time.
     */
    private Runnable locationTimeoutRunnable = () -> {
        locationTimedOut = true;
        onLocationRequestFailed();
    };

    private LocationCallback2 locationCallback = new LocationCallback2() {
        // Runs once the location refresh finishes. The success flag is only logged, and the stored
        // longitude and latitude decide between failure and the invite-code check.
        @Override
        public void onCompleted(boolean success, int status, String msg, int failCode) {
            LogUtils.e("PermissionRequestActivity", "on location completed, " + success);
            // A result that comes after the timeout has already fired is dropped, because
            // onLocationRequestFailed has already opened the invite-code screen.
            if (locationTimedOut) return;
            // Cancels the pending timeout so it cannot fire after a result that came in time.
            handler.removeCallbacks(locationTimeoutRunnable);
            double lng = AMapManager.getInstance().getLocatedLongitude();
            double lat = AMapManager.getInstance().getLocatedLatitude();
            // An invalid coordinate, as judged by AMapManager, is handled the same way as a
            // timeout.
            if (AMapManager.isInvalidLocation(lng, lat)) {
                onLocationRequestFailed();
            } else {
                // Sends the coordinate as "longitude,latitude", for example 120.1 and 30.2 become
                // "120.1,30.2".
                inviteCodePresenter.inviteCodeRequire(lng + "," + lat);
            }
        }
    };

    /**
     * Shared fallback for a timeout, an invalid location and a presenter error: it closes the
     * loading dialog if it is showing and opens the invite-code screen for a result.
     */
    private void onLocationRequestFailed() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        LogUtils.e("PermissionRequestActivity", "onLocationRequestFailed");
        RBActivityLauncherUtils.enterInviteCodeActivityForResult(this, REQUEST_CODE_INVITE_CODE);
    }

    /**
     * Must run on the thread that owns handler, because the timeout is posted there and is removed
     * from there in the callback.
     */
    private void requestLocation() {
        // Resets the flag so that a retry after an earlier timeout is not ignored.
        locationTimedOut = false;
        // get location
        AMapManager.getInstance(getApplicationContext()).refreshLocation(locationCallback);
        handler.postDelayed(locationTimeoutRunnable, LOCATION_TIMEOUT_MS);
    }

    @Override
    public void showInviteCodeRequireView(boolean isOpen) {
        if (isFinishing()) return;
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (isOpen) {
            RBActivityLauncherUtils.enterInviteCodeActivityForResult(this, REQUEST_CODE_INVITE_CODE);
        } else {
            LabelAnimations.textAlphaShowAnimation(nextButton, 500);
            LabelAnimations.textAlphaShowAnimation(nextTip, 500);
        }
    }

    @Override
    public void showInviteCodeErrorView(String msg) {
        if (isFinishing()) return;
        ToastUtils.show(this, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
        onLocationRequestFailed();
    }

    @Override
    public void showInviteCodeValidateView(InviterGetBean param) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_INVITE_CODE) {
            if (resultCode == RESULT_OK) {
                LabelAnimations.textAlphaShowAnimation(nextButton, 500);
                LabelAnimations.textAlphaShowAnimation(nextTip, 500);
            } else {
                finish();
            }
        }
    }

    final void playLayoutResetAnimation() {
        // Reverses the spread: panel one moves back right by dip2px(75) and down by dip2px(68),
        // panel two moves back left by dip2px(75) and down by dip2px(68), and panel three moves up
        // by dip2px(85), all over 500 ms. Because each move starts from the current translation,
        // the panels return to their start only if a spread ran first.
        PropertyValuesHolder topLayoutAnimationHolderX = PropertyValuesHolder.ofFloat("translationX", guideLayoutOne.getTranslationX() , guideLayoutOne.getTranslationX() + DensityUtil.dip2px(this, 75));
        PropertyValuesHolder topLayoutAnimationHolderY = PropertyValuesHolder.ofFloat("translationY", guideLayoutOne.getTranslationY(), guideLayoutOne.getTranslationY() + DensityUtil.dip2px(this, 68));
        ObjectAnimator topAnimation = ObjectAnimator.ofPropertyValuesHolder(guideLayoutOne, topLayoutAnimationHolderX, topLayoutAnimationHolderY);
        topAnimation.setDuration(500);

        PropertyValuesHolder middleLayoutAnimationHolderX = PropertyValuesHolder.ofFloat("translationX", guideLayoutTwo.getTranslationX(), guideLayoutTwo.getTranslationX() - DensityUtil.dip2px(this, 75));
        PropertyValuesHolder middleLayoutAnimationHolderY = PropertyValuesHolder.ofFloat("translationY", guideLayoutTwo.getTranslationY(), guideLayoutTwo.getTranslationY() + DensityUtil.dip2px(this, 68));
        ObjectAnimator middleAnimation = ObjectAnimator.ofPropertyValuesHolder(guideLayoutTwo, middleLayoutAnimationHolderX, middleLayoutAnimationHolderY);
        middleAnimation.setDuration(500);

        PropertyValuesHolder bottomLayoutAnimationHolderY = PropertyValuesHolder.ofFloat("translationY", guideLayoutThree.getTranslationY(), guideLayoutThree.getTranslationY() - DensityUtil.dip2px(this, 85));
        ObjectAnimator bottomAnimation = ObjectAnimator.ofPropertyValuesHolder(guideLayoutThree, bottomLayoutAnimationHolderY);
        bottomAnimation.setDuration(500);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.playTogether(topAnimation, middleAnimation, bottomAnimation);
        set.start();
    }

    AnimatorSet floatAnimatorSet;

    final void playLayoutDismissAnimation() {
        // Shrinks all three panels from full scale and opacity down to zero together over 800 ms.
        // When the set ends, startFaceIdentify leaves this screen.
        PropertyValuesHolder topLayoutAnimationHolderX = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
        PropertyValuesHolder topLayoutAnimationHolderY = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
        PropertyValuesHolder topLayoutAnimationHolderAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        ObjectAnimator topAnimation = ObjectAnimator.ofPropertyValuesHolder(guideLayoutOne, topLayoutAnimationHolderX, topLayoutAnimationHolderY, topLayoutAnimationHolderAlpha);
        topAnimation.setDuration(800);

        PropertyValuesHolder middleLayoutAnimationHolderX = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
        PropertyValuesHolder middleLayoutAnimationHolderY = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
        PropertyValuesHolder middleLayoutAnimationHolderAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        ObjectAnimator middleAnimation = ObjectAnimator.ofPropertyValuesHolder(guideLayoutTwo, middleLayoutAnimationHolderX, middleLayoutAnimationHolderY, middleLayoutAnimationHolderAlpha);
        middleAnimation.setDuration(800);

        PropertyValuesHolder bottomLayoutAnimationHolderX = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
        PropertyValuesHolder bottomLayoutAnimationHolderY = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
        PropertyValuesHolder bottomLayoutAnimationHolderAlpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        ObjectAnimator bottomAnimation = ObjectAnimator.ofPropertyValuesHolder(guideLayoutThree, bottomLayoutAnimationHolderX, bottomLayoutAnimationHolderY, bottomLayoutAnimationHolderAlpha);
        bottomAnimation.setDuration(800);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                startFaceIdentify();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.playTogether(topAnimation, middleAnimation, bottomAnimation);
        set.start();
    }

    private void loadGuideImages() {
        // Each guide drawable is decoded into a Bitmap and set on its ImageView.
        Bitmap iconOne = BitmapFactory.decodeResource(this.getResources(), R.drawable.face_link_guide_one);
        guideImageOne.setImageBitmap(iconOne);
        if (null != iconOne && !iconOne.isRecycled()) {
            iconOne.isRecycled();
        }

        Bitmap iconTwo = BitmapFactory.decodeResource(this.getResources(), R.drawable.face_link_guide_two);
        guideImageTwo.setImageBitmap(iconTwo);
        if (null != iconTwo && !iconTwo.isRecycled()) {
            iconTwo.isRecycled();
        }

        Bitmap iconThree = BitmapFactory.decodeResource(this.getResources(), R.drawable.face_link_guide_three);
        guideImageThree.setImageBitmap(iconThree);
        if (null != iconThree && !iconThree.isRecycled()) {
            iconThree.isRecycled();
        }
    }

    private void startFaceIdentify() {
        // Logs the scan-start event, opens the face identification route with extra_face_identify
        // set to 10, and then closes the guide so that Back does not return to it.
        AnalyticsTracker.onEvent(getBaseContext(), "guide_startfacescan", null);
        ARouter.getInstance().build("/rainbow/face/identify")
                .withInt("extra_face_identify", 10)
                .navigation(FaceLinkGuideActivity.this);
        finish();
    }

    private void playLayoutSpreadAnimation() {
        // Spreads the panels from their current translation over 800 ms: panel one moves left by
        // dip2px(75) and up by dip2px(68), panel two moves right by dip2px(75) and up by
        // dip2px(68), and panel three moves down by dip2px(85).
        PropertyValuesHolder topLayoutAnimationHolderX = PropertyValuesHolder.ofFloat("translationX", guideLayoutOne.getTranslationX() , guideLayoutOne.getTranslationX() - DensityUtil.dip2px(this, 75));
        PropertyValuesHolder topLayoutAnimationHolderY = PropertyValuesHolder.ofFloat("translationY", guideLayoutOne.getTranslationY(), guideLayoutOne.getTranslationY() - DensityUtil.dip2px(this, 68));
        ObjectAnimator topAnimation = ObjectAnimator.ofPropertyValuesHolder(guideLayoutOne, topLayoutAnimationHolderX, topLayoutAnimationHolderY);
        topAnimation.setDuration(800);

        PropertyValuesHolder middleLayoutAnimationHolderX = PropertyValuesHolder.ofFloat("translationX", guideLayoutTwo.getTranslationX(), guideLayoutTwo.getTranslationX() + DensityUtil.dip2px(this, 75));
        PropertyValuesHolder middleLayoutAnimationHolderY = PropertyValuesHolder.ofFloat("translationY", guideLayoutTwo.getTranslationY(), guideLayoutTwo.getTranslationY() - DensityUtil.dip2px(this, 68));
        ObjectAnimator middleAnimation = ObjectAnimator.ofPropertyValuesHolder(guideLayoutTwo, middleLayoutAnimationHolderX, middleLayoutAnimationHolderY);
        middleAnimation.setDuration(800);

        PropertyValuesHolder bottomLayoutAnimationHolderY = PropertyValuesHolder.ofFloat("translationY", guideLayoutThree.getTranslationY(), guideLayoutThree.getTranslationY() + DensityUtil.dip2px(this, 85));
        ObjectAnimator bottomAnimation = ObjectAnimator.ofPropertyValuesHolder(guideLayoutThree, bottomLayoutAnimationHolderY);
        bottomAnimation.setDuration(800);

        AnimatorSet set = new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                LabelAnimations.textAlphaShowAnimation(guideTextOne, 500);
                LabelAnimations.textAlphaShowAnimation(guideTextTwo, 500);
                LabelAnimations.textAlphaShowAnimation(guideTextThree, 500);
                // When invite codes are open, the next controls stay hidden until the location and
                // invite-code checks finish. When they are closed, the controls are revealed at
                // once.
                if (InviteCodeManager.getInstance().isInvitaCodeOpen()) {
                    requestRuntimePermissions();
                } else {
                    LabelAnimations.textAlphaShowAnimation(nextButton, 500);
                    LabelAnimations.textAlphaShowAnimation(nextTip, 500);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        set.playTogether(topAnimation, middleAnimation, bottomAnimation);
        set.start();
    }

    private void playImageFloatAnimation() {
        PropertyValuesHolder topLayoutAnimationHolder = PropertyValuesHolder.ofFloat("translationY", guideImageOne.getTranslationY(), guideImageOne.getTranslationY() - DensityUtil.dip2px(this, 4));
        ObjectAnimator topAnimation = ObjectAnimator.ofPropertyValuesHolder(guideImageOne, topLayoutAnimationHolder);
        topAnimation.setDuration(1000);
        topAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        topAnimation.setRepeatCount(ObjectAnimator.INFINITE);

        PropertyValuesHolder middleLayoutAnimationHolder = PropertyValuesHolder.ofFloat("translationY", guideImageTwo.getTranslationY(), guideImageTwo.getTranslationY() - DensityUtil.dip2px(this, 4));
        ObjectAnimator middleAnimation = ObjectAnimator.ofPropertyValuesHolder(guideImageTwo, middleLayoutAnimationHolder);
        middleAnimation.setDuration(1000);
        middleAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        middleAnimation.setRepeatCount(ObjectAnimator.INFINITE);

        PropertyValuesHolder bottomLayoutAnimationHolder = PropertyValuesHolder.ofFloat("translationY", guideImageThree.getTranslationY(), guideImageThree.getTranslationY() - DensityUtil.dip2px(this, 4));
        ObjectAnimator bottomAnimation = ObjectAnimator.ofPropertyValuesHolder(guideImageThree, bottomLayoutAnimationHolder);
        bottomAnimation.setDuration(1000);
        bottomAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        bottomAnimation.setRepeatCount(ObjectAnimator.INFINITE);

        floatAnimatorSet = new AnimatorSet();
        floatAnimatorSet.playTogether(topAnimation, middleAnimation, bottomAnimation);
        floatAnimatorSet.start();
    }

    /**
     * All views must be looked up before playLayoutSpreadAnimation runs, because both its start
     * values and its end listener use them.
     */
    private void initView() {
        guideLayoutOne = findViewById(R.id.ll_guide_layout_one);
        guideLayoutTwo = findViewById(R.id.ll_guide_layout_two);
        guideLayoutThree = findViewById(R.id.ll_guide_layout_three);
        guideImageOne = findViewById(R.id.iv_guide_image_one);
        guideImageTwo = findViewById(R.id.iv_guide_image_two);
        guideImageThree = findViewById(R.id.iv_guide_image_three);
        loadGuideImages();

        guideTextOne = findViewById(R.id.tv_guide_text_one);
        guideTextTwo = findViewById(R.id.tv_guide_text_two);
        guideTextThree = findViewById(R.id.tv_guide_text_three);
        // Starting at alpha 0 is what the show animations reveal from, and the next button relies
        // on it as its "not ready" marker.
        guideTextOne.setAlpha(0f);
        guideTextTwo.setAlpha(0f);
        guideTextThree.setAlpha(0f);

        nextTip = findViewById(R.id.tv_face_link_guide_next_tip);
        nextTip.setAlpha(0f);
        nextButton = findViewById(R.id.fl_face_link_guide_next);
        nextButton.setAlpha(0f);
        nextButton.setOnClickListener(view -> {
            // Taps are ignored only while the alpha is exactly 0, so a tap during the reveal, once
            // the alpha has begun to rise, is accepted.
            if (nextButton.getAlpha() == 0f) return;
            LabelAnimations.textAlphaHideAnimation(guideTextOne, 500);
            LabelAnimations.textAlphaHideAnimation(guideTextTwo, 500);
            LabelAnimations.textAlphaHideAnimation(guideTextThree, 500);
            LabelAnimations.viewAlphaHideAnimation(nextTip, 500, null);

            // Only the button's hide animation gets a listener, so what follows the hide runs from
            // FaceLinkAnimationListener.
            LabelAnimations.viewAlphaHideAnimation(nextButton, 500, new FaceLinkAnimationListener(this));
        });

        // Runs last in setup and starts the chain that leads either to the permission request or
        // to the reveal of the next controls.
        playLayoutSpreadAnimation();
    }

    /**
     * Assigned in initView and also revealed from the presenter callback and from
     * onActivityResult.
     */
    FrameLayout nextButton;
    TextView nextTip;
}
