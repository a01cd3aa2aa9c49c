/*
 * Checks that the settings page shows the avatar of the user it is given. A solid green PNG is
 * written to a temporary file, and its file URL is put on the user passed in the route. The
 * settings screen is built from the intent that navigation records. The avatar view is then drawn
 * into a bitmap, with the main looper moved on between draws, until its center pixel is green.
 */
package com.alibaba.android.luffy.biz.usersetting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.NativeHost;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.r2.privacy.PrivacyPolicyDialogHelper;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;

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
import java.time.Duration;

import javax.imageio.ImageIO;

/** The user's own settings page. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserSettingTest {
    /**
     * Holds the avatar file; the rule deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each round sleeps 100 ms of real time and moves the main looper's clock by 100 ms, so that
     * both other threads and delayed main-thread tasks get to run. millis is cut to whole rounds:
     * run(150) does one round and run(50) does none.
     */
    private static void run(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void showsTheAvatarPicture() throws Exception {
        // A 64x64 image with no alpha channel, filled with pure green, so a fully shown picture
        // reads back as the opaque ARGB value 0xff00ff00.
        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                picture.setRGB(x, y, 0x00ff00);
            }
        }
        File file = new File(folder.getRoot(), "avatar.png");
        ImageIO.write(picture, "png", file);
        NativeHost.startApp();
        PrivacyPolicyDialogHelper.setPrivacyPolicyDialogShow();
        RBApplication.getInstance().initSecondAliServiceSDK();
        UserHomePageBean user = new UserHomePageBean();
        user.setUserAvatar("file://" + file);

        // A plain, set-up activity is used only as the caller, so that its shadow records what it
        // starts.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The navigation call with a request code starts the screen for a result, so the started
        // intent is found among the caller's started-for-result activities.
        ARouter.getInstance().build("/rainbow/user/setting").withSerializable("user", user).navigation(from, 80);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        // Nothing is actually launched, so the screen is built here from the recorded intent,
        // which carries the serialized user.
        Activity settings = Robolectric.buildActivity(UserSettingActivity.class, intent).setup().get();
        // Drawn until the picture shows (its fade-in runs from the first draw), for at most 10 s.
        View avatar = settings.findViewById(R.id.aus_avatar);
        // The view must already be laid out with a nonzero size, since a bitmap cannot be created
        // with a zero width or height.
        Bitmap shot = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        int center = 0;
        // center starts at 0, so at least one round runs. At most 100 rounds of 100 ms each give
        // the 10 s limit.
        for (int i = 0; i < 100 && center != 0xff00ff00; i++) {
            run(100);
            avatar.draw(new Canvas(shot));
            center = shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2);
        }
        // If the picture never appeared, this fails and reports the last pixel read.
        assertEquals(0xff00ff00, center);
    }
}
