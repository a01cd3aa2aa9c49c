/*
 * Hosts a full-screen post detail overlay (PostDetailOverlay) on top of any subclass screen and
 * ties it to the activity lifecycle. Subclasses attach the overlay to a container. They then open
 * it with a post list, a single post, a post fetched by id, a compilation or a story. Each opening
 * path enters full screen and starts rotation detection, and onPostDetailClosed undoes both. The
 * overlay reports paging, load-more and close through detailCallback, which forwards them to
 * overridable hooks. Map actions that mark or unmark a place become PostLocationEvent broadcasts,
 * and this activity also subscribes to that event type to update the overlay's mark view.
 */
package com.alibaba.android.luffy.base;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.CallSuper;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.biz.feedadapter.event.PostLocationEvent;
import com.alibaba.android.luffy.tools.EventBusUtils;
import com.alibaba.android.luffy.tools.PostDetailOverlay;
import com.alibaba.android.luffy.widget.FeedMediaPagerContainer;
import com.alibaba.android.luffy.widget.dialog.AppUpdateDialog;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityPostSeeOnePostVO;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.BaseAction;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePostDetailActivity extends FluxActivity {

    /**
     * Created together with the activity, and shared by every show, hide and lifecycle method
     * below.
     */
    @SuppressWarnings("WeakerAccess")
    protected PostDetailOverlay detailController = new PostDetailOverlay();

    /**
     * Handed to the overlay in attachTo. Each overlay event is forwarded to a public hook on this
     * activity, so subclasses override the hook rather than this callback.
     */
    private FeedMediaPagerContainer.MediaActionCallback detailCallback =
            new FeedMediaPagerContainer.MediaActionCallback() {
                @Override
                public boolean isLoadMoreFinished() {
                    return BasePostDetailActivity.this.isLoadMoreFinished();
                }

                @Override
                public void onClose(float progress) {
                    // Passes the overlay's own close progress straight back; hidePostDetailView
                    // makes the same call with 1f.
                    detailController.hideMediaDetailView(progress);
                }

                @Override
                public void onPageSelected(int pos, int position, long post_Id) {
                    BasePostDetailActivity.this.onPostDetailPageSelected(pos, position, post_Id);
                }

                @Override
                public View getViewFor(int position, long post_Id) {
                    return BasePostDetailActivity.this.getPostViewFor(position, post_Id);
                }

                @Override
                public void onClosed() {
                    // Routed through the @CallSuper hook so the portrait and full-screen reset
                    // runs on every close.
                    onPostDetailClosed();
                }

                @Override
                public void onLoadMore() {
                    onPostDetailLoadMore();
                }
            };

    private LoadingDialog loadingDialog;

    /**
     * Shortest form: the camera, video and both audio flags are all off.
     */
    public void attachDetailViewTo(ViewGroup container) {
        attachDetailViewTo(container, false, false);
    }

    public void attachDetailViewTo(ViewGroup container, boolean allowCameraAction, boolean allowVideoAction) {
        // allowVideoAction is reused as the third flag, so attachDetailViewTo(c, true, true)
        // reaches attachTo with true, true, true, false.
        attachDetailViewTo(container, allowCameraAction, allowVideoAction, allowVideoAction);
    }

    public void attachDetailViewTo(ViewGroup container, boolean allowCameraAction, boolean allowVideoAction, boolean shouldShowAudioRecord) {
        // The fourth argument lands in the overlay's shouldShowMusic slot, and shouldShowRecord is
        // always false from this path.
        attachDetailViewTo(container, allowCameraAction, allowVideoAction, shouldShowAudioRecord, false);
    }

    public void attachDetailViewTo(ViewGroup container, boolean allowCameraAction, boolean allowVideoAction, boolean shouldShowMusic, boolean shouldShowRecord) {
        // The overlay receives its container and detailCallback only here, so this must be called
        // before any show method.
        detailController.attachTo(this, container, allowCameraAction, allowVideoAction, shouldShowMusic, shouldShowRecord, detailCallback);
    }

    /**
     * The default of true tells the overlay there are no more pages. Subclasses that page must
     * override this together with onPostDetailLoadMore.
     */
    public boolean isLoadMoreFinished() {
        return true;
    }

    public void onPostDetailPageSelected(int pos, int position, long post_Id) {

    }

    public View getPostViewFor(int position, long post_Id) {
        return null;
    }

    /**
     * Reverses the opening steps of the show methods: it stops rotation detection, locks portrait
     * and leaves full screen. Overrides must call super or the screen stays full screen.
     */
    @CallSuper
    public void onPostDetailClosed() {
        stopRotateDetect();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setFullScreen(getWindow().getDecorView(), false);
    }

    public void onPostDetailLoadMore() {

    }

    public void notifyPostDetailChanged() {
        if (detailController != null) {
            detailController.notifyDataSetChanged();
        }
    }

    public void setShowPostDetailSlideArrow(boolean mShowPostDetailSlideArrow) {
        if (detailController != null) {
            detailController.setShowPostDetailSlideGuidance(mShowPostDetailSlideArrow);
        }
    }

    public void setPostDetailLoadMoreFinished(boolean finished) {
        detailController.setLoadMoreFinished(finished);
    }

    public void setEnablePostDetailLoadMore(boolean enable) {
        if (detailController != null) {
            detailController.setEnableLoadMore(enable);
        }
    }

    public void notifyPostDetailChanged(List<FeedPostBean> posts) {
        notifyPostDetailChanged(posts, false);
    }

    public void notifyPostDetailChanged(List<FeedPostBean> posts, boolean reset) {
        if (detailController != null) {
            detailController.notifyDataSetChanged(posts, reset);
        }
    }

    public void setPostDetailUTPageTag(String tag) {
        detailController.setUTPageTag(tag);
    }

    @Override
    public int getTopBarStyle() {
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showPostDetailView by id and handlePostDetailResult both use this dialog, so neither may
        // run before onCreate.
        loadingDialog = new LoadingDialog.Builder(this).Build();
        setLayoutInCutoutArea(true);
        // Registration lets onMarkPoiEvent receive PostLocationEvent; onDestroy undoes it.
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the overlay and drops the subscription taken in onCreate, before the base class
        // teardown runs.
        detailController.onDestroy();
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /**
     * 按ID拉取POST详情后显示
     *
     * @param image this view as animation
     * @param id    this is post's id
     */
    public void showPostDetailView(View image, long id, Runnable playerShowListener, boolean tryLoadMore) {
        // The dialog stays up until handlePostDetailResult cancels it.
        loadingDialog.show();
        RainbowDataRouter.getPostDetail(id, new SeeOnePostCallback(this, image, playerShowListener, tryLoadMore));
    }

    /**
     * Always cancels the loading dialog first, then picks one outcome. Status "30001" and "30002"
     * each show their own visibility toast, even if a post came back. A null response or null post
     * shows the deleted toast. Otherwise the single post opens at index 0 with type 0.
     */
    public void handlePostDetailResult(View image, Runnable playerShowListener, boolean tryLoadMore, String status, CommunityPostSeeOnePostVO postVO) {
        loadingDialog.cancel();
        if ("30001".equals(status)) {
            ToastUtils.show(BasePostDetailActivity.this, R.string.content_invisible_self, Toast.LENGTH_SHORT);
        } else if ("30002".equals(status)) {
            ToastUtils.show(BasePostDetailActivity.this, R.string.content_invisible_friend, Toast.LENGTH_SHORT);
        } else if (postVO == null || postVO.getPost() == null) {
            ToastUtils.show(BasePostDetailActivity.this, R.string.content_deleted, Toast.LENGTH_SHORT);
        } else {
            showPostDetailView(image, postVO.getPost(), 0, 0, playerShowListener,tryLoadMore);
        }
    }

    /**
     * Wraps one post in a new single-item list so it shares the list path below.
     */
    public void showPostDetailView(View image, FeedPostBean post, int pos, int type, Runnable playerShowListener, boolean tryLoadMore) {
        List<FeedPostBean> posts = new ArrayList<>();
        posts.add(post);
        showPostDetailView(image, posts, pos, type, playerShowListener,tryLoadMore);
    }

    public void showPostDetailView(View image, List<FeedPostBean> posts, int pos, int type, Runnable playerShowListener, boolean tryLoadMore) {
        // Ignores the request while the overlay is already open, so repeated taps cannot stack a
        // second detail or re-enter full screen.
        if (isPostDetailShowing()) return;
        detailController.showPostDetail(image, posts, pos, type, playerShowListener, tryLoadMore);
        // Rotation detection and full screen are turned on only after the overlay is asked to
        // show; onPostDetailClosed turns both off.
        startRotateDetect();
        setFullScreen(getWindow().getDecorView(), true);
    }

    public void playCompilations(View image, FeedPostBean post) {
        if (post == null) return;
        // Same opening sequence as the list path, with an extra null check on the post first.
        if (isPostDetailShowing()) return;
        detailController.playCompilations(image, post);
        startRotateDetect();
        setFullScreen(getWindow().getDecorView(), true);
    }

    public void showStoryDetailView(View image, long post_id) {
        if (isPostDetailShowing()) return;
        detailController.showStoryDetailView(image, post_id);
        startRotateDetect();
        setFullScreen(getWindow().getDecorView(), true);
    }

    public boolean isPostDetailShowing() {
        return detailController.isShowing();
    }

    /**
     * Returns true only when the overlay was open and a full (1f) close was requested, so callers
     * know the request was consumed.
     */
    public boolean hidePostDetailView() {
        if (detailController.isShowing()) {
            detailController.hideMediaDetailView(1f);

            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is handled in three stages. With no overlay open, normal back handling runs.
        // Otherwise the overlay handles it first, and only if it declines is the whole detail
        // closed.
        if (!detailController.isShowing()) {
            super.onBackPressed();
            return;
        }

        if (detailController.onBackPressed()) {
            return;
        }

        hidePostDetailView();
    }

    @Override
    @CallSuper
    public void onLaunchedFromBackground() {
        if (detailController.isShowing()) {
            // Playback is muted before the base class handles the return from background.
            detailController.setMute(true);
        }

        super.onLaunchedFromBackground();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are forwarded only while the overlay is visible, so a hidden overlay
        // receives neither.
        if (detailController.isShowing()) {
            detailController.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (detailController.isShowing()) {
            detailController.onResume();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (detailController.isShowing()) {
            // While the detail is open, any non-portrait orientation goes full screen and portrait
            // leaves it. This uses the one-argument setFullScreen, unlike the decor-view form used
            // elsewhere.
            setFullScreen(newConfig.orientation != Configuration.ORIENTATION_PORTRAIT);
        }
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applies full screen whenever the window regains focus with the detail open.
        if (hasFocus && detailController.isShowing()) {
            setFullScreen(getWindow().getDecorView(), true);
        }
    }

    /**
     * Handles the result of a mark-place map action. It continues only for a Boolean true with an
     * action that casts to MapAction.
     */
    public void onMarkPoiActionDone(BaseAction action, Object obj) {
        if (!(obj instanceof Boolean)) {
            return;
        }
        Boolean result = (Boolean) obj;
        if (!result) {
            return;
        }
        MapAction mapAction = MapAction.classCasting(action);
        if (mapAction == null) {
            return;
        }
        // Stays 0 when sourceValue is empty, and "42" becomes 42L. A non-numeric value throws and
        // is caught below, so neither the event nor the guide is produced.
        long sourceValue = 0L;
        try {
            if (!TextUtils.isEmpty(mapAction.getValue("sourceValue"))) {
                sourceValue = Long.valueOf(mapAction.getValue("sourceValue"));
            }
            PostLocationEvent poiEvent = new PostLocationEvent(sourceValue, mapAction.getValue("aoiId"), mapAction.getValue("poiId"), true);
            // Any PostLocationEvent subscriber can update its mark state from this. The guide or
            // success toast follows only after the post succeeds.
            EventBus.getDefault().post(poiEvent);
            showMarkPoiGuide(mapAction);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onMarkPoiActionDone for removing a mark: the same checks and parsing, but the event
     * carries false and no toast or guide is shown.
     */
    public void onCancelMarkPoiActionDone(BaseAction action, Object obj) {
        if (!(obj instanceof Boolean)) {
            return;
        }
        Boolean result = (Boolean) obj;
        if (!result) {
            return;
        }
        MapAction mapAction = MapAction.classCasting(action);
        if (mapAction == null) {
            return;
        }

        long sourceValue = 0L;
        try {
            if (!TextUtils.isEmpty(mapAction.getValue("sourceValue"))) {
                sourceValue = Long.valueOf(mapAction.getValue("sourceValue"));
            }
            PostLocationEvent poiEvent = new PostLocationEvent(sourceValue, mapAction.getValue("aoiId"), mapAction.getValue("poiId"), false);
            EventBus.getDefault().post(poiEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread because it updates overlay views; it handles both marked and
     * unmarked events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkPoiEvent(PostLocationEvent event) {
        updatePostMarkPoiView(event.isMarked());
    }

    public void updatePostMarkPoiView(boolean marked) {
        if (detailController != null) {
            detailController.updatePostMarkPoiView(marked);
        }
    }

    /**
     * Chooses between the one-time guide dialog and a plain success toast; a null action gets the
     * toast.
     */
    protected void showMarkPoiGuide(MapAction action) {
        if (action == null) {
            ToastUtils.show(RBApplication.getInstance(), R.string.mark_poi_success, Toast.LENGTH_SHORT);
            return;
        }
        final String key = "key_mark_poi_list_show_tip";
        // The flag lives in preferences, so once set it persists across launches.
        boolean hasShow = PreferenceUtils.getInstance().getBoolean(key, false);
        if (hasShow) {
            ToastUtils.show(RBApplication.getInstance(), R.string.mark_poi_success, Toast.LENGTH_SHORT);
            return;
        }
        // A missing or non-zero source gives the toast but leaves the flag unset, so a later mark
        // with source "0" can still show the guide. A non-numeric source throws
        // NumberFormatException, which the try block in onMarkPoiActionDone catches.
        String sourceStr = action.getValue("source");
        // 仅在 source 为 0 时首次展示引导弹窗
        if (!TextUtils.isEmpty(sourceStr) && Integer.valueOf(sourceStr) == 0) {
            // The flag is written before the dialog is shown, so however the dialog is dismissed
            // it counts as seen. For example, the first mark with source "0" shows the dialog and
            // the next one shows the toast.
            PreferenceUtils.getInstance().putBoolean(key, true);
            new AppUpdateDialog.AppUpdateDialogBuilder(this).setMessage(getString(R.string.mark_poi_guide_title))
                    .setSubMessage(getString(R.string.mark_poi_guide_message))
                    .setSubMessageColor(R.color.vitality_score_zero)
                    .setSubMessageSize(12f)
                    .setPositiveMessage(getString(R.string.i_know))
                    .setColorPositive(R.color.contact_register_title_color)
                    .setDialogMargin(DisplayUtils.dp2px(60f), DisplayUtils.dp2px(60f))
                    .isHasTwoButton(true)
                    .hideCancelButton()
                    .canCancelable(true)
                    .canCanceledOnTouchOutside(true)
                    .setPositiveListener((dialog, id) -> dialog.dismiss())
                    .create()
                    .show();
        } else {
            ToastUtils.show(RBApplication.getInstance(), R.string.mark_poi_success, Toast.LENGTH_SHORT);
        }

    }
}
