/*
 * Exercises group chats under Robolectric with canned server replies kept in a per-test folder.
 * Groups are created on the in-process IM server through a second connection of the user itself.
 * Tests then send to the group, read its notification state, or walk its chat, settings and
 * member-picker screens. Screen actions are checked through the recorded request bodies that
 * sent(...) returns for each API and through the activities each screen starts. openGroupSettings
 * fills the replies and group fields, which later steps of the same test read.
 */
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.chat.tribe.chatting.TribeChattingActivity;
import com.alibaba.android.luffy.biz.chat.tribe.TribeMemberManager;
import com.alibaba.android.luffy.biz.chat.tribe.TribeUserManageActivity;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selrovel.server.ImServer;

import io.realm.Realm;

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
import java.time.Duration;
import java.util.List;

/** Groups: a group made for the user takes the user's messages; its settings (title, mute, quit). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TribeChatTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeScreens() {
        // Runs after every test, passed or failed.
        ChatScreenTest.closeAll();
    }

    @Test
    public void groupMadeForTheUserTakesItsMessagesToSentAndToItsMembers() throws Exception {
        // Unlike the screen tests, this one needs the IM login finished, which logIn waits for.
        ChatTestSupport.logIn(folder.newFolder());
        // Bob's phone keeps no pushes, since only its listing of the group's messages is checked.
        ImServer.Connection bob = phone("2002", "Bob", null);
        // The app's server makes the group on the IM server for its owner, as its createGroup API does.
        String group = ask(phone("1001", null, null), "/r/IDLConversation/create",
                "[{\"1\":[2002,3003],\"2\":\"Trio\",\"6\":2}]").getAsString();

        // The send is asynchronous; the test waits until the returned message's send state reaches
        // 2, the value it treats as sent.
        RBMessage sent = RBMsgManager.getInstance().sendTribeTextMsg(Long.parseLong(group), "Hi all");
        waitFor(() -> sent.getHasSend() == 2);
        // A member reads it from the group.
        assertTrue(ask(bob, "/r/IDLMessage/listMessages", "[\"" + group + "\",false," + Long.MAX_VALUE + ",10]")
                .toString().contains("Hi all"));

        // A new group must report its notification as on; the flag starts false, so waitFor passes
        // only after the callback answers true.
        boolean[] notificationOn = new boolean[1];
        RBMsgManager.getInstance().queryNotificationStatus(Long.parseLong(group), enabled -> notificationOn[0] = enabled);
        waitFor(() -> notificationOn[0]);
    }

    /**
     * Set by a test or by openGroupSettings and read later in the same test; JUnit makes a new
     * instance per test, so they never carry over.
     */
    private File replies;
    private long group;

    /** The user's friends, which the home screen syncs at the start. */
    private void friends() throws Exception {
        // Uids 2002, 3003 and 4004; a sync answers from this file only if it is written before
        // that sync's request, which one test uses to leave the home screen's sync unanswered.
        reply(replies, "mtop.lw.rainbow.friend.myFriend.list", "[{\"uid\":2002,\"name\":\"Bob\",\"namePinyin\":\"bob\",\"isFriend\":true},"
                + "{\"uid\":3003,\"name\":\"Cy\",\"namePinyin\":\"cy\",\"isFriend\":true},"
                + "{\"uid\":4004,\"name\":\"Di\",\"namePinyin\":\"di\",\"isFriend\":true}]");
    }

    /** A group of three made for the user, its chat opened and its settings opened from the chat's menu. */
    private TribeUserManageActivity openGroupSettings() throws Exception {
        replies = folder.newFolder();
        friends();
        MainActivity main = ChatScreenTest.loggedIn(replies);
        // Created through a fresh phone connection of the user, with Bob and Cy as members; the
        // returned id is kept for the assertions.
        group = Long.parseLong(ask(phone("1001", null, null), "/r/IDLConversation/create",
                "[{\"1\":[2002,3003],\"2\":\"Trio\",\"6\":2}]").getAsString());
        // The member list the settings screen fetches, with the user as host; it must be written
        // before the screen asks for it.
        reply(replies, "mtop.lw.rainbow.im.group.listMembers", "[{\"uid\":1001,\"name\":\"Ann\",\"tribeRole\":\"host\"},"
                + "{\"uid\":2002,\"name\":\"Bob\"},{\"uid\":3003,\"name\":\"Cy\"}]");
        RBActivityLauncherUtils.enterTribeChattingActivity(main, group, "Trio");
        // The chat screen comes from the launcher call above; the first item of its top menu then
        // opens the settings.
        Activity chat = started(main);
        ((ViewGroup) chat.findViewById(R.id.menu_item_container)).getChildAt(0).performClick();
        TribeUserManageActivity settings = (TribeUserManageActivity) started(chat);
        // Returning only after the member request is recorded means the settings screen has
        // started loading its members before a test acts on it.
        waitFor(() -> !sent("mtop.lw.rainbow.im.group.listMembers").isEmpty());
        return settings;
    }

    @Test
    public void aNewTitleIsSentFromTheGroupSettings() throws Exception {
        TribeUserManageActivity settings = openGroupSettings();
        // Written before the click so the update request finds its answer.
        reply(replies, "mtop.lw.rainbow.im.group.updateGroup", "true");
        settings.findViewById(R.id.as_tribe_title).performClick();
        // The title editor is launched for result; Robolectric does not run it, so the test builds
        // it from the recorded intent.
        ShadowActivity.IntentForResult edit = shadowOf(settings).getNextStartedActivityForResult();
        Activity picker = open(edit.intent);
        ((EditText) picker.findViewById(R.id.atp_edit)).setText("Night owls");
        ((ViewGroup) picker.findViewById(R.id.menu_item_container)).getChildAt(0).performClick();
        // The result has to be handed back by hand; receiving it is what makes the settings screen
        // send the update and show the new title.
        shadowOf(settings).receiveResult(edit.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitFor(() -> !sent("mtop.lw.rainbow.im.group.updateGroup").isEmpty());
        // The first recorded update body must carry the group id as a string and the new name.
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

        // Starts true so the loop cannot end before some query has answered false.
        boolean[] notificationOn = {true};
        waitFor(() -> {
            // Each poll issues a new query, because the mute takes effect only after the confirm
            // dialog's action completes.
            RBMsgManager.getInstance().queryNotificationStatus(group, enabled -> notificationOn[0] = enabled);
            return !notificationOn[0];
        });
        // The switch must still be checked once the confirm has gone through.
        assertTrue(mute.isChecked());
    }

    @Test
    public void quittingFromTheGroupSettingsSendsUserExitGroupAndGoesHome() throws Exception {
        TribeUserManageActivity settings = openGroupSettings();
        // Written before the exit click so the request finds an answer.
        reply(replies, "mtop.lw.rainbow.im.group.userExitGroup", "true");
        settings.findViewById(R.id.as_tribe_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_sure).performClick();

        waitFor(settings::isFinishing);
        // The body holds only the group id, as a string: for group 123 it is {"groupId":"123"}.
        assertEquals("{\"groupId\":\"" + group + "\"}", sent("mtop.lw.rainbow.im.group.userExitGroup").get(0));
        // After quitting, the settings screen starts the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static void checkRows(RecyclerView list, int... rows) throws Exception {
        // An off-screen RecyclerView binds no rows until it is measured and laid out; the exact
        // 720 by 1280 pass makes findViewHolderForLayoutPosition return them. A position that is
        // not laid out gives null, and its click throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int row : rows) {
            list.findViewHolderForLayoutPosition(row).itemView.performClick();
        }
    }

    @Test
    public void twoFriendsPickedForANewGroupAreSentToCreateGroupAndItsChatOpens() throws Exception {
        replies = folder.newFolder();
        friends();
        // The id 7001 answered here is what the opened chat must carry.
        reply(replies, "mtop.lw.rainbow.im.group.createGroup", "{\"groupId\":\"7001\",\"groupName\":\"Bob,Cy\"}");
        MainActivity main = ChatScreenTest.loggedIn(replies);
        // The friends the home screen synced.
        waitFor(() -> TribeMemberManager.getInstance().getTwoWayFriendsList().size() == 3);
        // The picker opened with operation type 5 is the one whose confirm creates a group, as
        // this test's assertions show.
        ARouter.getInstance().build("/rainbow/chat/tribe/member/operation").withInt("extra_tribe_operation_type", 5)
                .withBoolean("is_aoi_tribe", false).navigation(main, 0);
        Activity pick = started(main);
        RecyclerView list = pick.findViewById(R.id.tribe_member_operation_recycler);
        // All three synced friends must be listed before rows are clicked; the members check
        // confirms that rows 0 and 1 were 2002 and 3003.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        checkRows(list, 0, 1);
        pick.findViewById(R.id.btn_tribe_member_confirm).performClick();
        // The user has no avatar to draw into the group's avatar: the group is made without one after 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        waitFor(pick::isFinishing);
        // Members are sent as a JSON array of uid strings.
        assertEquals("[\"2002\",\"3003\"]", JSON.parseObject(sent("mtop.lw.rainbow.im.group.createGroup").get(0)).getString("members"));
        Intent chat = shadowOf(pick).getNextStartedActivity();
        assertEquals(TribeChattingActivity.class.getName(), chat.getComponent().getClassName());
        // A missing extra reads as the default 0 and fails.
        assertEquals(7001L, chat.getLongExtra("openim_target_tribe_id", 0));
    }

    @Test
    public void aNewGroupOpenedBeforeTheFriendsAreStoredSyncsThem() throws Exception {
        replies = folder.newFolder();
        // The home screen's friend sync gets no answer, and the friends an earlier test of this process stored are
        // gone: no friend is stored.
        MainActivity main = ChatScreenTest.loggedIn(replies);
        Realm realm = RealmManager.getInstance().getRealm();
        // Every stored UserInfo is deleted in one transaction so no friend is stored when the
        // picker opens; close then releases this Realm instance.
        realm.beginTransaction();
        realm.where(UserInfo.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
        // Lets pending main-thread work from the login run out before the friends reply exists, so
        // only a later request can be answered with it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        friends();
        ARouter.getInstance().build("/rainbow/chat/tribe/member/operation").withInt("extra_tribe_operation_type", 3)
                .withBoolean("is_aoi_tribe", false).navigation(main, 0);
        started(main);

        // Three friends appear only after the picker's own sync has been answered.
        waitFor(() -> TribeMemberManager.getInstance().getFriendsList().size() == 3);
        List<String> asked = sent("mtop.lw.rainbow.friend.myFriend.list");
        // The last request is read because earlier ones, such as the home screen's, may also be
        // recorded; its cursor "0" marks a sync from the start.
        assertEquals("0", JSON.parseObject(asked.get(asked.size() - 1)).getString("cursor"));
    }

    /** The member grid of the group settings: the three members, then the add and remove tiles (the user is the host). */
    private static RecyclerView memberGrid(TribeUserManageActivity settings) throws Exception {
        RecyclerView grid = settings.findViewById(R.id.tribe_user_manage_recycler);
        // Five tiles: positions 0 to 2 are the members, 3 the add tile and 4 the remove tile, as
        // the tests below click them.
        waitFor(() -> grid.getAdapter().getItemCount() == 5);
        return grid;
    }

    @Test
    public void aFriendAddedFromTheGroupSettingsIsSentToGroupInvite() throws Exception {
        TribeUserManageActivity settings = openGroupSettings();
        reply(replies, "mtop.lw.rainbow.im.group.invite", "[]");
        // Position 3 is the add tile, which opens the friend picker.
        checkRows(memberGrid(settings), 3);
        Activity add = started(settings);
        RecyclerView friends = add.findViewById(R.id.tribe_member_operation_recycler);
        waitFor(() -> friends.getAdapter().getItemCount() == 3);
        // All three friends are offered, and row 2 is 4004, as the uids check confirms.
        checkRows(friends, 2);
        add.findViewById(R.id.btn_tribe_member_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_sure).performClick();

        waitFor(add::isFinishing);
        JSONObject invite = JSON.parseObject(sent("mtop.lw.rainbow.im.group.invite").get(0));
        assertEquals(String.valueOf(group), invite.getString("groupId"));
        // uids is a comma-terminated list, so one pick gives "4004,".
        assertEquals("4004,", invite.getString("uids"));
        // The picker reports success back to the settings screen.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }

    @Test
    public void aMemberRemovedFromTheGroupSettingsIsSentToKickMember() throws Exception {
        TribeUserManageActivity settings = openGroupSettings();
        reply(replies, "mtop.lw.rainbow.im.group.kickMember", "true");
        // Position 4 is the remove tile, which opens the member picker.
        checkRows(memberGrid(settings), 4);
        Activity remove = started(settings);
        RecyclerView members = remove.findViewById(R.id.tribe_member_operation_recycler);
        // The host (the user) is not offered.
        waitFor(() -> members.getAdapter().getItemCount() == 2);
        // Of the two offered members, row 1 is 3003.
        checkRows(members, 1);
        remove.findViewById(R.id.btn_tribe_member_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_sure).performClick();

        waitFor(remove::isFinishing);
        JSONObject kick = JSON.parseObject(sent("mtop.lw.rainbow.im.group.kickMember").get(0));
        assertEquals(String.valueOf(group), kick.getString("groupId"));
        // Same comma-terminated form as the invite: one removed member gives "3003,".
        assertEquals("3003,", kick.getString("uids"));
        assertEquals(Activity.RESULT_OK, shadowOf(remove).getResultCode());
    }
}
