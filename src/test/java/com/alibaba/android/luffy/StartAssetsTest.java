/*
 * Checks what the start and the intro screen set up, using the shared account helpers and a
 * temporary folder. One test opens the launcher and waits for each watermark image file to have
 * content. The other opens the scene intro screen by route and reads the ViewPager's private
 * scroller by reflection to check its type.
 */
package com.alibaba.android.luffy;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.widget.ViewPagerScroller;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.lang.reflect.Field;

/** What the launcher and the intro set up: the camera's watermark images, the intro's slow pager. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartAssetsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launcherCopiesTheWatermarkImages() throws Exception {
        Application app = startApp(tmp);
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        // Both loops cover all four combinations of the animoji and nick flags, each with its own
        // path.
        for (boolean animoji : new boolean[]{false, true}) {
            for (boolean nick : new boolean[]{false, true}) {
                File image = new File(RainbowFileUtil.getWaterMarkLocalPath(app, animoji, nick));
                // The files may be written after the launcher returns, so each one is polled; the
                // assert names the file that stayed empty.
                waitFor(() -> image.length() > 0);
                assertTrue(image.getName(), image.length() > 0);
            }
        }
    }

    @Test
    public void introPagerScrollsWithTheSlowScroller() throws Exception {
        startApp(tmp);
        ViewPager pager = open(ARouter.getInstance().build("/rainbow/account/face/scene")).findViewById(R.id.vp_scene_note);

        // mScroller is a private field of the ViewPager library class, so reflection is the only
        // way to see what the screen installed there.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertTrue(scroller.get(pager) instanceof ViewPagerScroller);
    }
}
