/*
 * Robolectric tests for the friend screens of a logged-in user: search and add, the friends list,
 * phone contacts, greetings, friend requests, invite codes and invite rewards. Each test scripts
 * server replies by API name with reply, opens a screen by route or launcher helper, then drives
 * its views. It waits with waitFor for asynchronous results and checks both the request bodies
 * read back with sent and what the screen shows. List rows are reached through row, which waits
 * for data and layout before handing out a view. sentByTheTap swaps the RxJava io scheduler to
 * count only the requests sent during the tap itself. The fixed screen qualifiers keep list layout
 * the same on every run.
 */
package com.alibaba.android.luffy.biz.friends;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.QueryOnlyProvider;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.chat.P2PChattingActivity;
import com.alibaba.android.luffy.biz.friends.addfriend.ui.SearchFriendActivity;
import com.alibaba.android.luffy.biz.friends.invite.UserInviteRewardActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.HasJoinInviteRewardBean;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** Friends: finding and adding a user, friend requests, hello, invite codes and rewards. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SocialJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The app is started before the login is stored, so the login is written into this test's
        // fresh app.
        app = startApp(tmp);
        storeLogin();
        // A user with an avatar has a complete profile, so the add button is not held back.
        UserManager.getInstance().setUserAvatar("file:///sdcard/me.jpg");
    }

    /** The row at position of list, scrolled to and laid out. */
    private static View row(RecyclerView list, int position) throws Exception {
        // List data arrives asynchronously, so this first waits for the adapter to hold more than
        // position items; for position 2 that means at least 3 items.
        waitFor(() -> list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        // Scrolling lays rows out later, so it waits again until a holder is bound at that
        // position before reading it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        // The live item view is returned, so later text reads on it see updates; waitFor relies on
        // this when it polls a row's button text.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws if id is missing from row or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** How many requests to api the tap on button sends itself, on the main thread; the io work is let run after. */
    private static int sentByTheTap(View button, String api) {
        TestScheduler io = new TestScheduler();
        RxJavaHooks.setOnIOScheduler(scheduler -> io);
        try {
            button.performClick();
            return sent(api).size();
        } finally {
            RxJavaHooks.setOnIOScheduler(null);
            io.triggerActions();
        }
    }

    @Test
    public void aSearchedUserIsAddedWithAFriendRequest() throws Exception {
        reply("mtop.lw.rainbow.user.search.getUserBySearch", "[{\"uId\":2002,\"name\":\"Bob\"}]");
        reply("mtop.lw.rainbow.friend.request", "true");
        Activity add = open(ARouter.getInstance().build("/rainbow/friends/add/friend"));
        View searchField = add.findViewById(R.id.ed_search_friend);
        // A single ACTION_UP touch at (1,1) on the search field is what opens the search page
        // here; a click is not used.
        long now = SystemClock.uptimeMillis();
        searchField.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        SearchFriendActivity search = open(nextStarted());

        ((EditText) search.findViewById(R.id.ed_search_friend_input)).setText("Bob");
        search.findViewById(R.id.tv_search_friend).performClick();
        View bob = row(search.findViewById(R.id.search_friend_recycler), 0);
        assertEquals("Bob", text(bob, R.id.tv_friend_username));
        // The search body is checked as exact JSON: only the typed text under input.
        assertEquals("{\"input\":\"Bob\"}", sent("mtop.lw.rainbow.user.search.getUserBySearch").get(0));

        bob.findViewById(R.id.ll_friend_receive).performClick();
        // The request reply comes back asynchronously, so the test waits until the row's button
        // shows the sent text.
        waitFor(() -> text(bob, R.id.tv_friend_add).equals(app.getString(R.string.friend_request_receive_text)));
        assertEquals(app.getString(R.string.friend_request_receive_text), text(bob, R.id.tv_friend_add));
        // After the request the button is disabled, so a second tap cannot send another request.
        assertFalse(bob.findViewById(R.id.ll_friend_receive).isEnabled());
        JSONObject request = JSON.parseObject(sent("mtop.lw.rainbow.friend.request").get(0));
        assertEquals("2002", request.getString("targetUid"));
        // The same tap that sends the friend request also sends a greeting to the same uid.
        assertEquals("2002", JSON.parseObject(sent("mtop.lw.rainbow.friend.insertSayHello").get(0)).getString("targetUid"));
    }

    @Test
    public void theGreetingToASearchedUserIsNotSentOnTheMainThread() throws Exception {
        reply("mtop.lw.rainbow.user.search.getUserBySearch", "[{\"uId\":2002,\"name\":\"Bob\"}]");
        reply("mtop.lw.rainbow.friend.request", "true");
        SearchFriendActivity search = open(ARouter.getInstance().build("/rainbow/friend/search/friend"));
        ((EditText) search.findViewById(R.id.ed_search_friend_input)).setText("Bob");
        search.findViewById(R.id.tv_search_friend).performClick();
        View bob = row(search.findViewById(R.id.search_friend_recycler), 0);

        // A count of 0 means the greeting is not sent inside the tap; it appears only once the
        // queued io work has run.
        assertEquals(0, sentByTheTap(bob.findViewById(R.id.ll_friend_receive), "mtop.lw.rainbow.friend.insertSayHello"));
        waitFor(() -> !sent("mtop.lw.rainbow.friend.insertSayHello").isEmpty());
        assertEquals("2002", JSON.parseObject(sent("mtop.lw.rainbow.friend.insertSayHello").get(0)).getString("targetUid"));
    }

    @Test
    public void aFriendIsCaredForAndFoundBySearchInTheFriendsList() throws Exception {
        reply("mtop.lw.rainbow.friend.myFriend.list", "[{\"uid\":2010,\"name\":\"Ann\",\"namePinyin\":\"ann\"},"
                + "{\"uid\":2011,\"name\":\"Bob\",\"namePinyin\":\"bob\"}]");
        reply("mtop.lw.rainbow.friend.addCare", "true");
        Activity friends = open(ARouter.getInstance().build("/rainbow/friends/list"));
        RecyclerView list = friends.findViewById(R.id.recycler_friends);
        // The new-friends row comes first.
        View ann = row(list, 1);
        assertEquals("Ann", text(ann, R.id.tv_friends_item_name));
        assertEquals("Bob", text(row(list, 2), R.id.tv_friends_item_name));

        row(list, 1).findViewById(R.id.fl_friend_special).performClick();
        waitFor(() -> !sent("mtop.lw.rainbow.friend.addCare").isEmpty());
        // The uid from the reply, a number, goes out as the string "2010".
        assertEquals("{\"targetUid\":\"2010\"}", sent("mtop.lw.rainbow.friend.addCare").get(0));

        EditText search = friends.findViewById(R.id.ed_search_friend);
        long now = SystemClock.uptimeMillis();
        // The field is touched with ACTION_DOWN before typing, then "bo" filters the list.
        search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        search.setText("bo");
        // After filtering, the test expects exactly two items, with Bob at position 0.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bob", text(row(list, 0), R.id.tv_friends_item_name));
    }

    /** The phone's address book: Ann and Ben, one number each. */
    public static class PhoneContacts extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Paths starting with /contacts return the people; every other query is answered as a
            // phone lookup.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor people = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                people.addRow(new Object[]{1, "Ann"});
                people.addRow(new Object[]{2, "Ben"});
                return people;
            }
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The number is chosen from the end of the selection: one ending in 1 gets Ann's
            // number, anything else gets Ben's.
            phones.addRow(new Object[]{selection.endsWith("1") ? "13900000001" : "13900000002"});
            return phones;
        }
    }

    @Test
    public void phoneContactsOnTheAppAreAddedAndTheOthersInvitedBySms() throws Exception {
        reply("mtop.lw.rainbow.user.search.fromTelList", "[{\"uId\":\"2012\",\"name\":\"Annie\",\"mobile\":\"13900000001\"}]");
        reply("mtop.lw.rainbow.friend.request", "true");
        // Registering under ContactsContract.AUTHORITY routes the contacts screen's queries to
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity contacts = open(ARouter.getInstance().build("/rainbow/friend/add/friend/contact"));
        RecyclerView list = contacts.findViewById(R.id.contact_recycler);
        // Contacts on the app come first.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getAdapter().getItemViewType(0) == 1);
        // All numbers go in one comma-joined string with a trailing comma, and Ben's number comes
        // before Ann's.
        assertEquals("13900000002,13900000001,",
                JSON.parseObject(sent("mtop.lw.rainbow.user.search.fromTelList").get(0)).getString("mobileList"));
        View ann = row(list, 0);
        assertEquals("Ann", text(ann, R.id.tv_register_username));
        assertEquals("Contacts on the app", text(ann, R.id.tv_register_item_letter));
        // The address-book name is shown together with the matched on-app name from the reply.
        assertEquals("On the app: Annie", text(ann, R.id.tv_register_username_mark));
        ann.findViewById(R.id.ll_register_receive).performClick();
        waitFor(() -> !sent("mtop.lw.rainbow.friend.request").isEmpty());
        JSONObject request = JSON.parseObject(sent("mtop.lw.rainbow.friend.request").get(0));
        assertEquals("2012", request.getString("targetUid"));
        // A request made from this screen carries source "mobile" along with the matched uid.
        assertEquals("mobile", request.getString("source"));

        // Ben has no match on the app, so his row offers an SMS invite instead of an add.
        View ben = row(list, 1);
        assertEquals("Ben", text(ben, R.id.tv_contact_name));
        ben.findViewById(R.id.ll_friend_invite).performClick();
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS is addressed to Ben's number and uses the string resource as its body.
        assertEquals("smsto:13900000002", sms.getDataString());
        assertEquals(app.getString(R.string.contact_sms_tip_text), sms.getStringExtra("sms_body"));
    }

    @Test
    public void theGreetingToAContactOnTheAppIsNotSentOnTheMainThread() throws Exception {
        reply("mtop.lw.rainbow.user.search.fromTelList", "[{\"uId\":\"2012\",\"name\":\"Annie\",\"mobile\":\"13900000001\"}]");
        reply("mtop.lw.rainbow.friend.request", "true");
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        Activity contacts = open(ARouter.getInstance().build("/rainbow/friend/add/friend/contact"));
        RecyclerView list = contacts.findViewById(R.id.contact_recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getAdapter().getItemViewType(0) == 1);

        // The same main-thread check as the search page, here for the on-app contact's add button.
        assertEquals(0, sentByTheTap(row(list, 0).findViewById(R.id.ll_register_receive), "mtop.lw.rainbow.friend.insertSayHello"));
        waitFor(() -> !sent("mtop.lw.rainbow.friend.insertSayHello").isEmpty());
        assertEquals("2012", JSON.parseObject(sent("mtop.lw.rainbow.friend.insertSayHello").get(0)).getString("targetUid"));
    }

    @Test
    public void aFriendFoundBySearchOpensTheChatWithThem() throws Exception {
        // Two friends are written straight into Realm in one transaction, and the realm is closed
        // after commit, so the search screen finds them without a server reply.
        Realm realm = RealmManager.getInstance().getRealm();
        realm.beginTransaction();
        for (String name : new String[]{"Ann", "Bob"}) {
            UserInfo friend = new UserInfo();
            // Ann gets uid 2013 and impaas id 3013; Bob gets 2014 and 3014.
            friend.setUid(name.equals("Ann") ? 2013L : 2014L);
            friend.setImpaasId(name.equals("Ann") ? 3013L : 3014L);
            friend.setName(name);
            friend.setFriend(true);
            realm.copyToRealmOrUpdate(friend);
        }
        realm.commitTransaction();
        realm.close();
        Activity search = open(ARouter.getInstance().build("/rainbow/contacts/search/friend").withInt("key_enter_from_where", 0));
        // The search screen builds its input later, so the test waits for the field before typing.
        waitFor(() -> search.findViewById(R.id.ed_search_friend_input) != null);

        ((EditText) search.findViewById(R.id.ed_search_friend_input)).setText("bo");
        RecyclerView results = search.findViewById(R.id.search_friend_recycler);
        View bob = row(results, 0);
        // "bo" matches only Bob of the two stored friends, so the list holds exactly one result.
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("Bob", text(bob, R.id.tv_friends_item_name));
        bob.performClick();
        Intent chat = nextStarted();
        assertEquals(P2PChattingActivity.class.getName(), chat.getComponent().getClassName());
        // The uid goes out as a string extra and the impaas id as a long extra.
        assertEquals("2014", chat.getStringExtra("openim_target_uid_extra"));
        assertEquals(3014L, chat.getLongExtra("impaas_id_extra", 0));
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyState() throws Exception {
        reply("mtop.lw.rainbow.user.search.getUserBySearch", "[]");
        SearchFriendActivity search = open(ARouter.getInstance().build("/rainbow/friend/search/friend"));
        ((EditText) search.findViewById(R.id.ed_search_friend_input)).setText("nobody");
        search.findViewById(R.id.tv_search_friend).performClick();

        View results = search.findViewById(R.id.search_friend_recycler);
        // An empty result hides the list with GONE and shows the empty-state layout instead.
        waitFor(() -> results.getVisibility() == View.GONE);
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_friend_empty).getVisibility());
    }

    @Test
    public void aFriendRequestIsListedWithItsGreetingAndAccepted() throws Exception {
        // One pending request comes with its greeting text, a next cursor of 5 and a total count
        // of 1.
        reply("mtop.lw.rainbow.friend.request.list", "{\"values\":[{\"uid\":2003,\"name\":\"Cat\",\"isReceive\":\"N\","
                + "\"sayHelloContent\":\"hi there\",\"impaasId\":3003}],\"nextCursor\":5,\"totalCount\":1}");
        reply("mtop.lw.rainbow.friend.receive", "true");
        Activity requests = open(ARouter.getInstance().build("/rainbow/friends/request/list"));
        View cat = row(requests.findViewById(R.id.friend_request_recycler), 0);
        assertEquals("Cat", text(cat, R.id.tv_friend_request_username));
        assertEquals("hi there", text(cat, R.id.tv_friend_request_content));

        cat.findViewById(R.id.tv_friend_request_add).performClick();
        String added = app.getString(R.string.friend_request_receive_text);
        waitFor(() -> text(cat, R.id.tv_friend_request_add).equals(added));
        assertEquals(added, text(cat, R.id.tv_friend_request_add));
        // Accepting sends only the requester's uid, as a string.
        assertEquals("{\"targetUid\":\"2003\"}", sent("mtop.lw.rainbow.friend.receive").get(0));
    }

    @Test
    public void aFriendRequestFromALongUidIsAcceptedForThatUid() throws Exception {
        // The uid 3000000001 is larger than the int maximum 2147483647, so the exact value sent
        // back shows it was not cut to an int.
        reply("mtop.lw.rainbow.friend.request.list", "{\"values\":[{\"uid\":3000000001,\"name\":\"Dan\",\"isReceive\":\"N\"}],"
                + "\"nextCursor\":5,\"totalCount\":1}");
        reply("mtop.lw.rainbow.friend.receive", "true");
        Activity requests = open(ARouter.getInstance().build("/rainbow/friends/request/list"));
        row(requests.findViewById(R.id.friend_request_recycler), 0).findViewById(R.id.tv_friend_request_add).performClick();
        waitFor(() -> !sent("mtop.lw.rainbow.friend.receive").isEmpty());
        assertEquals("{\"targetUid\":\"3000000001\"}", sent("mtop.lw.rainbow.friend.receive").get(0));
    }

    @Test
    public void helloIsSentWithTheTypedTextAndTheScreenClosesWithOk() throws Exception {
        reply("mtop.lw.rainbow.friend.sayHello", "true");
        Activity hello = open(ARouter.getInstance().build("/rainbow/friend/sayhello").withString("uid", "2004"));
        ((EditText) hello.findViewById(R.id.ash_edittext)).setText("Nice photo");
        hello.findViewById(R.id.ash_send).performClick();

        // Sending and closing happen after the reply, so the test waits for the screen to finish.
        waitFor(hello::isFinishing);
        assertTrue(hello.isFinishing());
        // RESULT_OK is only expected together with the finished screen after a successful send.
        assertEquals(Activity.RESULT_OK, shadowOf(hello).getResultCode());
        JSONObject sentHello = JSON.parseObject(sent("mtop.lw.rainbow.friend.sayHello").get(0));
        assertEquals("2004", sentHello.getString("targetUid"));
        assertEquals("Nice photo", sentHello.getString("content"));
    }

    @Test
    public void aHelloThatCannotBeSentKeepsTheScreenOpen() throws Exception {
        // No reply: the request fails.
        Activity hello = open(ARouter.getInstance().build("/rainbow/friend/sayhello").withString("uid", "2004"));
        ((EditText) hello.findViewById(R.id.ash_edittext)).setText("Nice photo");
        hello.findViewById(R.id.ash_send).performClick();

        String failed = app.getString(R.string.say_hello_send_failed);
        // With no scripted reply, the failure toast is the signal to wait for.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(hello.isFinishing());
    }

    @Test
    public void inviteCodesAreListedAndTheFreeOneIsCopied() throws Exception {
        // Two codes: one with status init, which can be copied, and one with status used.
        reply("mtop.lw.rainbow.user.inviteCode.getAll", "{\"inviteCodeList\":[{\"code\":\"AB12CD\",\"status\":\"init\"},"
                + "{\"code\":\"EF34GH\",\"status\":\"used\"}],\"type\":\"normal\"}");
        Activity codes = open(ARouter.getInstance().build("/rainbow/home/message/userinvitecode"));
        RecyclerView list = codes.findViewById(R.id.afic_recyclerview);
        // Without lighted codes the title comes first, then the codes.
        View used = row(list, 2);
        assertEquals("EF34GH", text(used, R.id.iicn_code));
        // The used code's copy button shows the used text instead.
        assertEquals(app.getString(R.string.invite_code_used_text), text(used, R.id.iicn_copy));
        View free = row(list, 1);
        assertEquals("AB12CD", text(free, R.id.iicn_code));

        // The clipboard gets the formatted copy text with the code AB12CD put into it.
        free.findViewById(R.id.iicn_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.invite_code_copy_content_text, "AB12CD"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void rewardRecordsAreListedAndCashOutIsRequested() throws Exception {
        // One record, whose state "i" is expected to read as not cashed out.
        reply("mtop.lanlan.user.activity.queryActivityRecordByPage", "[{\"uid\":2005,\"name\":\"Dan\","
                + "\"gmtCreate\":1500000000000,\"rewardCount\":5,\"state\":\"i\"}]");
        reply("mtop.lanlan.user.activity.applyActivityReward", "true");
        // The reward bean is parsed from JSON and passed to the launcher helper, which starts the
        // reward page.
        HasJoinInviteRewardBean reward = JSON.parseObject("{\"activityId\":7,\"url\":\"https://invite.example/7\","
                + "\"hasJoined\":true}", HasJoinInviteRewardBean.class);
        Activity host = Robolectric.setupActivity(Activity.class);
        RBActivityLauncherUtils.enterUserInviteRewardActivity(host, reward);
        UserInviteRewardActivity rewards = open(nextStarted());

        // The head and the title come before the records.
        View dan = row(rewards.findViewById(R.id.recycler_invite_reward), 2);
        assertEquals("Dan", text(dan, R.id.tv_invite_reward_name));
        assertEquals(app.getString(R.string.reward_not_cash_out), text(dan, R.id.tv_invite_reward_state));
        // The first page of records is requested with cursor "0".
        assertEquals("0", JSON.parseObject(sent("mtop.lanlan.user.activity.queryActivityRecordByPage").get(0)).getString("cursor"));

        // The cash-out button is the text view inside the toolbar's menu item container.
        TextView cashOut = rewards.findViewById(R.id.menu_item_container).findViewById(R.id.text);
        assertTrue(cashOut.isShown());
        cashOut.performClick();
        String success = app.getString(R.string.reward_cash_out_success);
        // The success toast appears after the apply reply, and exactly one apply request is
        // expected.
        waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(success, ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent("mtop.lanlan.user.activity.applyActivityReward").size());
    }

    @Test
    public void aFailedFirstLoadOfRewardRecordsShowsTheEmptyView() throws Exception {
        // This bean has only an activity id and content, and the content text is what the empty
        // view shows.
        HasJoinInviteRewardBean reward = JSON.parseObject("{\"activityId\":7,\"content\":\"No rewards yet\"}",
                HasJoinInviteRewardBean.class);
        Activity host = Robolectric.setupActivity(Activity.class);
        RBActivityLauncherUtils.enterUserInviteRewardActivity(host, reward);
        UserInviteRewardActivity rewards = open(nextStarted());

        // The server has no answer: the list shows the head, then the empty view, without a scroll.
        RecyclerView list = rewards.findViewById(R.id.recycler_invite_reward);
        // No reply is scripted, so the first load fails; the empty view is expected at position 1,
        // right after the head, without scrolling.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("No rewards yet", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tv_invite_reward_empty));
    }
}
