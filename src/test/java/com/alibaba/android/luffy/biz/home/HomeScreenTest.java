/*
 * Drives the app's home screen under Robolectric, starting the app, marking the privacy dialog
 * shown and running the second SDK init, in that order, before any activity is built. The feed
 * test serves network answers from JSON files that reply writes into a temporary folder, which the
 * mtop.replies property names. It then polls with waitFor while the main looper drains, and reads
 * row text through text.
 */
package com.alibaba.android.luffy.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.NativeHost;
import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.r2.privacy.PrivacyPolicyDialogHelper;
import com.alibaba.android.luffy.tools.UserManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** The home screen opens (after the privacy agreement) with its feed, camera and message pages. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeScreenTest {

    @Rule
    public TemporaryFolder replies = new TemporaryFolder();

    @After
    public void clearReplies() {
        // The property outlives the test in the JVM, so clearing it keeps a later test from
        // reading answers out of a folder already deleted by the rule.
        System.clearProperty("mtop.replies");
    }

    @Test
    public void homeOpensWithItsThreePages() {
        // Both tests here use this same order: start the app, mark the privacy agreement shown,
        // then run the second SDK init.
        NativeHost.startApp();
        PrivacyPolicyDialogHelper.setPrivacyPolicyDialogShow();
        RBApplication.getInstance().initSecondAliServiceSDK();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted to the main looper during setup before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.isShown());
        assertTrue(activity.findViewById(R.id.main_root).isShown());
    }

    @Test
    public void feedShowsAPostRowWithItsSenderTextAndComments() throws Exception {
        // The login below then polls until UserManager reports a non-empty access token.
        reply("mtop.lw.rainbow.oauth.token.result.getWithParam", "{\"accessToken\":\"token\",\"uid\":\"2001\","
                + "\"refreshToken\":\"refresh\",\"accessTokenExpiresTime\":4102444800000,"
                + "\"refreshTokenExpiresTime\":4102444800000,\"isNew\":false}");
        // otherContentDetail is itself JSON carried as a string value, so its quotes are escaped
        // twice, once for Java and once for the outer JSON.
        String detail = "{\\\"pictureURL\\\":\\\"http://localhost:9/p.png\\\",\\\"pictureWidth\\\":600,\\\"pictureHeight\\\":400}";
        // One picture post by Ann with one comment by Bob, the exact texts the assertions look
        // for.
        reply("mtop.lanlan.community.userfeed.getUserMainFeed", "[{\"post\":{\"postId\":1000,\"senderId\":2002,"
                + "\"senderName\":\"Ann\",\"content\":\"Lunch by the lake\",\"otherContentType\":\"p\","
                + "\"otherContentDetail\":\"" + detail + "\",\"aoiId\":\"B0001\",\"aoiName\":\"West Lake\","
                + "\"gmtCreate\":1700000000000},\"commentAndScore\":{\"commentTotal\":1,\"comments\":[{\"content\":"
                + "\"Looks good\",\"commentId\":50,\"postId\":1000,\"senderName\":\"Bob\",\"senderId\":2003}]}}]");
        System.setProperty("mtop.replies", replies.getRoot().getPath());
        Application app = NativeHost.startApp();
        PrivacyPolicyDialogHelper.setPrivacyPolicyDialogShow();
        RBApplication.getInstance().initSecondAliServiceSDK();
        UserManager.getInstance().login(app, "+86-13800000000", "1234", null);
        waitFor(() -> !TextUtils.isEmpty(UserManager.getInstance().getAccessToken()));

        // The started intent is only recorded, so it is taken back with getNextStartedActivity and
        // passed to buildActivity so that MainActivity sees the extra set to 0.
        ARouter.getInstance().build("/rainbow/main/main").withInt("extra_push_main_view_item", 0).navigation(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        RecyclerView feed = activity.findViewById(R.id.fhf_recycleview);
        // The feed fills only after the reply is handled, so the test waits until a shown username
        // view exists.
        waitFor(() -> text(feed, R.id.vifu_username) != null);

        assertEquals("Ann", text(feed, R.id.vifu_username));
        assertTrue(text(feed, R.id.vifc_comment1).contains("Looks good"));
        assertNotNull(feed.findViewById(R.id.ifi_pic));
        assertTrue(feed.findViewById(R.id.iflb_text_content).isShown());
    }

    /**
     * Wraps result in a success envelope and writes it to api + ".json", replacing any existing
     * file of that name. For example, reply("a.b", "[]") writes a.b.json holding
     * {"data":{"isSuccess":"true","result":[]}}.
     */
    private void reply(String api, String result) throws Exception {
        File file = new File(replies.getRoot(), api + ".json");
        String body = "{\"data\":{\"isSuccess\":\"true\",\"result\":" + result + "}}";
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** The text of the first shown view with this id in the list's rows, or null. */
    private static String text(RecyclerView list, int id) {
        // The RecyclerView searches its rows and returns the first match. If that match is hidden
        // or not a TextView, the result is null even if a later row holds a shown one.
        View view = list.findViewById(id);
        return view instanceof TextView && view.isShown() ? ((TextView) view).getText().toString() : null;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of draining the main looper and sleeping 50 ms, about 5 s in all. A
        // timeout returns silently and leaves the following assertions to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The final drain also runs when the condition held at once, so tasks posted after the
        // last round still run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
