/*
 * Starts the app with a temporary folder through the shared account test helpers and checks
 * Flutter container pages. The first test asks FlutterMainActivity to start a page from the
 * settings screen, then checks the recorded intent and opens it. The second opens a Flutter home
 * page and sends a method call through that page's engine messenger, then waits until one of the
 * result callbacks fires.
 */
package com.alibaba.android.luffy;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A Flutter page opens in its container from the screen shown. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FlutterEntryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void flutterPageOpensInItsContainer() throws Exception {
        startApp(tmp);
        // The settings screen is opened first so that a screen is already shown when start is
        // called.
        open(ARouter.getInstance().build("/rainbow/setting/main"));

        FlutterMainActivity.start("https://app.example?un_flutter=true&flutter_path=/setting/account", false);

        Intent page = nextStarted();
        assertEquals(FlutterMainActivity.class.getName(), page.getComponent().getClassName());
        // Only the flutter_path value of the link reaches the page's url extra, not the whole
        // link.
        assertEquals("/setting/account", page.getStringExtra("url"));
        assertFalse(open(page).isFinishing());
    }

    @Test
    public void aFailedMtopPostFromThePageAnswersAnError() throws Exception {
        startApp(tmp);
        FlutterMainActivity page = open(ARouter.getInstance().build("/rainbow/main/flutter/home"));
        // A one-element array lets the anonymous Result write from its callbacks, because captured
        // locals must be effectively final.
        String[] answer = new String[1];

        page.getFlutterEngine().getDartExecutor().getBinaryMessenger().invokeMethod("real.app",
                new MethodCall("mtop.post", java.util.Collections.singletonMap("name", "mtop.lw.rainbow.nowhere")),
                new MethodChannel.Result() {
                    public void success(Object result) { answer[0] = "success"; }
                    public void error(String code, String message, Object details) { answer[0] = "error"; }
                    public void notImplemented() { answer[0] = "notImplemented"; }
                });
        // The answer can come back on a later turn, so the test polls until some callback has set
        // it.
        waitFor(() -> answer[0] != null);

        assertEquals("error", answer[0]);
    }
}
