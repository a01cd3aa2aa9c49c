/*
 * Plays a video in the full-screen player activity under Robolectric. Each test starts the app in
 * a temporary folder and registers an empty file with Robolectric's media shadows so it behaves as
 * a 5-second clip. It then routes to the player with ARouter and builds the activity from the
 * intent nextStarted() returns. The first test checks playback, pause and resume with the activity
 * lifecycle, and that a single tap finishes the activity. The second feeds a ring, answer and
 * hang-up sequence through phone-state broadcasts and checks that the sound is not left muted.
 */
package com.alibaba.android.rainbow_infrastructure.rbplayer;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.FullScreenVideoPlayer;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The full-screen player plays the video it is given, pauses when left and closes on a tap. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VideoPlayerTest {
    /**
     * Each test gets a fresh folder for app data and video files, which is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theVideoPlaysPausesWhenLeftAndATapClosesThePlayer() throws Exception {
        Application app = startApp(tmp);
        String video = tmp.newFile("guide.mp4").getPath();
        // The clip as the device's decoder and metadata reader see it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 10));
        // The width and height give the player a 640 by 360 video size to lay out with.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");

        // The route carries the file path under the "video" key; the activity is then built from
        // the intent that this navigation produced.
        ARouter.getInstance().build("/rainbow/home/videoplayer").withString("video", video).navigation(app);
        ActivityController<FullScreenVideoPlayer> screen = Robolectric.buildActivity(FullScreenVideoPlayer.class, nextStarted()).setup();
        Activity player = screen.get();
        RBVideoView view = player.findViewById(R.id.fsva_videoview);
        // Playback begins after asynchronous preparation, so the test waits for it.
        waitFor(view::isPlaying);
        assertTrue(view.isPlaying());

        // Pausing is checked at once, without waiting, so the player must stop inside the pause
        // callback; resuming has to wait for playback to restart.
        screen.pause();
        assertFalse(view.isPlaying());
        screen.resume();
        waitFor(view::isPlaying);
        assertTrue(view.isPlaying());

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling past the double-tap timeout, with a 50 ms margin, rules out a second tap, so the
        // single-tap handling runs and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        assertTrue(player.isFinishing());
    }

    @Test
    public void theSoundComesBackAfterACallThatRangAndWasAnswered() throws Exception {
        Application app = startApp(tmp);
        String video = tmp.newFile("call.mp4").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(5000, 10));
        ARouter.getInstance().build("/rainbow/home/videoplayer").withString("video", video).navigation(app);
        Activity player = Robolectric.buildActivity(FullScreenVideoPlayer.class, nextStarted()).setup().get();
        RBVideoView view = player.findViewById(R.id.fsva_videoview);
        waitFor(view::isPlaying);

        // Ringing, then off-hook, then idle: each state is set on the telephony shadow, broadcast,
        // and handled by idling the main looper before the next state is sent.
        for (int state : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK,
                TelephonyManager.CALL_STATE_IDLE}) {
            shadowOf(player.getSystemService(TelephonyManager.class)).setCallState(state);
            player.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the call has gone back to idle, the view's configuration must not be muted.
        assertFalse(view.getConfiguration().isMute());
    }
}
