package com.alibaba.android.luffy.biz.chat;

import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.ask;
import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.phone;
import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.selrovel.server.ImServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A group made for the user on the IM server takes the user's messages. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TribeChatTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void groupMadeForTheUserTakesItsMessagesToSentAndToItsMembers() throws Exception {
        ChatTestSupport.logIn(folder.newFolder());
        ImServer.Connection bob = phone("2002", "Bob", null);
        // The app's server makes the group on the IM server for its owner, as its createGroup API does.
        String group = ask(phone("1001", null, null), "/r/IDLConversation/create",
                "[{\"1\":[2002,3003],\"2\":\"Trio\",\"6\":2}]").getAsString();

        RBMessage sent = RBMsgManager.getInstance().sendTribeTextMsg(Long.parseLong(group), "Hi all");
        waitFor(() -> sent.getHasSend() == 2);
        // A member reads it from the group.
        assertTrue(ask(bob, "/r/IDLMessage/listMessages", "[\"" + group + "\",false," + Long.MAX_VALUE + ",10]")
                .toString().contains("Hi all"));

        boolean[] notificationOn = new boolean[1];
        RBMsgManager.getInstance().queryNotificationStatus(Long.parseLong(group), enabled -> notificationOn[0] = enabled);
        waitFor(() -> notificationOn[0]);
    }
}
