/*
 * Robolectric tests that run a logged-in user's face jobs end to end: a photo from the avatar
 * camera reaching the face check, the avatar page's camera round trip, the album scan's upload and
 * status requests, and opening the face register page. Before each test the app starts logged in
 * inside a temporary folder, and after each test the camera is closed. The album-scan tests share
 * one setup order. They write a JPEG, point CameraPhotos.path at it, register CameraPhotos under
 * the media store authority, and script replies for the upload and status APIs. Only then do they
 * restart the scan and read back what was sent.
 */
package com.alibaba.android.luffy.biz.faceverify;

import static com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport.run;
import static com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.QueryOnlyProvider;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.CameraActivity;
import com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport;
import com.alibaba.android.luffy.biz.facelink.ui.FaceLinkRegisterActivity;
import com.alibaba.android.luffy.biz.faceverify.ui.TakePhotoActivity;
import com.alibaba.android.luffy.biz.scanphoto.ScanPhotoService;
import com.alibaba.android.luffy.modules.account.AccountTestSupport;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The face jobs of a logged-in user: the avatar camera's face check, the album scan, the face register page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FaceJobsTest {
    /**
     * Each API name is used twice, once to script a reply with replyBody and once to read requests
     * back with sent, so both uses must match exactly.
     */
    private static final String UPLOAD_API = "mtop.lanlan.user.smartalbum.uploadImages";
    private static final String STATUS_API = "mtop.lanlan.user.smartalbum.getSmartAlbumStatus";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    /**
     * Runs before every test; the returned application is kept to resolve expected strings and the
     * files directory.
     */
    @Before
    public void startApp() throws Exception {
        app = CameraTestSupport.startLoggedIn(tmp);
    }

    /**
     * Runs after every test, including failed ones, so camera state opened by one test does not
     * reach the next.
     */
    @After
    public void closeCamera() {
        CameraTestSupport.closeCamera();
    }

    @Test
    public void avatarCameraPhotoGoesToTheFaceCheck() throws Exception {
        // A bare host activity serves as the caller; navigating with request code 1 gives it a
        // started intent that nextStarted then picks up.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/rainbow/face/takephoto").navigation(home, 1);
        TakePhotoActivity avatar = AccountTestSupport.open(AccountTestSupport.nextStarted());
        // The preview has to be running before the shutter is pressed, because the captured still
        // is checked against the preview frame below.
        CameraTestSupport.preview(avatar);

        // The shutter is driven as a press and a release, DOWN then UP; the capture is only
        // checked after both.
        touch(avatar.findViewById(R.id.btn_take_photo), MotionEvent.ACTION_DOWN);
        touch(avatar.findViewById(R.id.btn_take_photo), MotionEvent.ACTION_UP);
        run(500);
        assertTrue(avatar.findViewById(R.id.btn_take_photo_complete).isShown());
        // the still is the preview frame: the middle of its grey ramp is mid-grey
        Bitmap still = (Bitmap) CameraTestSupport.field(avatar, "pictureBitmap");
        // An exact match is required: the centre pixel must be rgb(127,127,127), which the ramp's
        // midpoint gives.
        assertEquals(Color.rgb(127, 127, 127), still.getPixel(still.getWidth() / 2, still.getHeight() / 2));
        avatar.findViewById(R.id.btn_take_photo_complete).performClick();
        run(500);
        // the face stand-in finds no face: the screen says so and offers another photo
        Dialog check = ShadowDialog.getLatestDialog();
        assertTrue(check.isShowing());
        assertEquals(app.getString(R.string.choose_picture_no_face_tip),
                ((TextView) check.findViewById(R.id.tv_modify_avatar_tip)).getText().toString());
    }

    @Test
    public void avatarPagesTakePhotoGoesThroughTheCameraAndBackToTheAvatarPage() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The avatar-URL extra is an empty string, and request code 100 lets the page finish with
        // a result.
        ARouter.getInstance().build("/rainbow/face/verify").withString("extra_update_user_avatar_url", "").navigation(home, 100);
        Activity avatar = AccountTestSupport.open(AccountTestSupport.nextStarted());
        // the album title is read whole
        assertEquals(app.getString(R.string.face_verify_all_photo_text),
                ((TextView) avatar.findViewById(R.id.tv_title_bucket_name)).getText().toString());

        avatar.findViewById(R.id.tv_title_take_photo).performClick();
        // The intent the avatar page started for result is kept, because receiveResult must get
        // the same intent for the reply to match that request.
        Intent asked = shadowOf(avatar).getNextStartedActivityForResult().intent;
        CameraActivity camera = CameraTestSupport.openCamera(asked);
        // Giving the camera a calling activity lets its result go back to the avatar page.
        shadowOf(camera).setCallingActivity(avatar.getComponentName());
        View shutter = camera.findViewById(R.id.fc_record_progressbar);
        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        run(1000);
        camera.findViewById(R.id.publish_send).performClick();
        assertTrue(camera.isFinishing());
        // Robolectric does not pass results between activities by itself, so the camera's result
        // code and intent are handed to the avatar page as the reply to asked.
        shadowOf(avatar).receiveResult(asked, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        assertTrue(avatar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        // the avatar page hands on the camera's photo
        assertTrue(new File(shadowOf(avatar).getResultIntent().getData().getPath()).isFile());
    }

    @Test
    public void albumScanRunsDownToTheFaceCheckAndAsksTheServer() throws Exception {
        // A 400 by 400 JPEG at quality 90 in the app's files directory is the single photo the
        // album scan finds.
        File photo = new File(app.getFilesDir(), "IMG_1.jpg");
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The path is static and read inside query, so it must be set before the provider is
        // registered and queried.
        CameraPhotos.path = photo.getPath();
        // Registering under MediaStore.AUTHORITY sends the scan's media queries to CameraPhotos.
        Robolectric.buildContentProvider(CameraPhotos.class).create(MediaStore.AUTHORITY);
        AccountTestSupport.replyBody(UPLOAD_API, "{\"data\":{\"isSuccess\":\"true\"}}");
        AccountTestSupport.replyBody(STATUS_API, "{\"data\":{\"isSuccess\":\"true\",\"status\":\"Finished\",\"newFaceCount\":0}}");

        // what the face gallery's sync actions call once no scan is running
        ScanPhotoService.getInstance().restart();
        // The test treats the status request as the end of the scan and waits for it before
        // counting uploads.
        AccountTestSupport.waitFor(() -> !AccountTestSupport.sent(STATUS_API).isEmpty());
        List<String> uploads = AccountTestSupport.sent(UPLOAD_API);
        assertEquals(1, uploads.size());
        // One upload is expected, marked finished and with an empty image list, so no image
        // entries were sent for the one photo.
        assertEquals("true", JSON.parseObject(uploads.get(0)).getString("isFinished"));
        assertEquals("[]", JSON.parseObject(uploads.get(0)).getString("uploadImages"));
        assertEquals(1, AccountTestSupport.sent(STATUS_API).size());
    }

    @Test
    public void albumScanWhoseLastUploadFailsStaysUnfinished() throws Exception {
        File photo = new File(app.getFilesDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CameraPhotos.path = photo.getPath();
        Robolectric.buildContentProvider(CameraPhotos.class).create(MediaStore.AUTHORITY);
        // The upload reply reports isSuccess false while the status reply still reports Finished.
        AccountTestSupport.replyBody(UPLOAD_API, "{\"data\":{\"isSuccess\":\"false\"}}");
        AccountTestSupport.replyBody(STATUS_API, "{\"data\":{\"isSuccess\":\"true\",\"status\":\"Finished\",\"newFaceCount\":0}}");

        ScanPhotoService.getInstance().restart();
        AccountTestSupport.waitFor(() -> !AccountTestSupport.sent(STATUS_API).isEmpty());
        assertEquals(1, AccountTestSupport.sent(UPLOAD_API).size());
        // the server never got the results, so the next scan reads the photo history again
        assertEquals(0, PreferenceUtils.getInstance().getInt("key_scan_photo_state", 0));
    }

    @Test
    public void faceRegisterPageOpens() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the register page through the launcher helper with the arguments "2002", false and
        // 7.
        RBActivityLauncherUtils.enterFaceRegisterActivity(home, "2002", false, 7);
        FaceLinkRegisterActivity register = AccountTestSupport.open(AccountTestSupport.nextStarted());
        run(500);
        assertFalse(register.isFinishing());
        // A shown decor view means the page's window is visible, not just created.
        assertTrue(register.getWindow().getDecorView().isShown());
    }

    /** The media store: one photo in the Camera folder. */
    public static class CameraPhotos extends QueryOnlyProvider {
        /**
         * Static, because Robolectric builds the provider instance itself; each test sets it
         * before registering.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns follow the caller's projection order, so row values are placed
            // by index i.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Images.Media._ID: row[i] = 1; break;
                    case MediaStore.Images.Media.DATA: row[i] = path; break;
                    case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = "Camera"; break;
                    // Width and height are both 400, matching the bitmap the tests write.
                    case MediaStore.Images.Media.WIDTH: case MediaStore.Images.Media.HEIGHT: row[i] = 400; break;
                    case MediaStore.Images.Media.DATE_ADDED: row[i] = 1700000000L; break;
                    // Size is the file's real length at query time, so it tracks whatever JPEG the
                    // test wrote.
                    case MediaStore.Images.Media.SIZE: row[i] = new File(path).length(); break;
                    case MediaStore.Images.Media.MIME_TYPE: row[i] = "image/jpeg"; break;
                    default: break;
                }
            }
            cursor.addRow(row);
            return cursor;
        }
    }
}
