/*
 * Lets the user pick one local picture from a grid of the chosen album, crops it, and returns the
 * cropped file's path and size to the caller; a photo taken from the camera button is returned as
 * the camera gave it. onCreate builds the title bar and grid, then, once storage permission is
 * granted, shows the loading dialog and runs a MediaImageQuery on a pool thread. Its pages go
 * through updateMedia, which merges them into medias on the UI thread and re-sorts. A grid tap
 * starts the cropper, and onActivityResult reads the crop file back. Changing albums, onPause and
 * onResume stop and restart the query, coordinated by queryPaused.
 */
package com.alibaba.android.luffy.widget.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.chat.ImageBeanAddTimeComparator;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtils;
import com.alibaba.android.luffy.biz.effectcamera.utils.MediaEditUtils;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;
import com.alibaba.android.luffy.avatarverify.ImageCropHelper;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.MediaImageQuery;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.dialog.CommonDialog;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 选择单张图片并进行裁剪的activity
 */
@Route(path = "/rainbow/widget/activity/singleMediaPicker")
public class SingleMediaPickerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent key read in readIntentExtras; a non-empty value replaces the default base of the crop
     * output path, which nextCropPath then extends with a timestamp.
     */
    public static final String EXTRA_CROPPED_PATH = "extra_cropped_path";

    /**
     * Request codes told apart in onActivityResult: album list, cropper and camera.
     */
    private static final int REQUEST_BUCKET = 0x10;
    private static final int REQUEST_CROP = 0x11;
    private static final int REQUEST_CAMERA = 0x12;
    /**
     * Square decode size in pixels given to Fresco's ResizeOptions, so grid thumbnails are not
     * decoded at full size.
     */
    private static final int THUMBNAIL_SIZE = DisplayUtils.dp2px(120.0F);
    /**
     * grid每项宽度
     */
    private static final int ITEM_SIZE = (DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(4.0F)) / 4;
    /**
     * 照片网格
     */
    private GridView gridView;
    /**
     * 照片列表
     */
    private ArrayList<ImageBean> medias = new ArrayList<>();
    /**
     * adapter
     */
    private MediaGridAdapter gridAdapter;
    /**
     * 媒体查询工具
     */
    private MediaImageQuery mediaQuery;
    /**
     * 媒体文件夹名; 根据名称进行查询
     */
    private String bucketName;
    /**
     * 媒体文件夹别名
     */
    private String bucketAliasName;
    /**
     * 加载对话框
     */
    private LoadingDialog loadingDialog;
    /**
     * 用来进行图片裁剪
     */
    private ImageCropHelper imageCropper;
    /**
     * 完成裁剪之后，保存裁剪图片的路径
     */
    private String cropPath = RainbowFileUtil.HIDDEN_ROOT_DIR + "cropped";
    /**
     * 标题栏文件夹名字
     */
    private TextView titleBucketName;
    /**
     * 标题栏上拉箭头
     */
    private ImageView titleBucketArrow;

    /**
     * 点击拍摄之后，等待相机结果返回的标记，避免两次拍摄
     */
    private boolean cameraLaunching;
    /**
     * 默认相册名字
     */
    private String allPhotoText;
    /**
     * 二次确认弹框文案
     */
    private String dialogText;
    /**
     * onPause停止了查询，onResume时需要重新查询
     */
    private boolean queryPaused;

    /**
     * 保存接口查询到的图片结果
     * @param medias
     */
    private void appendMedia(ArrayList<ImageBean> medias) {
        // Appends without clearing; null or empty input leaves both the list and the loading
        // dialog as they are.
        updateMedia(medias, false);
    }

    /**
     * 更新接口查询到的图片结果
     *
     * @param images
     */
    private synchronized void updateMedia(ArrayList<ImageBean> images, final boolean clearExisting) {
        // Empty pages return early, so they neither change the list nor close the loading dialog.
        if (images == null || images.size() == 0) {
            return;
        }
        // Copied on the calling thread, so the posted runnable is not affected by later changes to
        // the caller's list.
        final ArrayList<ImageBean> newList = new ArrayList<>();
        newList.addAll(images);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // clearExisting is true only for a non-empty first page from startMediaQuery,
                // which replaces an earlier query's results; every other page adds to them.
                if (clearExisting) {
                    medias.clear();
                }
                medias.addAll(newList);
                // The whole list is re-sorted after each merge, so the grid follows
                // ImageBeanAddTimeComparator in whatever order pages arrive.
                Collections.sort(medias, new ImageBeanAddTimeComparator());
                // Any non-empty page closes the dialog, so the grid appears while later pages are
                // still loading.
                loadingDialog.dismiss();
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 读取intent信息
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            String path = intent.getStringExtra(EXTRA_CROPPED_PATH);
            if (!TextUtils.isEmpty(path)) {
                // Only a non-empty extra replaces the default HIDDEN_ROOT_DIR + "cropped" base.
                cropPath = path;
            }
            // A null or empty text makes confirmAndFinish return the result at once; otherwise it
            // asks first. The same text is also handed to the camera screen.
            dialogText = intent.getStringExtra("dialog_text");
        }
    }

    /**
     * 开启图片查询; 异步查询
     */
    private void startMediaQuery() {
        // Each call makes a new query and listener; the old query object is dropped, and onPause
        // detaches its listener before stopping it.
        mediaQuery = new MediaImageQuery();
        mediaQuery.setListener(new ImageResolveCallback() {
            @Override
            public void onPageResolved(String path, ArrayList<ImageBean> images, int page) {
                if (page == 0 && images != null && !images.isEmpty()) {
                    updateMedia(images, true);
                } else {
                    appendMedia(images);
                }
            }

            @Override
            public void onResolveFinished(String path, ArrayList<ImageBean> images) {
                // The final list takes the same append path. If it is null or empty, the list
                // does not change, and the loading dialog is closed either way.
                appendMedia(images);
                runOnUiThread(() -> loadingDialog.dismiss());
            }

            @Override
            public void queryFailed(String bucketName) {
                runOnUiThread(() -> loadingDialog.dismiss());
            }
        });
        mediaQuery.setBucketName(bucketName);
        mediaQuery.setBucketAliasName(bucketAliasName);
        ThreadPoolFactory.getMultiThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // query() runs on a pool thread, which is why the listener makes every UI change
                // through runOnUiThread.
                mediaQuery.query();
            }
        });
    }

    /**
     * 查询的本地图片媒体信息
     */
    private void queryMediaWithPermission() {
        MediaEditUtils.ensureStoragePermissionThenExecute(new Runnable() {
            @Override
            public void run() {
                // loadingDialog must already exist here; onCreate builds it before the first call.
                loadingDialog.show();
                startMediaQuery();
            }
        }, SingleMediaPickerActivity.this);
    }

    /**
     * 根据当前相册信息更新标题
     */
    private void updateTitle() {
        String title;
        // An empty album name means all photos. Example: "Screenshots" (11 characters) is shown as
        // "Screen...", while a name of 6 characters is shown whole.
        if (TextUtils.isEmpty(bucketName)) {
            title = allPhotoText;
        } else {
            title = bucketName;
        }
        if (title.length() > 6) {
            int end = 6;
            title = title.substring(0, end) + "...";
        }
        titleBucketName.setText(title);
    }

    private void initView() {
        gridView = findViewById(R.id.smpa_gridView);
        gridAdapter = new MediaGridAdapter();
        gridView.setAdapter(gridAdapter);
        // Matches ITEM_SIZE, which createItemView also uses as each cell's width and height,
        // giving square cells. Example: a 1080px screen at density 3 gives (1080 - 12) / 4 =
        // 267px.
        gridView.setColumnWidth(ITEM_SIZE);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes medias directly, the same list the adapter counts, so medias may
            // only change on the UI thread, as updateMedia ensures.
            ImageBean imageBean = medias.get(position);
            Uri uri = SingleMediaPickerActivity.this.imageCropper.getImageCropUri(imageBean.getPath());
            // nextCropPath also stores the new path in cropPath, which the REQUEST_CROP branch of
            // onActivityResult checks.
            String cropOutPath = nextCropPath();
            File file = new File(cropOutPath);
            // A leftover file is deleted first, because onActivityResult treats the file's
            // existence as a finished crop.
            if (file.exists()) {
                file.delete();
            }
            imageCropper.getCropImage(uri, cropOutPath, SingleMediaPickerActivity.REQUEST_CROP);
        });
    }


    /**
     * 二次确认之后返回前一个页面
     *
     * @param intent 结果intent
     */
    private void confirmAndFinish(final Intent intent) {
        if (TextUtils.isEmpty(dialogText)) {
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Only the positive button sets the result and finishes; cancelling leaves the picker
            // open for another choice.
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setTitle(dialogText)
                    .setPositiveMessage(getString(R.string.sure))
                    .setNegativeMessage(getString(R.string.cancel))
                    .setPositiveListener((dialog1, which) -> {
                        setResult(RESULT_OK, intent);
                        finish();
                    }).create().show();
        }
    }


    /**
     * 分配裁剪之后图片临时保存的文件地址
     *
     * @return 本地路径
     */
    private String nextCropPath() {
        // Example: base ".../cropped" at time 12345 gives ".../cropped12345.jpg". The result is
        // stored back in the field, so the next call extends this value rather than the original
        // base.
        cropPath = cropPath + System.currentTimeMillis() + ".jpg";
        return cropPath;
    }

    private void initTitleBar() {
        findViewById(R.id.fl_title_back_layout).setOnClickListener(v -> finish());
        titleBucketName = findViewById(R.id.tv_title_bucket_name);
        titleBucketArrow = findViewById(R.id.iv_title_bucket_arrow);
        // The arrow rests at 0 degrees, turns to 180 while the album list is open, and goes back
        // to 0 when an album is returned.
        titleBucketArrow.animate().rotation(0).start();
        findViewById(R.id.ll_title_bucket_name).setOnClickListener(v -> {
            titleBucketArrow.animate().rotation(180).start();
            //停止当前的媒体查询
            if (mediaQuery != null) {
                // Stopped before leaving so the old album's pages stop arriving; onPause then also
                // detaches the listener.
                mediaQuery.stop();
            }
            ARouter.getInstance().build("/rainbow/image/bucket/list")
                    .withInt("extra_in_animation", R.anim.activity_bottom_in_anim)
                    .withInt("extra_out_animation", R.anim.activity_bottom_out_anim)
                    .navigation(SingleMediaPickerActivity.this, REQUEST_BUCKET);
            overridePendingTransition(R.anim.activity_bottom_in_anim, R.anim.activity_bottom_out_anim);
        });
        // The first album comes from the caller's intent and is later replaced by the album list
        // result.
        bucketName = getIntent().getStringExtra("extra_face_link_photo_bucket");
        bucketAliasName = getIntent().getStringExtra("extra_face_link_photo_bucket_alias");
        updateTitle();
        //拍摄按钮
        ImageView cameraBtn = findViewById(R.id.tv_title_take_photo);
        cameraBtn.setOnClickListener(v -> {
            // cameraLaunching blocks a second launch until onActivityResult or onResume clears it.
            if (cameraLaunching) {
                return;
            }
            CameraUtils.ensureCameraAndStoragePermissionThenExecute(() -> {
                RBActivityLauncherUtils.enterCameraActivityForResult(this, REQUEST_CAMERA, 1, 3, dialogText);
                cameraLaunching = true;
            }, SingleMediaPickerActivity.this);
        });
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result so the camera button works again.
        cameraLaunching = false;
        int resCode = resultCode;
        Intent resData = data;
        if (resCode != RESULT_OK) {
            // Cancelling the album list closes the whole picker; a cancelled crop or camera only
            // returns to the grid.
            if (requestCode == REQUEST_BUCKET) {
                finish();
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_BUCKET:
                if (resData != null) {
                    titleBucketArrow.animate().rotation(0).start();
                    bucketName = resData.getStringExtra("extra_face_link_photo_bucket");
                    bucketAliasName = resData.getStringExtra("extra_face_link_photo_bucket_alias");
                    medias.clear();
                    gridAdapter.notifyDataSetChanged();
                    updateTitle();
                    // Cleared because the query is restarted right here. onActivityResult runs
                    // before onResume, which would otherwise start a second query, since onPause
                    // set the flag.
                    queryPaused = false;
                    queryMediaWithPermission();
                }
                break;
            case REQUEST_CROP:
                Intent intent = new Intent();
                PictureContent pic = new PictureContent();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without loading pixels, which
                // is all PictureContent needs.
                options.inJustDecodeBounds = true;
                // cropPath holds the path from the last nextCropPath call, and the grid tap
                // deleted any old file there, so a missing file means the crop produced nothing
                // and the caller gets RESULT_CANCELED.
                if (new File(cropPath).exists()) {
                    BitmapFactory.decodeFile(cropPath, options);
                    pic.setPictureURL(cropPath);
                    pic.setPictureHeight(options.outHeight);
                    pic.setPictureWidth(options.outWidth);
                    intent.putExtra("pic", pic);
                    confirmAndFinish(intent);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
            case REQUEST_CAMERA:
                // The camera's data is passed on unchanged, with no crop and no confirmation.
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allPhotoText = getResources().getString(R.string.face_verify_all_photo_text);
        imageCropper = new ImageCropHelper(this);
        // The layout is set before initTitleBar and initView, which look up its views.
        setContentView(R.layout.single_media_picker_activity);
        //设置状态栏为黑色
        setBlackStatusBar();
        initTitleBar();
        readIntentExtras();
        initView();
        // The loading dialog is built only after storage permission is granted;
        // queryMediaWithPermission then shows it and starts the query.
        MediaEditUtils.ensureStoragePermissionThenExecute(() -> {
            loadingDialog = new LoadingDialog.Builder(SingleMediaPickerActivity.this).Build();
            queryMediaWithPermission();
        }, SingleMediaPickerActivity.this);
    }

    @Override
    public void onPause() {
        // The listener is detached before stopping, so no late pages reach updateMedia. onResume
        // restarts the query.
        if (mediaQuery != null) {
            mediaQuery.setListener(null);
            mediaQuery.stop();
            queryPaused = true;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Also cleared here so the camera button works again after coming back from the camera.
        cameraLaunching = false;
        super.onResume();
        if (queryPaused) {
            queryPaused = false;
            queryMediaWithPermission();
        }
    }

    /**
     * grid adapter
     */
    class MediaGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return medias.size();
        }

        @Override
        public Object getItem(int position) {
            return medias.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = createItemView(parent);
            }
            ThumbnailHolder holder = (ThumbnailHolder) view.getTag();
            ImageBean bean = medias.get(position);
            // Rebinding only when the cell's bean changes (compared by reference) keeps a redraw
            // of the same cell from reloading its thumbnail.
            if (bean != null && bean != holder.bean) {
                bindThumbnail(holder, bean);
            }
            holder.bean = bean;
            return view;
        }

        private View createItemView(ViewGroup parent) {
            View view = LayoutInflater.from(SingleMediaPickerActivity.this).inflate(R.layout.item_single_media, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ITEM_SIZE;
            layoutParams.width = ITEM_SIZE;
            view.setLayoutParams(layoutParams);
            ThumbnailHolder holder = new ThumbnailHolder();
            holder.image = view.findViewById(R.id.single_media_item);
            view.setTag(holder);
            return view;
        }

        private void bindThumbnail(final ThumbnailHolder holder, final ImageBean bean) {
            holder.bean = bean;
            // holder.bean is set before the async video thumbnail load, and the callback checks
            // it, so a recycled cell that now shows another item ignores the late bitmap.
            if (bean.isVideo() && bean.getThumbnail() == null) {
                ImageUtil.getVideoThumbnailBitmap(bean.getPath(), bean.getDuration(), (bitmap, filename) -> {
                    if (bitmap != null && holder.bean == bean) {
                        Bitmap squareBitmap = ImageUtil.getSquareBitmap(bitmap);
                        // getSquareBitmap may return the same bitmap; the source is recycled only
                        // when a new one was made, so the bitmap being shown is not recycled here.
                        if (squareBitmap != bitmap) {
                            ImageUtil.recycleBitmap(bitmap);
                        }
                        holder.image.setImageBitmap(squareBitmap);
                    }
                });
            } else {
                Uri uri = Uri.parse("file://" + (bean.isVideo() ? bean.getThumbnail() : bean.getPath()));
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                        .setResizeOptions(new ResizeOptions(THUMBNAIL_SIZE, THUMBNAIL_SIZE))
                        .setProgressiveRenderingEnabled(true)
                        .build();
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                builder.setImageRequest(request);
                // Passing the old controller lets Fresco reuse it for the recycled cell.
                builder.setOldController(holder.image.getController());
                builder.setAutoPlayAnimations(true);
                holder.image.setController(builder.build());
            }
        }

        class ThumbnailHolder {
            SimpleDraweeView image;
            ImageBean bean;
        }
    }
}
