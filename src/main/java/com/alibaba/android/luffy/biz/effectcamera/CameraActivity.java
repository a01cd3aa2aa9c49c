/*
 * Hosts a CameraFragment full screen, configured from intent extras that onCreate reads before
 * building the fragment and placing it in R.id.container. Mode 4 changes behaviour: the fragment
 * gets camera item 0 instead of 1, activity results are forwarded to it, and volume keys are left
 * to default handling. The camera is closed on every pause and reopened on resume once camera and
 * storage permissions are ensured. A static AoiBean is shared across instances through static
 * accessors, and a SelectItemState event from EventBus closes the activity.
 */
package com.alibaba.android.luffy.biz.effectcamera;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.bean.CameraResourceBean;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtils;
import com.alibaba.android.luffy.biz.home.feed.event.SelectItemState;
import com.alibaba.android.luffy.camera.CameraFragment;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/rainbow/camera/record")
public class CameraActivity extends BaseActivity {
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PIC = "pic";

    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_CHANGE_ANIMOJI = "change_animoji";
    public static final String EXTRA_DIALOG_TEXT = "dialog_text";
    public static final String EXTRA_CAMERA_RESOURCE = "camera_resource";
    public static final String EXTRA_POST_TOPIC = "post_topic";

    private int mode;
    private int recordType;
    private String dialogText;
    private CameraResourceBean cameraResource;
    /**
     * Static, so it outlives any single activity and is shared by all instances until cleanAoiBean
     * or setAoiAndPoiInfo replaces it.
     */
    private static AoiBean aoiBean; //aoi信息
    private PostTopicBean postTopic;
    private boolean showMarkTips;


    private CameraFragment cameraFragment;
    private final String tag = "CameraActivity";


    private String avatarUrl;

    private boolean uploadAvatarInfo; //是否上传用户信息

    /**
     * True until the first openCamera call in onResume; it is passed negated, so only that first
     * open gets false, unless setIsFirst resets it.
     */
    private boolean isFirst = true;
    public static void cleanAoiBean(){
        aoiBean = null;
    }

    public static AoiBean getAoiBean(){
        return aoiBean;
    }

    /**
     * Must run after readIntentExtras, because every setter below reads the fields it fills.
     * commitAllowingStateLoss lets the transaction proceed even after state has been saved, at the
     * cost of losing it on restore.
     */
    private void initCameraFragment() {
        setFullScreen(true);
        cameraFragment = new CameraFragment();
        if (mode==4) {
            cameraFragment.setCameraItem(0);
        } else {
            cameraFragment.setCameraItem(1);
        }
        cameraFragment.setCameraMode(mode);
        cameraFragment.setRecordType(recordType);
        cameraFragment.setDialogText(dialogText);
        cameraFragment.setUploadInfo(avatarUrl, uploadAvatarInfo);
        cameraFragment.setCameraResource(cameraResource);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, cameraFragment).
                commitAllowingStateLoss();
    }

    public static void setAoiAndPoiInfo(AoiBean aoiBean) {
        CameraActivity.aoiBean = aoiBean;
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        // Missing extras fall back to mode 1 and record type 1; recordType is read from the
        // EXTRA_CHANGE_ANIMOJI key. Absent string and serializable extras come back null.
        mode = intent.getIntExtra(EXTRA_MODE, 1);
        recordType = intent.getIntExtra(EXTRA_CHANGE_ANIMOJI, 1);
        dialogText = intent.getStringExtra(EXTRA_DIALOG_TEXT);
        cameraResource = (CameraResourceBean) intent.getSerializableExtra(EXTRA_CAMERA_RESOURCE);
        postTopic = (PostTopicBean)intent.getSerializableExtra(EXTRA_POST_TOPIC);
        avatarUrl = intent.getStringExtra("extra_update_user_avatar_url");
        uploadAvatarInfo = intent.getBooleanExtra("extra_modify_avatar_is_upload_info", false);
        showMarkTips = intent.getBooleanExtra("extra_mark_poi_is_show_tips", false);
    }

    public boolean getShowMarkTips() {
        return showMarkTips;
    }

    public PostTopicBean getTopicModel() {
        return postTopic;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only mode 4 forwards results; other modes handle them only in the base class.
        if (mode == 4) {
            cameraFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance; returning true keeps the activity open.
        if (cameraFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        readIntentExtras();
        initCameraFragment();
        // Paired with the unregister in onDestroy so the subscriber is removed together with the
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside mode 4, a volume key press sends 0 and a release sends 1 to the fragment, and
        // the key is consumed when it returns true.
        if (mode == 4) return super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (cameraFragment.onVolumeKeyPressEvent(0)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mode == 4) return super.onKeyUp(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (cameraFragment.onVolumeKeyPressEvent(1)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closing on every pause frees the camera; onResume reopens it.
        cameraFragment.closeCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();

        CameraUtils.ensureCameraAndStoragePermissionThenExecute(new Runnable() {
            @Override
            public void run() {
                // The isOpened check keeps a resume from reopening a camera that is still open;
                // this runnable runs only once permissions are ensured.
                if (!cameraFragment.isOpened()) {
                    cameraFragment.openCamera(!isFirst);
                    isFirst = false;
                }

            }
        }, this);

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectFeedEvent(SelectItemState event){
        finish();
    }
    @Override
    public void setFullScreen(boolean isFullScreen) {
        // Below API 21 nothing changes. Otherwise the status bar turns translucent and stops
        // drawing its background at once, while the fullscreen flag is added 100 ms later through
        // a Handler on the calling thread's looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }, 100);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public void setIsFirst(boolean isFirst) {
    this.isFirst = isFirst;
  }

  public void setShowMarkTips(boolean showMarkTips) {
    this.showMarkTips = showMarkTips;
  }
}
