/*
 * Hosts the registration avatar fragment, built from intent extras, and ends registration in one
 * of two ways. jumpToMainActivity shows a loading dialog and binds the live face URL on an IO
 * thread to get a face id. uploadAvatarUrl then saves avatarUrl to the profile and enters the main
 * page; on failure the dialog closes and business errors are shown as toasts.
 * jumpToRegisterInfoActivity instead forwards the collected extras to the register info page for a
 * result, and an AvatarSetDegradeEvent takes that route with path 7 and an empty avatar.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.face.event.AvatarSetDegradeEvent;
import com.alibaba.android.luffy.face.RegPathTracker;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.RegProcessTrackUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.api.facelink.UserFaceBindApi;
import com.alibaba.android.rainbow_data_remote.api.profile.UserProfileUpdateApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceBindVO;
import com.alibaba.android.rainbow_data_remote.model.profile.UserProfileUpdateVO;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Avatar selection page shown during registration.
 * <p>
 *     Hosts {@link RegisterAvatarFragment}; opened from {@link LoginActivity}.
 * <p>
 */
@Route(path = "/rainbow/account/register/avatar")
public class RegisterAvatarActivity extends BaseActivity {
    /**
     * Read from the intent and only forwarded to the register info page.
     */
    private int impressionCount;
    /**
     * Starts as extra_remote_face_url and is replaced by updateAvatar. uploadAvatarUrl and the
     * no-argument jumpToRegisterInfoActivity read its current value.
     */
    private String avatarUrl;

    /**
     * Created by jumpToMainActivity and closed on every completion path of the bind and upload
     * requests.
     */
    private LoadingDialog loadingDialog;

    private int loginPath;
    private String faceId;
    private String liveFaceUrl;
    private String registerGender;
    private int registerBeauty;
    private ArrayList<String> attributeTags;

    private RegisterAvatarFragment avatarFragment;
    /**
     * Forwarded unchanged to both the fragment and the register info page.
     */
    private int faceIdentify ;
    private String userEventFrom ;

    private void dismissLoadingDialog(){
        // Dismisses only a dialog that is showing, so a second call, or one before any dialog
        // exists, does nothing.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();

        // Integer extras default to 0, while string and list extras are null when absent.
        impressionCount = intent.getIntExtra("extra_register_impression_count", 0);

        faceId = intent.getStringExtra("extra_face_id");
        liveFaceUrl = intent.getStringExtra("extra_live_face_url");
        avatarUrl = intent.getStringExtra("extra_remote_face_url");
        registerGender = intent.getStringExtra("extra_register_info_gender");
        registerBeauty = intent.getIntExtra("extra_register_info_beauty", 0);
        loginPath = intent.getIntExtra("extra_login_path", 0);


        faceIdentify = intent.getIntExtra("extra_face_identify", 0);
        userEventFrom = intent.getStringExtra("extra_user_event_from");

        attributeTags = intent.getStringArrayListExtra("extra_register_info_attribute_tags");
    }

    /**
     * Runs once from onCreate into an empty container, so add is used rather than replace.
     */
    private void initAvatarFragment(){
        avatarFragment = new RegisterAvatarFragment();

        Bundle arguments = new Bundle();
        arguments.putInt("argument_register_beauty", registerBeauty);
        arguments.putString("argument_register_avatar_path", avatarUrl);
        arguments.putString("argument_register_gender", registerGender);
        arguments.putInt("extra_face_identify", faceIdentify);
        arguments.putString("extra_user_event_from", userEventFrom);

        // The two labels come from the tags at positions 2 and 3 and are set only when there are
        // at least four tags; with three tags neither label is passed.
        if(attributeTags != null && attributeTags.size() >= 4){
            arguments.putString("argument_register_label_one", attributeTags.get(2));
            arguments.putString("argument_register_label_two", attributeTags.get(3));
        }
        avatarFragment.setArguments(arguments);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment_container, avatarFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 使用liveFaceUrl获取faceId，然后将用户头像url上传到服务器更新用户个人信息
     */
    public void jumpToMainActivity() {
        // The dialog is shown inside a try so that a failure to show it does not stop the bind
        // request.
        try{
            loadingDialog = new LoadingDialog.Builder(this).Build();
            loadingDialog.show();
        } catch (Exception e){
            e.printStackTrace();
        }
        // The bind request runs on an IO thread and its result is handled on the main thread.
        Observable.just(liveFaceUrl)
                .map( faceLinkUrl -> {
                    Map<String, String> param = new HashMap<>();
                    param.put("faceUrl", faceLinkUrl);
                    UserFaceBindVO vo = ApiRequestProxy.acquireVO(new UserFaceBindApi(), param, null);
                    return vo;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( ( userFaceBindVO ) -> {
                    // The face id from the response is stored in UserManager; the faceId field
                    // keeps the value from the intent. The avatar upload starts only after a
                    // successful bind.
                    if (BaseVO.isVOSuccess(userFaceBindVO)) {
                        String faceId = userFaceBindVO.getFaceId();
                        UserManager.getInstance().setFaceId(faceId);
                        uploadAvatarUrl();
                    } else{
                        dismissLoadingDialog();
                        // A null response only closes the dialog. Only server business errors show
                        // their message, and other failures pass silently.
                        if (userFaceBindVO == null) return;
                        if (BaseVO.isServerBizErrorCode(userFaceBindVO.getErrorCode())) ToastUtils.show(RegisterAvatarActivity.this, userFaceBindVO.getErrorMsg(), Toast.LENGTH_SHORT);
                    }
                });
    }

    public void jumpToRegisterInfoActivity() {
        // Uses the intent's login path and the current avatarUrl.
        this.jumpToRegisterInfoActivity(loginPath, avatarUrl);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK return before super is called.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Code 16 is the one used to open the register info page, and 17 is also accepted. Either
        // passes RESULT_OK back and closes this page.
        if (requestCode == 16 || requestCode == 17) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarSetDegradeEvent(AvatarSetDegradeEvent event){
        // Falls back to the register info page with path 7 and no avatar.
        this.jumpToRegisterInfoActivity(7, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_avatar);
        setBlackStatusBar();
        // Must come before initAvatarFragment, whose arguments are taken from the fields set here.
        readIntentExtras();

        /////////////////////////  fragment ///////////////////////////
        initAvatarFragment();

        RegProcessTrackUtil.getInstance().regProcessTrackByPageName("RBPageAvatar");

        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // During a registration the page name is reported through RegPathTracker; otherwise it
        // goes to the analytics tracker.
        if(RegPathTracker.getInstance().isRegistering())
            RegPathTracker.getInstance().updateNameOnRegister(this, "Avatar");
        else
            AnalyticsTracker.updatePageName(this, "Page_LANRegPortrait");
    }

    /**
     * change user avatar url or input other url
     *
     * @param avatarUrl new avatar url
     */
    public void updateAvatar(String avatarUrl) {
        // Only stores the URL; nothing is sent until uploadAvatarUrl or a jump to the register
        // info page.
        this.avatarUrl = avatarUrl;
    }

    public void uploadAvatarUrl() {
        // avatarUrl is read on the IO thread when the request runs, not when the method is called.
        Observable.fromCallable((Func0<UserProfileUpdateVO>) () -> {
            Map<String, String> param = new HashMap<>();
            param.put("avatar", avatarUrl);
            return ApiRequestProxy.acquireVO(new UserProfileUpdateApi(), param, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((userProfileUpdateVO) -> {
                    // On success the avatar is cached in UserManager before the main page opens. A
                    // failure handles its response the same way as the bind step.
                    if (BaseVO.isVOSuccess(userProfileUpdateVO)) {
                        dismissLoadingDialog();
                        UserManager.getInstance().setUserAvatar(avatarUrl);
                        RBActivityLauncherUtils.enterMainActivity();
                    } else {
                        dismissLoadingDialog();
                        if (userProfileUpdateVO == null) return;
                        if (BaseVO.isServerBizErrorCode(userProfileUpdateVO.getErrorCode())) ToastUtils.show(RegisterAvatarActivity.this, userProfileUpdateVO.getErrorMsg(), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Opens the register information page with the collected registration data.
     */
    public void jumpToRegisterInfoActivity(int loginPath, String avatarUrl) {
        // Forwards every collected extra, with the user id fixed at 0. The result comes back to
        // onActivityResult with code 16.
        ARouter.getInstance()
                .build("/rainbow/account/register/info")
                .withInt("extra_login_path", loginPath)

                .withInt("extra_face_identify", faceIdentify)
                .withString("extra_user_event_from", userEventFrom)

                .withString("extra_face_id", faceId)
                .withInt("extra_user_id", 0)
                .withString("extra_live_face_url", liveFaceUrl)
                .withString("extra_remote_face_url", avatarUrl)
                .withString("extra_register_info_gender", registerGender)
                .withStringArrayList("extra_register_info_attribute_tags", attributeTags)
                .withInt("extra_register_impression_count", impressionCount)
                .navigation(this, LoginActivity.registerRequestCode);
    }
}
