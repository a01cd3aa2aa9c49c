package com.alibaba.android.luffy.biz.chat;

import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.OpenIMHelper;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.conversation.YWConversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** The older IM kit, as OpenIMHelper runs it: the user logs in, sends, and its conversation list shows the conversations. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OpenIMChatTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void send(long uid, String text) throws Exception {
        boolean[] sent = new boolean[1];
        OpenIMHelper.getInstance().sendTextMessage(uid, text, new IWxCallback() {
            public void onSuccess(Object... result) { sent[0] = true; }
            public void onError(int code, String info) { }
            public void onProgress(int progress) { }
        });
        waitFor(() -> sent[0]);
    }

    @Test
    public void theUserLogsInToTheKitSendsAndTheConversationsAreListed() throws Exception {
        ChatTestSupport.appLogIn(folder.newFolder());
        boolean[] loggedIn = new boolean[1];
        OpenIMHelper.getInstance().login(UserManager.getInstance().getUid(), () -> loggedIn[0] = true);
        waitFor(() -> loggedIn[0]);

        send(2002L, "Hello Bob");
        send(3003L, "Hi Cy");
        List<String> rows = new ArrayList<>();
        for (YWConversation conversation : OpenIMHelper.getInstance().getYWIMKit(UserManager.getInstance().getUid())
                .getConversationService().getConversationList()) {
            rows.add(AccountInfoTools.getShortUserID(conversation.getConversationId()) + ": " + conversation.getLatestContent());
        }
        rows.sort(null);
        assertEquals("[2002: Hello Bob, 3003: Hi Cy]", rows.toString());
    }

    @Test
    public void aChatOpenedForAnotherAccountOpensUnderThatAccount() throws Exception {
        ChatTestSupport.appLogIn(folder.newFolder());
        boolean[] loggedIn = new boolean[1];
        OpenIMHelper.getInstance().login(UserManager.getInstance().getUid(), () -> loggedIn[0] = true);
        waitFor(() -> loggedIn[0]);

        ChattingFragment chat = (ChattingFragment) OpenIMHelper.getInstance().openChattingFragment("5005", "2002");

        assertSame(OpenIMHelper.getInstance().initYWIMKit("5005"), chat.getIMKit());
    }
}
