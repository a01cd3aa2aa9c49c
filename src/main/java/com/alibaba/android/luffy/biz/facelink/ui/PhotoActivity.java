/*
 * Shows a grid of device photos from one album bucket and hands the tapped photo to one of two
 * flows. In verify mode the photo's size is checked against a 200-pixel minimum, and the photo's
 * path, size and star flag then go to the face link photo route; otherwise the tap opens the image
 * viewer. Photos are queried off the main thread by a MediaImageQuery, and choosing another bucket
 * clears the list, retitles the screen and reruns the query. Results from the launched screens
 * decide whether this activity finishes and what it returns.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.face.adapter.FaceLinkPhotoAdapter;
import com.alibaba.android.luffy.tools.MediaImageQuery;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/face/photo/show")
public class PhotoActivity extends BaseActivity {

    /**
     * Request codes for the three screens this activity launches; onActivityResult tells their
     * results apart by these values.
     */
    private static final int REQUEST_FACE_LINK_PHOTO = 16;
    private static final int REQUEST_SHOW_IMAGE = 17;
    private static final int REQUEST_BUCKET_LIST = 18;
    /**
     * Smallest width and height, in pixels, accepted for a verify-mode photo.
     */
    private static final int MIN_PHOTO_SIZE = 200;

    /**
     * Read from extra_face_link_show_star and passed on unchanged as extra_face_link_star_switch.
     */
    private boolean starSwitch;
    private GridView photoGrid;
    private TextView titleText;
    FaceLinkPhotoAdapter photoAdapter;
    List<ImageBean> imageList = new ArrayList<>();
    private MediaImageQuery photoQueryTask;
    private String bucketName;
    private String bucketAliasName;
    private boolean isVerify;
    /**
     * Size of the last tapped photo in verify mode, taken from the image record or, if that is
     * zero, from the file header.
     */
    private int photoWidth, photoHeight;

    private void initTitleBar(){
        findViewById(R.id.fl_face_link_photo_title_bucket).setOnClickListener(v -> {
            //进入图片桶界面
            ARouter.getInstance().build("/rainbow/image/bucket/list").navigation(
                    this,REQUEST_BUCKET_LIST);
        });

        titleText = (TextView)findViewById(R.id.tv_face_link_photo_title_name);
        bucketName = getIntent().getStringExtra("extra_face_link_photo_bucket");
        bucketAliasName = getIntent().getStringExtra("extra_face_link_photo_bucket_alias");
        // A missing or empty bucket name shows the generic album title instead.
        if(TextUtils.isEmpty(bucketName)){
            titleText.setText(getResources().getString(R.string.face_verify_album_text));
        }else{
            titleText.setText(bucketName);
        }

        TextView cancelText = (TextView)findViewById(R.id.tv_face_link_photo_title_cancel);
        cancelText.setOnClickListener(v -> finish());
    }

    private void initPhotoGrid(){
        isVerify = getIntent().getBooleanExtra("extra_photo_grid_is_verify",false);

        photoGrid = (GridView)findViewById(R.id.face_link_photo_grid);
        photoAdapter = new FaceLinkPhotoAdapter(this);
        photoGrid.setAdapter(photoAdapter);

        photoGrid.setOnItemClickListener((parent, clickedView, position, id) -> {
            if(isVerify){
                AnalyticsTracker.onEvent(getBaseContext(),"facescan_album_photo",null);
                photoWidth = imageList.get(position).getWidth();
                photoHeight = imageList.get(position).getHeight();
                // A zero in either dimension means the record has no size, so only the file's
                // bounds are decoded, without loading pixels; an unreadable file yields no valid
                // size and fails the next check.
                if(photoWidth == 0 || photoHeight == 0) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageList.get(position).getPath(), opts);
                    photoWidth = opts.outWidth;
                    photoHeight = opts.outHeight;
                }

                // For example, a 150x400 photo fails because 150 is below 200, and the user stays
                // on this screen with a toast.
                if (photoWidth < MIN_PHOTO_SIZE || photoHeight < MIN_PHOTO_SIZE) {
                    ToastUtils.show(getApplicationContext(),
                            getString(R.string.face_link_photo_size_small), Toast.LENGTH_SHORT);
                    return;
                }
                ARouter.getInstance().build("/rainbow/face/link/photo")

                        .withString("extra_face_link_photo_path", imageList.get(position).getPath())
                        .withInt("extra_face_link_photo_width", photoWidth)
                        .withInt("extra_face_link_photo_height", photoHeight)
                        .withBoolean("extra_face_link_star_switch", starSwitch)
                        .navigation(this, REQUEST_FACE_LINK_PHOTO);
            }else{
                // Outside verify mode the tap opens the image viewer for a result, which
                // onActivityResult forwards back to the caller.
                RBActivityLauncherUtils.enterShowImageActivityForResult(this, REQUEST_SHOW_IMAGE, imageList.get(position).getPath(),true);
            }
        });
    }

    private void loadPhotos() {
        // The single-thread pool runs each load in order, so a new load stops the previous query
        // before replacing it; results are reported to a PhotoResolveListener holding this
        // activity.
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            if (photoQueryTask != null) {
                photoQueryTask.stop();
            }
            photoQueryTask = new MediaImageQuery();
            photoQueryTask.setBucketName(bucketName);
            photoQueryTask.setBucketAliasName(bucketAliasName);
            photoQueryTask.setListener(new PhotoResolveListener(this));
            photoQueryTask.query();
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == BaseActivity.RESULT_OK) {
            if (requestCode == REQUEST_FACE_LINK_PHOTO) {
                // A completed face link photo flow ends this picker as well.
                finish();
            } else if (requestCode == REQUEST_SHOW_IMAGE) {
                // The chosen image's uri is passed back to this activity's caller under the same
                // extra key.
                if(data != null) {
                    String uri = data.getStringExtra("extra_change_background_image_uri");
                    Intent intent = new Intent();
                    intent.putExtra("extra_change_background_image_uri", uri);
                    setResult(Activity.RESULT_OK,intent);
                    finish();
                }
            }else if(requestCode == REQUEST_BUCKET_LIST){
                if(data == null) {
                    return;
                }
                bucketName = data.getStringExtra("extra_face_link_photo_bucket");
                bucketAliasName = data.getStringExtra("extra_face_link_photo_bucket_alias");
                // The old list is cleared and handed to the adapter empty before the new bucket is
                // queried, so the previous bucket's photos are not kept in the list during the
                // load.
                imageList.clear();
                photoAdapter.setImageList(imageList);
                titleText.setText(TextUtils.isEmpty(bucketName) ? getString(R.string.face_verify_all_photo_text) : bucketName);
                loadPhotos();
            }
        }else if(requestCode == REQUEST_BUCKET_LIST){
            // Leaving the bucket list without an OK result closes this picker too.
            finish();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        starSwitch = intent.getBooleanExtra("extra_face_link_show_star",false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grid);
        readIntentExtras();
        initTitleBar();
        initPhotoGrid();
        loadPhotos();
    }

    @Override
    protected void onDestroy() {
        // Stops any running query so it does not keep working after the screen is gone.
        if (null != photoQueryTask) {
            photoQueryTask.stop();
        }
        super.onDestroy();
    }

}
