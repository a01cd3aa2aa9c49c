/*
 * Sends a friend-request payload straight to the push service while a user is logged in. It then
 * polls the chat store until a local message for the sender exists, and checks that its text is
 * the app's default friend-request string.
 */
package com.alibaba.android.luffy.push;

import static org.junit.Assert.assertEquals;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.chat.ChatScreenTest;
import com.alibaba.android.luffy.biz.chat.ChatTestSupport;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** Pushes that reach the push service while the home screen is open. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccsCallbackServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeScreens() {
        // Runs after each test, failed ones included, so screens opened during one test are closed
        // before the next.
        ChatScreenTest.closeAll();
    }

    @Test
    public void aFriendRequestPushAddsItsLocalMessage() throws Exception {
        ChatScreenTest.loggedIn(tmp.getRoot());
        AccsCallbackService service = Robolectric.buildService(AccsCallbackService.class).create().get();

        // The topic picks the friend-request path, and senderUid names the conversation that is
        // looked up below.
        service.onData("svc", "d1", "app", "{\"topic\":\"friend/request\",\"senderUid\":\"3003\"}"
                .getBytes(StandardCharsets.UTF_8), null);

        AtomicReference<RBMessage> local = new AtomicReference<>();
        // The message appears asynchronously, so the lookup is retried until it finds one; the
        // reference carries that message out of the lambda.
        ChatTestSupport.waitFor(() -> {
            local.set(ChatScreenTest.lastSent("3003"));
            return local.get() != null;
        });
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.friend_request_default_text), local.get().getContent());
    }
}
