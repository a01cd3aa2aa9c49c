/*
 * Drives the older IM kit through OpenIMHelper under Robolectric. Each test logs the app in
 * against a fresh reply folder and logs the kit in for the resulting uid. It then sends texts,
 * opens chat fragments or screens, or builds a view directly, and asserts on what the kit lists or
 * shows. Asynchronous calls are observed through one-element boolean arrays that callbacks set and
 * waitFor polls while it keeps the main looper moving.
 */
package com.alibaba.android.luffy.biz.chat;

import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.OpenIMHelper;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.lib.model.associatinginput.ISmartNotifyItem;
import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;
import com.alibaba.mobileim.ui.selfhelpmenu.AssociatingMenu;
import com.alibaba.mobileim.ui.WxChattingActvity;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.conversation.YWConversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older IM kit, as OpenIMHelper runs it: the user logs in, sends, and its conversation list shows the conversations. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OpenIMChatTest {

    /**
     * A new empty folder for each test, so one test's canned replies never answer another's
     * requests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The app's login, then the kit's, as the home screen starts it. */
    private void logIn() throws Exception {
        // appLogIn returns only once the app's uid is 1001, and the kit login below is keyed by
        // that uid, so the order matters.
        ChatTestSupport.appLogIn(folder.newFolder());
        // A one-element array because a lambda can capture only effectively final locals; the
        // callback flips the element and waitFor polls it.
        boolean[] loggedIn = new boolean[1];
        OpenIMHelper.getInstance().login(UserManager.getInstance().getUid(), () -> loggedIn[0] = true);
        waitFor(() -> loggedIn[0]);
    }

    /**
     * Blocks until the kit reports success for one text to a peer uid; onError does nothing, so a
     * failed send shows up only as the "timed out" assertion after waitFor's 200 rounds.
     */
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
        logIn();

        send(2002L, "Hello Bob");
        send(3003L, "Hi Cy");
        List<String> rows = new ArrayList<>();
        for (YWConversation conversation : OpenIMHelper.getInstance().getYWIMKit(UserManager.getInstance().getUid())
                .getConversationService().getConversationList()) {
            // Each row pairs the peer's short id with the conversation's latest text, e.g. "2002:
            // Hello Bob".
            rows.add(AccountInfoTools.getShortUserID(conversation.getConversationId()) + ": " + conversation.getLatestContent());
        }
        // Natural-order sorting makes the check independent of the order the service lists
        // conversations in, e.g. ["3003: Hi Cy", "2002: Hello Bob"] becomes the expected string.
        rows.sort(null);
        assertEquals("[2002: Hello Bob, 3003: Hi Cy]", rows.toString());
    }

    @Test
    public void aChatOpenedForAnotherAccountOpensUnderThatAccount() throws Exception {
        logIn();

        // Opened for account 5005, not for the logged-in user 1001, with peer 2002.
        ChattingFragment chat = (ChattingFragment) OpenIMHelper.getInstance().openChattingFragment("5005", "2002");

        // assertSame checks identity: the fragment must hold the very kit that initYWIMKit gives
        // for 5005, so this also relies on initYWIMKit returning one instance per account.
        assertSame(OpenIMHelper.getInstance().initYWIMKit("5005"), chat.getIMKit());
    }

    /** The intent with which the kit's conversation list opens a person's conversation. */
    private static Intent chatIntent(YWIMKit kit, YWConversation conversation) {
        // The cast holds only for one-to-one conversations; the contact's user id and app key
        // choose the chat screen's target.
        IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
        return new Intent(kit.getChattingActivityIntent(contact.getUserId(), contact.getAppKey()))
                .putExtra(UserContext.EXTRA_USER_CONTEXT_KEY, kit.getUserContext())
                .putExtra("conversationId", conversation.getConversationId())
                .putExtra("conversationType", YWConversationType.P2P.getValue());
    }

    @Test
    public void anOpenChatScreenAskedForAnotherPersonOpensThatPersonsChat() throws Exception {
        logIn();
        send(2002L, "Hello Bob");
        send(3003L, "Hi Cy");
        YWIMKit kit = OpenIMHelper.getInstance().getYWIMKit(UserManager.getInstance().getUid());
        // Either stays null if its peer is missing from the list, and chatIntent then fails on the
        // null conversation.
        YWConversation bob = null;
        YWConversation cy = null;
        for (YWConversation conversation : kit.getConversationService().getConversationList()) {
            if ("2002".equals(AccountInfoTools.getShortUserID(conversation.getConversationId()))) {
                bob = conversation;
            } else if ("3003".equals(AccountInfoTools.getShortUserID(conversation.getConversationId()))) {
                cy = conversation;
            }
        }

        // setup() takes the screen through create, start and resume on Bob's conversation;
        // newIntent then hands Cy's to the same instance instead of starting another.
        ActivityController<WxChattingActvity> screen = Robolectric.buildActivity(WxChattingActvity.class, chatIntent(kit, bob)).setup();
        screen.newIntent(chatIntent(kit, cy));

        ChattingFragment chat = (ChattingFragment) screen.get().getSupportFragmentManager()
                .findFragmentById(com.alibaba.sdk.android.R.id.wx_chat_container);
        // Cy's id in the arguments of the fragment now in the container shows that the screen
        // switched chats rather than keeping Bob's.
        assertEquals(AccountInfoTools.getShortUserID(cy.getConversationId()),
                AccountInfoTools.getShortUserID(chat.getArguments().getString("extraUserId")));
        // Ends the screen's lifecycle so it is not left resumed after the test.
        screen.pause().stop().destroy();
    }

    @Test
    public void aShopsGoodsListShowsAsACardOverTheChat() throws Exception {
        logIn();
        send(2002L, "Hello Bob");
        YWIMKit kit = OpenIMHelper.getInstance().getYWIMKit(UserManager.getInstance().getUid());
        // Only one text was sent, so the list holds one conversation and index 0 is Bob's.
        YWConversation bob = kit.getConversationService().getConversationList().get(0);
        ActivityController<WxChattingActvity> screen = Robolectric.buildActivity(WxChattingActvity.class, chatIntent(kit, bob)).setup();
        ChattingFragment chat = (ChattingFragment) screen.get().getSupportFragmentManager()
                .findFragmentById(com.alibaba.sdk.android.R.id.wx_chat_container);

        List<GoodsItemBean> goods = new ArrayList<>();
        goods.add(new GoodsItemBean(1L, "Green tea", "https://shop.example.com/1", "", "", "Fresh", "12", "10"));
        // The card appears through posted work, so the main looper is idled before the card is
        // looked up.
        chat.onShowGoodsListDataRsp("shop", goods, true, "Our goods");
        shadowOf(Looper.getMainLooper()).idle();

        // Found by its tag in the fragment's manager; its description view must show the title
        // passed above.
        DialogFragment card = (DialogFragment) chat.getFragmentManager().findFragmentByTag("goods_card");
        assertEquals("Our goods", ((TextView) card.getView().findViewById(com.alibaba.sdk.android.R.id.description)).getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void theAssociatingMenuShowsOnlyTheSuggestionsForWhatIsTypedNow() {
        // A bare Activity is enough as the context because the menu is built directly, with no
        // login.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AssociatingMenu menu = new AssociatingMenu(activity);
        // Each lambda is an ISmartNotifyItem giving one suggestion's text; the second call stands
        // for the user typing further.
        menu.initMenus(() -> Arrays.<ISmartNotifyItem>asList(() -> "tea", () -> "teapot"));
        menu.initMenus(() -> Arrays.<ISmartNotifyItem>asList(() -> "teapot"));

        // Two children after the second call, with the lone suggestion at index 1, means the first
        // call's two suggestions were replaced rather than kept beside it.
        assertEquals(2, menu.getChildCount());
        assertEquals("teapot", ((TextView) menu.getChildAt(1)).getText().toString());
    }
}
