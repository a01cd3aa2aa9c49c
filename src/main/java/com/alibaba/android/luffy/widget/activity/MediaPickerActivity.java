/*
 * Lets the user pick local photos and videos from a three-column grid and returns the chosen
 * items, plus an "original image" flag, as the activity result. onCreate reads any preselected
 * items, builds the grid, and then, only once storage permission is granted, creates the loading
 * dialog and loads media. In the all-photos case, cached JSON is shown first, then a background
 * MediaPagingLoader query runs. Every batch goes through appendMedia onto the UI thread, where
 * allMedia is re-sorted newest first. selectedMedia is shared by the grid adapter, the full-screen
 * preview callback and the send button; its order gives the numbers shown on each item. The top
 * bar's back button opens a bucket list for a result, which reloads the grid or finishes the
 * picker. onPause stops the query and onResume reloads from scratch.
 */
package com.alibaba.android.luffy.widget.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.effectcamera.utils.MediaEditUtils;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.MediaPagingLoader;
import com.alibaba.android.luffy.tools.RotateConfig;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.luffy.tools.VideoFileQuery;
import com.alibaba.android.luffy.widget.ChattingMediaData;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.luffy.widget.MediaPickerPreviewPagerContainer;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_infrastructure.annotation.PageTrack;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@PageTrack
@Route(path = "/rainbow/widget/activity/mediaPicker")
public class MediaPickerActivity extends TopBarActivity implements View.OnClickListener {
    /**
     * Result key for the selected items, also sent back by finishWithResult.
     */
    public static final String EXTRA_MEDIA_LIST = "extra_media_list";
    public static final String EXTRA_SELECTED_LIST = "extra_selected_list";
    public static final String EXTRA_SEND_ORIGIN = "extra_send_origin";
    /**
     * Request code for the bucket list; onActivityResult handles only this code.
     */
    private static final int REQUEST_BUCKET = 16;
    private static final int MAX_SELECTION = 9;//最多可选图片数
    /**
     * Decode size in pixels for grid thumbnails, so Fresco does not decode full-size files.
     */
    private static final int PREVIEW_SIZE = DisplayUtils.dp2px(120.0F);//预览图展示大小
    /**
     * Screen width minus 4dp, split into three columns with integer division: on a 1080px screen
     * at density 3, this is (1080-12)/3 = 356px. The value is computed once at class load.
     */
    private static final int COLUMN_WIDTH = (DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(4.0F)) / 3;//图片框的宽度

    private GridView gridView;
    /**
     * Changed only on the UI thread, inside appendMedia's posted runnable or in reloadAllMedia.
     */
    private ArrayList<ChattingMediaData> allMedia = new ArrayList<>();//所有图片
    /**
     * Order of selection; position plus one is the badge number. Lookups use contains and indexOf,
     * so ChattingMediaData equality decides whether two items are the same.
     */
    private ArrayList<ChattingMediaData> selectedMedia = new ArrayList<>();//选中图片
    private MediaGridAdapter gridAdapter;
    private boolean selectionEnabled;

    private TextView titleView7;

    private String bucketName;
    private String bucketAlias;
    private MediaPagingLoader mediaQuery;
    private VideoFileQuery folderLoader;

    private LoadingDialog loadingDialog;

    private View previewButton;
    private ImageView originCheckbox;
    private TextView sendButton;
    private boolean sendOrigin;
    private View originGroup;

    private MediaPickerPreviewPagerContainer previewContainer;
    private boolean detailVisible;
    /**
     * Snapshot shown by the preview; the callback's positions index into this list, not into
     * allMedia or selectedMedia.
     */
    private List<ChattingMediaData> previewMedia = new ArrayList<>();
    /**
     * Set by onPause when it stops a running query, so onResume knows it must reload.
     */
    private boolean queryStopped;

    private void finishWithResult() {
        Intent data = new Intent();
        // The whole selected list goes back as a Serializable extra, together with the
        // original-image flag.
        data.putExtra(MediaPickerActivity.EXTRA_MEDIA_LIST, selectedMedia);//选中的文件
        data.putExtra(EXTRA_SEND_ORIGIN, sendOrigin);//是否原图
        setResult(RESULT_OK, data);
        finish();
    }
    //设置标题栏
    private void setupTopBar() {
        setBackText(R.string.photo);
        setTitle(R.string.all_photos);
        setTopBarBottomDividerVisible(true);
        setLightStatusBar(true);
        // Back in the top bar opens the bucket list for a result rather than closing the picker;
        // onActivityResult applies the chosen bucket, or finishes the picker if the list is
        // cancelled.
        setOnBackClickListener(view -> {
            ARouter.getInstance()
                    .build("/rainbow/image/bucket/list")
                    .withBoolean("extra_light_style", true)
                    .withBoolean("extra_load_video", true)
                    .navigation(MediaPickerActivity.this, REQUEST_BUCKET);
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        });

    }
    //初始化预览框
    private void setupPreviewContainer() {
        // The preview is inflated once and added over the root content, and stays there; show and
        // animateHideThenExecute toggle it.
        previewContainer = (MediaPickerPreviewPagerContainer) View.inflate(this, R.layout.media_picker_preview_pager, null);
        MediaPickerPreviewPagerContainer.MediaActionCallback callback = new MediaPickerPreviewPagerContainer.MediaActionCallback() {

            @Override
            public int getSelectedCount() {
                return selectedMedia.size();
            }

            @Override
            public int getSelectedNumAt(int position) {
                // Positions past the snapshot count as unselected. For an item in the snapshot,
                // indexOf returns -1 when it is unselected, giving 0, and returns 2 for the third
                // pick, giving badge 3.
                if (position >= previewMedia.size()) {
                    return 0;
                }
                MediaData media = previewMedia.get(position);
                return selectedMedia.indexOf(media) + 1;
            }

            @Override
            public void onClose(float position) {
                hideMediaDetailView(position);
            }

            @Override
            public void onItemSelected(int position) {
                MediaData media = previewMedia.get(position);
                // Toggles the item. At the limit, addSelection shows a toast and adds nothing, but
                // the button and grid still refresh.
                if (selectedMedia.contains(media)) {
                    selectedMedia.remove(media);
                } else {
                    addSelection(previewMedia.get(position));
                }
                refreshSendButton();
                gridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onOriginStateChanged(boolean checked) {
                setSendOriginState(checked);
            }

            @Override
            public void onSend() {
                finishWithResult();
            }
        };
        previewContainer.setMediaActionCallback(callback);
        getRootContent().addView(previewContainer);
    }

    //追加查询到的本地图片和视频，不清空已有列表
    final void addMedia(ArrayList<ImageBean> mediaList) {
        appendMedia(mediaList, false);
    }
    //遍历全部图片
    final synchronized void appendMedia(ArrayList<ImageBean> mediaList, boolean clear) {
        //通知Ui线程完成对allMedia的更新
        ArrayList<ImageBean> finalMediaList = new ArrayList<>(mediaList);
        runOnUiThread(() -> {
            if (clear) {//清空
                allMedia.clear();
            }
            if (finalMediaList != null) {
                for (ImageBean media : finalMediaList) {
                    ChattingMediaData data = ChattingMediaData.toMediaData(media);
                    allMedia.add(data);
                }
            }
            // Re-sorts the whole list after every batch, so newer items from a later batch still
            // land at the top.
            Collections.sort(allMedia, new AddTimeComparator());//按照图片、视频的添加时间由新到久排列
            // loadingDialog is created in onCreate's permission callback before any load starts,
            // and every batch dismisses it.
            loadingDialog.dismiss();
            if (gridAdapter != null)
                gridAdapter.notifyDataSetChanged();
        });

    }
    //通过Intent获取当前已经选中的图片
    private void readSelectedExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast of a Serializable list. Adding it before initView lets the first
            // refreshSendButton count these items.
            ArrayList<ChattingMediaData> arraysExtra = (ArrayList<ChattingMediaData>) intent.getSerializableExtra(EXTRA_SELECTED_LIST);
            if (arraysExtra != null) {
                selectedMedia.addAll(arraysExtra);
            }

        }
    }
    //调用MediaPagingLoader，查询当前相册的图片和视频
    private void startBucketQuery() {
        // The loader is built and run on a pool thread, and its results come back through the
        // listener. mediaQuery is assigned on that thread.
        ThreadPoolFactory.getMultiThreadPool().execute(() -> {
            mediaQuery = new MediaPagingLoader(true);
            mediaQuery.setResolveListener(new MediaPickerListener(this));
            mediaQuery.setBucketName(bucketName, bucketAlias);
            mediaQuery.query();
        });
    }
    //更新原图的选中状态
    private void setSendOriginState(boolean checked) {
        sendOrigin = checked;
        refreshSendButton();
    }

    /**
     * Empties the grid and queries again from the start; a query that onPause stopped then needs
     * no restart in onResume.
     */
    private void reloadAllMedia() {
        queryStopped = false;
        allMedia.clear();
        // Empties the grid at once, so items from the old bucket are not shown while the new query
        // runs.
        gridAdapter.notifyDataSetChanged();
        loadAllMedia();
    }

    //首先显示加载框，如果未指定相册，就通过UserDataCache.getValue("local_medias")
    // 解析缓存的JSON并加入列表，再执行startBucketQuery查找图片和视频
    private void loadAllMedia() {
        loadingDialog.show();
        // An empty bucket name means all photos. Only in that case is the cached "local_medias"
        // JSON shown first, before the query's own batches are appended.
        if (TextUtils.isEmpty(bucketName)) {
            String value = UserDataCache.getValue("local_medias");
            if (value != null) {
                ArrayList<ImageBean> preloaded = JSON.parseObject(
                        value,
                        new TypeReference<ArrayList<ImageBean>>() {
                        });
                appendMedia(preloaded, false);
            }
        }

        startBucketQuery();
    }
    //将选中的图片或视频的数据加入selectedMedia
    private boolean addSelection(ChattingMediaData mediaData) {
        // MAX_SELECTION is enforced only here. The false return lets the grid listener skip its
        // refresh; the preview callback ignores it.
        if (selectedMedia.size() >= MAX_SELECTION) {
            ToastUtils.show(getApplicationContext(), R.string.to_much_selection_error, Toast.LENGTH_SHORT);
            return false;
        }
        selectedMedia.add(mediaData);
        return true;
    }
    //根据选中数量，更改预览和发送的按钮的标记是否可用
    private void refreshSendButton() {
        originCheckbox.setActivated(sendOrigin);
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.send));
        // The count in brackets is added only when something is selected, so three picks show the
        // send string followed by "(3)".
        builder.append(selectedMedia.isEmpty() ? "" : "(" + selectedMedia.size() + ")");
        sendButton.setText(builder.toString());
        // Preview and send are usable only with at least one item selected.
        if (selectedMedia.size() > 0) {
            previewButton.setEnabled(true);
            sendButton.setEnabled(true);
        } else {
            previewButton.setEnabled(false);
            sendButton.setEnabled(false);
        }
    }

    private void initView() {
        gridView = findViewById(R.id.mpa_gridView);
        gridAdapter = new MediaGridAdapter();
        gridView.setAdapter(gridAdapter);
        // Fixed column width, matching the square cells made in createItemView.
        gridView.setColumnWidth(COLUMN_WIDTH);

        previewButton = findViewById(R.id.mpa_action_preview);
        originCheckbox = findViewById(R.id.mpa_action_origin_checkbox);
        originGroup = findViewById(R.id.mpa_action_origin_group);
        sendButton = findViewById(R.id.mpa_action_send);
        findViewById(R.id.mpa_action_preview).setOnClickListener(this);
        previewButton.setOnClickListener(this);
        originGroup.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Reflects any items preselected through the Intent.
        refreshSendButton();
    }

    public void hideMediaDetailView(float position) {
        // The runnable given to the container switches the light status bar back on;
        // showMediaDetailView turned it off.
        hideMediaDetailView(position, () -> {
            setLightStatusBar(true);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the bucket list finishes the whole picker; a non-OK result for any other
        // request is ignored.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_BUCKET) {
                finish();
            }
            return;
        }
        if (requestCode == REQUEST_BUCKET && data != null) {
            bucketName = data.getStringExtra("extra_face_link_photo_bucket");
            bucketAlias = data.getStringExtra("extra_face_link_photo_bucket_alias");
            // An empty bucket name means all photos, so that title is used; otherwise the bucket
            // name itself becomes the title.
            String bucketTitle = TextUtils.isEmpty(bucketName) ? getString(R.string.face_verify_all_photo_text) : bucketName;
            setTitle(bucketTitle);
            reloadAllMedia();
        }
    }

    @Override
    public void onBackPressed() {
        // While the preview is open, back closes it (position 1) instead of leaving the picker.
        if (detailVisible) {
            hideMediaDetailView(1);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mpa_action_origin_group:
                // Keeps the preview container's own original-image checkbox in step with the
                // bottom bar.
                setSendOriginState(!sendOrigin);
                previewContainer.setSendOrigin(sendOrigin);
                break;
            case R.id.mpa_action_preview:
                int[] locationOnScreen = new int[2];
                view.getLocationOnScreen(locationOnScreen);
                // Previews only the selected items, opening at the first one. The button's width
                // is passed as both width and height, so the animation starts from a square.
                showMediaDetailView(selectedMedia, locationOnScreen[0], locationOnScreen[1], view.getWidth(), view.getWidth(), 0);
                break;
            case R.id.mpa_action_send:
                finishWithResult();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupTopBar();
        setContentView(R.layout.media_picker_activity);
        // Must run before initView, whose refreshSendButton shows the preselected count.
        readSelectedExtra();
        initView();
        // Loading, including creation of the dialog that appendMedia dismisses, waits for storage
        // permission.
        MediaEditUtils.ensureStoragePermissionThenExecute(() -> {
                    loadingDialog = new LoadingDialog.Builder(MediaPickerActivity.this).Build();
                    loadAllMedia();
                }
                , MediaPickerActivity.this);

        // Created in onCreate because onPause and onResume call previewContainer without a null
        // check.
        setupPreviewContainer();

    }

    @Override
    public List<MenuItem2> onCreateMenus() {
        List<MenuItem2> menus = new ArrayList<>();
        menus.add(new MenuItem2(0, 0, R.string.cancel));
        return menus;
    }

    @Override
    public void onMenuItemClicked(int id) {
        // Routed through onBackPressed, so an open preview closes first instead of the picker.
        onBackPressed();
    }

    @Override
    public void onPause() {
        if (mediaQuery != null) {
            // The listener is detached before stopping, so no more batches reach this activity;
            // queryStopped then makes onResume start over.
            mediaQuery.setResolveListener(null);
            mediaQuery.stop();
            queryStopped = true;
        }
        if (folderLoader != null) {
            folderLoader.setListener(null);
            folderLoader.stop();
        }
        previewContainer.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        previewContainer.onResume();
        // A reload clears allMedia and queries again from the start, rather than resuming the
        // stopped query.
        if (queryStopped) {
            reloadAllMedia();
        }
    }

    @Override
    public void postInitScreenRotate(RotateConfig rotateConfig) {
        // Rotation is allowed here; hideMediaDetailView forces portrait again when the preview
        // closes.
        rotateConfig.setRotateEnabled(true);
    }

    class MediaGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allMedia.size();
        }

        @Override
        public Object getItem(int position) {
            return allMedia.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Listeners are rebound on every getView because cells are recycled. The lambdas read
         * holder.media only when clicked, so they act on the item the cell shows at that moment.
         */
        private void bindClickListeners(final ViewHolder holder) {
            //视频与选择图片的初始化
            holder.selectorContainer.setOnClickListener(v -> {
                // if the image is selected, then deselect it
                if (holder.selectorText.isActivated()) {
                    ChattingMediaData media = holder.media;
                    selectedMedia.remove(media);
                } else {
                    if (!addSelection(holder.media)) {
                        return;
                    }
                }
                refreshSendButton();
                // The whole grid refreshes, because removing one item renumbers the rest: dropping
                // badge 1 of three turns badges 2 and 3 into 1 and 2.
                notifyDataSetChanged();
            });

            holder.thumbnail.setOnClickListener(view -> {
                int[] locationOnScreen = new int[2];
                view.getLocationOnScreen(locationOnScreen);
                showMediaDetailView(allMedia, locationOnScreen[0], locationOnScreen[1], view.getWidth(), view.getWidth(), allMedia.indexOf(holder.media));
            });
        }

        private void bindThumbnail(final ViewHolder holder, final ChattingMediaData media) {
            // Clears the image so a recycled cell does not show the previous item while the new
            // thumbnail loads.
            holder.thumbnail.setImageURI((String) null);
            if (media.isVideo() && media.getCoverUrl() == null) {
                // Videos without a cover get a frame extracted from the file. The callback checks
                // the path against holder.media, because by then the cell may be showing another
                // item.
                ImageUtil.getVideoThumbnailBitmap(media.getPath(), media.getDuration(), (result, mediaUrl) -> {
                    if (result != null && mediaUrl.equals(holder.media.getPath())) {
                        Bitmap squareBitmap = ImageUtil.getSquareBitmap(result);
                        // getSquareBitmap may return its input, so the source is recycled only
                        // when a new bitmap was made.
                        if (squareBitmap != result) {
                            ImageUtil.recycleBitmap(result);
                        }
                        holder.thumbnail.setImageBitmap(squareBitmap);
                    }

                });
            } else {
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + (media.isVideo() ? media.getCoverUrl() : media.getMediaUrl())))
                        .setResizeOptions(new ResizeOptions(PREVIEW_SIZE, PREVIEW_SIZE)).setProgressiveRenderingEnabled(true).build();

                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                builder.setImageRequest(request).setOldController(holder.thumbnail.getController()).setAutoPlayAnimations(true);
                holder.thumbnail.setController(builder.build());
            }
        }

        private View createItemView(ViewGroup parent) {
            View view = LayoutInflater.from(MediaPickerActivity.this).inflate(R.layout.item_media, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Forces each cell to a square COLUMN_WIDTH on a side, whatever the item layout
            // declares.
            layoutParams.height = COLUMN_WIDTH;
            layoutParams.width = COLUMN_WIDTH;
            view.setLayoutParams(layoutParams);

            ViewHolder holder = new ViewHolder();
            holder.thumbnail = view.findViewById(R.id.media_item);
            holder.selectorText = view.findViewById(R.id.media_item_selector_text);
            holder.selectorContainer = view.findViewById(R.id.media_item_selector_text_container);
            holder.durationText = view.findViewById(R.id.media_item_video_duration);
            holder.videoInfoGroup = view.findViewById(R.id.media_item_video_info_group);
            holder.disableShadow = view.findViewById(R.id.media_disable_shadow);
            // The shadow covers unselected cells once the limit is reached and consumes their
            // taps, showing the limit toast instead.
            holder.disableShadow.setOnClickListener(v -> {
                ToastUtils.show(getApplicationContext(), R.string.to_much_selection_error, Toast.LENGTH_SHORT);
            });
            view.setTag(holder);
            return view;
        }

        private void bindSelectionState(ViewHolder holder, ChattingMediaData media) {
            boolean selected = selectedMedia.contains(media);
            int currentSelectedCount = selectedMedia.size();

            if (selected) {
                holder.selectorText.setActivated(true);
                holder.selectorText.setText(String.valueOf(selectedMedia.indexOf(media) + 1));
                holder.disableShadow.setVisibility(View.GONE);
            } else {
                holder.selectorText.setActivated(false);
                holder.selectorText.setText("");
                // At MAX_SELECTION, every unselected cell gets the shadow; selected cells never
                // do.
                boolean disable = currentSelectedCount >= MAX_SELECTION;
                holder.disableShadow.setVisibility(disable ? View.VISIBLE : View.GONE);
            }

            if (media.isVideo()) {
                holder.videoInfoGroup.setVisibility(View.VISIBLE);
                // Duration is in milliseconds and is converted to whole seconds for the clock
                // format, so 65000 becomes 65.
                holder.durationText.setText(TimeUtils.getFormattedDurationTimeInClockFormat(media.getDuration() / 1000L));
            } else {
                holder.videoInfoGroup.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (null == convertView) {
                convertView = createItemView(parent);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            ChattingMediaData media = allMedia.get(position);
            if (media != null) {
                //每次都要响应控件的反应，因此点击事件放在getView方法中
                bindClickListeners(holder);
                //选择过的是有标记的，所以每次都需要进行check
                bindSelectionState(holder, media);
                //判断URL地址和照片或者视频的url地址是否一样，若不一样就重新加载图片
                // 真实路径未变，则不用重新加载相同图片，相应标记仍要修改
                if (media != holder.media) {
                    bindThumbnail(holder, media);
                }
            }

            // Set after binding, so the comparison above sees the previous item.
            holder.media = media;
            return convertView;
        }
        //列表项的控件持有类：预览图、选中序号、视频时长及禁用阴影
        class ViewHolder {
            ChattingMediaData media;
            TextView selectorText;
            View selectorContainer;
            SimpleDraweeView thumbnail;
            ViewGroup videoInfoGroup;
            TextView durationText;
            View disableShadow;
        }
    }
    //实现Comparator接口
    public class AddTimeComparator implements Comparator<ChattingMediaData> {
        @Override
        public int compare(ChattingMediaData o1, ChattingMediaData o2) {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 != null && o2 == null) {
                return -1;
            } else if (o1 == null && o2 != null) {
                return 1;
            } else {
                if (o1.getAddTime() == o2.getAddTime()) {
                    return 0;
                } else if (o1.getAddTime() > o2.getAddTime()) {
                    return -1;
                } else {
                    return 1;
                }
            }

        }
    }

    public void showMediaDetailView(List<ChattingMediaData> list, int left, int top, int width, int height, int selectedIndex) {
        // Ignores a second open request while the preview is already showing.
        if (detailVisible) {
            return;
        }
        detailVisible = true;
        startRotateDetect();
        setLightStatusBar(false);
        // The copy stays fixed while the preview is open, so later changes to allMedia or
        // selectedMedia do not shift its positions.
        ArrayList<ChattingMediaData> mediaList = new ArrayList<>();
        mediaList.addAll(list);
        previewMedia = mediaList;
        previewContainer.show(mediaList, left, top, width, height, selectedIndex, false, true);
    }

    public void hideMediaDetailView(float position, Runnable runnable) {
        previewContainer.animateHideThenExecute(position, runnable);
        // detailVisible is cleared at once, without waiting for the hide animation, and the screen
        // is locked back to portrait.
        detailVisible = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        stopRotateDetect();
    }
}
