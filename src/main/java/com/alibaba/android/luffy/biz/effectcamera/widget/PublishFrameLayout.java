/*
 * Keeps two index-aligned lists, the media beans and the pager pages built from them. Every change
 * to them goes through refresh, which hands the adapter a copy of the pages, moves the pager and
 * updates the edit and cut buttons for the current item. Button taps are passed to the
 * PublishListener, except delete and send, which act here. Send needs the CameraFragment set by
 * setFragment; on a normal start it opens the post editor with REQUEST_SEND, and the host must
 * forward results to onActivityResult so that a finished post clears the layer. The host's
 * lifecycle calls pause and resume playback of the current page.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;
import com.alibaba.android.luffy.biz.effectcamera.listener.PublishListener;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.camera.CameraFragment;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.MediaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The camera's publish layer: shows the pictures and videos just taken in a pager, with buttons to
 * take more, edit, cut a video, delete, close and send. When the camera was opened for a result
 * (an avatar or face photo), send returns the first picture to the caller as the result's data
 * URI; otherwise it opens the post editor with the media.
 */
public class PublishFrameLayout extends FrameLayout {
    /**
     * Request code shared by send and onActivityResult; a result carrying any other code is
     * ignored.
     */
    private static final int REQUEST_SEND = 0x501;

    /** One page of the pager: the media to show and how to place it. */
    public static class PublishMediaData extends MediaData {
        /**
         * Filled in from the bean's ratio by toPage.
         */
        private int ratio;
        private int fixedPaddingTop;
        private int containerHeight;
        private boolean needFixSize;
        private List<PicScanFaceBean> picScanFaceList;

        public int getRatio() {
            return ratio;
        }

        public int getFixedPaddingTop() {
            return fixedPaddingTop;
        }

        public int getContainerHeight() {
            return containerHeight;
        }

        public boolean getNeedFixSize() {
            return needFixSize;
        }

        public List<PicScanFaceBean> getPicScanFaceList() {
            return picScanFaceList;
        }
    }

    /**
     * Index i of mediaList and index i of pageList describe the same item. Each add, remove and
     * clear touches both lists, so the pager index can be used on either one.
     */
    private final ArrayList<MediaBean> mediaList = new ArrayList<>();
    private final ArrayList<PublishMediaData> pageList = new ArrayList<>();
    private ViewPager pager;
    private PublishMediaPagerAdapter adapter;
    private View editButton;
    private View cutButton;
    private TextView dialogTextView;
    private TextView uploadInfoView;

    private CameraFragment fragment;
    private PublishListener publishListener;
    private int cameraMode;
    private int recordType;
    private String from;
    private int sendType;
    private int currentCamera;
    /**
     * Set by the cut button and cleared by releaseCropUtil and clear; inVideoCutMode reports it.
     */
    private boolean videoCutMode;

    public PublishFrameLayout(Context context) {
        this(context, null);
    }

    public PublishFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_publish_frame, this, true);
        pager = findViewById(R.id.publish_media_pager);
        adapter = new PublishMediaPagerAdapter(context);
        pager.setAdapter(adapter);
        editButton = findViewById(R.id.publish_edit);
        cutButton = findViewById(R.id.publish_cut);
        dialogTextView = findViewById(R.id.publish_dialog_text);
        uploadInfoView = findViewById(R.id.publish_upload_info);
        findViewById(R.id.publish_close).setOnClickListener(v -> {
            if (publishListener != null) {
                publishListener.onCloseClick();
            }
        });
        findViewById(R.id.publish_continue).setOnClickListener(v -> {
            if (publishListener != null) {
                publishListener.onContinueClick();
            }
        });
        findViewById(R.id.publish_delete).setOnClickListener(v -> removeCurrentMedia());
        editButton.setOnClickListener(v -> {
            MediaBean current = getCurrentMedia();
            if (current != null && publishListener != null) {
                // Stays disabled until resetEditButtonEnable, which onImageMediaChanged calls, so
                // a second tap cannot open a second editor.
                editButton.setEnabled(false);
                publishListener.onJumpMediaEdit(current);
            }
        });
        cutButton.setOnClickListener(v -> {
            if (publishListener != null) {
                videoCutMode = true;
                publishListener.onJumpVideoCut(true);
            }
        });
        findViewById(R.id.publish_send).setOnClickListener(v -> send());
        // Each page change shows the edit button for a picture and the cut button for a video.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButtons();
            }
        });
    }

    public void setFragment(CameraFragment fragment) {
        this.fragment = fragment;
    }

    public void setPublishListener(PublishListener listener) {
        this.publishListener = listener;
    }

    public void setCameraRecordType(int cameraMode, int recordType) {
        this.cameraMode = cameraMode;
        this.recordType = recordType;
    }

    public void setDialogText(String text) {
        dialogTextView.setText(text);
        // TextUtils.isEmpty treats null as empty, so both null and "" hide the view.
        dialogTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setUploadInfo(String uploadInfo, boolean show) {
        uploadInfoView.setText(uploadInfo);
        // Shown only when show is true and there is text.
        uploadInfoView.setVisibility(show && !TextUtils.isEmpty(uploadInfo) ? VISIBLE : GONE);
    }

    /** Route of the page that publishing returns to. */
    public void setFrom(String from) {
        this.from = from;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setCurrentCamera(int index) {
        this.currentCamera = index;
    }

    public List<MediaBean> getMediaList() {
        return mediaList;
    }

    public void addData(MediaBean media) {
        if (media == null) {
            return;
        }
        mediaList.add(media);
        pageList.add(toPage(media));
        // Moves to the new last page, so the item just added is the one shown.
        refresh(mediaList.size() - 1);
    }

    /** Shows the recorded media: after the ones already there when keepExisting, else instead of them. */
    public void addRecordData(List<MediaBean> medias, boolean keepExisting) {
        if (!keepExisting) {
            mediaList.clear();
            pageList.clear();
        }
        if (medias != null) {
            for (MediaBean media : medias) {
                mediaList.add(media);
                pageList.add(toPage(media));
            }
        }
        // With nothing left the position is 0, which lies outside the empty list, so refresh
        // leaves the pager alone.
        refresh(Math.max(0, mediaList.size() - 1));
    }

    public void clear() {
        stopCurrentMedia();
        mediaList.clear();
        pageList.clear();
        videoCutMode = false;
        refresh(0);
    }

    /** The current picture (at originPath) was edited and saved at savePath: show and publish the edited one. */
    public void onImageMediaChanged(Bitmap bitmap, String savePath, String originPath) {
        // Uses the page shown now, so the pager must still be on the edited picture.
        int index = pager.getCurrentItem();
        if (index < 0 || index >= mediaList.size()) {
            return;
        }
        MediaBean media = mediaList.get(index);
        // A null savePath falls back to originPath. Both the bean and its page are changed, so
        // sending and showing use the same file.
        String edited = savePath != null ? savePath : originPath;
        media.setPath(edited);
        PublishMediaData page = pageList.get(index);
        page.setBitmap(bitmap);
        page.setMediaUrl(edited);
        refresh(index);
        resetEditButtonEnable();
    }

    public void resetEditButtonEnable() {
        editButton.setEnabled(true);
    }

    public void resetButtonsLayoutParams() {
        requestLayout();
    }

    public void showPublishFrameLayout() {
        setAlpha(0f);
        // Fades in over 200 ms from fully transparent.
        animate().alpha(1f).setDuration(200).start();
        updateButtons();
    }

    public void playCurrentMedia() {
        adapter.playCurrentMedia();
    }

    public void stopCurrentMedia() {
        adapter.pauseCurrentMedia();
    }

    public boolean inVideoCutMode() {
        return videoCutMode;
    }

    /** Leaves video cutting. */
    public void releaseCropUtil() {
        videoCutMode = false;
    }

    /**
     * The main bar was tapped while media wait here: asks whether to drop them, and only then runs
     * the action. Returns whether the tap was taken.
     */
    public boolean onMainBarClicked(Runnable action) {
        // When the layer is hidden or empty the tap is not taken and the caller carries on.
        if (getVisibility() != VISIBLE || mediaList.isEmpty()) {
            return false;
        }
        // The dialog is only shown here. Clearing, the listener call and the action run later, and
        // only on OK, while true is returned at once.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.publish_frame_discard)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    clear();
                    if (publishListener != null) {
                        publishListener.onExitMultiMode(false, false);
                    }
                    if (action != null) {
                        action.run();
                    }
                })
                .show();
        return true;
    }

    public void onResume(Activity activity) {
        // Resumes playback only when the layer is visible.
        if (getVisibility() == VISIBLE) {
            playCurrentMedia();
        }
    }

    public void onPause() {
        stopCurrentMedia();
    }

    public void onDestroy() {
        stopCurrentMedia();
        // With the fragment dropped, later send taps return early.
        fragment = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SEND && resultCode == Activity.RESULT_OK) {
            // Only a finished post (RESULT_OK) clears the media; a cancelled editor keeps them for
            // another try.
            clear();
            if (publishListener != null) {
                publishListener.onExitMultiMode(true, false);
            }
        }
    }

    private void send() {
        if (mediaList.isEmpty() || fragment == null || fragment.getActivity() == null) {
            return;
        }
        Activity activity = fragment.getActivity();
        stopCurrentMedia();
        // A non-null calling activity means the camera was started for a result. Only the first
        // item's path is returned, as a file URI, and then the activity is finished.
        if (activity.getCallingActivity() != null) {
            Intent result = new Intent();
            result.setData(Uri.fromFile(new File(mediaList.get(0).getPath())));
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
            return;
        }
        // Hands the builder a copy of the list, so clearing this layer later does not empty the
        // list passed in.
        PublishRequest request = new PublishRequest.PublishRequestBuilder()
                .setMediaList(new ArrayList<>(mediaList))
                .setSendType(sendType)
                .build();
        RBActivityLauncherUtils.enterSendEditActivity(fragment, REQUEST_SEND, request);
    }

    private void removeCurrentMedia() {
        int index = pager.getCurrentItem();
        if (index < 0 || index >= mediaList.size()) {
            return;
        }
        // Playback stops before its page goes away.
        stopCurrentMedia();
        mediaList.remove(index);
        pageList.remove(index);
        // Shows the next item, or the new last one when the last was removed: with 3 items,
        // removing index 2 shows index 1. Removing the only item gives -1, which refresh skips.
        refresh(Math.min(index, mediaList.size() - 1));
        if (publishListener != null) {
            // An empty layer ends multi mode; otherwise the listener only hears of the removal.
            if (mediaList.isEmpty()) {
                publishListener.onExitMultiMode(true, false);
            } else {
                publishListener.onMediaRemoved();
            }
        }
    }

    /**
     * Null when the pager index lies outside the list, as after everything has been removed.
     */
    private MediaBean getCurrentMedia() {
        int index = pager.getCurrentItem();
        return index >= 0 && index < mediaList.size() ? mediaList.get(index) : null;
    }

    private PublishMediaData toPage(MediaBean media) {
        PublishMediaData page = new PublishMediaData();
        // Any type other than TYPE_VIDEO is shown as a picture.
        boolean video = media.getType() == MediaBean.TYPE_VIDEO;
        page.setType(video ? MediaData.TYPE_VIDEO : MediaData.TYPE_PIC);
        page.setMediaUrl(media.getPath());
        page.setBitmap(media.getBitmap());
        page.setWidth(media.getWidth());
        page.setHeight(media.getHeight());
        page.setDuration(media.getDuration());
        // ratio is set directly, since the outer class can reach the nested class's private field.
        page.ratio = media.getRatio();
        return page;
    }

    private void refresh(int position) {
        // The adapter gets a copy, so later changes to pageList reach it only through the next
        // refresh.
        adapter.updateMediaList(new ArrayList<>(pageList));
        adapter.notifyDataSetChanged();
        // A position outside the list, such as -1, or 0 when the list is empty, leaves the pager
        // where it is.
        if (position >= 0 && position < pageList.size()) {
            pager.setCurrentItem(position, false);
        }
        updateButtons();
    }

    private void updateButtons() {
        MediaBean current = getCurrentMedia();
        boolean video = current != null && current.getType() == MediaBean.TYPE_VIDEO;
        // Edit shows only for a picture and cut only for a video; with no current item both are
        // hidden.
        editButton.setVisibility(current != null && !video ? VISIBLE : GONE);
        cutButton.setVisibility(video ? VISIBLE : GONE);
    }
}
