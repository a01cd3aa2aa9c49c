/*
 * Checks the chat screen of a logged-in user through its own widgets, under Robolectric with
 * native graphics. Before each test, loggedIn logs in, opens home and waits for the IM login.
 * Messages are then sent with RBMsgManager and chats opened with RBActivityLauncherUtils, and
 * started builds whatever screen the previous one started. Every controller built this way goes
 * into the static screens list, which closeAll tears down after each test. lastSent and lastSentIs
 * read a conversation's newest message back through the history query, and found, withText and
 * rowsOf locate views in the drawn rows.
 */
package com.alibaba.android.luffy.biz.chat;

import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.ask;
import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.phone;
import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.reply;
import static com.alibaba.android.luffy.biz.chat.ChatTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.QueryOnlyProvider;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.sendedit.view.ForwardDialog;
import com.alibaba.android.luffy.modules.account.AccountTestSupport;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.ChattingMediaData;
import com.alibaba.android.luffy.widget.ChattingMediaPagerContainer;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeInfoBean;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.message.callback.ConversationHistoryCallback;
import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/**
 * The chat screen of a logged-in user (IM login as the home screen does it), opened with
 * enterChattingActivity: message times, the sticker panel, GIF search, the timed AOI group, forwarding and
 * select mode, the chat background.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest {

    /**
     * Shared by the static helpers and the instance tests. A screen not added here is not
     * destroyed by closeAll.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The home screen, set in logIn, from which every chat is launched.
     */
    private MainActivity main;
    /**
     * The folder of canned server replies for this test, the temporary folder's root.
     */
    private File replies;

    /** Logs in with the app's own calls and opens the home screen, which logs in to IM. */
    public static MainActivity loggedIn(File replies) throws Exception {
        // The app login comes first. Home's setup then starts the IM login, so the wait for
        // isLogined follows the build.
        ChatTestSupport.appLogIn(replies);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(home);
        MainActivity main = home.get();
        waitFor(() -> RBMsgManager.getInstance().isLogined());
        return main;
    }

    /** The newest message of a conversation as the chat screen loads it, once it has reached the server. */
    public static RBMessage lastSent(String conversationId) {
        // The callback may run on another thread, and AtomicReference makes its value visible to
        // the waiting test thread.
        AtomicReference<List<RBMessage>> got = new AtomicReference<>();
        ConversationHistoryCallback callback = new ConversationHistoryCallback() {
            public void onProgress(String cid, int progress) { }
            // Answers for other conversations are ignored, so only this conversation's history
            // ends the wait.
            public void onSuccess(String cid, List<RBMessage> messages) { if (conversationId.equals(cid)) got.set(messages); }
            public void onError(String cid, int code, String error) { }
        };
        // Registered before the query so its answer cannot arrive first, and removed afterwards so
        // it does not linger into later queries.
        RBMsgManager.getInstance().addQueryConversationHistroyCallback(callback);
        RBMsgManager.getInstance().queryConversationHistory(conversationId);
        try {
            waitFor(() -> got.get() != null);
        } catch (InterruptedException e) {
            // Turns an interrupted wait into a test failure, so lastSent itself declares no
            // checked exception.
            throw new AssertionError(e);
        }
        RBMsgManager.getInstance().removeQueryConversationHistroyCallback(callback);
        // The list's last element is taken as the newest; an empty history gives null.
        RBMessage last = got.get().isEmpty() ? null : got.get().get(got.get().size() - 1);
        // A newest message whose hasSend is not 2 also gives null, so a waitFor around lastSentIs
        // keeps polling until it is.
        return last != null && last.getHasSend() == 2 ? last : null;
    }

    private static boolean lastSentIs(String conversationId, int subType, String content) {
        RBMessage last = lastSent(conversationId);
        // A null content matches any content; otherwise the subtype and the content must both
        // equal the newest message's.
        return last != null && last.getSubType() == subType && (content == null || content.equals(last.getContent()));
    }

    static Activity started(Activity from) throws Exception {
        // The next intent the given screen started; the assertion fails when there is none.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        // Loads the class named in the intent and sets it up with that intent. The controller is
        // kept so that closeAll destroys it.
        screens.add(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
        return screens.get(screens.size() - 1).get();
    }

    /** Screens left open would keep their IM listeners into the next test. */
    @After
    public void closeScreens() {
        closeAll();
    }

    public static void closeAll() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Each screen runs pause, stop and destroy in the order it was opened. Clearing the
            // list stops the next test from tearing them down again.
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    /**
     * A new chat with the given user; its message rows are not drawn (the bubble rows are the
     * layouts' part).
     */
    private AbstractChattingActivity openChat(long uid) throws Exception {
        // Opens the chat with uid as both the string id and the number, under the name Bob.
        RBActivityLauncherUtils.enterChattingActivity(main, String.valueOf(uid), uid, "Bob");
        AbstractChattingActivity chat = (AbstractChattingActivity) started(main);
        chat.findViewById(R.id.chatting_list).setVisibility(View.GONE);
        // The adapter field can still be null right after setup, so the test waits until it is
        // set.
        waitFor(() -> chat.chattingAdapter != null);
        return chat;
    }

    private static AdapterView<?> stickerGrid(View view) {
        // A depth-first search for the first AdapterView with the sticker grid id that already has
        // items. An empty grid is passed over, so a page not yet filled is not returned.
        if (view instanceof AdapterView && view.getId() == R.id.image_emotion_gridView && ((AdapterView<?>) view).getCount() > 0) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> grid = stickerGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    private AdapterView<?> openStickers(AbstractChattingActivity chat) throws Exception {
        // Two server stickers, ids 11 and 12. The grid's position 1 is sticker 11, as
        // aServerStickerSendsAsAPictureMessage checks.
        reply(replies, "mtop.lw.rainbow.user.userEmoji.seeUserEmojiByPage", "{\"values\":[{\"emojiId\":\"11\","
                + "\"emojiUrl\":\"https://img.example.com/s11.png\",\"emojiType\":\"p\",\"width\":120,\"height\":90,\"size\":2048},"
                + "{\"emojiId\":\"12\",\"emojiUrl\":\"https://img.example.com/s12.png\",\"emojiType\":\"p\",\"width\":120,"
                + "\"height\":90,\"size\":2048}]}");
        chat.findViewById(R.id.chatting_emotion_button).performClick();
        // The emotion pager joins the view tree only after the button builds the panel.
        waitFor(() -> chat.findViewById(R.id.emotion_pager) != null);
        ((ViewPager) chat.findViewById(R.id.emotion_pager)).setCurrentItem(1, false);
        // After page 1 is selected without animation, the wait lets its grid fill from the
        // replies.
        waitFor(() -> stickerGrid(chat.findViewById(R.id.chatting_extra_panel)) != null);
        return stickerGrid(chat.findViewById(R.id.chatting_extra_panel));
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void logIn() throws Exception {
        replies = tmp.getRoot();
        // Dan is a friend, whom the forward screen lists.
        reply(replies, "mtop.lw.rainbow.friend.myFriend.list", "[{\"uid\":2002,\"impaasId\":2002,\"name\":\"Dan\","
                + "\"namePinyin\":\"dan\",\"isFriend\":true}]");
        main = loggedIn(replies);
    }

    @Test
    public void aMessageShowsWithItsTime() throws Exception {
        RBMessage sent = RBMsgManager.getInstance().sendTextMsg("2003", "hello");
        waitFor(() -> sent.getHasSend() == 2);
        RBMsgManager.getInstance().withdrawMessage(sent);
        waitFor(() -> lastSentIs("2003", 6, null));

        // A recalled message is drawn as a system row, which needs none of the bubble layout.
        RBActivityLauncherUtils.enterChattingActivity(main, "2003", 2003L, "Cy");
        Activity chat = started(main);
        waitFor(() -> chat.findViewById(R.id.chat_item_send_time) != null);
        TextView time = chat.findViewById(R.id.chat_item_send_time);
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(sent.getTime())), time.getText().toString());
        String recalled = ((TextView) chat.findViewById(R.id.chat_item_withdraw)).getText().toString();
        assertTrue(recalled, recalled.contains(chat.getString(R.string.you)));
    }

    @Test
    public void recallInAMessagesMenuRecallsItAndClosesTheMenu() throws Exception {
        RBMessage first = RBMsgManager.getInstance().sendTextMsg("2006", "hello there");
        waitFor(() -> first.getHasSend() == 2);
        RBMessage second = RBMsgManager.getInstance().sendTextMsg("2006", "second one");
        waitFor(() -> second.getHasSend() == 2);
        RBActivityLauncherUtils.enterChattingActivity(main, "2006", 2006L, "Dan");
        Activity chat = started(main);
        waitFor(() -> chat.findViewById(R.id.cctm_text) != null);
        TextView newest = chat.findViewById(R.id.cctm_text);
        assertEquals("second one", newest.getText().toString());

        newest.performLongClick();
        ArrayList<View> recall = new ArrayList<>();
        chat.findViewById(R.id.chatting_root).findViewsWithText(recall, chat.getString(R.string.chat_menu_recall), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, recall.size());
        recall.get(0).performClick();

        waitFor(() -> lastSentIs("2006", 6, null));
        assertNull(((View) recall.get(0).getParent()).getParent());
    }

    @Test
    public void theFirstStickerTileOpensTheStickerEditScreenThatCountsTheStickers() throws Exception {
        AbstractChattingActivity chat = openChat(2002L);
        AdapterView<?> grid = openStickers(chat);
        // Position 0, the first tile, opens the sticker editor rather than sending.
        grid.performItemClick(grid, 0, 0);

        Activity edit = started(chat);
        assertEquals(ImageEmotionEditActivity.class, edit.getClass());
        // Edit (the top bar's menu) shows the stickers' count over the delete bar.
        edit.findViewById(R.id.menu_item_container).findViewById(R.id.text).performClick();
        // Both server stickers are counted, giving "2 stickers".
        assertEquals("2 stickers", ((TextView) edit.findViewById(R.id.emotion_edit_select_count)).getText().toString());
    }

    @Test
    public void aServerStickerSendsAsAPictureMessage() throws Exception {
        AbstractChattingActivity chat = openChat(2004L);
        AdapterView<?> grid = openStickers(chat);
        // Position 1 is sticker 11, which goes out as a subtype-1 message carrying its url.
        grid.performItemClick(grid, 1, 1);

        waitFor(() -> lastSentIs("2004", 1, "https://img.example.com/s11.png"));
    }

    @Test
    public void aGifSearchResultSendsAsAGifMessage() throws Exception {
        // Exactly one search result, so the list below must reach exactly one item.
        reply(replies, "mtop.lw.rainbow.im.shanmeng.search", "{\"keyword\":\"cat\",\"data\":[{\"name\":\"cat1\",\"filesize\":3000,"
                + "\"origin\":{\"gif\":\"https://gif.example.com/cat1.gif\",\"w\":200,\"h\":150}}]}");
        AbstractChattingActivity chat = openChat(2005L);
        chat.findViewById(R.id.chatting_gif_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The GIF panel is the fragment in the extra panel. Its gif_search child is clicked to
        // switch to search.
        ViewGroup gifPanel = (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.chatting_extra_panel).getView();
        for (int i = 0; i < gifPanel.getChildCount(); i++) {
            if (gifPanel.getChildAt(i).getId() == R.id.gif_search) {
                gifPanel.getChildAt(i).performClick();
            }
        }
        ((TextView) chat.findViewById(R.id.chatting_input)).setText("cat");
        // The typed word goes out through the normal send button, which runs the search.
        chat.findViewById(R.id.chatting_send).performClick();

        AtomicReference<RecyclerView> results = new AtomicReference<>();
        // The list is looked up again on each poll, because it may appear only after the search.
        // The last one found is kept for use after the wait.
        waitFor(() -> {
            RecyclerView list = chat.getWindow().getDecorView().findViewById(R.id.gif_view_pager).findViewById(R.id.gif_recycler);
            results.set(list);
            return list != null && list.getAdapter().getItemCount() == 1;
        });
        RecyclerView list = results.get();
        // A RecyclerView creates rows only when it is laid out, so the list is measured and laid
        // out at 720x480 before child 0 is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 480);
        list.getChildAt(0).findViewById(R.id.gif_drawee_view).performClick();

        // The newest message of 2005 must have subtype 4 and the GIF url as its content.
        waitFor(() -> lastSentIs("2005", 4, "https://gif.example.com/cat1.gif"));
    }

    @Test
    public void aTimedAoiGroupAppliesItsWindow() throws Exception {
        // Opened ten minutes ago for one hour: the chat shows with the time left in its hint.
        TribeInfoBean open = new TribeInfoBean();
        open.setTribeId("5002");
        open.setTribeName("Early birds");
        // Worked: opened 10 minutes ago for 60 minutes, which leaves 50 minutes of the window.
        open.setNextOpen(System.currentTimeMillis() - 10 * 60 * 1000L);
        open.setDuration(60);
        // Screens the home page started on its own before (slow under load) are not the group chat.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        RBActivityLauncherUtils.enterAoiTribeChattingActivity(main, 5002L, open, 0);
        Activity chat = started(main);
        String left = ((TextView) chat.findViewById(R.id.chatting_input)).getHint().toString();
        assertTrue(left, left.endsWith(chat.getString(R.string.midnight_chat_end)));
        // While the window is open, the chat has no end-of-window layout.
        assertNull(chat.findViewById(R.id.aoi_end_layout_brief_title));

        TribeInfoBean tribe = new TribeInfoBean();
        tribe.setTribeId("5001");
        tribe.setTribeName("Night owls");
        // Opened three hours ago for one hour: the window is over.
        long start = System.currentTimeMillis() - 3 * 3600 * 1000L;
        tribe.setNextOpen(start);
        tribe.setDuration(60);

        // Worked: a start 3 h ago plus 60 minutes ended 2 h ago. The brief title shows the window
        // from start to start plus one hour in HH:mm, and the message list is hidden.
        RBActivityLauncherUtils.enterAoiTribeChattingActivity(main, 5001L, tribe, 0);
        Activity aoi = started(main);

        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        String hint = ((TextView) aoi.findViewById(R.id.aoi_end_layout_brief_title)).getText().toString();
        assertTrue(hint, hint.contains(hhmm.format(new Date(start))) && hint.contains(hhmm.format(new Date(start + 3600 * 1000L))));
        assertEquals(View.GONE, aoi.findViewById(R.id.chatting_list).getVisibility());
    }

    /** The chat with uid after the user sent it the given messages, its rows drawn. */
    private RecyclerView rowsOf(long uid, RBMessage... sent) throws Exception {
        // All messages must reach hasSend 2 before the chat opens, so the history it loads holds
        // them.
        waitFor(() -> java.util.Arrays.stream(sent).allMatch(m -> m.getHasSend() == 2));
        RBActivityLauncherUtils.enterChattingActivity(main, String.valueOf(uid), uid, "Di");
        Activity chat = started(main);
        RecyclerView rows = chat.findViewById(R.id.chatting_list);
        // The adapter may hold more items than the messages sent, so at least that many are
        // awaited.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= sent.length);
        // Rows exist only after layout, and a 720x2560 area fits the few rows these tests send.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 2560);
        return rows;
    }

    /** The shown views under view that match. */
    private static List<View> found(View view, Predicate<View> match, List<View> into) {
        // Only the view's own visibility is checked, not its ancestors'. Matches are collected in
        // pre-order into the given list, which is also returned.
        if (match.test(view) && view.getVisibility() == View.VISIBLE) {
            into.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found(((ViewGroup) view).getChildAt(i), match, into);
        }
        return into;
    }

    @Test
    public void aDoubleTappedTextRowOpensTheLongTextViewer() throws Exception {
        // 14 characters of lead plus 20 repeats of a 26-character sentence, 534 characters in all.
        String longText = "A long story: " + "and then it rained again. ".repeat(20);
        RecyclerView rows = rowsOf(2006L, RBMsgManager.getInstance().sendTextMsg("2006", "hi"),
                RBMsgManager.getInstance().sendTextMsg("2006", longText));
        View text = null;
        // The last cctm_text view whose text equals the long text wins, which skips the short row.
        for (View each : found(rows, v -> v.getId() == R.id.cctm_text, new ArrayList<>())) {
            text = longText.equals(((TextView) each).getText().toString()) ? each : text;
        }
        // Two clicks in a row act as the double tap.
        text.performClick();
        text.performClick();

        // The chat is the rows' context, so the viewer is the chat's next started screen.
        Activity viewer = started((Activity) rows.getContext());
        assertEquals(ChattingTextPreviewActivity.class, viewer.getClass());
        assertEquals(longText, ((TextView) viewer.findViewById(R.id.tv_chat_text_preview)).getText().toString());
    }

    @Test
    public void aPictureRowOpensThePictureViewerOnItAmongTheChatsPictures() throws Exception {
        RecyclerView rows = rowsOf(2007L, RBMsgManager.getInstance().sendImgMsg("2007", "https://img.example.com/a.png", 1, 120, 90),
                RBMsgManager.getInstance().sendImgMsg("2007", "https://img.example.com/b.png", 1, 90, 120));
        List<View> pictures = found(rows, v -> v.getId() == R.id.chat_item_content
                && v.findViewById(R.id.chat_pic_drawee_view) != null, new ArrayList<>());
        assertEquals(2, pictures.size());
        // The newest row (the list's first position) is the second picture sent.
        pictures.sort(java.util.Comparator.comparingInt(v -> rows.findContainingViewHolder(v).getAdapterPosition()));
        pictures.get(0).performClick();
        // 200 ms of looper time lets the viewer be added to the window.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));

        Activity chat = (Activity) rows.getContext();
        // The viewer is a view inside the chat's window, not a new screen, and its first child is
        // the pager.
        ChattingMediaPagerContainer viewer = (ChattingMediaPagerContainer) found(chat.getWindow().getDecorView(), v -> v instanceof ChattingMediaPagerContainer, new ArrayList<>()).get(0);
        ViewPager pages = (ViewPager) viewer.getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        // Two pages, one for each picture in the chat, opened on page 1, where the clicked picture
        // sits.
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void aPictureTheServerRefusesAsAStickerWithoutACodeLeavesTheChatRunning() throws Exception {
        // Writes the reply file straight into the replies folder, under the request name with a
        // .json suffix: isSuccess false and no errorCode.
        Files.write(new File(replies, "mtop.lw.rainbow.user.userEmoji.insertUserEmoji.json").toPath(),
                "{\"data\":{\"isSuccess\":\"false\"}}".getBytes(StandardCharsets.UTF_8));
        RecyclerView rows = rowsOf(2008L, RBMsgManager.getInstance().sendImgMsg("2008", "https://img.example.com/c.png", 1, 120, 90));
        found(rows, v -> v.getId() == R.id.chat_item_content && v.findViewById(R.id.chat_pic_drawee_view) != null,
                new ArrayList<>()).get(0).performLongClick();
        Activity chat = (Activity) rows.getContext();
        ArrayList<View> save = new ArrayList<>();
        chat.findViewById(R.id.chatting_root).findViewsWithText(save, chat.getString(R.string.save_to_emotion), View.FIND_VIEWS_WITH_TEXT);
        // What the main thread throws reaches its handler (the app's crash handler otherwise).
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Robolectric runs the main looper on the test thread, so this handler on the current
        // thread catches what the main thread throws.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash.set(e));
        try {
            save.get(0).performClick();

            // Once the insert request is sent, 500 ms of looper time lets its refusal be handled
            // before the crash check.
            waitFor(() -> !AccountTestSupport.sent("mtop.lw.rainbow.user.userEmoji.insertUserEmoji").isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        } finally {
            // Reset in finally so the handler does not outlive the test, even when the click
            // throws.
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        assertNull(crash.get());
    }

    @Test
    public void anEmojiPutIntoTheInputIsSent() throws Exception {
        AbstractChattingActivity chat = openChat(2008L);
        chat.findViewById(R.id.chatting_emotion_button).performClick();
        waitFor(() -> chat.findViewById(R.id.custom_emotion_recycler) != null);
        RecyclerView emojis = chat.findViewById(R.id.custom_emotion_recycler);
        // Laid out at 720x480 so that position 0 has a view holder.
        emojis.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        emojis.layout(0, 0, 720, 480);
        emojis.findViewHolderForLayoutPosition(0).itemView.findViewById(R.id.custom_emotion_icon).performClick();
        // The first of the built-in emojis (assets/lanlan_emotion_list.json), "smile", goes in by its name.
        String emoji = "[\u5fae\u7b11]";
        assertEquals(emoji, ((TextView) chat.findViewById(R.id.chatting_input)).getText().toString());

        chat.findViewById(R.id.chatting_send).performClick();
        // The newest message of 2008 must have subtype 0, with the emoji's name as its content.
        waitFor(() -> lastSentIs("2008", 0, emoji));
    }

    @Test
    public void aVoiceAndImageMessageFromAnotherPhoneIsListed() throws Exception {
        // Its image part carries no media type.
        ask(phone("2009", "Eve", null), "/r/IDLSend/send", "[{\"1\":\"e1\",\"2\":\"1001:2009\",\"3\":1,\"4\":1,"
                + "\"5\":{\"1\":5,\"3\":{\"1\":\"https://img.example.com/e.jpg\",\"2\":2048}},"
                + "\"7\":{\"extinfo_uid\":\"2009\",\"extinfo_username\":\"Eve\"}}]");
        // The wait itself is the check: it ends once conversation 1001:2009 appears among the
        // recent messages.
        waitFor(() -> RBMsgManager.getInstance().getRecentMessage().stream()
                .anyMatch(m -> "1001:2009".equals(m.getConversationId())));
    }

    /** The shown text view under view that reads text. */
    private static TextView withText(View view, String text) {
        // The first match in pre-order, or null when no shown TextView reads exactly that text.
        List<View> views = found(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()), new ArrayList<>());
        return views.isEmpty() ? null : (TextView) views.get(0);
    }

    /** Lays the rows out again after the adapter redrew them. */
    private static void relayout(RecyclerView rows) {
        // Idles first so the adapter's posted redraw has run before the new layout.
        shadowOf(Looper.getMainLooper()).idle();
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 2560);
    }

    /** The select-mode check of the row that shows text. */
    private static android.widget.ImageView selectorOf(RecyclerView rows, String text) {
        View row = withText(rows, text);
        // Climbs from the text view up to the row that is a direct child of rows, then reads that
        // row's selector.
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.chat_item_selector);
    }

    /** Opens the forward screen the chat started, picks Dan and sends: the forward dialog it shows. */
    private Dialog forwardToDan(Activity chat) throws Exception {
        Activity send = started(chat);
        waitFor(() -> withText(send.findViewById(R.id.fse_recyclerview), "Dan") != null);
        View dan = withText(send.findViewById(R.id.fse_recyclerview), "Dan");
        // The check's middle colour before the tap, compared with the colour after it.
        int unpicked = CameraTestSupport.middleColour(((View) dan.getParent()).findViewById(R.id.ise_check));
        CameraTestSupport.tap(dan);
        // Dan's row now shows its check picked.
        View check = ((View) withText(send.findViewById(R.id.fse_recyclerview), "Dan").getParent()).findViewById(R.id.ise_check);
        assertTrue(check.isSelected());
        assertNotEquals(unpicked, CameraTestSupport.middleColour(check));
        send.findViewById(R.id.fse_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Searches every shown dialog, not just the latest, for a ForwardDialog that still shows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ForwardDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        throw new AssertionError("no forward dialog");
    }

    @Test
    public void forwardInAMessagesMenuSendsItToTheFriendPicked() throws Exception {
        // The relation request reports uid 2002 as a friend.
        reply(replies, "mtop.lw.rainbow.friend.relation.get", "[{\"uid\":2002,\"isFriend\":true}]");
        // Sending asks for a complete profile first.
        UserManager.getInstance().setUserAvatar("https://img.example/a.jpg");
        RecyclerView rows = rowsOf(2011L, RBMsgManager.getInstance().sendTextMsg("2011", "pass it on"));
        Activity chat = (Activity) rows.getContext();
        withText(rows, "pass it on").performLongClick();
        // Forward in the long-press menu opens the forward screen, which forwardToDan then works
        // through.
        withText(chat.findViewById(R.id.chatting_root), chat.getString(R.string.chat_menu_forward)).performClick();

        forwardToDan(chat).findViewById(R.id.dpf_sure).performClick();
        // Forwarding sends the text to Dan's conversation 2002 as subtype 0 with the same content.
        waitFor(() -> lastSentIs("2002", 0, "pass it on"));
    }

    @Test
    public void selectMoreChecksTheRowsPickedForwardsThemAndBackLeavesTheMode() throws Exception {
        UserManager.getInstance().setUserAvatar("https://img.example/a.jpg");
        RecyclerView rows = rowsOf(2012L, RBMsgManager.getInstance().sendTextMsg("2012", "first one"),
                RBMsgManager.getInstance().sendTextMsg("2012", "second one"));
        Activity chat = (Activity) rows.getContext();
        View forward = chat.findViewById(R.id.chatting_forward_selected);
        withText(rows, "second one").performLongClick();
        withText(chat.findViewById(R.id.chatting_root), chat.getString(R.string.chat_menu_select_more)).performClick();
        // Select mode redraws the rows, so they are laid out again before the checks.
        relayout(rows);

        // The pressed row is checked, the other shows an empty check; Forward takes the reply bar's place.
        assertTrue(selectorOf(rows, "second one").isSelected());
        assertFalse(selectorOf(rows, "first one").isSelected());
        // The two checks' current drawables differ, so the state shows in the image and not only
        // in isSelected.
        assertNotSame(selectorOf(rows, "first one").getDrawable().getCurrent(), selectorOf(rows, "second one").getDrawable().getCurrent());
        assertEquals(View.VISIBLE, forward.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.chatting_reply_bar_container).getVisibility());

        // Back leaves select mode instead of closing the chat.
        chat.onBackPressed();
        relayout(rows);
        assertFalse(chat.isFinishing());
        assertEquals(View.GONE, forward.getVisibility());
        assertEquals(View.GONE, selectorOf(rows, "second one").getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.chatting_reply_bar_container).getVisibility());

        withText(rows, "second one").performLongClick();
        withText(chat.findViewById(R.id.chatting_root), chat.getString(R.string.chat_menu_select_more)).performClick();
        relayout(rows);
        // Checks the first row as well, so both messages are forwarded.
        selectorOf(rows, "first one").performClick();
        forward.performClick();
        TextView content = forwardToDan(chat).findViewById(R.id.dpf_post_text);
        // For two messages forwarded one by one, the dialog reads the forward_one_by_one label in
        // brackets, a space, then the message_count text for 2.
        assertEquals("[" + chat.getString(R.string.forward_one_by_one) + "] " + chat.getString(R.string.message_count, 2),
                content.getText().toString());
    }

    @Test
    public void aFingerOnTheChatsMoreOpensItsOptionsOnATargetAsLargeAsTheGroupChats() throws Exception {
        AbstractChattingActivity chat = openChat(2014L);
        // The group chat's menu icon, beside which the chat's more is measured.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        RBActivityLauncherUtils.enterTribeChattingActivity(main, 5003L, "Trio");
        View groupMore = ((ViewGroup) started(main).findViewById(R.id.menu_item_container)).getChildAt(0);
        View more = ((ViewGroup) chat.findViewById(R.id.menu_item_container)).getChildAt(0);
        // The chat's more item must match or exceed the group chat's in both width and height.
        assertTrue(more.getWidth() + "x" + more.getHeight() + ", the group chat's " + groupMore.getWidth() + "x" + groupMore.getHeight(),
                more.getWidth() >= groupMore.getWidth() && more.getHeight() >= groupMore.getHeight());
        CameraTestSupport.tap(more);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.chatting_change_background));
    }

    /** The phone's one photo, as its media store lists it. */
    public static class Photos extends QueryOnlyProvider {
        /**
         * Set by the test before the provider is registered. It is static because Robolectric
         * creates the provider instance.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns: the DATA column carries the photo path
            // and all others are null.
            MatrixCursor rows = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = projection[c].equals(MediaStore.Images.ImageColumns.DATA) ? path : null;
            }
            // Only a query whose sort order ends with "offset 0" gets the row. The first page
            // therefore lists the one photo, and any later page comes back empty.
            if (order.endsWith("offset 0")) {
                rows.addRow(row);
            }
            return rows;
        }
    }

    @Test
    public void aBackgroundPickedFromTheChatsMenuCanBeRestoredThere() throws Exception {
        File photo = new File(tmp.getRoot(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 400x400 JPEG so the picked file can be decoded.
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photos.path = photo.getPath();
        // Registered under the "media" authority, where media store queries go, so the album reads
        // from Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
        AbstractChattingActivity chat = openChat(2013L);
        ((ViewGroup) chat.findViewById(R.id.menu_item_container)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chatting_change_background).performClick();
        Activity album = started(chat);
        GridView photos = album.findViewById(R.id.face_link_photo_grid);
        waitFor(() -> photos.getCount() > 0);
        photos.performItemClick(photos, 0, 0);
        Activity preview = started(album);
        TextView confirm = preview.findViewById(R.id.iv_image_show_confirm);
        assertEquals(preview.getString(R.string.confirm), confirm.getText().toString());
        CameraTestSupport.tap(confirm);
        // Results are handed back in reverse order: the preview's to the album, then the album's
        // to the chat.
        shadowOf(album).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        shadowOf(chat).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        View root = chat.findViewById(R.id.chatting_root);
        // The picked picture becomes the background of the chat's root.
        assertNotNull(root.getBackground());

        ((ViewGroup) chat.findViewById(R.id.menu_item_container)).getChildAt(0).performClick();
        View restore = ShadowDialog.getLatestDialog().findViewById(R.id.ll_chatting_recover_background);
        // With a background set, the menu offers restore. Restoring clears the background, and the
        // next menu hides the item.
        assertEquals(View.VISIBLE, restore.getVisibility());
        restore.performClick();
        assertNull(root.getBackground());
        ((ViewGroup) chat.findViewById(R.id.menu_item_container)).getChildAt(0).performClick();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ll_chatting_recover_background).getVisibility());
    }

    @Test
    public void aPictureSentFromTheGalleryIsCheckedByItsWholeMd5() throws Exception {
        // The file's MD5 is 0cd55ff17efd7921b68894c1fc16036c, with a leading zero.
        File photo = tmp.newFile("photo.jpg");
        // Fixed contents give the fixed digest named above.
        Files.write(photo.toPath(), "a chat photo 16".getBytes(StandardCharsets.UTF_8));
        ChattingMediaData picked = new ChattingMediaData();
        picked.setPath(photo.getPath());
        AbstractChattingActivity chat = openChat(2008L);
        chat.findViewById(R.id.chatting_picture_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChattingPictureFragment gallery = (ChattingPictureFragment) chat.getSupportFragmentManager()
                .findFragmentById(R.id.chatting_extra_panel);

        // The gallery's preview hands back the picture the user sends.
        gallery.onActivityResult(22, Activity.RESULT_OK,
                new Intent().putExtra("extra_media_list", new ArrayList<>(List.of(picked))));
        // The gallery result starts a check request for the picture, and the wait covers its
        // background send.
        waitFor(() -> !AccountTestSupport.sent("mtop.lanlan.facecsi.image.check").isEmpty());
        String asked = AccountTestSupport.sent("mtop.lanlan.facecsi.image.check").get(0);
        // The md5 field must equal the whole 32-character hex string.
        assertEquals("0cd55ff17efd7921b68894c1fc16036c", JSON.parseObject(asked).getString("md5"));
    }
}
