/*
 * Starts the app in a per-test temporary folder, opens the About screen through its router path
 * and checks that the version line shows the installed package's versionName. It then counts taps
 * on that line: seven taps show no dialog, and the eighth shows the developer-password dialog.
 */
package com.alibaba.android.luffy.biz.setting;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** About shows the app's version, and eight taps on it ask for the developer password. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AboutActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aboutShowsTheVersionAndEightTapsAskForTheDeveloperPassword() throws Exception {
        Application app = startApp(tmp);
        // Moves the emulated clock one minute forward before the screen opens, so the screen and
        // its tap handling run with the clock past its starting point.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        AboutActivity about = open(ARouter.getInstance().build("/rainbow/setting/about"));

        TextView version = about.findViewById(R.id.aa_version);
        String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The expected text is built from the installed package's own versionName, so the check
        // follows the build's version, with the " ( 1 )" suffix matched literally.
        assertEquals(app.getString(R.string.version_no, name + " ( 1 )"), version.getText().toString());
        for (int i = 0; i < 7; i++) {
            version.performClick();
        }
        // No dialog exists after seven taps, so the threshold is exactly the eighth tap; a counter
        // off by one fails here or on the next assertion.
        assertNull(ShadowDialog.getLatestDialog());
        version.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
