/*
 * Drives RBMsgManager end to end under Robolectric: each test sets up the SDK and the manager,
 * logs in as 1001 and waits for the login, then sends messages. The first test reads a sent text
 * back from the chat history and the recent-message list. The second checks that a failed group
 * send is reported through a registered send callback. The third uses a conversation listener to
 * check that a message clear holds back a concurrent clear of the same chat. Every asynchronous
 * step goes through waitFor, which advances the main looper and gives background threads real
 * time.
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.android.rainbow_infrastructure.RainbowSdk;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.message.callback.ConversationHistoryCallback;
import com.alibaba.android.rainbow_infrastructure.message.callback.MessageSendCallback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationChangeListener;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.ServiceHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Chat through RBMsgManager against the in-process IM server stand-in: log in, send a text to a
 * one-to-one chat, read it back from the chat history and the recent messages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RBMsgManagerChatTest {

    /**
     * Polls the condition for up to 20 seconds. Each round runs 100 ms of queued main-looper work,
     * then sleeps 20 ms of real time so worker threads can move on. The final check runs once more
     * after the loop, so a condition that turns true right at the deadline still passes; otherwise
     * the test fails with "timed out".
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void sentTextComesBackInHistoryAndRecentMessages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The SDK is set up before the manager is taken and initialised, the same order every test
        // here uses.
        RainbowSdk.init(app);
        RBMsgManager manager = RBMsgManager.getInstance();
        manager.init(app, 0);

        // Login finishes asynchronously, so isLogined is polled rather than read once.
        manager.login("1001", "alice", "login-token");
        waitFor(manager::isLogined);
        // The open ID is the numeric form of the "1001" string passed to login.
        assertEquals(1001L, manager.getLoginedOpenID());

        // The message comes back at once; its send state is filled in later by the send result.
        RBMessage sent = manager.sendTextMsg("1002", "hello");
        assertNotNull(sent);

        AtomicReference<List<RBMessage>> history = new AtomicReference<>();
        // The history callback is registered before the query, so a fast result cannot arrive with
        // no one listening.
        manager.addQueryConversationHistroyCallback(new ConversationHistoryCallback() {
            @Override
            public void onProgress(String conversationId, int progress) {
            }

            @Override
            public void onSuccess(String conversationId, List<RBMessage> messages) {
                history.set(messages);
            }

            @Override
            public void onError(String conversationId, int code, String error) {
            }
        });
        // The send result sets the sent state (2) on the returned message.
        waitFor(() -> sent.getHasSend() == 2);
        // The history is queried only after the send is confirmed, so the stored chat already
        // holds the text.
        manager.queryConversationHistory("1002");
        waitFor(() -> history.get() != null);
        // The last list element is taken as the newest; with a single message, size 1 gives index
        // 0.
        assertEquals("hello", history.get().get(history.get().size() - 1).getContent());

        // The recent list is refreshed asynchronously, so the test waits until it is non-empty
        // before reading its first entry.
        manager.queryRecentMsg();
        waitFor(() -> !manager.getRecentMessage().isEmpty());
        MessageContentBean recent = manager.getRecentMessage().get(0);
        assertEquals("hello", recent.getContent());
    }

    @Test
    public void aTextToAGroupThatCannotBeFoundIsReportedAsFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RainbowSdk.init(app);
        RBMsgManager manager = RBMsgManager.getInstance();
        manager.init(app, 0);
        manager.login("1001", "alice", "login-token");
        waitFor(manager::isLogined);

        AtomicReference<RBMessage> failed = new AtomicReference<>();
        // The callback is keyed by the string form of the group ID that is sent to below. Only
        // onError records anything, so the wait ends only on a failure report.
        manager.registerSendCallback("4242", true, new MessageSendCallback() {
            public void onSuccess(RBMessage message) { }
            public void onForwardSuccess(List<RBMessage> messages) { }
            public void onProgress(RBMessage message, int progress) { }
            public void onError(RBMessage message, int code, String error) { failed.set(message); }
        });
        // 4242 as a long matches the "4242" key the callback was registered under.
        RBMessage sent = manager.sendTribeTextMsg(4242L, "hello group");
        waitFor(() -> failed.get() != null);
        // The error callback receives the same message object that the send returned.
        assertEquals(sent, failed.get());
        // Failed (5), no longer sending (1).
        assertEquals(5, sent.getHasSend());
    }

    @Test
    public void aWriteToAChatWhoseMessagesAreBeingDeletedWaitsForTheDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RainbowSdk.init(app);
        RBMsgManager manager = RBMsgManager.getInstance();
        manager.init(app, 0);
        manager.login("1001", "alice", "login-token");
        waitFor(manager::isLogined);
        RBMessage sent = manager.sendTextMsg("1002", "to be deleted");
        waitFor(() -> sent.getHasSend() == 2);

        // Told of the clear while the cache still holds the chat's write lock: another thread's
        // write to the same chat must wait for it.
        AtomicReference<Boolean> writeWaited = new AtomicReference<>();
        // The listener runs on the thread that delivers the clear event. It starts a second thread
        // that clears the same conversation and gives it at most 1 second to finish.
        IMEngine.getIMService(ConversationService.class).addConversationChangeListener(new ConversationChangeListener() {
            @Override
            public void onClearMessage(List<Conversation> conversations) {
                // Only the first clear event is tested; later events leave the recorded result as
                // it is.
                if (writeWaited.get() != null) {
                    return;
                }
                AtomicBoolean written = new AtomicBoolean();
                Thread writer = new Thread(() -> {
                    ServiceHub.getInstance().getMessageCache().clearMessages(sent.getConversationId(), 0L);
                    written.set(true);
                });
                writer.start();
                try {
                    writer.join(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                // If the writer has not finished within the 1 second join, the write was held back
                // and true is recorded.
                writeWaited.set(!written.get());
            }
        });
        // The stored result stays null until the listener has run, which is what the wait below
        // depends on.
        manager.deleteContactAllMessage("1002");
        waitFor(() -> writeWaited.get() != null);
        assertTrue(writeWaited.get());
    }
}
