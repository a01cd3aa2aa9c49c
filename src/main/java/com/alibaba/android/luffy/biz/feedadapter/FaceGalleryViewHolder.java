/*
 * Drives a feed header row that walks the user through the photo face scan and then previews the
 * resulting face album. The constructor registers the holder with ScanPhotoService and EventBus,
 * so destroy must be called to drop both. Scan callbacks update the progress bar, and onResume and
 * scan events feed fetchAlbum and the flags. Most paths end in updateViewStatus, which picks the
 * init, progress or gallery group and the row height from albumFetched, scanCompleted and the
 * service state. The inner adapter shows up to six faces, from the fetched album or, while none is
 * held, from the JSON copy saved on the last non-empty fetch.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.ui.FaceGalleryActivity;
import com.alibaba.android.luffy.biz.scanphoto.ScanPhotoService;
import com.alibaba.android.luffy.biz.scanphoto.ScanStateListener;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.ContactsPermissionRequester;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.widget.dialog.FaceGalleryDialog;
import com.alibaba.android.rainbow_data_remote.api.scanphoto.ScanPhotoCompletedEvent;
import com.alibaba.android.rainbow_data_remote.api.scanphoto.StaticGetSmartAlbumApi;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceBean;
import com.alibaba.android.rainbow_data_remote.model.bean.SmartAlbumBean;
import com.alibaba.android.rainbow_data_remote.model.scanphoto.GetSmartAlbumVO;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FaceGalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
        ScanStateListener {

    private static final String TAG = "FaceGalleryViewHolder";

    /**
     * Cap on the number of faces the preview strip shows.
     */
    private static final int MAX_SHOWN_FACES = 6;

    /**
     * Row height in pixels, used whenever updateViewStatus chooses the expanded init or gallery
     * layout.
     */
    private static final int EXPANDED_HEIGHT = DisplayUtils.dp2px(140);

    /**
     * Single-flight guard for fetchAlbum: it is set before the request and cleared only when the
     * result reaches the main-thread subscriber.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Set once a fetch result arrives; onResume clears it so the row cannot stay expanded on stale
     * data.
     */
    private boolean albumFetched = false;
    /**
     * Set by a non-empty fetch or a scan-completed event and cleared by onResume and restartScan;
     * together with albumFetched it gates the expanded layout.
     */
    private boolean scanCompleted = false;
    private SmartAlbumBean albumBean;
    private ScanPhotoService scanService;

    private ViewGroup initGroup;
    private ViewGroup progressGroup;
    private ViewGroup galleryGroup;

    private ImageView background;
    private View slogan;
    private TextView contactsText;
    private View galleryView;
    private final View progressClose;

    private ProgressBar progressBar;
    private TextView progressText;
    private final View cursor;
    private TextView progressBrief;

    private final View galleryEntrance;
    private final View emptyClose;

    private ValueAnimator cursorAnimator;

    private CloseCallback closeCallback;

    private final RecyclerView recycler;

    /**
     * Album restored from UserDataCache at construction; the adapter shows it while albumBean is
     * null.
     */
    private SmartAlbumBean cachedAlbum;

    /**
     * A headerHeight of zero or less keeps the item's existing height.
     */
    public FaceGalleryViewHolder(View itemView, int headerHeight) {
        super(itemView);

        if (headerHeight > 0) {
            setHeaderHeight(headerHeight);
        }

        // These registrations must be paired with destroy, or the service and EventBus keep a
        // reference to this holder.
        scanService = ScanPhotoService.getInstance();
        scanService.addListener(this);
        EventBus.getDefault().register(this);

        initGroup = itemView.findViewById(R.id.iffg_sync_init_group);

        progressGroup = itemView.findViewById(R.id.iffg_sync_progress_group);

        galleryGroup = itemView.findViewById(R.id.iffg_sync_gallery_group);
        galleryGroup.setOnClickListener(this);

        background = itemView.findViewById(R.id.iffg_sync_background);
        slogan = itemView.findViewById(R.id.iffg_sync_slogan);
        contactsText = itemView.findViewById(R.id.iffg_sync_contacts);
        galleryView = itemView.findViewById(R.id.iffg_sync_gallery);

        progressClose = itemView.findViewById(R.id.iffg_sync_progress_close);
        progressClose.setOnClickListener(this);
        progressBar = itemView.findViewById(R.id.iffg_sync_progress);
        progressText = itemView.findViewById(R.id.iffg_sync_progress_text);
        cursor = itemView.findViewById(R.id.iffg_sync_cursor);
        progressBrief = itemView.findViewById(R.id.iffg_sync_progress_brief);

        galleryEntrance = itemView.findViewById(R.id.iffg_all_gallery_entrance);
        galleryEntrance.setOnClickListener(this);

        emptyClose = itemView.findViewById(R.id.iffg_sync_empty_close);
        emptyClose.setOnClickListener(this);

        // Loaded before the adapter is attached, so the first layout can already show cached
        // faces.
        cachedAlbum = loadCachedAlbum();

        recycler = itemView.findViewById(R.id.iffg_gallery_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext(), RecyclerView.HORIZONTAL, false));
        recycler.setAdapter(new FaceGalleryAdapter());

        contactsText.setOnClickListener(this);
        galleryView.setOnClickListener(this);

        // Runs only after every view is looked up, since it touches all groups and may resize the
        // row.
        updateViewStatus();
    }

    /**
     * Drops the current user's own face so the preview lists only others. It edits the album's
     * list in place, compares each face uid as a string with UserManager's uid, and stops after
     * the first match.
     */
    private void removeSelfFace() {
        if (isAlbumEmpty()) {
            return;
        }
        List<FaceBean> faceList = this.albumBean.getFaceList();
        for (int i = 0; i < faceList.size(); i++) {
            if (String.valueOf(faceList.get(i).getUid()).equals(UserManager.getInstance().getUid())) {
                faceList.remove(i);
                break;
            }
        }
    }

    /**
     * Returns null when nothing is cached or the JSON fails to parse, which leaves the adapter on
     * its empty placeholder until a fetch delivers faces.
     */
    private SmartAlbumBean loadCachedAlbum() {
        String albumJson = UserDataCache.getValue("face_gallery_album");
        if (TextUtils.isEmpty(albumJson)) {
            return null;
        }
        try {
            return JSON.parseObject(albumJson, SmartAlbumBean.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the first page of up to 100 smart-album faces for the scan UUID on the IO scheduler,
     * then handles the result on the main thread.
     */
    private void fetchAlbum(boolean forceRefresh) {
        // A call made while a request is in flight returns at once, so repeated onResume calls
        // issue only one request.
        if (loading.getAndSet(true)) {
            return;
        }
        Observable.fromCallable(() -> {
            Map<String, Object> param = new HashMap<>();
            param.put("uuid", ScanPhotoService.getInstance().getUUID());
            param.put("cursor", "0");
            param.put("pageSize", "100");
            GetSmartAlbumVO smartAlbumVO = (GetSmartAlbumVO) ApiRequestProxy.acquireVO(
                    new StaticGetSmartAlbumApi(),
                    param, null);

            return smartAlbumVO;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(smartAlbumVO -> {

            // Cleared first so a later onResume can fetch again.
            loading.set(false);
            albumFetched = true;

            // A null response is treated like an empty album.
            albumBean = smartAlbumVO == null ? null : smartAlbumVO.getAlbumBean();

            removeSelfFace();

            // An empty album before the scan is known to be complete asks the service for the
            // server-side task status instead of redrawing.
            if (isAlbumEmpty()) {
                if (!scanCompleted) {
                    scanService.requestServerHandleAllPhotoTaskStatus(0L);
                } else {
                    updateViewStatus();
                }
            } else {
                // A non-empty album counts as a finished scan: the row redraws, the strip
                // refreshes and the cache is replaced.
                scanCompleted = true;
                updateViewStatus();
                if(recycler!=null) {
                    recycler.getAdapter().notifyDataSetChanged();
                }
                // Only non-empty albums are cached, so an empty result never overwrites the last
                // good preview.
                cacheAlbum(albumBean);
            }
        });
    }

    private void cacheAlbum(SmartAlbumBean albumBean) {
        UserDataCache.saveOrUpdate("face_gallery_album", JSON.toJSONString(albumBean));
    }

    /**
     * Called with 0 to collapse the row entirely and with EXPANDED_HEIGHT to open it.
     */
    private void setHeaderHeight(int headerHeight) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.height = headerHeight;
        itemView.setLayoutParams(lp);
    }

    /**
     * Reuses an existing animator and restarts it only when stopped. updateProgress discards it on
     * any progress below 100, so a fresh one is built next time.
     */
    private void startCursorAnimation() {
        if (cursorAnimator != null) {
            if (!cursorAnimator.isRunning()) {
                cursorAnimator.start();
            }
            return;
        }
        // Sweeps the cursor's x from -20dp to 230dp over 3 seconds, restarting until it is ended
        // or cancelled.
        cursorAnimator = ValueAnimator.ofInt(-DisplayUtils.dp2px(20), DisplayUtils.dp2px(230));
        cursorAnimator.setRepeatMode(ValueAnimator.RESTART);
        cursorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        cursorAnimator.addUpdateListener(animation -> {
            int val = (int) animation.getAnimatedValue();
            cursor.setX(val);
        });
        cursorAnimator.setDuration(3000);
        cursorAnimator.start();
    }

    /**
     * Reached on the main thread through progressBar.post from the scan callbacks.
     */
    private void updateProgress(int progress) {

        progressBar.setProgress(progress);

        // 100 switches to the generating text with the animated cursor. Any other value shows a
        // percentage, e.g. 25 gives the scanning text followed by " 25%".
        if (progress == 100) {
            progressText.setText(R.string.generating_face_gallery);

            cursor.setVisibility(View.VISIBLE);
            startCursorAnimation();
        } else {
            progressText.setText(progressText.getContext().getString(R.string.scanning_your_face_gallery) + " "
                    + progress + "%");

            cursor.setVisibility(View.GONE);
            if (cursorAnimator != null) {
                cursorAnimator.end();
                cursorAnimator = null;
            }
        }
    }

    /**
     * Chooses the expanded init or gallery layout, or the collapsed progress or hidden layout, and
     * sets the row height to match.
     */
    private void updateViewStatus() {

        LogUtils.w(TAG, "updateViewStatus aled = " + albumFetched + ", sped = " + scanCompleted + ", empty = " + isAlbumEmpty());

        // Expanded state: init state 1, or album fetched and scan finished with nothing running
        if (scanService.getInitState() == 1 ||
                (albumFetched && scanCompleted && !scanService.isRunning())) {

            setHeaderHeight(EXPANDED_HEIGHT);

            // Inside the expanded branch, init state 0 with current state 16 shows the init prompt
            // and its background; any other combination shows the gallery group.
            if (scanService.getInitState() == 0 &&
                    scanService.getCurrentState() == 16) {
                initGroup.setVisibility(View.VISIBLE);
                background.setVisibility(View.VISIBLE);
                galleryGroup.setVisibility(View.GONE);
                progressGroup.setVisibility(View.GONE);
            } else {
                initGroup.setVisibility(View.GONE);
                background.setVisibility(View.GONE);
                galleryGroup.setVisibility(View.VISIBLE);
                progressGroup.setVisibility(View.GONE);
            }

        } else {
            // Collapsed: the progress group appears once an album was fetched or the scan runs or
            // waits on the server. If none of these holds, the row shrinks to height 0; otherwise
            // it keeps its current height.
            initGroup.setVisibility(View.GONE);
            background.setVisibility(View.GONE);
            galleryGroup.setVisibility(View.GONE);

            boolean showProgress = albumFetched || scanService.isRunning() || scanService.isWaitingServer();
            progressGroup.setVisibility(showProgress ? View.VISIBLE : View.GONE);

            if(!showProgress){
                setHeaderHeight(0);
            }

        }
    }

    boolean isAlbumEmpty() {
        return isAlbumEmpty(this.albumBean);
    }

    /**
     * A null album, a null face list and an empty list all count as empty.
     */
    boolean isAlbumEmpty(SmartAlbumBean albumBean) {
        return albumBean == null
                || albumBean.getFaceList() == null
                || albumBean.getFaceList().isEmpty();
    }

    /**
     * Starts a new scan only when none is running, and clears the face-gallery alert preference
     * when it does. scanCompleted is cleared either way, so the row leaves the expanded state
     * until the scan finishes again.
     */
    protected void restartScan() {
        if (!scanService.isRunning()) {
            PreferenceUtils.getInstance().putBoolean("key_show_face_gallery_alert", false);
            scanService.restart();
        }

        scanCompleted = false;
        updateViewStatus();
    }

    /**
     * Undoes the constructor's registrations and stops the cursor animation; call it when the
     * holder is discarded.
     */
    public void destroy() {
        scanService.removeListener(this);
        EventBus.getDefault().unregister(this);
        if (cursorAnimator != null) {
            cursorAnimator.cancel();
            cursorAnimator = null;
        }
    }

    public int getAlbumSize() {
        if (isAlbumEmpty()) {
            return 0;
        }
        return this.albumBean.getFaceList().size();
    }

    /**
     * Returns the live list, with the user's own face already removed, or null when the album is
     * empty.
     */
    public List<FaceBean> getFaceList() {
        if (isAlbumEmpty()) {
            return null;
        }
        return this.albumBean.getFaceList();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.iffg_sync_contacts:
                ContactsPermissionRequester.gotoContactsActivitySafely();
                break;
            case R.id.iffg_sync_empty_close:
            case R.id.iffg_sync_progress_close:
                if(closeCallback!=null){
                    closeCallback.onClose();
                }
                break;
            case R.id.iffg_sync_gallery:
                // The dialog's confirm action restarts the scan. The dialog cannot be cancelled,
                // and its never-ask item at index 0 dismisses it and closes the row.
                FaceGalleryDialog dialog = FaceGalleryDialog.build(v1 -> {
                    restartScan();
                });
                dialog.setCancelable(false);
                dialog.setNeverAskItem(0, v2 -> {
                    dialog.dismiss();
                    if(closeCallback!=null){
                        closeCallback.onClose();
                    }
                });
                dialog.show();
                break;
            // The gallery group and the all-gallery entrance both open the face gallery and then
            // close the row.
            case R.id.iffg_sync_gallery_group:
            case R.id.iffg_all_gallery_entrance:
                RBActivityLauncherUtils.enterFaceGalleryActivity(true, false);
                if(closeCallback!=null){
                    closeCallback.onClose();
                }
                break;
        }
    }

    @Override
    public void onDetectCancel(final int preScanTotal, final int totalPhoto) {
        // Scan callbacks are posted to the UI thread before they touch views.
        progressBar.post(() -> {
            LogUtils.e(TAG, "detect cancelled:"+totalPhoto);
            ToastUtils.show(progressBar.getContext().getApplicationContext(), R.string.face_detect_cancelled, Toast.LENGTH_SHORT);
            // A cancelled detection still moves the bar to the final generating state.
            updateProgress(100);
        });
    }

    @Override
    public void onScanInitEnd(int result) {
    }

    @Override
    public void onDetectCompleted() {
        progressBar.post(() -> updateProgress(100));
    }

    @Override
    public void onDetecting(final int current, final int total) {
        // A zero total is skipped to avoid dividing by zero.
        if (total == 0) {
            return;
        }

        // The float ratio is scaled to a percentage and truncated, e.g. 1 of 4 gives 25 and 4 of 4
        // gives 100.
        progressBar.post(() -> updateProgress((int) ((Float.valueOf(current) / Float.valueOf(total)) * 100)));
    }

    /**
     * Clears both flags, so the expanded gallery has to be earned again, and fetches the album. It
     * redraws at once only while a scan runs or waits on the server; otherwise the fetch redraws.
     */
    public void onResume() {

        albumFetched = false;
        scanCompleted = false;

        if (scanService.isRunning() || scanService.isWaitingServer()) {
            updateViewStatus();
        }

        fetchAlbum(true);

    }

    /**
     * Delivered on the main thread. With an empty album only the flag is set, and the next fetch
     * decides the layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanPhotoCompletedEvent(ScanPhotoCompletedEvent event) {
        scanCompleted = true;
        if (!isAlbumEmpty()) {
            updateViewStatus();
        }
    }

    public void setCloseCallback(CloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    public interface CloseCallback{
        void onClose();
    }

    private class FaceGalleryAdapter extends RecyclerView.Adapter {

        private static final int VIEW_TYPE_EMPTY = 0x10;

        public SmartAlbumBean getAlbumBean() {
            // Prefers the fetched album and falls back to the cached one while none is held.
            return albumBean == null ? cachedAlbum : albumBean;
        }

        @Override
        public int getItemCount() {
            SmartAlbumBean albumBean = getAlbumBean();
            // An empty album still yields one item, the empty placeholder; otherwise the count is
            // capped at MAX_SHOWN_FACES, e.g. 10 faces give 6 items and 3 give 3.
            return isAlbumEmpty(albumBean) ? 1 : Math.min(MAX_SHOWN_FACES, albumBean.getFaceList().size());
        }

        @Override
        public int getItemViewType(int position) {
            SmartAlbumBean albumBean = getAlbumBean();
            if (position == 0 && isAlbumEmpty(albumBean)) {
                return VIEW_TYPE_EMPTY;
            }
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            SmartAlbumBean albumBean = getAlbumBean();
            if (!isAlbumEmpty(albumBean)) {
                // The cast holds because a non-empty album produces only the default view type.
                FaceViewHolder faceViewHolder = (FaceViewHolder) holder;

                FaceBean face = albumBean.getFaceList().get(position);
                faceViewHolder.bean = face;
                faceViewHolder.image.setImageURI(FaceGalleryActivity.getFilePathFrom(face.getImageIds()));

                // Binding also toggles the outer row's controls: the all-gallery entrance when
                // faces exist, the close button when the album is empty.
                emptyClose.setVisibility(View.GONE);
                galleryEntrance.setVisibility(View.VISIBLE);
            } else {
                emptyClose.setVisibility(View.VISIBLE);
                galleryEntrance.setVisibility(View.GONE);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            if (viewType == VIEW_TYPE_EMPTY) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face_empty, parent, false);
                return new EmptyViewHolder(view);
            }

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_face_gallery_item, parent, false);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Square cells sized to a sixth of the screen width minus 80dp; e.g. a 1080px screen
            // at density 3 gives (1080 - 240) / 6 = 140px.
            lp.width = lp.height = (DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(80)) / 6;
            return new FaceViewHolder(view);
        }

        private class FaceViewHolder extends RecyclerView.ViewHolder {

            SimpleDraweeView image;
            FaceBean bean;

            public FaceViewHolder(View itemView) {
                super(itemView);
                // The root of the inflated item is itself the image view.
                image = (SimpleDraweeView) itemView;

                // Tapping any face opens the full gallery rather than that face's detail, then
                // closes the row.
                image.setOnClickListener((v) -> {
                    RBActivityLauncherUtils.enterFaceGalleryActivity(true, false);
                    if (closeCallback != null) {
                        closeCallback.onClose();
                    }
                });
            }

            // Opens the register page for a known user, otherwise the link page for the face
            private void openFaceDetail() {
                FaceBean face = bean;
                if (face == null) {
                    return;
                }
                if (face.getUid() > 0L) {
                    RBActivityLauncherUtils.enterFaceRegisterActivity(ActivityStack.getInstance().getTopActivity(),
                            String.valueOf(bean.getUid()), true, 0);
                } else {
                    // A zero uid passes null for the face id; a negative uid passes the face's id.
                    RBActivityLauncherUtils.enterFaceLinkOtherActivity(bean.getUid() == 0L ? null : bean.getFaceId(),
                            FaceGalleryActivity.getFilePathFrom(bean.getImageIds()), 1, false);
                }
            }

        }

        private class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
