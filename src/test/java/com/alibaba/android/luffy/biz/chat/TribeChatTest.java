package com.alibaba.android.luffy.biz.chat;

import static com.alibaba.android.luffy.biz.chat.ChatScreenTest.started;
import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.ask;
import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.phone;
import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.reply;
import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.waitFor;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.chat.tribe.TribeUserManageActivity;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.server.ImServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Groups: a group made for the user takes the user's messages; its settings (title, mute, quit). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TribeChatTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeScreens() {
        ChatScreenTest.closeAll();
    }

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

    private File replies;
    private long group;

    /** A group of three made for the user, its chat opened and its settings opened from the chat's menu. */
    private TribeUserManageActivity openGroupSettings() throws Exception {
        replies = folder.newFolder();
        MainActivity main = ChatScreenTest.loggedIn(replies);
        group = Long.parseLong(ask(phone("1001", null, null), "/r/IDLConversation/create",
                "[{\"1\":[2002,3003],\"2\":\"Trio\",\"6\":2}]").getAsString());
        reply(replies, "mtop.lw.rainbow.im.group.listMembers", "[{\"uid\":1001,\"name\":\"Ann\",\"tribeRole\":\"host\"},"
                + "{\"uid\":2002,\"name\":\"Bob\"},{\"uid\":3003,\"name\":\"Cy\"}]");
        RBActivityLauncherUtils.enterTribeChattingActivity(main, group, "Trio");
        Activity chat = started(main);
        ((ViewGroup) chat.findViewById(R.id.menu_item_container)).getChildAt(0).performClick();
        TribeUserManageActivity settings = (TribeUserManageActivity) started(chat);
        waitFor(() -> !sent("mtop.lw.rainbow.im.group.listMembers").isEmpty());
        return settings;
    }

    @Test
    public void aNewTitleIsSentFromTheGroupSettings() throws Exception {
        TribeUserManageActivity settings = openGroupSettings();
        reply(replies, "mtop.lw.rainbow.im.group.updateGroup", "true");
        settings.findViewById(R.id.as_tribe_title).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
        Activity picker = open(edit.intent);
        ((EditText) picker.findViewById(R.id.atp_edit)).setText("Night owls");
        ((ViewGroup) picker.findViewById(R.id.menu_item_container)).getChildAt(0).performClick();
        shadowOf(settings).receiveResult(edit.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitFor(() -> !sent("mtop.lw.rainbow.im.group.updateGroup").isEmpty());
        JSONObject update = JSON.parseObject(sent("mtop.lw.rainbow.im.group.updateGroup").get(0));
        assertEquals(String.valueOf(group), update.getString("groupId"));
        assertEquals("Night owls", update.getString("groupName"));
        assertEquals("Night owls", ((TextView) settings.findViewById(R.id.as_tribe_title_tv)).getText().toString());
    }

    @Test
    public void muteFromTheGroupSettingsTurnsTheGroupsImNotificationOff() throws Exception {
        TribeUserManageActivity settings = openGroupSettings();
        CompoundButton mute = settings.findViewById(R.id.as_tribe_msg_disturb_switch);
        mute.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_sure).performClick();

        boolean[] notificationOn = {true};
        waitFor(() -> {
            RBMsgManager.getInstance().queryNotificationStatus(group, enabled -> notificationOn[0] = enabled);
            return !notificationOn[0];
        });
        assertTrue(mute.isChecked());
    }

    @Test
    public void quittingFromTheGroupSettingsSendsUserExitGroupAndGoesHome() throws Exception {
        TribeUserManageActivity settings = openGroupSettings();
        reply(replies, "mtop.lw.rainbow.im.group.userExitGroup", "true");
        settings.findViewById(R.id.as_tribe_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_sure).performClick();

        waitFor(settings::isFinishing);
        assertEquals("{\"groupId\":\"" + group + "\"}", sent("mtop.lw.rainbow.im.group.userExitGroup").get(0));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
