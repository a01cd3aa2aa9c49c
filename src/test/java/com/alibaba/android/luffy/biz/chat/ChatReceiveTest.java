/*
 * Checks that a message another user sends reaches the logged-in user while no chat screen is
 * open. The test logs in, has a second phone send through the IM send path, and waits until the
 * notification manager holds a notification. It then reads the notification's title and text and
 * the recent-message list.
 */
package com.alibaba.android.luffy.biz.chat;

import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.ask;
import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.phone;
import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/** A message that another user sends reaches the logged-in user (no chat open, the app in the background). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChatReceiveTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void messageFromAnotherPhoneIsListedWithItsUnreadCountAndNotified() throws Exception {
        // Each run logs in with a fresh temporary folder from the rule.
        ChatTestSupport.logIn(folder.newFolder());
        // Bob (uid 2002) sends "Hello" in conversation 1001:2002, which the assertions below read
        // back.
        ask(phone("2002", "Bob", null), "/r/IDLSend/send", "[{\"1\":\"b1\",\"2\":\"1001:2002\",\"3\":1,\"4\":1,"
                + "\"5\":{\"1\":1,\"2\":{\"1\":\"Hello\"}},\"7\":{\"extinfo_uid\":\"2002\",\"extinfo_username\":\"Bob\"}}]");

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Delivery is asynchronous, so this polls until the notification manager holds at least
        // one notification.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Bob", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        List<MessageContentBean> list = RBMsgManager.getInstance().getRecentMessage();
        // Exactly one conversation is listed, with one unread message, because no chat screen
        // opened it.
        assertEquals(1, list.size());
        assertEquals("1001:2002", list.get(0).getConversationId());
        assertEquals("Hello", list.get(0).getContent());
        assertEquals(1, list.get(0).getUnreadCount());
    }
}
