/*
 * Covers what follows an agoo push. The intent service turns the JSON body into a notification
 * whose tap intent opens the home screen, and tapping such intents reports each message id to the
 * push SDK. The transit screen forwards to the home screen, a pushed place link is only parsed
 * into an intent, and a test page sends typed text to an mtop API. The push tests clear the static
 * instance fields by reflection before starting the app, so the singletons are made again for that
 * test.
 */
package com.alibaba.android.luffy.push;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.luffy.NativeHost;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.TaobaoIntentService;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.web.WebActivity;
import com.alibaba.android.luffy.tools.ActivityStack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import com.taobao.agoo.TaobaoRegister;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push: an agoo message becomes a notification; the push test page calls the test API. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Nulls the static field named instance by reflection; setAccessible lets it reach a private
     * field, and a class without that field makes getDeclaredField throw, which fails the test.
     */
    private static void clearInstance(Class<?> cls) throws Exception {
        Field instance = cls.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void anAgooMessageIsShownAsANotificationThatOpensTheMessages() throws Exception {
        // The activity count and the notifier are made once per process, the notifier with the
        // Application: a test is a new process.
        clearInstance(ActivityStack.class);
        NativeHost.startApp();
        // Cleared after the native host starts and before the app starts, so the notifier that is
        // kept is built with the Application of this test.
        clearInstance(NotificationService.class);
        Application app = startApp(tmp);
        storeLogin();

        Intent push = new Intent(app, TaobaoIntentService.class);
        push.putExtra("id", "m-1");
        // aps.alert supplies the title and text checked below, and exts carries the topic and
        // sender that decide where a tap leads.
        push.putExtra("body", "{\"aps\":{\"alert\":{\"title\":\"Bob\",\"body\":\"Bob wants to be friends\"},"
                + "\"sound\":\"default\"},\"exts\":{\"topic\":\"friend/request\",\"senderUid\":2002}}");
        // startCommand hands the intent to the service as a start request; the notification is
        // awaited below rather than read at once.
        Robolectric.buildService(TaobaoIntentService.class, push).create().startCommand(0, 1);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() > 0);
        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Bob", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob wants to be friends", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent, which is
        // the one a tap would send.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A friend-request topic asks the home screen for item 2, and the tap carries the agoo
        // message id so the tap can be reported later.
        assertEquals(2, tap.getIntExtra("extra_push_main_view_item", -1));
        assertEquals("m-1", tap.getStringExtra("extra_agoo_push_message_id"));
    }

    /** The push SDK's click report, kept: the message ids reported, oldest first. */
    @Implements(TaobaoRegister.class)
    public static class ClickReports {
        /**
         * Static because the shadowed method is static; ids are appended in the order the calls
         * happen.
         */
        static final List<String> messageIds = new ArrayList<>();

        @Implementation
        protected static void clickMessage(Context context, String messageId, String extData) {
            // Takes the place of the SDK call while this shadow is configured, so only the message
            // id is kept.
            messageIds.add(messageId);
        }
    }

    @Test
    @Config(shadows = ClickReports.class)
    public void aPushTappedWhileTheHomeScreenIsOpenReportsItsOwnMessage() throws Exception {
        clearInstance(ActivityStack.class);
        NativeHost.startApp();
        clearInstance(NotificationService.class);
        Application app = startApp(tmp);
        storeLogin();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Two pushes with ids m-1 and m-2 each post a notification, and the loop keeps the tap
        // intent of each.
        Intent[] taps = new Intent[2];
        for (int i = 0; i < 2; i++) {
            Intent push = new Intent(app, TaobaoIntentService.class);
            push.putExtra("id", "m-" + (i + 1));
            push.putExtra("body", "{\"aps\":{\"alert\":{\"title\":\"Bob\",\"body\":\"Bob wants to be friends\"}},"
                    + "\"exts\":{\"topic\":\"friend/request\",\"senderUid\":2002}}");
            Robolectric.buildService(TaobaoIntentService.class, push).create().startCommand(0, 1);
            // Effectively final for the lambda; after push i the manager should hold i + 1
            // notifications, e.g. 2 after the second push.
            int shown = i + 1;
            waitFor(() -> notifications.size() == shown);
            for (Notification notification : notifications.getAllNotifications()) {
                Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
                // Every notification is scanned each round, so the tap is picked by its message id
                // and not by its position in the list.
                if (("m-" + shown).equals(tap.getStringExtra("extra_agoo_push_message_id"))) {
                    taps[i] = tap;
                }
            }
        }

        // The first tap launches the home screen and the second reaches it as a new intent, as
        // when a notification is tapped while home is already open; each tap must report its own
        // id, in order.
        Robolectric.buildActivity(MainActivity.class, taps[0]).setup().newIntent(taps[1]);
        assertEquals(Arrays.asList("m-1", "m-2"), ClickReports.messageIds);
    }

    @Test
    public void aPushedPlaceLinkOpensNothingUntilItsIntentIsStarted() throws Exception {
        clearInstance(ActivityStack.class);
        Application app = startApp(tmp);
        Robolectric.setupActivity(Activity.class);

        // Parsing the rnb link only builds an intent: the aoiId query parameter is copied into its
        // extras and no activity is started.
        Intent place = WebActivity.parseUrlIntent(Uri.parse("rnb://userFeeds/fenceFeedsList?aoiId=B01"));
        assertEquals("B01", place.getStringExtra("aoiId"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAgooMessageWithoutASoundIsStillShown() throws Exception {
        clearInstance(ActivityStack.class);
        NativeHost.startApp();
        clearInstance(NotificationService.class);
        Application app = startApp(tmp);
        storeLogin();

        Intent push = new Intent(app, TaobaoIntentService.class);
        push.putExtra("id", "m-2");
        // Same as the first push but with no sound key in aps, which must not stop the
        // notification.
        push.putExtra("body", "{\"aps\":{\"alert\":{\"title\":\"Bob\",\"body\":\"Bob wants to be friends\"}},"
                + "\"exts\":{\"topic\":\"friend/request\",\"senderUid\":2002}}");
        Robolectric.buildService(TaobaoIntentService.class, push).create().startCommand(0, 1);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notifications.size() > 0);
        assertEquals(1, notifications.size());
        assertEquals("Bob", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theTestPageSendsTheTypedParameterAndShowsTheAnswer() throws Exception {
        startApp(tmp);
        // The answer for the helloworld API is registered before the page opens; sent later
        // returns the bodies the page posted.
        reply("mtop.lw.rainbow.test.helloworld", "\"hello back\"");
        Activity page = open(ARouter.getInstance().build("/rainbow/test/push"));
        TextView answer = page.findViewById(R.id.response);
        EditText input = page.findViewById(R.id.edittext);

        input.setText("ping");
        page.findViewById(R.id.button).performClick();
        waitFor(() -> answer.getText().toString().contains("hello back"));
        // The typed text goes out as the param field of a JSON body.
        assertEquals("{\"param\":\"ping\"}", sent("mtop.lw.rainbow.test.helloworld").get(0));
        assertTrue(answer.getText().toString().contains("hello back"));

        // Nothing typed: the answer is cleared and nothing is sent.
        input.setText("");
        page.findViewById(R.id.button).performClick();
        assertEquals("", answer.getText().toString());
        // The count is read after this wait, so a second request that is sent late would still
        // fail the check below.
        waitFor(() -> sent("mtop.lw.rainbow.test.helloworld").size() > 1);
        assertEquals(1, sent("mtop.lw.rainbow.test.helloworld").size());
    }

    @Test
    public void theTransitScreenOfAPushOpensTheHomeScreenAndCloses() throws Exception {
        Application app = startApp(tmp);
        storeLogin();
        // A tap on a friend-request push reaches the transit screen with this topic extra.
        Intent tap = new Intent(app, PushTransitActivity.class)
                .putExtra(PushTransitActivity.EXTRA_PUSH_MESSAGE_TOPIC, "action_agoo_friend_request");
        Activity transit = Robolectric.buildActivity(PushTransitActivity.class, tap).setup().get();

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The friend-request topic maps to home item 2, the same item an agoo notification tap
        // asks for.
        assertEquals(2, next.getIntExtra("extra_push_main_view_item", -1));
        // Back on the home screen leaves the app, not an empty screen.
        assertTrue(transit.isFinishing());
    }
}
