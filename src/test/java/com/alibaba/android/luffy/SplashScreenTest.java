/*
 * Checks that a returning, logged-in user's start draws the fetched splash picture. The test
 * writes a JPEG that is red on top and blue below, plus a canned getSplash reply pointing at it,
 * into a temp folder named by mtop.replies. It then seeds login preferences, asks
 * SplashResourceManager to fetch and waits for its cache, launches InitActivity and expects it to
 * start SplashActivity. Finally it redraws the image view until the two bands show in their
 * colours.
 */
package com.alibaba.android.luffy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.r2.privacy.PrivacyPolicyDialogHelper;
import com.alibaba.android.luffy.tools.SplashResourceManager;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The splash advert that a logged-in user's start shows before the home screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // The property is cleared so that later tests in the same JVM do not read this folder.
        System.clearProperty("mtop.replies");
    }

    private static void run(int millis) throws InterruptedException {
        // millis/100 rounds down, so run(500) does five steps; each step sleeps real time for
        // background threads and moves the looper clock 100 ms so delayed posts run.
        for (int i = 0; i < millis / 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void theStartShowsTheFetchedAdvert() throws Exception {
        BufferedImage advert = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 160; y++) {
                // Rows 0–79 are red and 80–159 blue; sampling at a quarter and three quarters of
                // the height lands mid-band after scaling, away from JPEG blur at the seam.
                advert.setRGB(x, y, y < 80 ? 0xff0000 : 0x0000ff);
            }
        }
        File file = new File(folder.getRoot(), "advert.jpg");
        ImageIO.write(advert, "jpg", file);
        long now = System.currentTimeMillis();
        // The reply's window runs from an hour ago to an hour ahead, so the advert is current when
        // the splash checks it.
        Files.write(new File(folder.getRoot(), "mtop.lw.rainbow.resource.getSplash.json").toPath(),
                ("{\"data\":{\"isSuccess\":\"true\",\"result\":{\"resourceUrl\":\"file://" + file + "\",\"showTimes\":3,"
                        + "\"duration\":3,\"startTime\":" + (now - 3600_000L) + ",\"endTime\":" + (now + 3600_000L) + "}}}")
                        .getBytes(StandardCharsets.UTF_8));
        System.setProperty("mtop.replies", folder.getRoot().getAbsolutePath());
        Application app = NativeHost.startApp();
        PreferenceUtils prefs = PreferenceUtils.getInstance();
        // These values stand for a returning user with a uid and token; the access token is valid
        // one hour and the refresh token thirty days.
        prefs.putBoolean("key_first_start_app", false);
        prefs.savePreferences("user_uid", "1001");
        prefs.savePreferences("access_token", "token-1001");
        prefs.putLong("access_token_expires_time", now + 3600_000L);
        prefs.putLong("refresh_token_expires_time", now + 30 * 24 * 3600_000L);
        PrivacyPolicyDialogHelper.setPrivacyPolicyDialogShow();
        RBApplication.getInstance().initSecondAliServiceSDK();
        SplashResourceManager.getInstance().getSplashResource();
        // The wait is at most 50×100 ms, five seconds, for the fetched resource to be cached
        // before launch.
        for (int i = 0; i < 50 && SplashResourceManager.getInstance().getSplashResourceCache() == null; i++) {
            Thread.sleep(100);
        }

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        run(500);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        // Drawn until the picture shows (its fade-in runs from the first draw), for at most 10 s.
        View screen = splash.findViewById(R.id.iv_splash_image);
        // setup() has laid out the view, so its size is non-zero and createBitmap accepts it.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        int top = 0;
        int bottom = 0;
        // A threshold of 0xf0 allows for JPEG rounding, and each round redraws onto the same
        // bitmap after 100 ms of clock.
        for (int i = 0; i < 100 && !(Color.red(top) > 0xf0 && Color.blue(bottom) > 0xf0); i++) {
            run(100);
            screen.draw(new Canvas(shot));
            top = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 4);
            bottom = shot.getPixel(shot.getWidth() / 2, shot.getHeight() * 3 / 4);
        }
        // The failure message is the sampled pixel in hex.
        assertTrue(Integer.toHexString(top), Color.red(top) > 0xf0 && Color.blue(top) < 0x10);
        assertTrue(Integer.toHexString(bottom), Color.blue(bottom) > 0xf0 && Color.red(bottom) < 0x10);
    }
}
