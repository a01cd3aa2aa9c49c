package com.alibaba.android.luffy;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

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
        open(ARouter.getInstance().build("/rainbow/setting/main"));

        FlutterMainActivity.start("https://app.example?un_flutter=true&flutter_path=/setting/account", false);

        Intent page = nextStarted();
        assertEquals(FlutterMainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/setting/account", page.getStringExtra("url"));
        assertFalse(open(page).isFinishing());
    }
}
