/*
 * Checks how a link from outside the app is routed when it opens the first screen. The test starts
 * the app, stores a login, builds a browsable VIEW intent restricted to the app's package, lets
 * the package manager choose the handling activity from the manifest, then opens it with that
 * explicit component. It expects a post detail screen to be started with the link's post id.
 */
package com.alibaba.android.luffy;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alibaba.android.luffy.biz.postdetail.PostDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A link opened from outside the app, as the first screen of its process, opens its screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SchemeFilterActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void postLinkOpensThePost() throws Exception {
        Application app = startApp(tmp);
        storeLogin();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rainbow://rainbow.com/userFeeds/detail?postId=42"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.getPackageName());
        // The handler class is not named in the test but picked from the manifest's intent filters
        // for this scheme and host.
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);

        open(link.setComponent(new ComponentName(app, handler.activityInfo.name)));

        Intent post = nextStarted();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        // postId=42 in the query has to arrive as the long extra post_id; the default 0 makes a
        // missing extra fail.
        assertEquals(42L, post.getLongExtra("post_id", 0));
    }
}
