/*
 * Shows a full-screen pager over a list of media items passed in the launching intent, and lets
 * the viewer delete or replace the visible item. Paging updates currentMedia, which drives the
 * top-bar buttons and which item the actions work on. Deletes run a blocking API call on an io
 * thread, handle the result on the main thread, remove the item and leave the screen. Replacement
 * goes through a permission check into ReplaceMediaAction, which opens the face verifier or a
 * media picker; their results come back through onActivityResult. Leaving through onBackPressed
 * returns the possibly edited list and the current index to the caller.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.alibaba.com.aspectj.annotation.Tracked;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtils;
import com.alibaba.android.luffy.biz.home.feed.event.AvatarInfo;
import com.alibaba.android.luffy.biz.userhome.feedsender.SenderFeedPresenter;
import com.alibaba.android.luffy.biz.userhome.feedsender.UserHomeView;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.luffy.widget.MediaPagerAdapter;
import com.alibaba.android.rainbow_data_remote.api.community.DeleteAnimojiApi;
import com.alibaba.android.rainbow_data_remote.api.community.DeleteWallPhotoApi;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTabBean;
import com.alibaba.android.rainbow_data_remote.model.community.DeleteWallPhotoVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.BottomDialog;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/home/userhome/photowall")
public class PhotoWallBrowserActivity extends TopBarActivity implements MediaPagerAdapter.OnPageClickListener, ViewPager.OnPageChangeListener, UserHomeView {

    /**
     * KEY_PHOTO_LIST and KEY_POSITION are read at start and written back in onBackPressed, so the
     * caller gets the edited list and the last visible index under the same keys.
     */
    public static final String KEY_PHOTO_LIST = "photo_list";
    public static final String KEY_POSITION = "position";
    public static final String KEY_EXTRA_ENABLE_EDIT = "extra_enable_edit";
    public static final String KEY_EXTRA_UID = "extra_uid";
    /**
     * Request code for the media picker opened by ReplaceMediaAction; onActivityResult routes it
     * to returnReplacedResult.
     */
    static final int RESULT_PHOTO_BTS = 0x10;
    private static final int REQUEST_CODE_FACE_VERIFY = 100;
    /**
     * Package-private, like currentMedia, replacingMedia and replacingIndex, so ReplaceMediaAction
     * can read the pager and record what is being replaced.
     */
    ViewPager photoPager;
    /**
     * The true default is overwritten in readIntentExtras, where a missing extra yields false.
     */
    private boolean enableEdit = true;
    private ArrayList<MediaData> mediaList;
    private int startPosition;
    MediaData currentMedia;
    MediaData replacingMedia;
    int replacingIndex;
    private ImageView rightButton;
    private ImageView cameraButton;
    private View buttonContainer;
    private MediaPagerAdapter mediaAdapter;
    private SenderFeedPresenter presenter;
    private String userId;

    /**
     * Stops at the first uploading item, shows a toast and reports true; onButtonClicked uses this
     * to ignore every button while an upload is pending.
     */
    private boolean hasUploadingMedia() {
        for (int i = 0; i < mediaList.size(); i++) {
            MediaData media = mediaList.get(i);
            if (media.isUploading()) {
                ToastUtils.show(getApplicationContext(), R.string.uploading_please_wait, Toast.LENGTH_SHORT);
                return true;
            }
        }
        return false;
    }

    private void deleteCurrentMedia() {
        MediaData current = mediaList.get(photoPager.getCurrentItem());
        confirmDelete(current);
    }

    private void confirmDelete(MediaData current) {
        // isPhoto only picks the wording of the prompt; which delete request runs is chosen by
        // isVideoMedia on currentMedia.
        boolean isPhoto = current.getType().equals("p");
        new BottomDialog.Builder(this).setMessage(getResources().getString(R.string.delete_wall_photo_alert,
            getResources().getString(isPhoto ? R.string.photo : R.string.video)))
            .setPositiveButton(R.string.sure, v -> {
                if (isVideoMedia()) {
                    deleteAnimojiMedia(current);
                } else {
                    deleteWallPhoto(current);
                }
            }).build().show();
    }

    private void confirmReplace(final Intent bts) {
        new BottomDialog.Builder(this).setMessage(R.string.replace_wall_photo_alert)
            .setPositiveButton(R.string.sure, v -> {
                uploadReplacement(bts);
            }).build().show();
    }

    private void deleteAnimojiMedia(final MediaData current) {
        // The request blocks, so it runs on an io thread; observeOn moves the result to the main
        // thread because the list, adapter and pager are changed there.
        Observable.fromCallable(new Callable<NoDataVO>() {
            @Override
            public NoDataVO call() {
                return (NoDataVO) ApiRequestProxy.acquireVO(new DeleteAnimojiApi(), null, null);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(resultVO -> {
                // Success needs a non-null result with both flags true; a null result is treated
                // as a failure.
                boolean success = resultVO != null && resultVO.isMtopSuccess() && resultVO.isBizSuccess();
                if (success) {
                    for (int i = 0; i < mediaList.size(); i++) {
                        MediaData temp = mediaList.get(i);
                        // Matched by reference, so only the exact object captured when the dialog
                        // opened is removed.
                        if (temp == current) {
                            // remove from list:
                            mediaList.remove(i);
                            // refresh the adapter
                            mediaAdapter.notifyDataSetChanged();
                            // The pager steps back one page, clamped at 0: deleting index 3
                            // selects 2, deleting index 0 stays at 0; onBackPressed then returns
                            // the shortened list.
                            photoPager.setCurrentItem(Math.max(0, i - 1));
                            onBackPressed();
                            break;
                        }
                    }
                }
                // The toast is shown for both outcomes, after any removal.
                ToastUtils.show(PhotoWallBrowserActivity.this, success ? R.string.wall_photo_deleted : R.string.wall_photo_delete_failed, Toast.LENGTH_SHORT);
            });
    }

    private void deleteWallPhoto(final MediaData current) {
        Observable.fromCallable(new Callable<DeleteWallPhotoVO>() {
            @Override
            public DeleteWallPhotoVO call() {
                // The server identifies the photo only by the item's userPicId.
                HashMap<String, String> reqParams = new HashMap<String, String>();
                reqParams.put("userPicId", current.getUserPicId());
                return (DeleteWallPhotoVO) ApiRequestProxy.acquireVO(new DeleteWallPhotoApi(), reqParams, null);
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<DeleteWallPhotoVO>() {
                @Override
                public void call(DeleteWallPhotoVO resultVO) {
                    boolean success = resultVO != null && resultVO.isMtopSuccess()
                        && resultVO.isBizSuccess();
                    if (success) {
                        for (int i = 0; i < mediaList.size(); i++) {
                            MediaData temp = mediaList.get(i);
                            if (temp == current) {
                                // remove from list:
                                mediaList.remove(i);
                                // refresh the adapter
                                mediaAdapter.notifyDataSetChanged();
                                photoPager.setCurrentItem(Math.max(0, i - 1));
                                onBackPressed();
                                break;
                            }
                        }
                    }
                    ToastUtils.show(PhotoWallBrowserActivity.this,
                        success ? R.string.wall_photo_deleted : R.string.wall_photo_delete_failed,
                        Toast.LENGTH_SHORT);
                }
            });
    }

    private void uploadReplacement(Intent data) {
        // A picture extra is checked first and a video extra only if it is absent; if neither is
        // present nothing changes.
        PictureContent pic = (PictureContent) data.getSerializableExtra("pic");
        MediaData replaceWith = null;
        if (pic != null) {
            replaceWith = MediaData.getPhotoBeanFrom(pic);
            // indexOf returns -1 when replacingMedia is null or no longer in the list.
            presenter.uploadWallContent(pic, replacingMedia, mediaList.indexOf(replacingMedia));
        } else {
            VideoContent vid = (VideoContent) data.getSerializableExtra("video");
            if (vid != null) {
                replaceWith = MediaData.getPhotoBeanFrom(vid);
                presenter.uploadWallContent(vid, replacingMedia, mediaList.indexOf(replacingMedia));
            }
        }
        if (replaceWith != null) {
            // The uploading flag makes hasUploadingMedia block the buttons and lets
            // onUploadFinished find this item to fill in its ids.
            replaceWith.setUploading(true);
            if (replacingMedia != null) {
                // Removing and inserting at the same index keeps the list size and swaps the new
                // item into the slot recorded by ReplaceMediaAction.
                mediaList.remove(replacingIndex);
                mediaList.add(replacingIndex, replaceWith);
            }

            mediaAdapter.startCurrentVideo(replacingIndex);
            mediaAdapter.setMediaList(mediaList);
        }
    }

    /**
     * Package-private so ReplaceMediaAction can call it; the result comes back under
     * REQUEST_CODE_FACE_VERIFY.
     */
    final void openFaceVerify() {
        ARouter.getInstance().build("/rainbow/face/verify")
            .withBoolean("extra_modify_avatar_is_upload_info", true)
            .withString("extra_update_user_avatar_gender", UserManager.getInstance().getUserGender())
            .navigation(PhotoWallBrowserActivity.this, REQUEST_CODE_FACE_VERIFY);
    }

    private void returnReplacedResult(Intent bts) {
        // The picker may return RESULT_OK with no intent, in which case the screen stays open.
        if (bts == null) {
            return;
        }
        // edit type for a replaced wall item
        bts.putExtra("edit_type", 1000);
        // The replaced item's id and position come from replacingMedia, which ReplaceMediaAction
        // set before opening the picker.
        bts.putExtra("replace_id", replacingMedia.getUserPicId());
        bts.putExtra("replace_position", mediaList.indexOf(replacingMedia));
        // finish is called directly, skipping onBackPressed, so the caller gets the picker's
        // intent with these extras, not the media list.
        setResult(RESULT_OK, bts);
        finish();
    }

    private void bindViews2() {
        buttonContainer = findViewById(R.id.button_container);
        rightButton = (ImageView) findViewById(R.id.right_button);
        cameraButton = (ImageView) findViewById(R.id.camera);
    }

    private void initViewPager() {
        photoPager = (ViewPager) findViewById(R.id.photo_wall_pager);
        mediaAdapter = new MediaPagerAdapter(this);
        mediaAdapter.setZoomable(true);
        mediaAdapter.setUIType(1);
        mediaAdapter.setOnPageClickListener(this);
        mediaAdapter.setMute(false);

        mediaAdapter.setImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        mediaAdapter.setVideoGravity(Gravity.CENTER);
        mediaAdapter.setMediaList(mediaList);
        mediaAdapter.setMuteVisible(true);

        photoPager.setAdapter(mediaAdapter);
        // The start video is chosen before the pager is moved to startPosition.
        mediaAdapter.startCurrentVideo(startPosition);
        photoPager.setCurrentItem(startPosition);
        photoPager.addOnPageChangeListener(this);

        // Posted so the pager has been laid out and its sizes are not zero. With a 1920 px height
        // and 1080 px width, (1920 - 1080) / 2 = 420 px, plus 15 dp, puts the mute button just
        // below a width-sized square centred vertically.
        photoPager.post(() -> {
            mediaAdapter.setMuteButtonBottom((photoPager.getHeight() - photoPager.getWidth()) / 2 + DisplayUtils.dp2px(15.0f));
        });
        // Relies on currentMedia from readIntentExtras and the buttons from bindViews2, which
        // onCreate runs first.
        updateTopBarButtons();
    }

    private void initPresenter() {
        presenter = new SenderFeedPresenter(this);
        presenter.setUserID(this.userId);
    }

    private boolean isVideoMedia() {
        // Type codes: "j" marks video, "a" animoji and "p" picture; every check uses currentMedia,
        // not a passed item.
        return currentMedia.getType().equals("j");
    }

    final boolean isAnimojiMedia() {
        return currentMedia.getType().equals("a");
    }

    private boolean isPictureMedia() {
        return currentMedia.getType().equals("p");
    }

    private boolean isOwnProfile() {
        // A null userId never counts as the signed-in user's own profile.
        return this.userId != null && this.userId.equals(UserManager.getInstance().getUid());
    }

    // woven by the aspect, which checks that the user info is complete first
    @Tracked(event = "Profile")
    private void onCameraButtonClicked() {
        requestCameraPermission(this);
    }

    private static void requestCameraPermission(PhotoWallBrowserActivity activity) {
        // The action is handed over instead of run here, and it reads currentMedia when it runs,
        // not when the button was pressed.
        CameraUtils.ensureCameraAndStoragePermissionThenExecute(new ReplaceMediaAction(activity), activity);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Unchecked cast; the extra must hold an ArrayList of MediaData.
        mediaList = (ArrayList<MediaData>) intent.getSerializableExtra(KEY_PHOTO_LIST);
        startPosition = intent.getIntExtra(KEY_POSITION, 0);
        enableEdit = intent.getBooleanExtra(KEY_EXTRA_ENABLE_EDIT, false);
        userId = intent.getStringExtra(KEY_EXTRA_UID);
        if (mediaList != null) {
            // startPosition must be a valid index into the list, or get throws.
            currentMedia = mediaList.get(startPosition);
        }
    }

    private void playVideoAt(int position) {
        View currentView = null;
        // Pauses the video in every attached page, then starts only the one whose page matches
        // position; pages not currently attached are not visited.
        for (int i = 0; i < photoPager.getChildCount(); i++) {
            View childView = photoPager.getChildAt(i);
            RBVideoView videoView = childView.findViewById(R.id.video);
            if (videoView != null) {
                videoView.pause();
            }
            // Each attached page must carry an Integer tag under pubplat_item_position; a missing
            // tag fails on unboxing.
            int vp = (int) childView.getTag(R.id.pubplat_item_position);
            if (vp == position) {
                currentView = childView;
            }
        }
        RBVideoView videoView = null;
        if (currentView != null) {
            videoView = currentView.findViewById(R.id.video);
        }
        if (videoView != null) {
            videoView.start();
        }
    }

    private void setEditVisible(boolean show) {
        // Buttons appear only when the intent enabled editing and the caller asks for them.
        show = enableEdit && show;
        buttonContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateTopBarButtons() {
        // The same params object is changed in each branch and reapplied at the end.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rightButton.getLayoutParams();
        // Animoji shows only the camera button, video shows only a black delete button, and any
        // other type shows both in white; the start margin is 120 dp when the camera is visible
        // and 0 when it is not.
        if (isAnimojiMedia()) {
            rightButton.setVisibility(View.GONE);
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.setColorFilter(Color.WHITE);
            cameraButton.setImageResource(R.drawable.ico_chat_camera);
            setTopBarItemColor(Color.WHITE);
            marginLayoutParams.setMarginStart(DisplayUtils.dp2px(120.0f));
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(R.drawable.icon_delete);
            if (isVideoMedia()) {
                cameraButton.setVisibility(View.GONE);
                rightButton.setColorFilter(Color.BLACK);
                setTopBarItemColor(Color.BLACK);
                marginLayoutParams.setMarginStart(0);
            } else {
                cameraButton.setVisibility(View.VISIBLE);
                cameraButton.setImageResource(R.drawable.ico_chat_camera);
                cameraButton.setColorFilter(Color.WHITE);
                rightButton.setColorFilter(Color.WHITE);
                marginLayoutParams.setMarginStart(DisplayUtils.dp2px(120.0f));
                setTopBarItemColor(Color.WHITE);
            }
        }
        rightButton.setLayoutParams(marginLayoutParams);
    }

    /**
     * Of the UserHomeView callbacks, only addUserPicList and onUploadFinished act here; the rest
     * are empty.
     */
    @Override
    public void addFeed(List<PostBean> feeds) {

    }

    @Override
    public void refreshFeed(List<PostBean> feeds) {

    }

    @Override
    public void removeFriend(boolean ok, String userId) {

    }

    @Override
    public void onAddedToBlackList(boolean ok, String userId) {

    }

    @Override
    public void onRemovedFromBlackList(boolean ok, String userId) {

    }

    @Override
    public void fillUserProfile(UserHomePageVO vo) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void dissmissLoad() {

    }

    @Override
    public void onLoadUserProfileError(String error, String userId, boolean isSwipeRefresh) {

    }

    @Override
    public void addUserPicList(List<MediaData> paths) {
        // The list is refilled in place, so mediaList stays the same object; currentMedia is not
        // re-read.
        mediaList.clear();
        mediaList.addAll(paths);
        mediaAdapter.setMediaList(mediaList);
    }

    @Override
    public void addUserLabel(List<LabelResultListBean> labels) {

    }

    @Override
    public void addUserPosts(List<FeedPostBean> posts, String notice) {

    }

    @Override
    public void refreshUserPosts(boolean ok, List<FeedPostBean> posts, boolean loadMore, String message) {

    }

    @Override
    public void deleteLabel(boolean ok, String userId, String labelId, boolean isSelfProfile) {

    }

    @Override
    public void uploadLabel(boolean ok, String label, String LabelId, boolean isSelfProfile) {

    }

    @Override
    public void onUserPostTabsLoaded(String userId, List<PostTabBean> tabs) {

    }

    @Override
    public void onSendSayHelloResult(boolean ok) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled children leave the screen as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FACE_VERIFY:
                    // The returned Uri string becomes the item's media and cover URL and the
                    // user's avatar, is broadcast as an AvatarInfo event, and the screen then
                    // returns the changed list.
                    String videoUrl = data.getData().toString();
                    currentMedia.setMediaUrl(videoUrl);
                    currentMedia.setCoverUrl(videoUrl);
                    UserManager.getInstance().setUserAvatar(videoUrl);
                    EventBus.getDefault().post(new AvatarInfo(videoUrl));
                    onBackPressed();
                    break;
                case RESULT_PHOTO_BTS:
                    returnReplacedResult(data);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Delete, face verify and upload completion all leave through here, so each of them
        // returns the current list and index.
        Intent data = new Intent();
        data.putExtra(KEY_PHOTO_LIST, mediaList);
        data.putExtra(KEY_POSITION, photoPager.getCurrentItem());
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    public void onButtonClicked(View view) {
        // While any item is uploading, both buttons are ignored.
        if (hasUploadingMedia()){
            return;
        }
        switch (view.getId()) {
            case R.id.right_button:
                deleteCurrentMedia();
                break;
            case R.id.camera:
                onCameraButtonClicked();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_wall_browser);
        setFullScreen(true);
        setLayoutFullScreen(true);
        setTopBarBottomDividerVisible(false);

        readIntentExtras();
        // Stops before any view setup, since initViewPager and readIntentExtras' later users need
        // the list.
        if (mediaList == null) {
            finish();
            return;
        }
        // Views are bound before initViewPager because updateTopBarButtons uses them; the
        // presenter is created last.
        bindViews2();
        initViewPager();
        setEditVisible(enableEdit);
        initPresenter();
    }

    @Override
    public void onPageClicked(int pos) {
        // Tapping a page starts the replace flow only on the user's own profile.
        if (!isOwnProfile()) {
            return;
        }
        onCameraButtonClicked();
    }

    @Override
    public void onPageDoubleClicked(int pos) {

    }

    @Override
    public boolean onPageLongClicked(int pos) {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // currentMedia is updated first because playVideoAt's caller chain and updateTopBarButtons
        // read it.
        currentMedia = mediaList.get(position);
        playVideoAt(position);
        updateTopBarButtons();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPause() {
        // Playback is paused before the activity itself pauses and resumed only after it resumes.
        mediaAdapter.pauseCurrentMedia();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mediaAdapter.playCurrentMedia();
    }

    @Override
    public void onUploadFinished(boolean success, MediaData feed, int index) {
        // Failed uploads or a null item leave the list as is and keep the screen open.
        if (!success || feed == null) {
            return;
        }

        // Scans from the end and fills in the first uploading item found there, copying the
        // server's uid and userPicId, then clears its flag.
        for (int i = mediaList.size() - 1; i >= 0; i--) {
            MediaData media = mediaList.get(i);
            if (media.isUploading()) {
                media.setUploading(false);
                media.setuId(feed.getuId());
                media.setUserPicId(feed.getUserPicId());
                break;
            }
        }
        // Returns the updated list to the caller right after the upload completes.
        onBackPressed();
    }
}
