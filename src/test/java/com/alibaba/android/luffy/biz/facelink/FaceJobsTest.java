/*
 * Robolectric tests that drive the app's face screens end to end on a 720x1280-pixel screen (360dp
 * by 640dp at xhdpi's factor of two). Each test follows the same pattern. It first sets the server
 * answers and, where needed, the phone's pictures. It then starts a screen from the plain host
 * activity, through the launcher utilities or an ARouter path, opens the started intent and waits
 * for the screen to load. Finally it acts through clicks or dispatched touches and checks the
 * requests sent, the views shown or the result handed back. The nested Pictures provider reads a
 * static file list that phonePictures refills, so that state carries between tests unless a test
 * sets it again.
 */
package com.alibaba.android.luffy.biz.facelink;

import static com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport.field;
import static com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport.tap;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.lastSent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.rowTexts;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.QueryOnlyProvider;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.bubble.BubblePoint;
import com.alibaba.android.luffy.biz.effectcamera.utils.StickerManager;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.facelink.ui.FaceLinkPhotoActivity;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.KeyValueBean;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.orange.OrangeConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Face: the effect catalogue, the face gallery, labels, comments, messages, who liked me and the avatar. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FaceJobsTest {
    /**
     * A fresh folder for each test: startApp receives it, and the avatar test makes its uploads
     * folder inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application from startApp, used for permissions, strings and the package manager.
     */
    private Application app;
    /**
     * A bare activity that only starts screens; each test reads the screen under test from its
     * next started activity.
     */
    private Activity host;

    /**
     * Runs before each test, so every test starts logged in, with a new host.
     */
    @Before
    public void setUp() throws Exception {
        app = startApp(tmp);
        storeLogin();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The phone's pictures as its media store lists them (one page to a query by pages, all to one without). */
    public static class Pictures extends QueryOnlyProvider {
        /**
         * Static, so it is shared by every instance the provider framework creates and by every
         * test; phonePictures clears it before adding, so one test's pictures do not reach the
         * next.
         */
        static final List<File> FILES = new ArrayList<>();

        /**
         * Builds the answer row by row from FILES, filling only the requested columns, in
         * projection order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the caller's projection, so the screens read back
            // the names they asked for.
            MatrixCursor rows = new MatrixCursor(projection);
            // Rows come back only when a sort order is given and the query is either the first
            // page or not paged. For example, "… offset 0" or an order without "offset" lists
            // every file, while "… offset 50" lists none, so paging stops after one page. A null
            // order yields an empty cursor.
            for (int i = 0; order != null && (order.endsWith("offset 0") || !order.contains("offset")) && i < FILES.size(); i++) {
                // One cell per requested column; any column not matched below stays null.
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // Ids run from 1, and DATA is the file path the screens load. Every picture
                    // reports JPEG and the bucket "Camera", which is why the folder list shows a
                    // single Camera folder.
                    row[c] = column.equals(MediaStore.Images.ImageColumns._ID) ? (Object) (i + 1)
                            : column.equals(MediaStore.Images.ImageColumns.DATA) ? FILES.get(i).getPath()
                            : column.equals(MediaStore.Images.ImageColumns.MIME_TYPE) ? "image/jpeg"
                            : column.equals(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME) ? "Camera" : null;
                }
                // Rows keep FILES order, which the gallery test relies on when it looks up
                // indexOf.
                rows.addRow(row);
            }
            // An empty cursor, not null, when the order rules out rows.
            return rows;
        }
    }

    /** A photo in the phone's camera folder. */
    private static File picture(String name, int size) throws Exception {
        // Written under external storage's DCIM folder, where the DATA paths above point.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        // Creates DCIM on the first call; later calls find it already there.
        file.getParentFile().mkdirs();
        // A square picture of size pixels on each side; the gallery test contrasts 100 with 400.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90, matching the image/jpeg type the provider reports.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The caller passes this file to phonePictures, so a picture exists on disk and in the
        // listing.
        return file;
    }

    /** The phone holds these pictures and the app may read them. */
    private void phonePictures(File... files) {
        // Grants storage access before any picker opens, so the screens go straight to the media
        // query.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears the pictures left by an earlier test before this one's are added.
        Pictures.FILES.clear();
        // The order of the arguments becomes the row order and the ids 1, 2, 3, and so on.
        Pictures.FILES.addAll(Arrays.asList(files));
        // Registers the provider under "media", the MediaStore authority, so the app's picture
        // queries reach Pictures.
        Robolectric.setupContentProvider(Pictures.class, "media");
    }

    /**
     * Covers the effect catalogue: a newer publish time leads to a fetch, and the result is stored
     * in memory, on disk and as a timestamp.
     */
    @Test
    public void effectCatalogueIsFetchedWhenANewerOneIsAnnouncedAndKept() throws Exception {
        // One category holding one resource with id 77, the id the test looks up after loading.
        String catalogue = "[{\"category\":{\"id\":32,\"name\":\"Animals\",\"subType\":\"food\"},\"resources\":[{\"id\":77,"
                + "\"name\":\"Cat ears\",\"subType\":\"food\",\"fileUrl\":\"http://localhost:9/s77.zip\",\"categoryId\":32}]}]";
        // Set before init so the catalogue request finds its answer.
        reply("mtop.lw.rainbow.resource.listAll", catalogue);
        // The announced publish time 5 is what the test later expects as the stored update
        // timestamp.
        OrangeConfig.getInstance().setConfig("fodder_config", "lastPublishTime", "5");
        // A one-element array, because the anonymous callback can only set state it captures as
        // effectively final.
        boolean[] done = new boolean[1];
        // Starts the load; completion is signalled through requestCompleted.
        StickerManager.getInstance().init(new StickerManager.StickerCallback() {
            @Override
            public void requestCompleted() {
                // The only signal the wait below watches.
                done[0] = true;
            }

            @Override
            public void dataChange(long categoryId, int categoryPosition, int itemPosition) {
            }
        });
        // Blocks until the callback has run, so every assertion sees a finished load.
        waitFor(() -> done[0]);

        // The request asked for the "fodder" type.
        assertEquals("fodder", lastSent("mtop.lw.rainbow.resource.listAll").getString("type"));
        assertEquals("Cat ears", StickerManager.getInstance().getStickerItemById(77).getName());
        // The catalogue was kept under the key_sticker_manager entry.
        assertTrue(KeyValueBean.getValue("key_sticker_manager").contains("Cat ears"));
        // The timestamp moves from the -1 default to the announced 5.
        assertEquals(5, PreferenceUtils.getInstance().getLong("key_sticker_update_timestamp", -1));
    }

    /**
     * Covers the face gallery: pictures too small are refused with a toast, and a large enough one
     * opens the photo screen with its path.
     */
    @Test
    public void faceGalleryListsThePhonesPicturesAndOpensABigEnoughOne() throws Exception {
        // 100 pixels on each side, the one expected to be refused.
        File small = picture("small.jpg", 100);
        // 400 pixels on each side, the one expected to open.
        File big = picture("big.jpg", 400);
        // Registered before the gallery opens so its first query lists both.
        phonePictures(small, big);
        RBActivityLauncherUtils.enterFaceGalleryActivity(true, false);
        // open turns the intent the host started into the running gallery.
        Activity gallery = open(shadowOf(host).getNextStartedActivity());
        ViewGroup pager = gallery.findViewById(R.id.face_gallery_view_pager);
        // Waits for the pager's single grid and its two cells, because loading does not finish on
        // the first pass.
        waitFor(() -> pager.getChildCount() == 1 && ((GridView) pager.getChildAt(0)).getAdapter().getCount() == 2);
        GridView photos = (GridView) pager.getChildAt(0);
        assertEquals(2, photos.getAdapter().getCount());

        // Looks the position up instead of assuming it, because the grid's order decides which
        // cell is small.
        int smallOne = Pictures.FILES.indexOf(small);
        // Clicks the small one; with no view passed, only position and id reach the listener.
        photos.performItemClick(null, smallOne, smallOne);
        assertEquals(app.getString(R.string.face_link_photo_size_small), ShadowToast.getTextOfLatestToast());
        // No screen opened for the small picture.
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // With two pictures the other position is 1 - smallOne; for example, small at 0 puts big
        // at 1.
        photos.performItemClick(null, 1 - smallOne, 1 - smallOne);
        // The click on the big picture started the next activity.
        Intent photo = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FaceLinkPhotoActivity.class.getName(), photo.getComponent().getClassName());
        // The photo screen receives the big file's path.
        assertEquals(big.getPath(), photo.getStringExtra("extra_face_link_photo_path"));
    }

    /**
     * Covers the chat-background photo grid: Cancel in its title bar closes it.
     */
    @Test
    public void cancelOnTheChatBackgroundPhotoGridClosesIt() throws Exception {
        // Three pictures fill one row of the three-column grid.
        phonePictures(picture("one.jpg", 400), picture("two.jpg", 400), picture("three.jpg", 400));
        // Started for a result with request code 16.
        ARouter.getInstance().build("/rainbow/face/photo/show").navigation(host, 16);
        Activity photos = open(shadowOf(host).getNextStartedActivity());
        GridView grid = photos.findViewById(R.id.face_link_photo_grid);
        // Waits until all three cells are laid out.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals(3, grid.getNumColumns());

        // A finger on Cancel where the screen lays it out.
        tap(photos.findViewById(R.id.tv_face_link_photo_title_cancel));
        // tap dispatched the touch at Cancel's laid-out centre through the root view and idled the
        // looper, so the finish has already run.
        assertTrue(photos.isFinishing());
    }

    /**
     * Covers the user's own face page: the look-alike stars appear, and Compare again returns OK
     * to the scan.
     */
    @Test
    public void compareAgainOnTheLookAlikeStarsGoesBackToScanAgain() throws Exception {
        // Answers for the face page's own load and for the star search, both set before the page
        // opens.
        reply("mtop.lw.rainbow.community.faceLink.selfFaceLink", "{\"uid\":1001,\"userName\":\"Ann\",\"scoreCount\":3,"
                + "\"labelResultList\":[{\"label\":\"Kind\",\"count\":2}]}");
        reply("mtop.lw.rainbow.community.face.searchStar", "{\"starFacePersonalResults\":[{\"score\":0.8,\"starId\":5,"
                + "\"starName\":\"Star One\",\"starAvatar\":\"http://localhost:9/s.png\"}]}");
        // The face attributes a scan would pass along, handed over as a serializable extra.
        FaceAttributeBean attribute = new FaceAttributeBean();
        attribute.setAge(25);
        attribute.setBeauty(80);
        attribute.setGender("female");
        // The face scan opens the user's face page with the scan's face and asks it to show the look-alike stars.
        ARouter.getInstance().build("/rainbow/face/self/label").withSerializable("extra_face_link_attribute", attribute)
                .withString("extra_remote_face_url", "http://localhost:9/f.png")
                .withString("extra_face_link_local_url", picture("face.jpg", 400).getPath())
                .withBoolean("extra_face_link_show_star", true).navigation(host);
        // The page is cast to FragmentActivity because the stars come as a support DialogFragment.
        FragmentActivity face = open(shadowOf(host).getNextStartedActivity());
        // The stars dialog is added under the tag "dialog" after the search answers, so the test
        // waits for it.
        waitFor(() -> face.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment stars = (DialogFragment) face.getSupportFragmentManager().findFragmentByTag("dialog");
        // The dialog shows the star name from the search answer.
        assertEquals("Star One", ((TextView) stars.getDialog().findViewById(R.id.tv_compare_star_name)).getText().toString());

        // A finger on Compare again where the dialog lays it out.
        tap(stars.getDialog().findViewById(R.id.iv_self_compare_again));
        // Compare again finishes the page at once.
        assertTrue(face.isFinishing());
        // It finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
    }

    /**
     * Covers another person's face page: the stars close and the page stays, a swipe down brings
     * them back, and Compare again returns OK with its flag set.
     */
    @Test
    public void theLookAlikeStarsOnAFacePageCloseAndCompareAgain() throws Exception {
        // Answers for the other person's page load and the star search, both set before the page
        // opens.
        reply("mtop.lw.rainbow.community.faceLink.otherFaceLink", "{\"uid\":2002,\"userName\":\"Bob\",\"scoreCount\":3,"
                + "\"labelResultList\":[{\"label\":\"Kind\",\"count\":2}]}");
        reply("mtop.lw.rainbow.community.face.searchStar", "{\"starFacePersonalResults\":[{\"score\":0.8,\"starId\":5,"
                + "\"starName\":\"Star One\",\"starAvatar\":\"http://localhost:9/s.png\"}]}");
        // Stored as false before the page opens; the steps below run on that setting.
        PreferenceUtils.getInstance().savePreferences("key_is_show_compare_notice_dialog", Boolean.FALSE);
        // The face scan opens the face page of the user it found and asks it to show the look-alike stars.
        ARouter.getInstance().build("/rainbow/face/register/label").withString("extra_add_label_refer_id", "2002")
                .withString("extra_remote_face_url", "http://localhost:9/f.png")
                .withString("extra_face_link_local_url", picture("face.jpg", 400).getPath())
                .withBoolean("extra_compare_star_again_click", false)
                .withBoolean("extra_face_link_show_star", true).navigation(host, 7);
        // Started for a result with request code 7 so the result code and intent can be read
        // below.
        FragmentActivity face = open(shadowOf(host).getNextStartedActivity());
        // Waits until the star search's dialog is shown.
        waitFor(() -> face.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment stars = (DialogFragment) face.getSupportFragmentManager().findFragmentByTag("dialog");
        // The dialog shows the star name from the search answer.
        assertEquals("Star One", ((TextView) stars.getDialog().findViewById(R.id.tv_compare_star_name)).getText().toString());

        // A finger on the close mark where the dialog lays it out: the stars go, the face page stays.
        tap(stars.getDialog().findViewById(R.id.iv_register_star_close));
        // Closing takes the dialog out of the fragment manager.
        assertNull(face.getSupportFragmentManager().findFragmentByTag("dialog"));
        // The page itself stays open.
        assertFalse(face.isFinishing());

        // A swipe down the page shows them again; Compare again sends the page back to the scan.
        View page = face.getWindow().getDecorView();
        // All three events share one down time so they form one gesture.
        long now = SystemClock.uptimeMillis();
        // x 360 is the horizontal middle of the 720-pixel-wide screen; the finger starts at y 300.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 360, 300, 0));
        // Moves 300 pixels down in 20 ms.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 360, 600, 0));
        // Lifts at y 900, 600 pixels below the start.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 360, 900, 0));
        // Waits for the dialog to come back after the swipe.
        waitFor(() -> face.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // A new DialogFragment instance, since the earlier one was removed.
        stars = (DialogFragment) face.getSupportFragmentManager().findFragmentByTag("dialog");
        // Compare again on this dialog.
        tap(stars.getDialog().findViewById(R.id.iv_register_compare_again));
        assertTrue(face.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(face).getResultCode());
        // The result intent carries extra_compare_star_again_click as true, although the page was
        // opened with it false.
        assertTrue(shadowOf(face).getResultIntent().getBooleanExtra("extra_compare_star_again_click", false));
    }

    /**
     * Covers the media picker: picking two cells shows Send(2), numbers the picks, and returns
     * both in the result.
     */
    @Test
    public void twoPicturesPickedAreSentBackFromTheMediaPicker() throws Exception {
        // Three pictures fill the three cells the test clicks into.
        phonePictures(picture("one.jpg", 400), picture("two.jpg", 400), picture("three.jpg", 400));
        // Started for a result with request code 22.
        ARouter.getInstance().build("/rainbow/widget/activity/mediaPicker").navigation(host, 22);
        Activity picker = open(shadowOf(host).getNextStartedActivity());
        GridView grid = picker.findViewById(R.id.mpa_gridView);
        // Waits until all three cells exist before clicking into them.
        waitFor(() -> grid.getChildCount() == 3);

        // Picks the first cell.
        grid.getChildAt(0).findViewById(R.id.media_item_selector_text_container).performClick();
        // Picks the third cell, which becomes pick number 2.
        grid.getChildAt(2).findViewById(R.id.media_item_selector_text_container).performClick();
        // Runs whatever the clicks posted so the labels are current.
        shadowOf(Looper.getMainLooper()).idle();
        TextView send = picker.findViewById(R.id.mpa_action_send);
        // The send label appends the count in brackets, for example "Send(2)" from the send
        // string.
        assertEquals(app.getString(R.string.send) + "(2)", send.getText().toString());
        // The third cell shows its place in the picking order.
        assertEquals("2", ((TextView) grid.getChildAt(2).findViewById(R.id.media_item_selector_text)).getText().toString());
        // the unpicked cell shows its empty mark and Original its box
        assertNotNull(grid.getChildAt(1).findViewById(R.id.media_item_selector_text).getBackground());
        // The Original box carries an image.
        assertNotNull(((ImageView) picker.findViewById(R.id.mpa_action_origin_checkbox)).getDrawable());
        // Send finishes the picker with the picks.
        send.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picks come back as a serializable list under extra_media_list.
        List<?> picked = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("extra_media_list");
        assertEquals(2, picked.size());
    }

    /**
     * Covers unmarking the second pick in the picks preview, which leaves the first pick numbered
     * 1.
     */
    @Test
    public void theSecondPickUnmarkedInThePreviewOfThePicksLeavesTheFirst() throws Exception {
        phonePictures(picture("one.jpg", 400), picture("two.jpg", 400), picture("three.jpg", 400));
        ARouter.getInstance().build("/rainbow/widget/activity/mediaPicker").navigation(host, 22);
        Activity picker = open(shadowOf(host).getNextStartedActivity());
        GridView grid = picker.findViewById(R.id.mpa_gridView);
        waitFor(() -> grid.getChildCount() == 3);
        // First cell picked first.
        grid.getChildAt(0).findViewById(R.id.media_item_selector_text_container).performClick();
        // Third cell picked second.
        grid.getChildAt(2).findViewById(R.id.media_item_selector_text_container).performClick();

        // Opens the preview of the two picks.
        picker.findViewById(R.id.mpa_action_preview).performClick();
        // previewContainer is read by reflection, walking up the class chain until a class
        // declares it.
        ViewGroup preview = (ViewGroup) field(picker, "previewContainer");
        ((ViewPager) preview.getChildAt(0)).setCurrentItem(1, false);
        ((ViewGroup) preview.getChildAt(1)).getChildAt(0).performClick();
        // Runs the work the click posted before the labels are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The count drops from 2 to 1.
        assertEquals(app.getString(R.string.send) + "(1)", ((TextView) picker.findViewById(R.id.mpa_action_send)).getText().toString());
        // The remaining pick stays number 1.
        assertEquals("1", ((TextView) grid.getChildAt(0).findViewById(R.id.media_item_selector_text)).getText().toString());
    }

    /**
     * Covers the single picker: its folder title opens the folder list even while storage access
     * is not granted.
     */
    @Test
    public void theSinglePickersFolderTitleOpensTheFolderListWhileStorageIsNotAllowed() throws Exception {
        // No phonePictures here, so storage access is not granted in this test.
        ARouter.getInstance().build("/rainbow/widget/activity/singleMediaPicker").navigation(host, 22);
        // The picker opens without storage access.
        Activity picker = open(shadowOf(host).getNextStartedActivity());
        // Drains the first started activity so the next read returns only what the title click
        // started.
        shadowOf(picker).getNextStartedActivity(); // the storage request, left unanswered

        // Clicks the folder title.
        picker.findViewById(R.id.ll_title_bucket_name).performClick();
        // Something was started from the title.
        assertNotNull("the folder title opened nothing", shadowOf(picker).getNextStartedActivity());
    }

    /**
     * Covers the media picker's top-bar Photo, which opens the folder list with the all-photos
     * entry and the Camera folder.
     */
    @Test
    public void photoOnTheMediaPickerOpensTheFolderListWithTheCameraFolder() throws Exception {
        // Two pictures, both in the Camera bucket as Pictures reports them.
        phonePictures(picture("one.jpg", 400), picture("two.jpg", 400));
        ARouter.getInstance().build("/rainbow/widget/activity/mediaPicker").navigation(host, 22);
        Activity picker = open(shadowOf(host).getNextStartedActivity());

        // The top bar's Photo control.
        picker.findViewById(R.id.ame_back_group).performClick();
        // The folder list the click started.
        Intent folderList = shadowOf(picker).getNextStartedActivity();
        assertNotNull("the top bar's Photo opened nothing", folderList);
        // Opens the folder list and takes its bucket recycler.
        RecyclerView folders = open(folderList).findViewById(R.id.bucket_recycler);
        // Waits until the Camera folder's row is bound.
        waitFor(() -> rowTexts(folders, R.id.tv_bucket_name).contains("Camera"));
        // The all-photos row comes first, then Camera, and no other folder, because every row
        // reports the same bucket.
        assertEquals(Arrays.asList(app.getString(R.string.face_verify_all_photo_text), "Camera"), rowTexts(folders, R.id.tv_bucket_name));
        // Both rows count 2: the total and the Camera folder hold the same two pictures.
        assertEquals(Arrays.asList("2", "2"), rowTexts(folders, R.id.tv_bucket_count));
    }

    /**
     * Covers adding a label: an over-long one is refused with a toast and nothing is sent, then a
     * short one is sent and returned.
     */
    @Test
    public void addedLabelIsSentAndReturnedButAnOverlongOneIsRefused() throws Exception {
        // Set before the screen opens so the label request finds its answer.
        reply("mtop.lw.rainbow.community.label.send", "{\"labelId\":9}");
        // Opened for a result with request code 3; the refer id 2002 must reach the request.
        RBActivityLauncherUtils.enterAddLabelActivityForResult(host, 3, "2002", "u", true, null, null, null);
        Activity label = open(shadowOf(host).getNextStartedActivity());
        EditText input = label.findViewById(R.id.ed_add_label);
        View done = label.findViewById(R.id.tv_right_operation);

        // 26 characters; the test expects the length-limit toast for it.
        input.setText("Always kind and very funny");
        done.performClick();
        assertEquals(app.getString(R.string.edit_text_count_exceeds_limit), ShadowToast.getTextOfLatestToast());
        // The refused label sent nothing.
        assertTrue(sent("mtop.lw.rainbow.community.label.send").isEmpty());

        // "Kind" is short enough to go through.
        input.setText("Kind");
        done.performClick();
        // Finishing marks the answer as handled.
        waitFor(label::isFinishing);
        JSONObject added = lastSent("mtop.lw.rainbow.community.label.send");
        // The label text goes in the content field.
        assertEquals("Kind", added.getString("content"));
        // The id the screen was opened with goes in referId.
        assertEquals("2002", added.getString("referId"));
        assertEquals(Activity.RESULT_OK, shadowOf(label).getResultCode());
        // The added label's text is handed back as the result extra.
        assertEquals("Kind", shadowOf(label).getResultIntent().getStringExtra("extra_add_label_result"));
    }

    /**
     * Covers another person's face page: it shows their like count, and a like raises it from 3 to
     * 4 and is sent.
     */
    @Test
    public void anotherPersonsFacePageShowsTheirLikesAndSendsOne() throws Exception {
        // The answer sets scoreCount 3, which the page shows through the like-count string.
        reply("mtop.lw.rainbow.community.faceLink.otherFaceLink", "{\"scoreCount\":3,\"labelResultList\":["
                + "{\"label\":\"Kind\",\"count\":2},{\"label\":\"Tall\",\"count\":1}]}");
        // Set before the like is clicked so the like request finds its answer.
        reply("mtop.lw.rainbow.community.personScore.send", "{}");
        RBActivityLauncherUtils.enterFaceLinkOtherActivity("f-88", "file:///sdcard/face.jpg", 0, false);
        Activity face = open(shadowOf(host).getNextStartedActivity());
        TextView count = face.findViewById(R.id.tv_other_score_count);
        // Waits until the count text is the formatted string for 3.
        waitFor(() -> app.getString(R.string.label_like_count_text, 3).equals(count.getText().toString()));
        JSONObject asked = lastSent("mtop.lw.rainbow.community.faceLink.otherFaceLink");
        // The page asks with the id it was opened with.
        assertEquals("f-88", asked.getString("referId"));
        // The page asks with referType "f".
        assertEquals("f", asked.getString("referType"));
        assertEquals(app.getString(R.string.label_like_count_text, 3), count.getText().toString());

        // The like control.
        face.findViewById(R.id.iv_other_score_layout).performClick();
        // The same format string with 4, one more than the loaded 3.
        String liked = app.getString(R.string.label_like_count_text, 4);
        // Waits until the count text shows 4 likes.
        waitFor(() -> liked.equals(count.getText().toString()));
        assertEquals(liked, count.getText().toString());
        JSONObject like = lastSent("mtop.lw.rainbow.community.personScore.send");
        // The like goes to the same id.
        assertEquals("f-88", like.getString("referId"));
        // The like is sent with scoreType "f".
        assertEquals("f", like.getString("scoreType"));
    }

    /**
     * Covers a tap on one of another person's labels, which sends that label.
     */
    @Test
    public void aTapOnAnotherPersonsLabelSendsTheLike() throws Exception {
        // Two labels, so the test has to find Kind's own bubble.
        reply("mtop.lw.rainbow.community.faceLink.otherFaceLink", "{\"scoreCount\":3,\"labelResultList\":["
                + "{\"label\":\"Kind\",\"count\":2},{\"label\":\"Tall\",\"count\":1}]}");
        // Set before the tap so the label request finds its answer.
        reply("mtop.lw.rainbow.community.label.send", "{\"labelId\":9}");
        RBActivityLauncherUtils.enterFaceLinkOtherActivity("f-88", "file:///sdcard/face.jpg", 0, false);
        Activity face = open(shadowOf(host).getNextStartedActivity());
        View bubbles = face.findViewById(R.id.other_bubble_view);
        // bubbleAt returns null until Kind is placed and not covered, so this waits for a bubble
        // that can be hit.
        waitFor(() -> bubbleAt(bubbles, "Kind") != null);

        // A finger on the Kind bubble where the view draws it.
        float[] at = bubbleAt(bubbles, "Kind");
        // Down and up share one down time and stay at the same point, 50 ms apart, forming a tap.
        long now = SystemClock.uptimeMillis();
        // Sent straight to the bubble view, in its own coordinates.
        bubbles.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        // Lifted at the same spot 50 ms later.
        bubbles.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Waits until the label request has been sent.
        waitFor(() -> !sent("mtop.lw.rainbow.community.label.send").isEmpty());
        // The sent label is the one tapped.
        assertEquals("Kind", lastSent("mtop.lw.rainbow.community.label.send").getString("content"));
        // The tap leaves the page open.
        assertFalse(face.isFinishing());
    }

    /** Where the bubble view draws the bubble of label, once no bubble before it covers that spot. */
    private static float[] bubbleAt(View bubbles, String label) {
        // The fields are read by reflection; a missing one fails the test through the catch below.
        try {
            // The bubbles in the view's list order, where earlier entries are checked as covering
            // later ones.
            List<?> points = (List<?>) field(bubbles, "mPoints");
            // Added only to x, so the result is in view coordinates when the bubbles are shifted
            // sideways.
            float offset = (Float) field(bubbles, "mOffsetX");
            // A null list counts as nothing placed yet.
            for (int i = 0; points != null && i < points.size(); i++) {
                BubblePoint point = (BubblePoint) points.get(i);
                // Only the first bubble whose label matches is considered.
                if (label.equals(point.getLabel())) {
                    // Checks every bubble listed before it.
                    for (int j = 0; j < i; j++) {
                        BubblePoint before = (BubblePoint) points.get(j);
                        // Covered when this centre lies inside an earlier bubble's circle; for
                        // example, a centre at (100, 50) against an earlier one at (110, 50) with
                        // radius 20 is 10 away, which is under 20, so it counts as covered.
                        if (Math.hypot(point.getX() - before.getX(), point.getY() - before.getY()) < before.getRadius()) {
                            // null makes waitFor keep trying.
                            return null;
                        }
                    }
                    // The bubble's centre, shifted by the horizontal offset.
                    return new float[]{(float) point.getX() + offset, (float) point.getY()};
                }
            }
            // Label not found, or no list yet.
            return null;
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of being waited on.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Covers face comments: the user's own comment is listed, and a new one is sent and then
     * reloaded.
     */
    @Test
    public void faceCommentsShowMineAndSendANewOne() throws Exception {
        // One page holding one comment; nextCursor 0 together with the single value is what this
        // page gives.
        reply("mtop.lw.rainbow.community.personComment.seeByPage", "{\"nextCursor\":0,\"values\":[{\"commentId\":1,"
                + "\"content\":\"Nice smile\",\"senderId\":1001,\"senderName\":\"Me\",\"secret\":\"s\","
                + "\"gmtCreate\":1700000000000}]}");
        // Set before sending so the send request finds its answer.
        reply("mtop.lw.rainbow.community.personComment.send", "{}");
        ARouter.getInstance().build("/rainbow/face/message/comment").withString("extra_add_label_refer_type", "u")
                .withString("extra_add_label_refer_id", "2002").navigation(host);
        Activity comments = open(shadowOf(host).getNextStartedActivity());
        RecyclerView list = comments.findViewById(R.id.face_comment_recycler);
        // Waits until the comment row is bound.
        waitFor(() -> rowTexts(list, R.id.tv_face_comment_content).contains("Nice smile"));
        assertTrue(rowTexts(list, R.id.tv_face_comment_content).contains("Nice smile"));

        ((EditText) comments.findViewById(R.id.ed_face_comment)).setText("See you soon");
        // The send button.
        comments.findViewById(R.id.iv_face_comment).performClick();
        // The list is asked a second time after sending, so two page requests mean the reload
        // happened.
        waitFor(() -> sent("mtop.lw.rainbow.community.personComment.seeByPage").size() == 2);
        JSONObject comment = lastSent("mtop.lw.rainbow.community.personComment.send");
        // The typed text goes in content.
        assertEquals("See you soon", comment.getString("content"));
        // The id the screen was opened with goes in referId.
        assertEquals("2002", comment.getString("referId"));
        // Exactly two page requests: the first load and one reload.
        assertEquals(2, sent("mtop.lw.rainbow.community.personComment.seeByPage").size());
    }

    /**
     * Covers a comment on a face that has no id yet: the face is added first, and the comment is
     * sent once under the id that comes back.
     */
    @Test
    public void aCommentOnAFaceWithoutAnIdIsSentOnceUnderTheAddedFace() throws Exception {
        // The face-add answer carries f-9, the id the comment is expected to use.
        reply("mtop.lw.rainbow.user.face.add", "{\"value\":\"f-9\"}");
        // Set before sending so the comment request finds its answer.
        reply("mtop.lw.rainbow.community.personComment.send", "{}");
        ARouter.getInstance().build("/rainbow/face/message/comment").withString("extra_add_label_refer_type", "f")
                .withString("extra_remote_face_url", "http://localhost:9/f.png").withInt("extra_face_link_type", 1).navigation(host);
        Activity comments = open(shadowOf(host).getNextStartedActivity());

        ((EditText) comments.findViewById(R.id.ed_face_comment)).setText("Hello");
        // The send button.
        comments.findViewById(R.id.iv_face_comment).performClick();
        // Waits until a sent comment body holds the returned id.
        waitFor(() -> sent("mtop.lw.rainbow.community.personComment.send").toString().contains("f-9"));
        // Each entry is one sent JSON body, parsed below.
        List<String> comment = sent("mtop.lw.rainbow.community.personComment.send");
        // Sent once, not once before and once after the face was added.
        assertEquals(1, comment.size());
        // The comment refers to the id the face add returned.
        assertEquals("f-9", JSON.parseObject(comment.get(0)).getString("referId"));
    }

    /**
     * Covers face messages: one received message is listed with its text and sender.
     */
    @Test
    public void faceMessagesAreListed() throws Exception {
        // One message from Ann to the logged-in user.
        reply("mtop.lw.rainbow.community.userMsg.listFaceMsg", "[{\"id\":5,\"content\":\"Hi there\",\"faceMsgType\":\"c\","
                + "\"senderId\":2002,\"senderName\":\"Ann\",\"receiverId\":1001,\"gmtCreate\":1700000000000}]");
        ARouter.getInstance().build("/rainbow/face/new/message").navigation(host);
        Activity messages = open(shadowOf(host).getNextStartedActivity());
        RecyclerView list = messages.findViewById(R.id.face_message_recycler);
        // Waits until the message row is bound.
        waitFor(() -> rowTexts(list, R.id.tv_face_msg_content).contains("Hi there"));

        // The list was requested.
        assertFalse(sent("mtop.lw.rainbow.community.userMsg.listFaceMsg").isEmpty());
        assertTrue(rowTexts(list, R.id.tv_face_msg_content).contains("Hi there"));
        // The sender's name shows in the row.
        assertTrue(rowTexts(list, R.id.tv_face_msg_username).contains("Ann"));
    }

    /**
     * Covers a reply to a label from the user's own face page, which goes to the label's first
     * sender.
     */
    @Test
    public void aReplyToALabelOnMyFacePageGoesToTheLabelsSender() throws Exception {
        // An empty message list, so the screen only serves the reply.
        reply("mtop.lw.rainbow.community.userMsg.listFaceMsg", "[]");
        // Set before sending so the reply request finds its answer.
        reply("mtop.lw.rainbow.community.label.addLabelSessionItem", "{}");
        LabelResultListBean label = new LabelResultListBean();
        label.setLabel("Kind");
        label.setDisClose(true);
        label.setFirstUid(2002);
        // The label id 77 that the reply must name.
        label.setFirstLabelId(77);
        label.setFirstUserName("Ann");
        // My face page opens the messages to reply to the label Ann sent.
        ARouter.getInstance().build("/rainbow/face/new/message").withInt("extra_face_message_from_where", 2)
                .withSerializable("extra_face_message_reply_label", label).navigation(host);
        // The messages screen opened for the reply.
        Activity messages = open(shadowOf(host).getNextStartedActivity());
        View keyboard = messages.findViewById(R.id.keyboard_face_message);
        // Waits for the reply input to be shown before typing into it.
        waitFor(() -> keyboard.getVisibility() == View.VISIBLE);

        ((EditText) messages.findViewById(R.id.ed_face_message)).setText("Thanks");
        // tap hits the send control at its laid-out centre and then idles the looper.
        tap(messages.findViewById(R.id.iv_face_send_label_comment));
        // Waits until the reply request has been sent.
        waitFor(() -> !sent("mtop.lw.rainbow.community.label.addLabelSessionItem").isEmpty());
        JSONObject sentReply = lastSent("mtop.lw.rainbow.community.label.addLabelSessionItem");
        // The request names label 77, as text.
        assertEquals("77", sentReply.getString("labelId"));
        // The request names the label's first sender, 2002, as receiver.
        assertEquals("2002", sentReply.getString("receiver"));
    }

    /**
     * Covers the who-liked-me list, which shows the sender of a like.
     */
    @Test
    public void whoLikedMeIsListed() throws Exception {
        // One like from Ann.
        reply("mtop.lw.rainbow.community.personScore.seeByPage", "{\"nextCursor\":0,\"values\":[{\"scoreId\":1,"
                + "\"senderId\":2002,\"senderName\":\"Ann\"}]}");
        ARouter.getInstance().build("/rainbow/face/message/score").navigation(host);
        Activity likes = open(shadowOf(host).getNextStartedActivity());
        RecyclerView list = likes.findViewById(R.id.score_me_recycler);
        // Waits until Ann's row is bound.
        waitFor(() -> rowTexts(list, R.id.tv_score_me_username).contains("Ann"));

        JSONObject asked = lastSent("mtop.lw.rainbow.community.personScore.seeByPage");
        // The first page is asked for with cursor "0".
        assertEquals("0", asked.getString("cursor"));
        assertTrue(rowTexts(list, R.id.tv_score_me_username).contains("Ann"));
    }

    /**
     * Covers the avatar flow: a picked picture is sent to a crop app, and the cropped file is
     * uploaded and returned.
     */
    @Test
    public void pickedAvatarIsCroppedUploadedAndReturned() throws Exception {
        // The folder the upload is expected to write into.
        File uploads = tmp.newFolder("uploads");
        // Named through a system property; the last assertion checks that the result path lies
        // under it.
        System.setProperty("upload.folder", uploads.getPath());
        File face = picture("face.jpg", 400);
        // The one picture the avatar grid lists.
        phonePictures(face);
        // The phone has a crop app.
        ComponentName crop = new ComponentName("com.android.gallery", "com.android.gallery.Crop");
        // Registers the crop activity so an intent can resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(crop);
        // The filter matches the crop action, the default category and image types, which an
        // implicit crop intent needs in order to resolve.
        IntentFilter cropping = new IntentFilter("com.android.camera.action.CROP");
        cropping.addCategory(Intent.CATEGORY_DEFAULT);
        cropping.addDataType("image/*");
        // Attaches the filter to the crop activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(crop, cropping);
        // Started for a result with request code 100.
        ARouter.getInstance().build("/rainbow/face/verify").withString("extra_update_user_avatar_url", "").navigation(host, 100);
        Activity avatar = open(shadowOf(host).getNextStartedActivity());
        GridView grid = avatar.findViewById(R.id.image_choose_recycler);
        // Waits for the single picture to load.
        waitFor(() -> grid.getAdapter().getCount() == 1);

        // Picks it.
        grid.performItemClick(null, 0, 0);
        // The crop intent the pick started.
        Intent cropAsked = shadowOf(avatar).getNextStartedActivity();
        // The pick started the crop action.
        assertEquals("com.android.camera.action.CROP", cropAsked.getAction());
        // The crop app writes its picture to the app's file it was handed and answers OK.
        Files.copy(face.toPath(), new File(avatar.getExternalFilesDir("image"), "_cropped.jpg").toPath());
        // Answers OK as if the crop app had finished, after the cropped file is in place.
        shadowOf(avatar).receiveResult(cropAsked, Activity.RESULT_OK, new Intent());
        // The upload runs after the result, so the test waits for the finish.
        waitFor(avatar::isFinishing);

        // The screen returns RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(avatar).getResultCode());
        // The result carries the uploaded file as its data URI.
        Uri uploaded = shadowOf(avatar).getResultIntent().getData();
        assertNotNull(uploaded);
        // The uploaded file lies under the uploads folder.
        assertTrue(uploaded.getPath().startsWith(uploads.getPath()));
        // And it exists there as a file.
        assertTrue(new File(uploaded.getPath()).isFile());
    }

    /**
     * Covers highlighting: the name takes the highlight colour and the rest of the text the plain
     * colour.
     */
    @Test
    public void aHighlightedNameTakesTheHighlightColorAndTheRestTheTextColor() throws Exception {
        // A bare TextView, so only the highlighter sets its spans.
        TextView text = new TextView(host);
        // "Ann" spans characters 3 to 6 of "Hi Ann!", at size 16.
        TextHighlighter.updateStringColorAndSize(host, text, "Hi Ann!", "Ann", R.color.main_bar_icon_color,
                R.color.donut_finished_color, 16);
        // The highlighter leaves spanned text in the view.
        Spanned shown = (Spanned) text.getText();
        // Characters 4 to 5 lie inside "Ann" and take the second colour passed.
        assertEquals(host.getColor(R.color.donut_finished_color),
                shown.getSpans(4, 5, ForegroundColorSpan.class)[0].getForegroundColor());
        // Characters 0 to 1 ("H") take the first colour passed.
        assertEquals(host.getColor(R.color.main_bar_icon_color),
                shown.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    /**
     * Covers round cropping: an avatar cropped round to another size keeps the caller's picture
     * usable.
     */
    @Test
    public void aSquareAvatarCroppedRoundToAnotherSizeLeavesTheCallersPictureUsable() throws Exception {
        // A 120-pixel square, twice the target size.
        Bitmap avatar = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);

        // Crops to a 60-pixel round picture.
        Bitmap round = ImageUtil.getCroppedRoundBitmap(avatar, 60);

        // The output has the requested 60-pixel width.
        assertEquals(60, round.getWidth());
        // The source is not recycled, so the caller can keep drawing it.
        assertFalse(avatar.isRecycled());
    }
}
