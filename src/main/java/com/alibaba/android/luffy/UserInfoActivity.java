/*
 * A routed profile screen whose buttons start separate actions: changing the nickname, sending a
 * friend request, uploading logs, sharing, comparing strings, face verification, and opening other
 * routed screens. The nickname and friend requests are built and sent through ApiRequestProxy on
 * the IO scheduler. Their replies come back on the main thread, and a toast appears only when the
 * reply reports success. The face-verify screen is started with request code 100, and an OK result
 * for that code updates the avatar from the returned intent's data URI.
 */
package com.alibaba.android.luffy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.userhome.fence.FenceEventListener;
import com.alibaba.android.luffy.biz.userhome.fence.HorizontalFenceLayout;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserLogUploader;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRequestApi;
import com.alibaba.android.rainbow_data_remote.api.profile.NickUpdateApi;
import com.alibaba.android.rainbow_data_remote.model.bean.PostAoiResultBean;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRequestVO;
import com.alibaba.android.rainbow_data_remote.model.profile.NickUpdateVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/profile/info")
public class UserInfoActivity extends BaseActivity {

    private static final String TAG = "UserInfoActivity";

    private SimpleDraweeView avatarView;
    private Button modifyNicknameButton;
    private EditText nicknameInput;
    private TextView nicknameResponse;
    private EditText friendUidInput;

    /**
     * Receives the outcome of share(). Success and cancel show fixed toasts, an error shows the
     * throwable's message, and start is ignored.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtils.show( UserInfoActivity.this, "分享成功", Toast.LENGTH_SHORT);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtils.show( UserInfoActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtils.show( UserInfoActivity.this, "分享取消", Toast.LENGTH_SHORT);
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Reads the nickname field on every click. Only an empty string is rejected, so text made only
     * of spaces is still sent to updateNickname.
     */
    private View.OnClickListener modifyNicknameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String nickname = UserInfoActivity.this.nicknameInput.getText().toString();
            if(nickname.length() == 0) {
                return;
            }
            updateNickname(nickname);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initView();
        setupStringCompare();
    }

    /**
     * Passes the current avatar URL as an extra and uses request code 100, which onActivityResult
     * checks before applying the returned image.
     */
    private void openFaceVerify() {
        ARouter.getInstance().build("/rainbow/face/verify").withString("extra_update_user_avatar_url", UserManager.getInstance().getUserAvatar()).navigation(this, 100);
    }

    private void openPushTest() {
        ARouter.getInstance().build("/rainbow/test/push").navigation(this);
    }

    private void openNearby() {
        ARouter.getInstance().build("/rainbow/home/nearby").navigation(this);
    }

    /**
     * Opens the share panel with plain text and a fixed list of targets, and the outcome is
     * reported to shareListener.
     */
    private void share() {
        new ShareAction(this).withText("hello")
                .setDisplayList(SHARE_MEDIA.ALIPAY,
                        SHARE_MEDIA.DINGTALK,
                        SHARE_MEDIA.SINA,
                        SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.WEIXIN_FAVORITE,
                        SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.RENREN)
                .setCallback(shareListener)
                .open();
    }

    private void setupStringCompare() {
        final EditText editText1 = findViewById(R.id.ed_test_string1);
        final EditText editText2 = findViewById(R.id.ed_test_string2);
        final TextView editText3 = findViewById(R.id.ed_test_result);
        findViewById(R.id.string_compare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s1 = editText1.getText().toString();
                String s2 = editText2.getText().toString();
                // Shows the raw compareTo value rather than a boolean. For example, "apple" vs
                // "apply" gives 'e' - 'y' = 101 - 121 = -20, while "ab" vs "abcd", where one is a
                // prefix of the other, gives the length difference 2 - 4 = -2.
                int res = s1.compareTo(s2);
                editText3.setText(String.valueOf(res));
            }
        });
    }

    /**
     * Must run before any click or result callback, since the nickname listener, addFriend and
     * onActivityResult read the fields assigned here.
     */
    private void initView() {
        modifyNicknameButton = (Button) findViewById(R.id.modify_nickname_bt);
        // The listener field is set by its initializer when the activity is constructed, so it is
        // already non-null here.
        modifyNicknameButton.setOnClickListener(this.modifyNicknameClickListener);
        nicknameInput = (EditText) findViewById(R.id.nickname);
        nicknameResponse = (TextView) findViewById(R.id.nickname_response);
        // Lets the response text scroll when its content is taller than the view.
        nicknameResponse.setMovementMethod(new ScrollingMovementMethod());
        avatarView = (SimpleDraweeView) findViewById(R.id.avatar);

        Button goTo = (Button)findViewById(R.id.goto_helloworld);
        goTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.openPushTest();
            }
        });


        Button uploadLogBtn = (Button)findViewById(R.id.uploadlog);
        uploadLogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLogUploader.getInstance().doLogUpload();
            }
        });

        findViewById(R.id.nearBy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.openNearby();
            }
        });

        findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.share();
            }
        });
        findViewById(R.id.object_box_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/rainbow/objectbox/test").navigation(UserInfoActivity.this);
            }
        });
        findViewById(R.id.add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.addFriend();
            }
        });

        // Bound after the add-friend listener is attached, but clicks are only delivered once
        // onCreate has returned, so addFriend finds it set.
        friendUidInput = (EditText)findViewById(R.id.ed_add_friend_uid);

        findViewById(R.id.face_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoActivity.this.openFaceVerify();
            }
        });

        // Both included layouts hold a RecyclerView with the same id, so each one is looked up
        // inside its own parent view rather than from the activity, which would return the first
        // match twice.
        final View fenceTestView1 = findViewById(R.id.horizontal_test_view);
        final View fenceTestView2 = findViewById(R.id.horizontal_test_view_backup);
        RecyclerView recyclerView1 = fenceTestView1.findViewById(R.id.post_aoi_recycler);
        RecyclerView recyclerView2 = fenceTestView2.findViewById(R.id.post_aoi_recycler);
        HorizontalFenceLayout fenceLayout = new HorizontalFenceLayout(recyclerView1, recyclerView2);
        // The stored uid string is parsed to a long to load the fence list for that user. Of the
        // listener events, only item selection does anything, by logging the AOI name and city.
        long uid = Long.parseLong(UserManager.getInstance().getUid());
        fenceLayout.initFenceList(uid);
        fenceLayout.setListener(new FenceEventListener() {
            @Override
            public void onDataEmpty() {
            }

            @Override
            public void onDataPrepared(PostAoiResultBean postAoiResultBean) {
            }

            @Override
            public void onItemClicked(PostAoiResultBean postAoiResultBean) {

            }

            @Override public void onItemSelected(PostAoiResultBean postAoiResultBean) {
                LogUtils.i("HorizontalFenceLayoutUtil", " aoiName = " + postAoiResultBean.getAoiName() + " city = " + postAoiResultBean.getCity());
            }
        });
    }

    /**
     * Empty input sends nothing. Otherwise the text goes unchanged as targetUid, with source set
     * to "mobile".
     */
    private void addFriend() {
        String targetUid = friendUidInput.getText().toString();
        if(TextUtils.isEmpty(targetUid)) {
            return;
        }
        Observable<String> requestSender = Observable.just(targetUid);
        // The map step makes a blocking request; subscribeOn moves it onto an IO thread, and
        // observeOn returns its result to the main thread so the toast can be shown.
        requestSender.map(new Func1<String, FriendRequestVO>() {
            @Override
            public FriendRequestVO call(String s) {
                Map<String, String> request = new HashMap<>();
                request.put("targetUid", s);
                request.put("source", "mobile");
                FriendRequestApi friendRequestApi = new FriendRequestApi();
                return (FriendRequestVO) ApiRequestProxy.acquireVO(friendRequestApi, request, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FriendRequestVO>() {
                    @Override
                    public void call(FriendRequestVO response) {
                        // A null reply, or one not reporting success, is dropped with no message
                        // to the user.
                        if(response == null || !response.isMtopSuccess()) {
                            return;
                        }
                        ToastUtils.show(UserInfoActivity.this, "添加好友成功", Toast.LENGTH_SHORT);
                    }
                });
    }

    private void updateNickname(String nickName) {
        Observable<String> responseObservable = Observable.just(nickName);
        responseObservable.map(new Func1<String, NickUpdateVO>() {
            @Override
            public NickUpdateVO call(String s) {
                // Logs the current thread, which shows that the request runs on an IO scheduler
                // thread rather than the main thread.
                LogUtils.i(TAG, "doUpdateNickName " + Thread.currentThread());
                Map<String, String> reqParam = new HashMap<>();
                reqParam.put("nickName", s);
                NickUpdateApi nickUpdateApi = new NickUpdateApi();
                return (NickUpdateVO) ApiRequestProxy.acquireVO(nickUpdateApi, reqParam, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NickUpdateVO>() {
                    @Override
                    public void call(NickUpdateVO response) {
                        // As with addFriend, a failed or null reply is ignored, and only success
                        // shows the toast.
                        if(response == null || !response.isMtopSuccess()) {
                            return;
                        }
                        ToastUtils.show(UserInfoActivity.this, "昵称已修改", Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded before any filtering, so the share API sees every result, including those with
        // other request codes or a non-OK result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only the face-verify request started by openFaceVerify, code 100, updates the avatar.
        if(!(requestCode == 100)) {
            return;
        }

        if(data == null) {
            return;
        }

        // The returned intent's data URI is given to the avatar view as a string.
        Uri uri = data.getData();
        avatarView.setImageURI(uri.toString());
    }
}
