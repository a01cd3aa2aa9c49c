/*
 * Displays a user's avatar full screen. If the caller passes an image URL, that URL is shown
 * directly. Otherwise the avatar is fetched for the passed user id from one of two remote APIs,
 * chosen by the type extra, and set when the response succeeds. A tap on the root view closes the
 * page with no transition. A camera icon appears only when the id is the signed-in user's own.
 * Both fetch subscriptions are released in onDestroy.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.HomePageOtherHomePageApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.OtherFaceLinkApi;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.OtherFaceLinkVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用户头像查看页面
 */
@Route(path = "/rainbow/home/useravatar")
public class UserAvatarActivity extends TopBarActivity {

    /**
     * 图片url
     */
    public static final String URL_KEY = "url";
    /**
     * 用户id
     */
    public static final String ID_KEY = "id";
    /**
     * 是否是标签链
     */
    public static final String TYPE_KEY = "type";

    private SimpleDraweeView avatarView;
    private String imageUrl;
    private String userId;
    private View cameraIcon;
    private boolean isFaceLinkType;
    private Subscription homePageSubscription;
    private Subscription faceLinkSubscription;

    private void readIntentExtras() {
        Intent intent = getIntent();
        imageUrl = intent.getStringExtra(URL_KEY);
        userId = intent.getStringExtra(ID_KEY);
        if (TextUtils.isEmpty(imageUrl)) {
            // The type extra is read only when no URL was passed. Otherwise isFaceLinkType stays
            // false, and no fetch happens anyway.
            isFaceLinkType = intent.getBooleanExtra(TYPE_KEY, false);
        }
    }

    /**
     * 加载标签链用户头像
     */
    private void loadFaceLinkAvatar() {
        // The request runs on an IO thread and its result is delivered on the main thread, where
        // the view can be updated.
        faceLinkSubscription = Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("referId", userId);
            params.put("referType", "f");
            return (OtherFaceLinkVO) ApiRequestProxy.acquireVO(new OtherFaceLinkApi(), params, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    FaceLinkOtherLabelBean bean = null;
                    // The bean is used only when both success checks pass. On any failure the view
                    // is left as it is, and since no URL was set, it stays without an image.
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        bean = vo.getOtherLabelBean();
                    }
                    //更新标签链数据
                    if (bean != null) {
                        avatarView.setImageURI(bean.getUserAvatar());
                    }
                });
    }

    /**
     * 加载地面主页用户头像
     */
    private void loadHomePageAvatar() {
        homePageSubscription = Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("uid", userId);
            return (UserHomePageVO) ApiRequestProxy.acquireVO(new HomePageOtherHomePageApi(), params, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // All four checks must hold before the avatar is set. A null home-page bean is
                    // treated the same as a failed call.
                    if (vo != null && vo.getHomePageBean() != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        LogUtils.i("user", vo.toString());
                        avatarView.setImageURI(vo.getHomePageBean().getUserAvatar());
                    }
                });
    }

    private void initView() {
        avatarView = (SimpleDraweeView) findViewById(R.id.aua_avatars);
        if (!TextUtils.isEmpty(imageUrl)) {
            avatarView.setImageURI(imageUrl);
        }
        findViewById(R.id.aua_main).setOnClickListener(v -> finish());
        cameraIcon = findViewById(R.id.camera);
        // A null or empty id, or anyone else's id, hides the icon. It is shown only when the id
        // equals the current user's uid.
        cameraIcon.setVisibility((TextUtils.isEmpty(userId) || !userId.equals(UserManager.getInstance().getUid()))
                ? View.GONE : View.VISIBLE);
    }

    /**
     * 关闭时不使用转场动画
     */
    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations are applied to this closing.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_avatar);
        setBackMenuVisible(false);
        // This must come before initView, which reads imageUrl and userId.
        readIntentExtras();
        initView();
        setLayoutFullScreen(true);
        //如果跳转时无图片url
        if (TextUtils.isEmpty(imageUrl)) {
            if (isFaceLinkType) {
                loadFaceLinkAvatar();
            } else {
                loadHomePageAvatar();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a late response from touching avatarView after the page is
        // destroyed.
        if (faceLinkSubscription != null && !faceLinkSubscription.isUnsubscribed()) {
            faceLinkSubscription.unsubscribe();
            faceLinkSubscription = null;
        }
        if (homePageSubscription != null && !homePageSubscription.isUnsubscribed()) {
            homePageSubscription.unsubscribe();
            homePageSubscription = null;
        }
    }

    public void onCameraIconClick(View view) {
    }
}
