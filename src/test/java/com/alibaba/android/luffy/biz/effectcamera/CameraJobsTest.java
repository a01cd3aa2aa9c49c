/*
 * Robolectric tests that drive the effect camera and its side screens through real views, touches,
 * key events and launched intents, with CameraTestSupport and AccountTestSupport doing the setup,
 * looper running, reflection and canned server replies. Each test starts logged in and ends with
 * the camera closed and any local file server stopped; the `files` field is the only state the
 * tests and their cleanup share. Some tests start a loopback HTTP server, either through
 * catalogue(), which serves effect packages for canned catalogue replies, or for a generated clip.
 * After each user step the tests run the looper for a fixed span before asserting, and timed
 * presses also sleep the real thread. IncompleteFramebuffers stands in for GLES20 in one test and
 * records every framebuffer the photo read-back makes, binds and deletes.
 */
package com.alibaba.android.luffy.biz.effectcamera;

import static com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport.cell;
import static com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport.field;
import static com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport.run;
import static com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport.tap;
import static com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.InitActivity;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.chat.AnimojiPreviewActivity;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.AnimojiActivity;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.AnimojiFragment;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.EffectCameraFacade;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.MakeupManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.StickerManager;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.luffy.biz.effectcamera.widget.PublishFrameLayout;
import com.alibaba.android.luffy.biz.facelink.ui.PhotoActivity;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.sendedit.SendEditActivity;
import com.alibaba.android.luffy.modules.account.AccountTestSupport;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.MakeupItemBean;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.fastjson.JSON;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The effect camera (logged in, a back and a front camera): photos, a held shutter, stickers, filters, makeup. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CameraJobsTest {
    /**
     * A fresh folder for each test; it goes to the logged-in setup and holds the generated video
     * clip.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A loopback server for effect packages or a clip, set by catalogue() or the save-to-gallery
     * test; it stays null in every other test, which the cleanup checks for.
     */
    private HttpServer files;

    /**
     * Runs before every test, so each one opens the camera or other screens already logged in.
     */
    @Before
    public void startApp() throws Exception {
        CameraTestSupport.startLoggedIn(tmp);
    }

    @After
    public void closeCamera() {
        CameraTestSupport.closeCamera();
        // Only tests that serve files set this, so the null check keeps the rest from failing in
        // cleanup.
        if (files != null) {
            // A delay of zero stops the server without waiting for exchanges still open.
            files.stop(0);
        }
    }

    @Test
    public void photosFromShutterAndVolumeKeyGoThroughPublishAndEditToSendEdit() throws Exception {
        // Shutter down and up with no hold takes a photo; after a second of looper time it must be
        // the only item on the publish row.
        CameraActivity camera = CameraTestSupport.openCamera();
        // the Beauty button shows its icon before any beauty is chosen
        assertNotNull(((SimpleDraweeView) camera.findViewById(R.id.veco_beauty_iv)).getController());
        View shutter = camera.findViewById(R.id.fc_record_progressbar);
        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        run(1000);
        PublishFrameLayout publish = camera.findViewById(R.id.fc_effect_publish);
        assertTrue(publish.isShown());
        assertEquals(1, publish.getMediaList().size());

        View edit = camera.findViewById(R.id.publish_edit);
        edit.performClick();
        run(500);
        assertNotNull(((ImageView) camera.findViewById(R.id.vcm_pic)).getDrawable());
        // While the editor is open its entry button stays disabled, and confirming with vcm_sure
        // enables it again.
        assertFalse(edit.isEnabled());
        camera.findViewById(R.id.vcm_sure).performClick();
        run(1000);
        assertTrue(edit.isEnabled());

        camera.findViewById(R.id.publish_continue).performClick();
        run(500);
        // The volume-down press and release act as a second shutter, so the row grows to two
        // items.
        camera.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        camera.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        run(1000);
        assertEquals(2, publish.getMediaList().size());

        camera.findViewById(R.id.publish_send).performClick();
        // Send starts SendEditActivity, and the started screen must receive both photos in its
        // mediaList.
        SendEditActivity send = AccountTestSupport.open(AccountTestSupport.nextStarted());
        assertFalse(send.isFinishing());
        assertEquals(2, ((List<?>) field(send, "mediaList")).size());
    }

    @Test
    public void aPhotoOnlyTurnedAndConfirmedInTheEditorKeepsItsTurnedPictureOnThePublishRow() throws Exception {
        CameraActivity camera = CameraTestSupport.openCamera();
        View shutter = camera.findViewById(R.id.fc_record_progressbar);
        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        run(1000);
        tap(camera.findViewById(R.id.publish_edit));
        run(500);

        // The user turns the photo a quarter, then confirms.
        tap(camera.findViewById(R.id.vcm_rotation_button));
        tap(camera.findViewById(R.id.vcm_sure));
        run(1000);
        // The publish row's first page must still hold a live bitmap; a recycled one would mean
        // the turned picture was freed while still in use.
        List<?> pages = (List<?>) field(camera.findViewById(R.id.fc_effect_publish), "pageList");
        assertFalse(((PublishFrameLayout.PublishMediaData) pages.get(0)).getBitmap().isRecycled());
    }

    @Test
    public void onTheHomeCameraPageSendOfThePublishRowOpensSendEditAboveTheHomeBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted first so the launcher can go straight on to the home screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<InitActivity> start = Robolectric.buildActivity(InitActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The launch screen's next started intent is the home screen, which is then built from
        // that same intent.
        Intent started = AccountTestSupport.nextStarted();
        // the launcher finished when it started the home
        start.pause().stop().destroy();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, started).setup();
        MainActivity home = screen.get();
        try {
            tap(home.findViewById(R.id.main_bar_camera_mask));
            // the pages slide to the camera as the screen is drawn (Robolectric draws no frames itself)
            View screenView = home.getWindow().getDecorView();
            Bitmap frame = Bitmap.createBitmap(screenView.getWidth(), screenView.getHeight(), Bitmap.Config.ARGB_8888);
            // Ten rounds of 100 ms of looper time, each followed by a full draw of the window,
            // move the page slide along.
            for (int i = 0; i < 10; i++) {
                run(100);
                screenView.draw(new Canvas(frame));
            }
            // Reads the camera fragment through the home's controller and waits until the camera
            // has opened, because only then can the preview start.
            Object fragment = field(field(home, "cameraController"), "cameraFragment");
            AccountTestSupport.waitFor(() -> CameraTestSupport.openedCamera(fragment) != null);
            CameraTestSupport.preview(fragment);
            // the home's shutter is the home bar's camera button
            tap(home.findViewById(R.id.main_bar_camera));
            run(1000);
            assertTrue(home.findViewById(R.id.fc_effect_publish).isShown());
            // the screens the home started on its own (the permission request) are left behind
            while (shadowOf(app).getNextStartedActivity() != null) {
                continue;
            }

            tap(home.findViewById(R.id.publish_send));
            assertEquals(SendEditActivity.class.getName(), AccountTestSupport.nextStarted().getComponent().getClassName());
        } finally {
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void heldShutterRecordsAndTheRecordersErrorComesBack() throws Exception {
        CameraActivity camera = CameraTestSupport.openCamera();
        View shutter = camera.findViewById(R.id.fc_record_progressbar);
        touch(shutter, MotionEvent.ACTION_DOWN);
        // the press is timed by the wall clock, the start of recording by the main looper's
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        touch(shutter, MotionEvent.ACTION_UP);
        run(500);
        // Under the test runtime the recorder reports ERROR_NO_ENCODER, and the fragment logs it
        // as "onError" plus the code; after that the publish row must stay hidden and the shutter
        // visible.
        assertTrue(ShadowLog.getLogsForTag("CameraFragment").stream()
                .anyMatch(log -> ("onError " + AliyunIRecorder.ERROR_NO_ENCODER).equals(log.msg)));
        assertFalse(camera.findViewById(R.id.fc_effect_publish).isShown());
        assertTrue(shutter.isShown());
    }

    @Test
    public void chosenStickerFilterAndMakeupAreAppliedAndNamed() throws Exception {
        // Must come before the camera opens so the menus load the canned sticker, filter and
        // makeup lists.
        catalogue();
        CameraActivity camera = CameraTestSupport.openCamera();
        Object effects = field(camera.findViewById(R.id.fc_effect_zone), "effectRenderer");

        // a sticker of the first category, downloaded when tapped
        camera.findViewById(R.id.veco_sticker_layout).performClick();
        run(500);
        View stickers = camera.findViewById(R.id.veco_sticker_menu);
        ((TabLayout) stickers.findViewById(R.id.tabLayout)).getTabAt(1).select();
        run(500);
        ViewPager pages = (ViewPager) field(stickers, "viewPager");
        cell(page(pages, 1), 1).performClick();
        // Waits until the downloaded package has been applied to the renderer before checking the
        // name.
        AccountTestSupport.waitFor(() -> ((EffectCameraFacade) effects).getFodderItemBean() != null);
        assertEquals("Cat ears", ((EffectCameraFacade) effects).getFodderItemBean().getName());
        camera.onBackPressed();
        run(500);

        // a filter, named over the preview
        camera.findViewById(R.id.veco_filter_button_fl).performClick();
        run(500);
        // Cell 2 of the filter list is the Rosy entry; the name must show over the preview and
        // also be the manager's selected filter.
        cell(camera.findViewById(R.id.veco_filter_menu).findViewById(R.id.filter_rv), 2)
                .findViewById(R.id.filter_icon).performClick();
        run(500);
        assertEquals("Rosy", ((TextView) camera.findViewById(R.id.tv_effect_filter_name)).getText().toString());
        assertEquals("Rosy", FilterParamsManager.getInstance().getSelectFilterItem().getName());
        camera.onBackPressed();
        run(500);

        // a makeup, downloaded when tapped
        camera.findViewById(R.id.veco_beauty_layout).performClick();
        camera.findViewById(R.id.makeup_ll).performClick();
        run(500);
        // Cell 1 of the makeup row is Fresh, id 501, whose package is fetched from the same local
        // server when tapped.
        View makeupCell = cell(camera.findViewById(R.id.makeup_op_ll), 1);
        assertEquals("Fresh", ((TextView) makeupCell.findViewById(R.id.tv_makeup_name)).getText().toString());
        makeupCell.performClick();
        AccountTestSupport.waitFor(() -> currentMakeup(camera) != null);
        assertEquals("Fresh", currentMakeup(camera).getName());
    }

    @Test
    public void aWebPagesCameraLinkOpensTheCameraWithItsStickerFilterAndMakeup() throws Exception {
        catalogue();
        // what the app's start and an earlier camera loaded (anew: another test's files are gone)
        for (Class<?> manager : new Class<?>[]{StickerManager.class, FilterManager.class, MakeupManager.class}) {
            AccountTestSupport.clearStatic(manager, "instance");
        }
        StickerManager.getInstance().init(null);
        FilterManager.getInstance().init(null);
        MakeupManager.getInstance().init(null);
        // The link only resolves once all three managers have loaded the catalogue, so the test
        // waits for ids 77, 2 and 501, the same ids the link names.
        AccountTestSupport.waitFor(() -> StickerManager.getInstance().getStickerItemById(77) != null
                && FilterManager.getInstance().getFilterItemById(2) != null && MakeupManager.getInstance().getMakeupItemById(501) != null);
        Activity web = AccountTestSupport.open(ARouter.getInstance().build("/rainbow/activity/webview")
                .withString("web_view_url", "https://h5.example/camera.html"));
        WebView page = web.findViewById(R.id.web_view);

        // The user taps the page's camera link.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "rnb://smartcamera?stickerId=77&filterId=2&makeupId=501&cameraType=front"));
        CameraActivity camera = CameraTestSupport.openCamera(AccountTestSupport.nextStarted());
        View zone = camera.findViewById(R.id.fc_effect_zone);
        Object effects = field(zone, "effectRenderer");
        // Makeup and sticker are applied asynchronously, so the test waits for both before it
        // checks all three names.
        AccountTestSupport.waitFor(() -> currentMakeup(camera) != null);
        AccountTestSupport.waitFor(() -> ((EffectCameraFacade) effects).getFodderItemBean() != null);
        assertEquals("Cat ears", ((EffectCameraFacade) effects).getFodderItemBean().getName());
        assertEquals("Rosy", ((FilterItemRemoteBean) field(zone, "currentFilterItem")).getName());
        assertEquals("Fresh", currentMakeup(camera).getName());
    }

    @Test
    public void aCharacterChosenOnTheAnimojiPageIsSentAndThePageClosesWithIt() throws Exception {
        // Clears the cached character manager so an earlier test's chosen character does not carry
        // over.
        AccountTestSupport.clearStatic(CharacterManager.class, "mInstance");
        // An empty reply to the add call counts as success, which lets the page close.
        AccountTestSupport.reply("mtop.lw.rainbow.user.userPic.addAnimoji", "{}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // as one's own home page asks for a character (its REQUEST_CODE_UPDATE_ANIMOJI)
        RBActivityLauncherUtils.enterAnimojiActivityForResult(home, 20, 2);
        AnimojiActivity animoji = AccountTestSupport.open(AccountTestSupport.nextStarted());
        run(500);

        // The user taps the first character in the list, then replace in the title.
        RecyclerView characters = animoji.findViewById(R.id.effect_recycle_view);
        CameraTestSupport.tap(characters.findViewHolderForAdapterPosition(0).itemView);
        CameraTestSupport.tap(animoji.findViewById(R.id.fa_replace));
        AccountTestSupport.waitFor(animoji::isFinishing);

        // The first character's type string must be the one sent, and the page closes with
        // RESULT_OK once the manager records a character as set.
        assertEquals("baimao", AccountTestSupport.lastSent("mtop.lw.rainbow.user.userPic.addAnimoji").getString("animojiType"));
        assertTrue(animoji.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(animoji).getResultCode());
        assertTrue(CharacterManager.getInstance().isSettedAnimoji());
    }

    @Test
    public void theCharacterAndHelpPathsOpenTheirScreensAndThePhotoGridPathThePhotoGrid() throws Exception {
        AccountTestSupport.clearStatic(CharacterManager.class, "mInstance");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // as the character mode's change control calls the launcher (CharacterFrameLayout), by record type;
        // each launch names its screen (the scheme filter's screen, which opens home, matches every path too)
        ActivityLauncher.startActivity(home, R.string.pathAnimojiActivity);
        Intent animoji = AccountTestSupport.nextStarted();
        assertEquals(new ComponentName(home, AnimojiActivity.class), animoji.getComponent());
        assertFalse(AccountTestSupport.open(animoji).isFinishing());
        ActivityLauncher.startActivity(home, R.string.pathAnimojiHelpActivity);
        Intent help = AccountTestSupport.nextStarted();
        assertEquals(new ComponentName(home, AnimojiHelpActivity.class), help.getComponent());
        assertFalse(AccountTestSupport.open(help).isFinishing());
        // a chat's animoji message (ChattingOperationCustom) and the face scan's album (FaceLinkSocialWithBeautyFragment)
        ActivityLauncher.startActivity(home, R.string.pathAnimojiPreviewActivity);
        assertEquals(new ComponentName(home, AnimojiPreviewActivity.class), AccountTestSupport.nextStarted().getComponent());
        ActivityLauncher.startActivity(home, R.string.pathPhotoGridActivity);
        assertEquals(new ComponentName(home, PhotoActivity.class), AccountTestSupport.nextStarted().getComponent());
    }

    @Test
    public void aChatAnimojiOpensFullPageWithItsVideoInACentredSquareAndATapClosesIt() throws Exception {
        // The clip's port points at no server here; playable() registers the clip with the shadow
        // player, so playback needs no real file.
        AnimojiPreviewActivity preview = openPreview(true, "http://127.0.0.1:1/animoji");
        View page = preview.findViewById(android.R.id.content);
        View root = preview.findViewById(R.id.fl_preview_root_view);
        View square = preview.findViewById(R.id.animoji_aspect_frame_layout);
        View video = preview.findViewById(R.id.ic_preview_video_view);
        assertEquals(page.getWidth(), root.getWidth());
        assertEquals(page.getHeight(), root.getHeight());
        assertEquals(root.getWidth(), square.getWidth());
        assertEquals(square.getWidth(), square.getHeight());
        // The square takes the root's full width and sits centred; for example, with a root 1280
        // high and a square 720 high, its top is (1280 - 720) / 2 = 280.
        assertEquals((root.getHeight() - square.getHeight()) / 2, square.getTop());
        assertEquals(square, video.getParent());
        assertEquals(square.getHeight(), video.getHeight());
        assertTrue(video.isShown());
        // it plays once the page is shown, without leaving and coming back
        AccountTestSupport.waitFor(((RBVideoView) video)::isPlaying);
        assertTrue(((RBVideoView) video).isPlaying());

        tap(root);
        run(500);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void aChatVideoPlaysOnItsPreviewPageOnceOpened() throws Exception {
        RBVideoView video = openPreview(false, "http://127.0.0.1:1/video").findViewById(R.id.ic_preview_video_view);
        assertTrue(video.isShown());
        // until the first frame the cover, sized to the clip, lies where the video plays, not at the page's top
        View cover = video.getCoverView();
        assertTrue(cover.isShown());
        // The cover must share its top with the texture view, so it sits where the video will
        // appear.
        assertEquals(video.findViewById(R.id.rb_textureview).getTop(), cover.getTop());
        AccountTestSupport.waitFor(video::isPlaying);
        assertTrue(video.isPlaying());
    }

    @Test
    public void aLongPressOnAChatVideoAndSaveAddTheVideoToTheGallery() throws Exception {
        // a one-second video that ffmpeg makes, served as the chat's clip
        File clip = CameraTestSupport.clip(tmp.newFile("clip.mp4"));
        // Stored in the field so the cleanup stops this server as well.
        files = CameraTestSupport.serve(clip);
        RBVideoView video = openPreview(false, "http://127.0.0.1:" + files.getAddress().getPort() + "/clip")
                .findViewById(R.id.ic_preview_video_view);
        long down = SystemClock.uptimeMillis();
        // Both events carry the same down time, and one second of looper time passes between them,
        // so the press counts as a long press and opens the menu dialog.
        CameraTestSupport.finger(video, down, down, MotionEvent.ACTION_DOWN);
        run(1000);
        CameraTestSupport.finger(video, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP);
        ArrayList<View> save = new ArrayList<>();
        // Finds the dialog's Save item by the app's own text for "save".
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(save,
                RuntimeEnvironment.getApplication().getString(R.string.save), View.FIND_VIEWS_WITH_TEXT);
        tap(save.get(0));

        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        // Saving must produce exactly one file in the public Movies folder, and that file must
        // hold a video stream only.
        AccountTestSupport.waitFor(() -> movies.exists() && movies.list().length == 1);
        assertEquals("video", CameraTestSupport.streams(movies.listFiles()[0]));
    }

    /**
     * The preview page of a chat's playable clip (animoji or plain video) at clip, its address without the extension, opened through its path as a
     * single tap on the chat's message launches it (ChattingOperationCustom).
     */
    private static AnimojiPreviewActivity openPreview(boolean animoji, String clip) throws Exception {
        // Registers only the .mp4 address, because the player and the metadata reader open that
        // one and not the .jpg cover.
        playable(clip + ".mp4");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.launchActivity(home, R.string.pathAnimojiPreviewActivity).start(intent -> {
            // With is_picture false the page treats the clip as playable; the animoji flag decides
            // between the square animoji layout and the plain video layout.
            intent.putExtra("extra_animoji_preview_is_picture", false);
            intent.putExtra("extra_animoji_preview_is_animoji", animoji);
            intent.putExtra("extra_animoji_preview_video_url", clip + ".mp4");
            intent.putExtra("extra_animoji_preview_image_url", clip + ".jpg");
        });
        // Opens the screen from the intent the launcher just started, so the page runs its real
        // lifecycle.
        return AccountTestSupport.open(AccountTestSupport.nextStarted());
    }

    /** The clip at url as the device's decoder and metadata reader see it. */
    private static void playable(String url) {
        // A clip of 5000 ms that the shadow player prepares after 10 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 10));
        // Width and height of 640 make the clip square, which the animoji page's square frame
        // relies on.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(url), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
    }

    @Test
    public void theAnimojiRecordingRingIsHalfFullHalfwayThroughTheLongestRecording() throws Exception {
        AccountTestSupport.clearStatic(CharacterManager.class, "mInstance");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RBActivityLauncherUtils.enterAnimojiActivityForResult(home, 20, AnimojiFragment.TYPE_RECORD_ANIMOJI);
        AnimojiActivity animoji = AccountTestSupport.open(AccountTestSupport.nextStarted());
        run(500);
        DonutProgress ring = animoji.findViewById(R.id.btn_recording);
        assertTrue(ring.isShown());

        // The user holds the ring for half of the longest recording (15 s), timed by the wall clock.
        long now = SystemClock.uptimeMillis();
        CameraTestSupport.finger(ring, now, now, MotionEvent.ACTION_DOWN);
        long pressed = System.currentTimeMillis();
        // Holds for 7500 ms of real time while the looper advances in 50 ms steps; progress is
        // driven by the wall clock, so the looper alone would not move it.
        while (System.currentTimeMillis() - pressed < 7500) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        float progress = (Float) field(ring, "progress");
        // The ratio must lie within 0.02 of one half, that is 0.48 to 0.52, or 7.2 s to 7.8 s of
        // the 15 s limit.
        assertEquals(0.5f, progress / (Float) field(ring, "max"), 0.02f);
    }

    private static MakeupItemBean currentMakeup(CameraActivity camera) {
        // Turns the checked reflective failure into an unchecked one, so it can be called inside
        // lambdas and assertions without handling it.
        try {
            return (MakeupItemBean) field(camera.findViewById(R.id.fc_effect_zone), "currentMakeup");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RecyclerView page(ViewPager pages, int position) {
        // Looks for the child whose view id equals the wanted position; if that page was not
        // created or is no longer attached, the lookup ends in an AssertionError.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getId() == position) {
                return (RecyclerView) pages.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * The effect catalogue as the server sends it (the sticker and the filter list come from one API;
     * the makeup brings the sticker along), and its packages from a local file server.
     */
    private void catalogue() throws Exception {
        // Port 0 lets the system choose a free port, so the base address is built from the port
        // actually bound.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            // Every path returns the same package, so the files for ids 77, 2 and 501 are
            // identical archives.
            byte[] body = effectPackage();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        files.start();
        String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
        String effects = "[{\"category\":{\"id\":31,\"name\":\"Portrait\",\"subType\":\"face\",\"icon\":\"res:///1\",\"iconSelectUrl\":\"res:///2\"},"
                + "\"resources\":[{\"id\":77,\"name\":\"Cat ears\",\"subType\":\"face\",\"fileUrl\":\"" + base + "77.zip\",\"categoryId\":31},"
                + "{\"id\":2,\"name\":\"Rosy\",\"subType\":\"face\",\"fileUrl\":\"" + base + "2.zip\",\"categoryId\":31}]}]";
        // toJSONString on a String yields a quoted JSON string literal, so the reply carries the
        // catalogue as an escaped string and not as a raw array.
        AccountTestSupport.reply("mtop.lw.rainbow.resource.listAll", JSON.toJSONString(effects));
        String makeup = "{\"updateFlag\":true,\"resourceList\":[{\"id\":501,\"name\":\"Fresh\",\"fileUrl\":\"" + base + "501.zip\","
                + "\"intensity\":60,\"intensityMax\":100,\"orderNum\":1,\"fodderRef\":\"77\"}]}";
        AccountTestSupport.reply("mtop.lw.rainbow.resource.listAllMakeupResource", JSON.toJSONString(makeup));
    }

    /** A face sticker's package: its info.json and its material folder. */
    private static byte[] effectPackage() throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the archive and writes its central directory before
        // toByteArray runs; reading the bytes inside the block would give an incomplete zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("info.json"));
            zip.write("{\"face\":\"face\",\"version\":\"1\"}".getBytes());
            // A directory entry with no data; putNextEntry closes the entry before it, so only the
            // last entry needs closeEntry.
            zip.putNextEntry(new ZipEntry("material/"));
            zip.putNextEntry(new ZipEntry("material/frame.png"));
            zip.write(new byte[]{1});
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void aBackCameraFrameCroppedSquareWithoutAutoRecycleStaysUsable() throws Exception {
        // A decoded frame (immutable), already upright: no mirror, no turn.
        Bitmap frame = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);

        // The call passes 400 and 300 for a 300-by-400 frame, and the result must be 300 high.
        Bitmap square = ImageUtil.mirrorAndRotationBitmap(frame, 400, 300, CameraType.BACK, 0, false, 1);

        assertEquals(300, square.getHeight());
        // The source must stay unrecycled, since auto-recycle was turned off.
        assertFalse(frame.isRecycled());
    }

    @Test
    @Config(shadows = IncompleteFramebuffers.class)
    public void aPhotoReadBackFromAnIncompleteFramebufferGivesTheEarlierFramebufferBackAndDeletesItsOwn() throws Exception {
        CameraActivity camera = CameraTestSupport.openCamera();
        // the GL thread has framebuffer 7 bound when the picture is read back
        IncompleteFramebuffers.bound = 7;
        View shutter = camera.findViewById(R.id.fc_record_progressbar);
        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        run(1000);

        // The read-back must create at least one framebuffer, put 7 back as bound afterwards, and
        // delete every framebuffer it made in the same order.
        assertFalse(IncompleteFramebuffers.made.isEmpty());
        assertEquals(7, IncompleteFramebuffers.bound);
        assertEquals(IncompleteFramebuffers.made, IncompleteFramebuffers.deleted);
    }

    /** GL's framebuffers, kept: the one bound, those made and those deleted; none of them is complete. */
    @Implements(GLES20.class)
    public static class IncompleteFramebuffers {
        /**
         * Tracks every bind, so it always holds the id most recently bound.
         */
        static int bound;
        /**
         * The lists are only ever appended to, in call order, so made and deleted can be compared
         * directly.
         */
        static final List<Integer> made = new ArrayList<>();
        static final List<Integer> deleted = new ArrayList<>();

        @Implementation
        protected static void glGetIntegerv(int name, IntBuffer params) {
            // Only the binding query is answered; any other query leaves the buffer as it was.
            if (name == GLES20.GL_FRAMEBUFFER_BINDING) {
                // An absolute put writes at the current position without moving it.
                params.put(params.position(), bound);
            }
        }

        @Implementation
        protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
            for (int i = 0; i < n; i++) {
                // Ids begin at 100 and rise by one for each framebuffer made, so one call for two
                // gives 100 and 101; none can clash with the 7 the test binds.
                framebuffers[offset + i] = 100 + made.size();
                made.add(framebuffers[offset + i]);
            }
        }

        @Implementation
        protected static void glBindFramebuffer(int target, int framebuffer) {
            bound = framebuffer;
        }

        @Implementation
        protected static void glDeleteFramebuffers(int n, int[] framebuffers, int offset) {
            for (int i = 0; i < n; i++) {
                deleted.add(framebuffers[offset + i]);
            }
        }

        @Implementation
        protected static int glCheckFramebufferStatus(int target) {
            // Every check reports an incomplete attachment, so the read-back always takes its
            // failure path.
            return GLES20.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT;
        }
    }
}
