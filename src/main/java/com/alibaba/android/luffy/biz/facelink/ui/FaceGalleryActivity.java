/*
 * Shows the signed-in user's face gallery: a pager with one page, holding a photo grid for a
 * chosen media bucket, plus the code for a face grid fed from the paged smart-album API. Local
 * photos come from a MediaImageQuery run on a single background thread. Its resolveListener
 * appends each batch to the shared imageList on the UI thread, and the photo grid adapter reads
 * from that list. Album pages are fetched with a cursor and appended to albumBean, which the face
 * adapter and findFaceById both read. ScanPhotoService callbacks and EventBus are registered in
 * onCreate and released in onDestroy; the scan callbacks drive the sync progress views.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.effectcamera.utils.MediaEditUtils;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.biz.home.avatar.event.FriendRemindUpdateEvent;
import com.alibaba.android.luffy.biz.home.avatar.event.MessageRemindUpdateEvent;
import com.alibaba.android.luffy.biz.home.feed.event.FriendAddedState;
import com.alibaba.android.luffy.biz.scanphoto.ScanPhotoService;
import com.alibaba.android.luffy.biz.scanphoto.ScanStateListener;
import com.alibaba.android.luffy.face.adapter.FaceLinkPhotoAdapter;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.MediaImageQuery;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.FriendOptButton;
import com.alibaba.android.luffy.widget.IndicatorView;
import com.alibaba.android.rainbow_data_remote.api.scanphoto.GetSmartAlbumApi;
import com.alibaba.android.rainbow_data_remote.api.scanphoto.ScanPhotoCompletedEvent;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceBean;
import com.alibaba.android.rainbow_data_remote.model.bean.SmartAlbumBean;
import com.alibaba.android.rainbow_data_remote.model.scanphoto.GetSmartAlbumVO;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/face/gallery")
public class FaceGalleryActivity extends TopBarActivity implements ScanStateListener {
    private static final String TAG = "FaceGalleryActivity";

    /**
     * Request codes for the activities this screen opens for a result: 16 face link photo, 17 show
     * image, 18 bucket list, 19 face link other. onActivityResult tells the results apart by these
     * values.
     */
    private static final int REQUEST_FACE_LINK_PHOTO = 16;
    private static final int REQUEST_SHOW_IMAGE = REQUEST_FACE_LINK_PHOTO + 1;
    private static final int REQUEST_BUCKET_LIST = REQUEST_SHOW_IMAGE + 1;
    private static final int REQUEST_FACE_LINK_OTHER = REQUEST_BUCKET_LIST + 1;
    /**
     * Minimum width and height in pixels for a photo picked in verify mode; a photo below it on
     * either side is rejected with a toast.
     */
    private static final int MIN_PHOTO_SIZE = 200;
    public static final String SHOW_ALERT_KEY = "key_show_face_gallery_alert";
    /**
     * Preference flag that loadAlbum sets to false once a first page with faces arrives; onCreate
     * reads it to decide whether the new-face dot may show.
     */
    private static final String FIRST_SHOW_KEY = "key_is_first_show";

    private View progressGroup;
    private ValueAnimator cursorAnimator;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set to the fromRefreshAction flag of the last loadAlbum call that rebuilt the pager; nothing
     * in this class reads it back.
     */
    private boolean isRefreshing;

    private String bucketName;
    private String bucketAliasName;
    private GridView photoGridView;
    private FaceLinkPhotoAdapter photoGridAdapter;
    private int photoWidth;
    private int photoHeight;
    /**
     * Read from the intent in setupPhotoGrid; when true a grid tap starts face linking, and when
     * false it opens the image viewer.
     */
    private boolean isVerifyMode;
    private MediaImageQuery bucketQuery;
    /**
     * Single list shared by the query callbacks, which append to it, and by the photo grid
     * adapter, which shows it. It is cleared when the user picks another bucket, and touched only
     * on the UI thread.
     */
    private List<ImageBean> imageList = new ArrayList<ImageBean>();
    /**
     * Intent flag, read before setupViewPager uses it: it moves the pager to index 1 and is passed
     * on to face linking.
     */
    private boolean showStar;
    private ViewPager viewPager;
    private RecyclerView faceRecyclerView;
    private IndicatorView indicatorView;
    private View syncView;
    private ImageView syncIcon;
    private View syncWarning;
    private View syncGalleryButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private View progressBrief;
    private View emptyView;
    private View backToHomeView;

    /**
     * Faces loaded so far from the smart-album API, across all pages; null until the first
     * response. Its nextCursor holds the cursor for the next page.
     */
    private SmartAlbumBean albumBean;
    private FaceGalleryPagerAdapter pagerAdapter;
    private View titleIndicatorIcon;
    private String allPhotoTitle;
    private View cursorView;

    private ScanPhotoService scanService = ScanPhotoService.getInstance();
    /**
     * Becomes true after any album response; setupSyncViews combines it with isDetecting to pick
     * the initial progress state.
     */
    boolean hasLoaded = false;

    /**
     * Cleared when detection completes or is cancelled; nothing in this class sets it to true.
     */
    private boolean isDetecting = false;

    /**
     * False on the very first visit, before any album with faces has been stored, which keeps the
     * new-face dot hidden in that case.
     */
    private boolean isNotFirstShow = true;

    /**
     * Asks the scan service to re-query the server-side task status for all photos.
     */
    private void requestTaskStatus() {
        scanService.requestServerHandleAllPhotoTaskStatus(0L);
    }

    /**
     * Resets the face-light remind count, then posts both remind events so any subscriber showing
     * message or friend badges refreshes from the new count.
     */
    private void clearFaceLightRemind() {
        RemindCountManager.getInstance().clearFaceLightRemindCount();
        EventBus.getDefault().post(new MessageRemindUpdateEvent());
        EventBus.getDefault().post(new FriendRemindUpdateEvent());
    }

    public void onAllPhotoClick(View view) {
        // Pager index 1; FaceGalleryPagerAdapter reports a count of 1.
        viewPager.setCurrentItem(1);
    }

    public void onSyncGalleryClick(View view) {
        showSyncingState();
    }

    /**
     * Turns the title arrow to point up while the bucket list is open; onActivityResult turns it
     * back for every result.
     */
    private void openBucketList() {
        titleIndicatorIcon.animate().rotation(180).start();

        ARouter.getInstance()
                .build("/rainbow/image/bucket/list")
                .withBoolean("extra_light_style", true)
                .withInt("extra_in_animation", R.anim.activity_bottom_in_anim)
                .withInt("extra_out_animation", R.anim.activity_bottom_out_anim)
                .navigation(this, REQUEST_BUCKET_LIST);
        // Applies the same bottom slide animations that were handed to the bucket list through its
        // extras.
        overridePendingTransition(R.anim.activity_bottom_in_anim, R.anim.activity_bottom_out_anim);
    }

    /**
     * For an OK result, each known request code is handled and the method returns, so the arrow
     * reset and the query resume below run only for cancelled or failed results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_BUCKET_LIST:
                    if (data != null) {
                        // A null bucket name means all photos; see updateTitleText.
                        bucketName = data.getStringExtra("extra_face_link_photo_bucket");
                        bucketAliasName = data.getStringExtra("extra_face_link_photo_bucket_alias");

                        titleIndicatorIcon.animate().rotation(0).start();
                        updateTitleText();

                        // Stops the old query and detaches resolveListener from it before the list
                        // is cleared, so the new bucket starts empty. startResolve then reuses the
                        // same query object with the new bucket.
                        if (bucketQuery != null) {
                            bucketQuery.stop();
                            bucketQuery.setListener(null);
                        }

                        imageList.clear();
                        photoGridAdapter.setImageList(imageList);
                        startResolve();
                    }
                    break;
                case REQUEST_FACE_LINK_PHOTO:
                    // The face link flow finished with OK, so this screen closes too, without
                    // setting a result of its own.
                    finish();
                    return;
                case REQUEST_SHOW_IMAGE:
                    if (data != null) {
                        // Passes the image URI picked in the viewer back to this screen's caller
                        // under the same extra key.
                        String uri = data.getStringExtra("extra_change_background_image_uri");
                        Intent dataIntent = new Intent();
                        dataIntent.putExtra("extra_change_background_image_uri", uri);
                        setResult(RESULT_OK, dataIntent);
                        finish();
                    }
                    return;
                case REQUEST_FACE_LINK_OTHER:
                    // Returns with no further work; the arrow reset below applies only to results
                    // that are not OK.
                    handleUpdateFaceResult(data);
                    return;
            }
            return;
        }

        titleIndicatorIcon.animate().rotation(0).start();

        // On a cancelled result the current query is resumed, not restarted, so photos already in
        // imageList are kept.
        if (bucketQuery != null) {
            bucketQuery.resume();
        }
    }

    /**
     * Linear scan of the loaded album for a face id. It returns null for an empty id, for an empty
     * album, or when no face matches.
     */
    private FaceBean findFaceById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (isCurrentAlbumEmpty()) {
            return null;
        }
        for (FaceBean faceBean : albumBean.getFaceList()) {
            if (id.equals(faceBean.getFaceId())) {
                return faceBean;
            }
        }
        return null;
    }

    /**
     * Fetches one album page of up to 100 faces off the main thread and merges it on the main
     * thread. The cursor is captured before the request: 0 when nothing is loaded yet, otherwise
     * albumBean's nextCursor. For example, a first call sends cursor 0 and stores the reply whole;
     * if that reply's nextCursor is 57, the next call sends 57 and appends the faces it gets back.
     */
    private void loadAlbum(final boolean fromRefreshAction, final boolean requestTaskStatus) {
        final long cursor = albumBean == null ? 0 : albumBean.getNextCursor();
        Observable.fromCallable(new Callable<GetSmartAlbumVO>() {
            @Override
            public GetSmartAlbumVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                // The request is keyed by the scan service's UUID, which is the same id later sent
                // when opening face link for an unlit face.
                params.put("uuid", ScanPhotoService.getInstance().getUUID());
                params.put("pageSize", "100");
                params.put("cursor", String.valueOf(cursor));
                return (GetSmartAlbumVO) ApiRequestProxy.acquireVO(
                        new GetSmartAlbumApi(), params, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetSmartAlbumVO>() {

                    @Override
                    public void call(GetSmartAlbumVO getSmartAlbumVO) {
                        SmartAlbumBean actualBean = null;
                        if (getSmartAlbumVO != null) {
                            actualBean = getSmartAlbumVO.getAlbumBean();
                        }

                        // Only a first page with at least one face clears the first-show flag, so
                        // an empty first visit still counts as a first visit.
                        if (cursor == 0 && !isAlbumEmpty(actualBean)) {
                            PreferenceUtils.getInstance().putBoolean(FIRST_SHOW_KEY, false);
                        }

                        boolean needReloadData = true;
                        boolean albumReplaced = true;

                        // An empty current album is replaced outright, so a reply whose list is
                        // null or empty leaves the album still empty. A non-empty album keeps its
                        // list: the new faces are appended and only the cursor is taken from the
                        // reply.
                        if (isCurrentAlbumEmpty()) {
                            albumBean = actualBean;
                        } else {
                            albumBean.setNextCursor(actualBean.getNextCursor());
                            if (actualBean.getFaceList() != null) {
                                albumBean.getFaceList().addAll(actualBean.getFaceList());
                            }
                            albumReplaced = false;
                        }

                        hasLoaded = true;

                        if (refreshLayout != null) {
                            refreshLayout.finishLoadmore();

                            // A next cursor of 0 marks the last page, so load-more is turned off.
                            if (albumBean.getNextCursor() == 0) {
                                refreshLayout.setEnableLoadmore(false);
                            }
                            // an appended page only refreshes the face list in place when load-more is available
                            needReloadData = albumReplaced;
                        }

                        // Empty after merging: a user refresh shows the empty state, and the toast
                        // appears only when the scan service has initialised to a non-zero state
                        // and is not scanning any more.
                        if (isCurrentAlbumEmpty()) {
                            if (fromRefreshAction) {
                                showEmptyState();
                                if (scanService.getInitState() != 0 && !scanService.isRunning()) {
                                    ToastUtils.show(getApplicationContext(), R.string.face_gallery_empty,
                                            Toast.LENGTH_SHORT);
                                }
                            } else {
                                if (requestTaskStatus) {
                                    requestTaskStatus();
                                }

                                onListRefreshed();
                            }
                        }

                        // A full reload calls notifyDataSetChanged on the pager; because
                        // getItemPosition returns POSITION_NONE, the page is destroyed and
                        // inflated again. The face remind badges are cleared at the same time. An
                        // in-place append only tells the face grid to rebind.
                        if (needReloadData) {
                            isRefreshing = fromRefreshAction;

                            pagerAdapter.notifyDataSetChanged();

                            clearFaceLightRemind();
                        } else {
                            faceRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                });
    }

    private void onListRefreshed() {

    }

    /**
     * Handles the face link result for an unlit face. The face with the original id is marked lit
     * and given the destination id, so on rebind it shows button state 5 and a later tap opens
     * face link without a result.
     */
    private void handleUpdateFaceResult(Intent data) {
        if (data == null || !data.getBooleanExtra("extra_update_face_result", false)) {
            return;
        }
        String dst = data.getStringExtra("extra_dest_face_id");
        String src = data.getStringExtra("extra_origin_face_id");

        FaceBean faceBean = findFaceById(src);
        if (faceBean != null) {
            faceBean.setLighted(true);
            faceBean.setFaceId(dst);
            if (faceRecyclerView != null) {
                faceRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Order matters here. The first-show flag is read before any album load can change it, the
     * star extra is read before setupViewPager uses it, and setupTitle fills bucketName and
     * bucketAliasName before startResolve queries them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_face_gallery);

        allPhotoTitle = getResources().getString(R.string.face_verify_all_photo_text);

        isNotFirstShow = !PreferenceUtils.getInstance().getBoolean(FIRST_SHOW_KEY, true);

        readFaceLinkStarExtra();

        setupTitle();

        setupViewPager();

        startResolve();

        // Both registrations are undone in onDestroy.
        scanService.addListener(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Runs only after storage permission is granted, then queries on the shared single-thread pool
     * so successive queries run one after another. The query object is created once and reused;
     * its bucket and listener are set again on every run.
     */
    private void startResolve() {
        MediaEditUtils.ensureStoragePermissionThenExecute(new Runnable() {
            @Override
            public void run() {
                ThreadPoolFactory.getSingleThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (bucketQuery == null) {
                            bucketQuery = new MediaImageQuery();
                        }
                        bucketQuery.setBucketName(bucketName);
                        bucketQuery.setBucketAliasName(bucketAliasName);
                        bucketQuery.setListener(resolveListener);
                        bucketQuery.query();
                    }
                });
            }
        }, this);
    }

    @Override
    protected void onDestroy() {
        // Stopping the query first, before unregistering, keeps it from delivering more results
        // through resolveListener while the activity goes away.
        if (bucketQuery != null) {
            bucketQuery.stop();
        }
        scanService.removeListener(this);
        EventBus.getDefault().unregister(this);
        // Cancels the endless cursor animation and drops its update listener, so nothing keeps
        // moving cursorView after destroy.
        if (cursorAnimator != null) {
            cursorAnimator.cancel();
            cursorAnimator.removeAllUpdateListeners();
        }
        super.onDestroy();
    }

    /**
     * Reads the starting bucket from the intent and builds the custom title. Both the arrow icon
     * and a tap on the indicator text open the bucket list, and an indicator change switches the
     * pager page.
     */
    private void setupTitle() {
        bucketName = getIntent().getStringExtra("extra_face_link_photo_bucket");
        bucketAliasName = getIntent().getStringExtra("extra_face_link_photo_bucket_alias");

        View customTitleView = LayoutInflater.from(this).inflate(R.layout.face_gallery_title, getRootContent(), false);
        indicatorView = (IndicatorView) customTitleView.findViewById(R.id.pcl_indicator_view);
        titleIndicatorIcon = customTitleView.findViewById(R.id.pcl_indicator_icon);
        titleIndicatorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBucketList();
            }
        });
        updateTitleText();
        setCustomTitle(customTitleView);

        indicatorView.setOnIndicatorChangedListener(new IndicatorView.OnIndicatorChangedListener() {
            @Override
            public void onIndicatorChanged(int lastState, int newState) {
                viewPager.setCurrentItem(newState);
            }

            @Override
            public void onIndicatorClicked(int index) {
                openBucketList();
            }
        });
    }

    /**
     * Each page selection is mirrored to the title indicator, so swipes and indicator taps stay in
     * step.
     */
    private void setupViewPager() {
        viewPager = ((ViewPager) findViewById(R.id.face_gallery_view_pager));
        pagerAdapter = new FaceGalleryPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.setIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (showStar) {
            // Posted so the page switch runs after the pager has finished its current setup pass
            // and has its adapter.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(1);
                }
            });
        }
    }

    /**
     * Three-column grid of faces drawn from albumBean.
     */
    private void setupFaceList() {
        faceRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        faceRecyclerView.setAdapter(new FaceGalleryAdapter());
    }

    /**
     * Binds the sync header views and their click handlers, then picks the initial state. The
     * button restarts the scan, and back-to-home opens the main activity.
     */
    private void setupSyncViews() {
        syncIcon = (ImageView) syncView.findViewById(R.id.ifge_sync_icon);
        syncWarning = syncView.findViewById(R.id.ifge_sync_warning);
        syncGalleryButton = syncView.findViewById(R.id.ifge_sync_gallery);
        syncGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSyncingState();
            }
        });

        progressGroup = syncView.findViewById(R.id.ifge_progress_group);
        cursorView = syncView.findViewById(R.id.ifge_sync_cursor);
        progressBar = (ProgressBar) syncView.findViewById(R.id.ifge_sync_progress);
        progressText = (TextView) syncView.findViewById(R.id.ifge_sync_progress_text);
        progressBrief = syncView.findViewById(R.id.ifge_sync_progress_brief);
        emptyView = syncView.findViewById(R.id.ifge_sync_gallery_empty);
        backToHomeView = syncView.findViewById(R.id.ifge_back_to_home);
        backToHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RBActivityLauncherUtils.enterMainActivity();
            }
        });

        // Unless data has loaded and detection is still running, the header shows the 100% state:
        // the generating text with the moving cursor. Otherwise it switches to syncing only when
        // the scan service is running.
        if (!hasLoaded || !isDetecting) {
            progressGroup.setVisibility(View.VISIBLE);
            syncGalleryButton.setVisibility(View.GONE);
            syncWarning.setVisibility(View.GONE);
            progressGroup.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressBrief.setVisibility(View.VISIBLE);
            backToHomeView.setVisibility(View.VISIBLE);
            updateProgress(100);
        } else if (scanService.isRunning()) {
            showSyncingState();
        }
    }

    /**
     * Empty state: the empty icon and text show, and every progress, sync and back-to-home view is
     * hidden.
     */
    private void showEmptyState() {
        syncIcon.setVisibility(View.VISIBLE);
        syncIcon.setImageResource(R.drawable.icon_feed_empty);
        emptyView.setVisibility(View.VISIBLE);
        backToHomeView.setVisibility(View.GONE);
        progressGroup.setVisibility(View.GONE);
        syncGalleryButton.setVisibility(View.GONE);
        syncWarning.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        progressBrief.setVisibility(View.GONE);
    }

    /**
     * Starts the cursor sweep, or restarts the existing animator if it has stopped. updateProgress
     * sets the field to null below 100%, so the next 100% builds a new one.
     */
    private void startCursorAnimation() {
        if (cursorAnimator != null) {
            if (!cursorAnimator.isRunning()) {
                cursorAnimator.start();
            }
            return;
        }

        // Moves cursorView from 20dp left of its parent's origin to 230dp, in 3 seconds per sweep,
        // restarting from the left forever.
        cursorAnimator = ValueAnimator.ofInt(-DisplayUtils.dp2px(20), DisplayUtils.dp2px(230));
        cursorAnimator.setRepeatMode(ValueAnimator.RESTART);
        cursorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        cursorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int positionX = (int) animation.getAnimatedValue();
                cursorView.setX(positionX);
            }
        });
        cursorAnimator.setDuration(3 * 1000);
        cursorAnimator.start();
    }

    /**
     * Shows the progress views and hides the empty and warning views, then restarts the scan if it
     * is not running. The header then follows the detection callbacks.
     */
    private void showSyncingState() {
        syncGalleryButton.setVisibility(View.GONE);
        syncWarning.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressGroup.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressBrief.setVisibility(View.VISIBLE);
        backToHomeView.setVisibility(View.VISIBLE);

        if (!scanService.isRunning()) {
            scanService.restart();
        }
    }

    private boolean isCurrentAlbumEmpty() {
        return isAlbumEmpty(albumBean);
    }

    /**
     * A null bean, a null face list and an empty face list all count as empty.
     */
    private boolean isAlbumEmpty(SmartAlbumBean albumBean) {
        return albumBean == null || albumBean.getFaceList() == null || albumBean.getFaceList().isEmpty();
    }

    /**
     * Returns a file URI for the first image id whose local AI-album file exists. If none exists,
     * it returns the URI for the first id anyway, so the avatar still gets a path. It returns null
     * for a null or empty list.
     */
    public static String getFilePathFrom(List<String> imageIds) {
        if (imageIds == null || imageIds.isEmpty()) {
            return null;
        }
        for (String imageId : imageIds) {
            String path = RainbowFileUtil.getAIAlbumFilePath(imageId);
            if (new File(path).exists()) {
                return "file://" + path;
            }
        }
        return "file://" + RainbowFileUtil.getAIAlbumFilePath(imageIds.get(0));
    }

    /**
     * At exactly 100 the text says the gallery is being generated and the cursor sweeps. Any other
     * value shows the scanning text with the percentage, for example "… 37%", and hides the cursor
     * and ends its animator.
     */
    private void updateProgress(int percent) {
        progressBar.setProgress(percent);
        if (percent == 100) {
            progressText.setText(R.string.generating_face_gallery);
            cursorView.setVisibility(View.VISIBLE);
            startCursorAnimation();
            return;
        }
        progressText.setText(progressText.getContext().getString(R.string.scanning_your_face_gallery) + " " + percent + "%");
        cursorView.setVisibility(View.GONE);
        if (cursorAnimator != null) {
            cursorAnimator.end();
            cursorAnimator = null;
        }
    }

    /**
     * Uses the all-photos title when no bucket is chosen, and cuts names longer than 6 characters:
     * an 11-character name keeps its first 6 and gets "..." appended.
     */
    private void updateTitleText() {
        String bucketName = this.bucketName;
        if (TextUtils.isEmpty(bucketName)) {
            bucketName = allPhotoTitle;
        }
        if (bucketName.length() > 6) {
            bucketName = bucketName.substring(0, 6) + "...";
        }
        indicatorView.setIndicatorTextArray(new String[]{bucketName});
    }

    @Override
    public void onScanInitEnd(int initState) {
    }

    /**
     * The null check skips callbacks that come before the sync views are bound. The work is posted
     * to the progress bar so it runs on the main thread.
     */
    @Override
    public void onDetectCompleted() {
        if (progressBar == null) {
            return;
        }

        progressBar.post(new Runnable() {
            @Override
            public void run() {
                isDetecting = false;

                updateProgress(100);
            }
        });
    }

    /**
     * A cancelled detection logs the progress it reached, shows a toast and then leaves the header
     * in the same 100% state as a completed one.
     */
    @Override
    public void onDetectCancel(int cancelledBy, final int progress) {
        if (progressBar == null) {
            return;
        }

        progressBar.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.e(TAG, "detect cancelled:" + progress);
                ToastUtils.show(FaceGalleryActivity.this, R.string.face_detect_cancelled, Toast.LENGTH_SHORT);

                isDetecting = false;

                updateProgress(100);
            }
        });
    }

    @Override
    public void onDetecting(int completed, int total) {
        if (progressBar == null) {
            return;
        }

        // Returning on total 0 avoids a NaN or infinite percentage.
        if (total == 0) {
            return;
        }

        // For example, 3 of 8 gives 100 × 0.375 = 37.5, which intValue shortens to 37.
        final Float percent = 100 * (Float.valueOf(completed) / Float.valueOf(total));

        progressBar.post(new Runnable() {
            @Override
            public void run() {
                updateProgress(percent.intValue());
            }
        });
    }

    /**
     * Records on every resume that the user has entered the gallery list.
     */
    @Override
    protected void onResume() {
        super.onResume();

        PreferenceUtils.getInstance().putBoolean("key_has_enter_gallery_list", true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanPhotoCompletedEvent(ScanPhotoCompletedEvent event) {
    }

    private ImageResolveCallback resolveListener = new ImageResolveCallback() {
        // Query batches may arrive off the main thread, so each one is appended on the UI thread.
        // The adapter can still be null before the pager page exists; setupPhotoGrid later hands
        // it the same imageList.
        @Override
        public void onPageResolved(String bucketName, final ArrayList<ImageBean> imageList, int currentPage) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FaceGalleryActivity.this.imageList.addAll(imageList);
                    if (photoGridAdapter != null) {
                        photoGridAdapter.setImageList(FaceGalleryActivity.this.imageList);
                    }
                }
            });
        }

        @Override
        public void onResolveFinished(String bucketName, final ArrayList<ImageBean> imageList) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FaceGalleryActivity.this.imageList.addAll(imageList);
                    if (photoGridAdapter != null) {
                        photoGridAdapter.setImageList(FaceGalleryActivity.this.imageList);
                    }
                }
            });
        }

        @Override
        public void queryFailed(String message) {
        }
    };

    /**
     * Called each time the pager inflates its page, so the grid gets a new adapter over the shared
     * imageList every time.
     */
    private void setupPhotoGrid() {

        isVerifyMode = getIntent().getBooleanExtra("extra_photo_grid_is_verify", false);

        photoGridAdapter = new FaceLinkPhotoAdapter(this);
        photoGridAdapter.setImageList(imageList);
        photoGridView.setAdapter(photoGridAdapter);

        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (isVerifyMode) {
                    AnalyticsTracker.onEvent(getBaseContext(), "facescan_album_photo", null);

                    // Uses the stored size first, and reads the file header only when either side
                    // is unknown (0).
                    photoWidth = imageList.get(position).getWidth();
                    photoHeight = imageList.get(position).getHeight();
                    if (photoWidth == 0 || photoHeight == 0) {
                        // Bounds-only decoding fills outWidth and outHeight without loading
                        // pixels. If the file cannot be read, the size stays below the minimum and
                        // the photo is rejected.
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(imageList.get(position).getPath(), op);
                        photoWidth = op.outWidth;
                        photoHeight = op.outHeight;
                    }

                    // For example, a 1080×150 photo fails, because 150 is below 200 even though
                    // 1080 is not.
                    if (photoWidth < MIN_PHOTO_SIZE || photoHeight < MIN_PHOTO_SIZE) {
                        ToastUtils.show(getApplicationContext(),
                                getString(R.string.face_link_photo_size_small),
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    // Opened for a result: an OK result from face linking closes this screen (see
                    // onActivityResult).
                    ARouter.getInstance()
                            .build("/rainbow/face/link/photo")
                            .withString("extra_face_link_photo_path", imageList.get(position).getPath())
                            .withInt("extra_face_link_photo_width", photoWidth)
                            .withInt("extra_face_link_photo_height", photoHeight)
                            .withBoolean("extra_face_link_star_switch", showStar)
                            .withString("extra_face_link_refer_scene", "picture")
                            .navigation(FaceGalleryActivity.this, REQUEST_FACE_LINK_PHOTO);
                } else {
                    // Opens the viewer for a result so a picked image URI can be passed back to
                    // this screen's caller.
                    RBActivityLauncherUtils.enterShowImageActivityForResult(FaceGalleryActivity.this, REQUEST_SHOW_IMAGE,
                            imageList.get(position).getPath(), true);
                }
            }
        });

    }

    private void readFaceLinkStarExtra() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        showStar = intent.getBooleanExtra("extra_face_link_show_star", false);
    }

    /**
     * Adapter over albumBean's face list. Each holder stores the face it was last bound to, and
     * its click handlers act on that face.
     */
    class FaceGalleryAdapter extends RecyclerView.Adapter<FaceGalleryAdapter.FaceGalleryHolder> {

        @Override
        public FaceGalleryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(FaceGalleryActivity.this).inflate(R.layout.face_gallery_item, parent, false);
            return new FaceGalleryHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FaceGalleryHolder holder, int position) {
            // Safe only while getItemCount reports a non-zero count, which requires a non-empty
            // album.
            FaceBean faceBean = albumBean.getFaceList().get(position);
            holder.boundFace = faceBean;

            // Compares as strings, because the face uid is numeric and UserManager returns the uid
            // as a String.
            boolean isPrivate = String.valueOf(faceBean.getUid()).equals(UserManager.getInstance().getUid());

            // Registered users get a button state from the relationship: 2 for a friend, 1 for
            // followed only, 0 otherwise. Unregistered faces use 5 when lit and 4 when not.
            // handleFriendOptAdvice switches on these same states.
            if (faceBean.getUid() > 0) {
                holder.avatarView.setImageURI(getFilePathFrom(faceBean.getImageIds()));
                holder.nameView.setText(faceBean.getUserName());
                holder.friendOptButton.setUserInfo(String.valueOf(faceBean.getUid()));
                int friendOptState = 0;
                if (faceBean.isFriend()) {
                    friendOptState = 2;
                } else if (faceBean.isFollow()) {
                    friendOptState = 1;
                }
                holder.friendOptButton.updateButtonState(1, friendOptState);
            } else {
                holder.avatarView.setImageURI(getFilePathFrom(faceBean.getImageIds()));
                holder.friendOptButton.setUserInfo(String.valueOf(faceBean.getUid()));
                holder.nameView.setText(R.string.unregister);
                if (faceBean.isLighted()) {
                    holder.friendOptButton.updateButtonState(1, 5);
                } else {
                    holder.friendOptButton.updateButtonState(1, 4);
                }
            }

            // The new-face dot shows only for faces flagged new, and never on the first visit.
            holder.dotView.setVisibility(isNotFirstShow && faceBean.isNew() ? View.VISIBLE : View.GONE);

            // The user's own face shows the "at most" text; any other face shows the friend-rate
            // label followed by its close ratio.
            holder.friendRateView.setText(isPrivate ? getString(R.string.private_friend_rate_at_most) : getString(R.string.private_friend_rate) + faceBean.getCloseRatio());
        }

        /**
         * Reports 0 for every kind of empty album, so onBindViewHolder is never asked for a
         * position in a null list.
         */
        @Override
        public int getItemCount() {
            return isCurrentAlbumEmpty() ? 0 : albumBean.getFaceList().size();
        }

        /**
         * Holds the views of one face cell. The avatar opens the profile, and the friend button
         * goes through H into handleFriendOptAdvice; the holder also receives the add-friend
         * callback.
         */
        class FaceGalleryHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SocialActions.AddFriendCallback {

            View dotView;
            SimpleDraweeView avatarView;
            TextView nameView;
            TextView friendRateView;
            FriendOptButton friendOptButton;
            /**
             * Set in onBindViewHolder and read by every click and callback, so those always act on
             * the face currently shown in this cell.
             */
            public FaceBean boundFace;

            public FaceGalleryHolder(View itemView) {
                super(itemView);

                dotView = itemView.findViewById(R.id.fgi_dot);

                avatarView = (SimpleDraweeView) itemView.findViewById(R.id.fgi_avatar);
                avatarView.setOnClickListener(this);

                nameView = (TextView) itemView.findViewById(R.id.fgi_name);
                friendRateView = (TextView) itemView.findViewById(R.id.fgi_friend_rate);
                friendOptButton = (FriendOptButton) itemView.findViewById(R.id.fgi_friend_opt);
                friendOptButton.setOnClickListener(this);
            }

            /**
             * Picks the screen by who the face is: the user's own face page, another registered
             * user's page, or face link for an unregistered face. Only an unlit face opens face
             * link for a result, so handleUpdateFaceResult can mark it lit afterwards.
             */
            private void openProfile() {
                if (boundFace.getUid() > 0) {
                    if (UserManager.getInstance().getUid().equals(String.valueOf(boundFace.getUid()))) {
                        RBActivityLauncherUtils.enterFaceSelfActivity(FaceGalleryActivity.this, true, 0, 100);
                    } else {
                        RBActivityLauncherUtils.enterFaceRegisterActivity(FaceGalleryActivity.this, String.valueOf(boundFace.getUid()), true,
                                0, "picture");
                    }
                } else {
                    if (boundFace.isLighted()) {
                        RBActivityLauncherUtils.enterFaceLinkOtherActivity(boundFace.getFaceId(),
                                getFilePathFrom(boundFace.getImageIds()), 1, false, "picture");
                    } else {
                        RBActivityLauncherUtils.enterFaceLinkOtherActivityForResult(FaceGalleryActivity.this,
                                REQUEST_FACE_LINK_OTHER, scanService.getUUID(), boundFace.getFaceId(),
                                getFilePathFrom(boundFace.getImageIds()), 1, false, "picture");
                    }
                }
            }

            private static JoinPoint.StaticPart ajc$tjp_0;
            private static Annotation anno_0;

            static {
                Factory factory = new Factory("FaceGalleryActivity.java", FaceGalleryAdapter.FaceGalleryHolder.class);
                ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handleFriendOpt", "com.alibaba.android.luffy.biz.facelink.ui.FaceGalleryActivity$FaceGalleryAdapter$FaceGalleryHolder", "", "", "", "void"), 800);
            }

            // Woven entry point: the aspect checks the user's info before running handleFriendOptAdvice
            @Tracked(event = ("AddFriend"))
            private void H() {
                // Builds a join point for this call, finds the @Tracked annotation through
                // reflection on first use and caches it in anno_0, then passes a closure over this
                // holder to the aspect. Any throwable, checked or not, comes back out through
                // rethrow.
                try {
                    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, (Object) this, (Object) this);
                    Annotation annotation = anno_0;
                    if (annotation == null) {
                        annotation = FaceGalleryHolder.class.getDeclaredMethod("H").getAnnotation(Tracked.class);
                        anno_0 = annotation;
                    }
                    UserInfoAspect.aspectOf().checkUserInfoComplemented(new FaceGalleryMethodInvoker(new Object[]{this, joinPoint}).linkClosureAndJoinPoint(69648), (Tracked) annotation);
                } catch (Throwable throwable) {
                    throw rethrow(throwable);
                }
            }

            /**
             * Static, so it gets the holder and its outer instances passed in explicitly. Returns
             * if no face is bound yet, then acts on the button's state: 2 and 1 open chat, 0 sends
             * a friend request, 3 accepts one, and 4 or 5 open the profile.
             */
            static final void handleFriendOptAdvice(FaceGalleryHolder holder, JoinPoint joinPoint) {
                if (holder.boundFace == null) {
                    return;
                }

                int state = holder.friendOptButton.getState();
                switch (state) {
                    case 2:
                        RBActivityLauncherUtils.enterChattingActivity(holder.adapter().activity(), Long.toString(holder.boundFace.getUid()), holder.boundFace.getImpaasId(), holder.boundFace.getUserName());
                        break;
                    case 0:
                        // After sending the request or accepting, the button is updated with mode
                        // 0 and the same state; the result comes back through addFriend.
                        SocialActions.addFriend(holder.boundFace.getUid(), holder.boundFace.getUserName(), holder);
                        holder.friendOptButton.updateButtonState(0, state);
                        break;
                    case 3:
                        SocialActions.receiveFriend(holder.boundFace.getUid(), holder.boundFace.getUserName(), holder, holder.boundFace.getImpaasId());
                        holder.friendOptButton.updateButtonState(0, state);
                        break;
                    case 1:
                        RBActivityLauncherUtils.enterChattingActivity(holder.adapter().activity(), String.valueOf(holder.boundFace.getUid()), holder.boundFace.getImpaasId(), holder.boundFace.getUserName(), true);
                        break;
                    case 4:
                    case 5:
                        holder.openProfile();
                        break;
                }
            }

            /**
             * On success it posts FriendAddedState and updates the bound face's follow and friend
             * flags, so a rebind shows the new state. On failure it shows a toast.
             */
            @Override
            public void addFriend(long tartgetUid, boolean succeed, String msg, boolean isFriend) {
                if (succeed) {
                    EventBus.getDefault().post(new FriendAddedState(tartgetUid, true));
                    boundFace.setFollow(true);
                    boundFace.setFriend(isFriend);
                } else {
                    ToastUtils.show(getApplicationContext(), R.string.add_friend_fail, Toast.LENGTH_SHORT);
                    // Resets the button in mode 1 with its current state, the same mode
                    // onBindViewHolder uses.
                    friendOptButton.updateButtonState(1, friendOptButton.getState());
                }
            }

            /**
             * Sends an avatar tap straight to the profile; a friend-button tap first goes through
             * the aspect in H.
             */
            @Override
            public void onClick(View v) {
                int viewId = v.getId();
                switch (viewId) {
                    case R.id.fgi_avatar:
                        openProfile();
                        break;
                    case R.id.fgi_friend_opt: {
                        H();
                    }
                    break;
                }
            }

            // Rethrows any throwable unchanged without declaring it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // The cast to the type parameter is unchecked, so the original throwable is thrown
                // as is. The RuntimeException return type lets callers write throw rethrow(...)
                // without declaring checked exceptions.
                throw (T) thrown;
            }

            /**
             * Lets the static handleFriendOptAdvice reach the enclosing adapter from a holder.
             */
            private FaceGalleryAdapter adapter() {
                return FaceGalleryAdapter.this;
            }
        }

        /**
         * Lets the static handleFriendOptAdvice reach the activity, through
         * holder.adapter().activity(), to start chats.
         */
        final FaceGalleryActivity activity() {
            return FaceGalleryActivity.this;
        }

    }

    /**
     * Holds a single page, the photo grid. Because getItemPosition returns POSITION_NONE, every
     * notifyDataSetChanged destroys that page and builds it again.
     */
    private class FaceGalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view;
            // Inflated without a parent and added to the container by hand. The root view of the
            // layout is cast straight to the GridView.
            view = View.inflate(FaceGalleryActivity.this, R.layout.face_gallery_all_photo_page, null);
            photoGridView = (GridView) view;
            setupPhotoGrid();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * Marks every existing page as stale, so loadAlbum's pager reload inflates the page again
         * and reruns setupPhotoGrid.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
