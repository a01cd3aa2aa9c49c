/*
 * Robolectric tests that drive the app's home screen and the screens it leads to, acting as a
 * logged-in user. Each test queues server answers by API name with reply, opens a screen through
 * an ARouter route or a started Intent, and then clicks, taps, scrolls or delivers a push. It then
 * checks the views and the request bodies that sent returns for that API. setUp runs before every
 * test, so each one starts from startApp on its own temporary folder and a stored login. Shared
 * setups (openFeed, openCommentList, atTheCausewayWithSpotLists) and small view helpers (row,
 * rowTexts, centred, withText, choose, tap, screenRect) keep the tests short. The main looper is
 * idled explicitly after most actions, because posted main-thread work runs only when the looper
 * is told to run it.
 */
package com.alibaba.android.luffy.biz.home;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.HOUR;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.atWestLake;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.clearStatic;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.dragUp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.pullUp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.replyBody;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.InitActivity;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.biz.facelink.ui.FaceLinkOtherActivity;
import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;
import com.alibaba.android.luffy.biz.feedadapter.FenceUserAdapter;
import com.alibaba.android.luffy.biz.home.feed.presenter.EmptyFeedCallback;
import com.alibaba.android.luffy.biz.home.feed.presenter.MultiFeedPresenter;
import com.alibaba.android.luffy.biz.postdetail.PostDetailActivity;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.biz.sendedit.SendEditActivity;
import com.alibaba.android.luffy.biz.sendedit.SendEditFragment;
import com.alibaba.android.luffy.biz.userhome.UserMainActivity;
import com.alibaba.android.luffy.permission.MultiTabSelectUtil;
import com.alibaba.android.luffy.push.AccsCallbackService;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceKeys;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;
import com.taobao.orange.OrangeConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The home jobs of a logged-in user: badges, pushes, time-limited posts, guide videos, publishing, messages, a row's actions. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards; startApp gets it, and
     * some tests also put upload, photo and video files in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // startApp is given the rule's folder and runs before storeLogin, so the login is stored
        // into the app that was just started.
        startApp(tmp);
        storeLogin();
    }

    /**
     * Every home test opens the same route, so the main screen comes back already built through
     * open and ready for lookups.
     */
    private static MainActivity openHome() throws Exception {
        return open(ARouter.getInstance().build("/rainbow/main/main"));
    }

    @Test
    public void newPostBadgeFromTheServerLightsTheFeedTab() throws Exception {
        // The badge answer marks the user's main feed as having news; nothing else in the body is
        // set.
        reply("mtop.lanlan.community.badge.getBadge", "{\"userMainFeed\":true}");
        MainActivity home = openHome();

        View point = home.findViewById(R.id.main_bar_feed_post_point);
        // The red point is shown only once the badge answer has been handled after the screen
        // opens, so the test waits for it before asserting.
        waitFor(() -> point.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, point.getVisibility());
    }

    @Test
    public void commentPushRaisesTheMessageTabAndThePostsRowUntilThePostMessagesAreRead() throws Exception {
        // Navigation only records a started Intent under Robolectric; nextStarted takes that
        // Intent back, so the activity is built with the route's extras.
        ARouter.getInstance().build("/rainbow/main/main").navigation(RuntimeEnvironment.getApplication());
        // The controller is kept and not just the activity, because the test later drives the home
        // through pause, stop, restart and resume by hand.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        MainActivity home = screen.get();
        ((ViewPager) home.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        // The push enters through the service's onData with a UTF-8 JSON body whose topic marks a
        // comment on the user's post, as a push channel would deliver it.
        AccsCallbackService push = Robolectric.setupService(AccsCallbackService.class);
        push.onData("rainbow", "d-1", "app", "{\"topic\":\"community/postComment\",\"senderUid\":\"1002\"}"
                .getBytes(StandardCharsets.UTF_8), null);
        // Idling runs the work the push posted to the main thread, which is where the tab and row
        // counts are updated.
        shadowOf(Looper.getMainLooper()).idle();

        TextView tab = home.findViewById(R.id.tv_main_bar_remind);
        assertEquals(View.VISIBLE, tab.getVisibility());
        // One comment push gives a count of "1" both on the tab and on the posts row below.
        assertEquals("1", tab.getText().toString());
        RecyclerView messages = home.findViewById(R.id.message_recycler);
        // Adapter position 1 of the message list is the posts row; its remind view carries the
        // unread post-message count.
        TextView posts = messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imsg_remind);
        assertEquals("1", posts.getText().toString());

        // The posts row opens the post messages, which the server's page marks read; back on the home the tab is clear.
        reply("mtop.lanlan.community.usermsg.getUserMsgPage", "[{\"postId\":77,\"senderId\":1002,\"senderName\":\"Bob\","
                + "\"commentId\":5,\"type\":2,\"gmtCreate\":" + (System.currentTimeMillis() - HOUR) + ",\"content\":\"Nice\"}]");
        // Drains every Intent recorded so far, such as screens the home started on its own, so the
        // nextStarted after the click returns the one that click started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        // Clicking the posts row starts the post-message list, whose page load is answered by the
        // reply queued just above.
        messages.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent read = nextStarted();
        // The home is paused and stopped as Android would do when a new screen covers it;
        // otherwise its resume below would not be a real return.
        screen.pause().stop();
        // The list's class is read from the started Intent's component name, so the test builds
        // whatever screen the row opens.
        ActivityController<? extends Activity> list = Robolectric.buildActivity(
                Class.forName(read.getComponent().getClassName()).asSubclass(Activity.class), read).setup();
        // Loading the list's page is what brings the post-message remind count down to zero; the
        // home's tab is checked only after that.
        waitFor(() -> RemindCountManager.getInstance().getPostMsgRemindCount() == 0);
        // The order follows a real back navigation: the list pauses, the home restarts, starts and
        // resumes, and only then is the list stopped and destroyed.
        list.pause();
        screen.restart().start().resume();
        list.stop().destroy();
        // The tab view was looked up before the list opened; it is the same view, now hidden
        // because nothing is unread.
        assertEquals(View.GONE, tab.getVisibility());
    }

    @Test
    public void thePostsRowShowsNoRemindWhileNoPostMessageIsUnread() throws Exception {
        // Same start as the comment-push test, but with no push, so the post-message count stays
        // at zero.
        ARouter.getInstance().build("/rainbow/main/main").navigation(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        MainActivity home = screen.get();
        ((ViewPager) home.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        // A pause and resume makes the home go through its resume again, and the posts row is
        // checked after that.
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView messages = home.findViewById(R.id.message_recycler);
        TextView posts = messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imsg_remind);
        // GONE rather than INVISIBLE: a zero count takes no space in the row.
        assertEquals(View.GONE, posts.getVisibility());
    }

    @Test
    public void officialLabelPushGreetsTheUserAndConfirmShowsTheLabel() throws Exception {
        // The confirm sends the label to the server; the answer "true" lets that request succeed.
        reply("mtop.lw.rainbow.community.label.showLabel", "true");
        openHome();

        AccsCallbackService push = Robolectric.setupService(AccsCallbackService.class);
        // The push's content is itself a JSON string inside the push JSON, so its quotes are
        // escaped twice; it names the referring user Ann and the label Photographer.
        push.onData("rainbow", "d-2", "app", ("{\"topic\":\"community/sendOfficialLabel\",\"senderUid\":\"1\","
                + "\"content\":\"{\\\"referUid\\\":\\\"1002\\\",\\\"referUserName\\\":\\\"Ann\\\",\\\"content\\\":\\\"Photographer\\\"}\"}")
                .getBytes(StandardCharsets.UTF_8), null);
        shadowOf(Looper.getMainLooper()).idle();

        // The greeting is a dialog, so the latest dialog recorded by Robolectric is the one the
        // push raised.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The greeting text is built from referUserName in the inner content, followed by the
        // bouquet marker.
        assertEquals("Hi Ann [bouquet]", ((TextView) dialog.findViewById(R.id.official_label_hi)).getText().toString());
        dialog.findViewById(R.id.official_label_confirm).performClick();
        // The confirm's request goes out asynchronously; waiting on the recorded bodies avoids a
        // race with the assert below.
        waitFor(() -> !sent("mtop.lw.rainbow.community.label.showLabel").isEmpty());
        // The label sent is the inner content's "content" field, not the push's outer fields.
        assertEquals("Photographer", JSON.parseObject(sent("mtop.lw.rainbow.community.label.showLabel").get(0)).getString("content"));
    }

    @Test
    public void atMessagesAreListedAndOpenTheirPost() throws Exception {
        // One at-message of type "p" on post 77 by Bob, created an hour before now; nextCursor 5
        // would be the cursor for a following page.
        reply("mtop.lw.rainbow.community.at.seeAtByPage", "{\"nextCursor\":5,\"values\":[{\"atType\":\"p\",\"postId\":\"77\","
                + "\"postSenderId\":\"1002\",\"postSenderName\":\"Bob\",\"content\":\"look @Ann\",\"gmtCreate\":"
                + (System.currentTimeMillis() - HOUR) + "}]}");
        Activity list = open(ARouter.getInstance().build("/rainbow/friends/atlist"));

        RecyclerView rows = list.findViewById(R.id.aal_list);
        // Rows appear only after the page answer arrives, so the count is awaited before the exact
        // count is asserted.
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob", ((TextView) row.findViewById(R.id.aal_nick)).getText().toString());
        assertEquals("look @Ann", ((TextView) row.findViewById(R.id.aal_comment)).getText().toString());
        // The first page is always asked for with cursor "0"; the answer's nextCursor is used only
        // for later pages.
        assertEquals("0", JSON.parseObject(sent("mtop.lw.rainbow.community.at.seeAtByPage").get(0)).getString("cursor"));

        row.performClick();
        // The click on an at-row starts the post page, which nextStarted returns as an Intent
        // without building it.
        Intent post = nextStarted();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
    }

    @Test
    public void postMessagesAreListedAndTheirCountCleared() throws Exception {
        // A comment on the user's post was pushed earlier.
        RemindCountManager.getInstance().raiseCommentRemindCount();
        // Type 2 with a commentId is a comment message: Bob wrote "Nice" on post 77 an hour ago.
        reply("mtop.lanlan.community.usermsg.getUserMsgPage", "[{\"postId\":77,\"senderId\":1002,\"senderName\":\"Bob\","
                + "\"commentId\":5,\"type\":2,\"gmtCreate\":" + (System.currentTimeMillis() - HOUR) + ",\"content\":\"Nice\"}]");
        Activity list = open(ARouter.getInstance().build("/rainbow/friends/postmsglist"));

        RecyclerView rows = list.findViewById(R.id.acl_list);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bob", ((TextView) row.findViewById(R.id.icl_nick)).getText().toString());
        assertEquals("Nice", ((TextView) row.findViewById(R.id.icl_comment)).getText().toString());
        // The count raised just before this answer is back to zero once the list has loaded,
        // without the user doing anything else.
        assertEquals(0, RemindCountManager.getInstance().getPostMsgRemindCount());
    }

    @Test
    public void postMessageOfANewerTypeIsListedAsALike() throws Exception {
        // Type 9 comes with no commentId and no content, so the row has to be built from sender
        // and post alone.
        reply("mtop.lanlan.community.usermsg.getUserMsgPage", "[{\"postId\":77,\"senderId\":1002,\"senderName\":\"Bob\","
                + "\"type\":9,\"gmtCreate\":" + (System.currentTimeMillis() - HOUR) + "}]");
        Activity list = open(ARouter.getInstance().build("/rainbow/friends/postmsglist"));

        RecyclerView rows = list.findViewById(R.id.acl_list);
        waitFor(() -> rows.getAdapter().getItemCount() > 0);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // The row holds ill_nick, the same name view the like list uses below, so an unknown type
        // is drawn with the like row.
        assertEquals("Bob", ((TextView) row.findViewById(R.id.ill_nick)).getText().toString());
    }

    @Test
    public void likesAreListedAndOpenTheLikedPost() throws Exception {
        long hourAgo = System.currentTimeMillis() - HOUR;
        // Two likes, on posts 77 and 78, both an hour old; only the sender fields differ from the
        // post-message body.
        reply("mtop.lanlan.community.userscore.getUserScorePage", "[{\"postId\":77,\"scoreSenderId\":1002,\"scoreSenderName\":\"Bob\","
                + "\"gmtCreate\":" + hourAgo + "},{\"postId\":78,\"scoreSenderId\":1003,\"scoreSenderName\":\"Cy\",\"gmtCreate\":" + hourAgo + "}]");
        Activity likes = open(ARouter.getInstance().build("/rainbow/friends/likelist"));
        RecyclerView rows = likes.findViewById(R.id.all_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);

        // Exactly one request: two rows fill no more than the first page, so no page is asked for
        // on opening.
        assertEquals(1, sent("mtop.lanlan.community.userscore.getUserScorePage").size());
        // rowTexts scrolls to each row in turn, so the names come back in adapter order.
        assertEquals(Arrays.asList("Bob", "Cy"), rowTexts(rows, R.id.ill_nick));
        row(rows, 1).performClick();
        Intent post = nextStarted();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        // Row 1 is Cy's like on post 78, so the post page opens with post_id 78 taken from that
        // row.
        assertEquals(78, post.getLongExtra("post_id", 0));
    }

    @Test
    public void guideVideosFromTheConfigAreListedAndPlay() throws Exception {
        // The config group help_videos, key notify, holds one guide video under
        // guidance_videos_unschool with its URL, cover and description.
        OrangeConfig.getInstance().setConfig("help_videos", "notify", "{\"guidance_videos_unschool\":[{\"videoUrl\":"
                + "\"https://video.example/guide.mp4\",\"coverUrl\":\"https://video.example/guide.jpg\",\"description\":\"How to post\"}]}");
        MainActivity home = openHome();

        // The launcher helper only records an Intent; open builds the guide screen from it.
        RBActivityLauncherUtils.enterVideoGuidance(home);
        Activity guide = open(nextStarted());
        ListView list = guide.findViewById(R.id.vla_list);
        // Idling lets the list bind its rows before counting and reading its children.
        shadowOf(Looper.getMainLooper()).idle();

        // The list's blank header, the configured video, the camera entry and the blank footer.
        assertEquals(4, list.getCount());
        // Child 0 is the blank header, so child 1 is the first configured video.
        View first = list.getChildAt(1);
        assertEquals("How to post", ((TextView) first.findViewById(R.id.vla_video_dis)).getText().toString());
        first.performClick();
        Intent player = nextStarted();
        assertEquals(FullScreenVideoPlayer.class.getName(), player.getComponent().getClassName());
        // The player gets the configured video URL unchanged in EXTRA_VIDEO.
        assertEquals("https://video.example/guide.mp4", player.getStringExtra(FullScreenVideoPlayer.EXTRA_VIDEO));
    }

    /**
     * Builds a feed entry for a picture post by Bob with no text; its otherContentDetail is a JSON
     * string inside the JSON, hence the doubled escapes. A cutOffTime of 0 is used for posts that
     * stay in the feed, as post 12 does in the time-limit test.
     */
    private static String post(long id, long cutOffTime) {
        return "{\"post\":{\"postId\":" + id + ",\"senderId\":1002,\"senderName\":\"Bob\",\"otherContentType\":\"p\","
                + "\"otherContentDetail\":\"{\\\"pictureURL\\\":\\\"file:///p.jpg\\\"}\",\"cutOffTime\":" + cutOffTime + "}}";
    }

    @Test
    public void aTappedFeedPhotoOpensTheViewerAndBackClosesIt() throws Exception {
        // A user without an avatar is asked to complete the profile before liking.
        UserManager.getInstance().setUserAvatar("https://img.example/a.jpg");
        // The feed answers with Bob's post 11 (with text "Boats") followed by post 12, which has
        // no text.
        reply("mtop.lanlan.community.userfeed.getUserMainFeed", "[" + feedPost(11, 1002, "Bob", "Boats") + "," + post(12, 0) + "]");
        reply("mtop.lanlan.community.postscore.addScoreWithMood", "true");
        MainActivity home = openHome();
        RecyclerView list = home.findViewById(R.id.fhf_recycleview);
        // The picture view exists only once the feed rows are bound, so its presence marks the
        // feed as loaded.
        waitFor(() -> list.findViewById(R.id.ifi_pic) != null);
        // The head shows none of the rows that nothing fills (location, name, place info with its arrow), nor the
        // place's posts while no posts came.
        View head = list.findViewHolderForAdapterPosition(0).itemView;
        // Each of these head views must be hidden: isShown is false when the view or any parent is
        // not visible.
        for (int id : new int[] {R.id.iff_location, R.id.ifhi_location, R.id.ifhi_weather_icon, R.id.ifhi_weather,
                R.id.ifhi_name, R.id.ifhi_aoiinfo, R.id.ifhi_aoiinfo_arrow, R.id.iffn_head_aoi_posts}) {
            assertFalse(head.findViewById(id).isShown());
        }
        View photo = list.findViewById(R.id.ifi_pic);
        // A down and an up at the same point, 50 ms apart, make a tap sent straight to the
        // picture's touch handling instead of calling performClick.
        long now = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // One second of looper time lets the delayed work and animations that open the viewer
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The viewer opens inside the home, so the home reports it as showing and no new activity
        // is started.
        assertTrue(home.isPostDetailShowing());
        // The shared check reads the viewer's views and likes post 11; this is the first like sent
        // in this test, which the helper relies on.
        assertViewerShowsAndLikes(home, "Bob", "Boats", 11);

        // Back with the viewer open only closes the viewer: the home stays and does not start
        // finishing.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(home.isPostDetailShowing());
        assertFalse(home.isFinishing());
        // The feed row under the viewer shows the like with the new count, sent once.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        // The drawable's source resource shows that the row's like icon switched to the liked
        // state after the like given in the viewer.
        assertEquals(R.drawable.ico_mood_score, shadowOf(((ImageView) row.findViewById(R.id.vifbo_like)).getDrawable()).getCreatedFromResId());
        TextView likes = row.findViewById(R.id.vifl_text);
        // The count of 1 comes from the single like given in the viewer, carried over to the row.
        assertEquals("Likes: 1", likes.getText().toString());
        // The count's right edge (its x plus its width) must lie within its parent's width, so the
        // text is not cut off.
        assertTrue(likes.isShown() && likes.getX() + likes.getWidth() <= ((View) likes.getParent()).getWidth());
        // Still one request: the row shows the viewer's like without sending it again.
        assertEquals(1, sent("mtop.lanlan.community.postscore.addScoreWithMood").size());
    }

    @Test
    public void fivePostsAtThePlaceLieInTheHeadAsAMosaicInsideTheScreen() throws Exception {
        // Builds five picture posts with ids 21 to 25, given as strings and joined by commas; only
        // the first gets no leading comma.
        StringBuilder posts = new StringBuilder();
        for (int id = 21; id <= 25; id++) {
            posts.append(id > 21 ? "," : "").append("{\"postId\":\"").append(id).append("\",\"otherContentType\":\"p\",")
                    .append("\"otherContentDetail\":\"{\\\"pictureURL\\\":\\\"file:///p.jpg\\\"}\"}");
        }
        // The place's posts are asked for at the phone's place, so the location is set before the
        // home opens.
        atWestLake();
        reply("mtop.lanlan.community.userfeed.getFeedAoiPosts", "[" + posts + "]");
        RecyclerView list = openHome().findViewById(R.id.fhf_recycleview);
        // The fifth tile appears last; waiting until it is shown means the whole mosaic is laid
        // out.
        waitFor(() -> list.findViewById(R.id.fpl_post_five) != null && list.findViewById(R.id.fpl_post_five).isShown());

        // Every tile lies on the screen, and tile one on the left is as tall as the block beside it (tiles two and
        // three above, four and five below).
        Rect screen = screenRect(list.getRootView());
        // The message names the failing tile by its resource entry name and gives its rectangle.
        for (int id : new int[] {R.id.fpl_post_one, R.id.fpl_post_two, R.id.fpl_post_three, R.id.fpl_post_four, R.id.fpl_post_five}) {
            Rect tile = screenRect(list.findViewById(id));
            assertTrue(list.getResources().getResourceEntryName(id) + " at " + tile, screen.contains(tile));
        }
        Rect one = screenRect(list.findViewById(R.id.fpl_post_one));
        // Tile one and tile two share a top edge, and tile one's bottom matches tile five's, so
        // tile one spans the height of the two rows beside it.
        assertEquals(one.top, screenRect(list.findViewById(R.id.fpl_post_two)).top);
        assertEquals(one.bottom, screenRect(list.findViewById(R.id.fpl_post_five)).bottom);
        // A finger on a tile opens the place's feed at its post.
        CameraTestSupport.tap(list.findViewById(R.id.fpl_post_five));
        // The place feed opens at the tapped post, passed as the string "25" and not as a number.
        assertEquals("25", nextStarted().getStringExtra("extra_target_post_id"));
    }

    @Test
    public void aRowTakeBackShowsInTheViewerOpenedAgainWhoseLikeLikesAgain() throws Exception {
        UserManager.getInstance().setUserAvatar("https://img.example/a.jpg");
        // The replace puts scored, mood and the score list (Ann's own mood-1 like) in front of the
        // "post" key, turning Bob's post into one the user already liked.
        String liked = feedPost(11, 1002, "Bob", "Boats").replace("{\"post\"", "{\"scored\":true,\"mood\":\"1\",\"commentAndScore\":{\"scoreTotal\":1,\"scores\":[{\"senderId\":1001,\"senderName\":\"Ann\",\"mood\":\"1\"}]},\"post\"");
        reply("mtop.lanlan.community.userfeed.getUserMainFeed", "[" + liked + "]");
        // The viewer loads the post's detail separately; it answers first with the liked post and,
        // after the take-back, with the plain one.
        reply("mtop.lanlan.community.post.getOnePostDetail", liked);
        reply("mtop.lanlan.community.postscore.removeScore", "true");
        reply("mtop.lanlan.community.postscore.addScoreWithMood", "true");
        MainActivity home = openHome();
        RecyclerView list = home.findViewById(R.id.fhf_recycleview);
        waitFor(() -> list.findViewById(R.id.ifi_pic) != null);
        // The viewer of the liked post shows its like.
        CameraTestSupport.tap(centred(list, list.findViewById(R.id.ifi_pic)));
        waitFor(home::isPostDetailShowing);
        // The viewer's count first shows its default and changes to "1" when the detail answer
        // arrives, hence the wait.
        waitFor(() -> "1".equals(((TextView) home.findViewById(R.id.afd_like_count)).getText().toString()));
        assertEquals("1", ((TextView) home.findViewById(R.id.afd_like_count)).getText().toString());
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The row's like takes the like back; the server's post has none now.
        CameraTestSupport.tap(centred(list, list.findViewById(R.id.vifbo_like)));
        waitFor(() -> !sent("mtop.lanlan.community.postscore.removeScore").isEmpty());
        // From now on the detail answer has no like, matching the server after the take-back.
        reply("mtop.lanlan.community.post.getOnePostDetail", feedPost(11, 1002, "Bob", "Boats"));

        // Opened again, the viewer shows the post as it is now, and its like likes it again.
        CameraTestSupport.tap(centred(list, list.findViewById(R.id.ifi_pic)));
        // The second opening asks for the detail again; two recorded requests show that the viewer
        // did not reuse the first answer.
        waitFor(() -> sent("mtop.lanlan.community.post.getOnePostDetail").size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With no like, the count view shows the word "Like" instead of a number.
        assertEquals("Like", ((TextView) home.findViewById(R.id.afd_like_count)).getText().toString());
        CameraTestSupport.tap(home.findViewById(R.id.afd_like));
        waitFor(() -> !sent("mtop.lanlan.community.postscore.addScoreWithMood").isEmpty());
        // Only the like given here has been sent, so item 0 is this one, for post 11.
        assertEquals("11", JSON.parseObject(sent("mtop.lanlan.community.postscore.addScoreWithMood").get(0)).getString("postId"));
        // One take-back was sent in all: the new like did not remove the score again first.
        assertEquals(1, sent("mtop.lanlan.community.postscore.removeScore").size());
    }

    /** The view, brought by the list's scroll to the list's middle, as a finger scrolls to it. */
    private static View centred(RecyclerView list, View view) {
        // Scrolls by the gap between the two centres: for example, a view centred at 1500 in a
        // list centred at 900 scrolls 600 down, as far as the list can scroll. The same view
        // object is returned, now at its new place.
        list.scrollBy(0, screenRect(view).centerY() - screenRect(list).centerY());
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** The viewer shows the post's author and text over its media; its like sends the score and counts it. */
    private static void assertViewerShowsAndLikes(Activity screen, String author, String text, long postId) throws Exception {
        // Reads the viewer's author, text and initial "Like" label from the screen passed in, so
        // the same check works for the home and for the post page.
        assertEquals(author, ((TextView) screen.findViewById(R.id.feed_media_user_name)).getText().toString());
        assertEquals(text, ((TextView) screen.findViewById(R.id.post_content)).getText().toString());
        assertEquals("Like", ((TextView) screen.findViewById(R.id.afd_like_count)).getText().toString());

        CameraTestSupport.tap(screen.findViewById(R.id.afd_like));
        waitFor(() -> !sent("mtop.lanlan.community.postscore.addScoreWithMood").isEmpty());
        // Reads item 0, so this helper assumes no earlier score was sent in the test.
        assertEquals(String.valueOf(postId), JSON.parseObject(sent("mtop.lanlan.community.postscore.addScoreWithMood").get(0)).getString("postId"));
        // The viewer's count goes from "Like" to "1" after its own like.
        assertEquals("1", ((TextView) screen.findViewById(R.id.afd_like_count)).getText().toString());
    }

    @Test
    public void backClosesThePostPage() throws Exception {
        UserManager.getInstance().setUserAvatar("https://img.example/a.jpg");
        reply("mtop.lanlan.community.post.getOnePostDetail", feedPost(12, 1002, "Bob", "Sunset"));
        reply("mtop.lanlan.community.postscore.addScoreWithMood", "true");
        // The post page gets the post id as a long extra, which its detail request uses.
        PostDetailActivity page = open(ARouter.getInstance().build("/rainbow/post/detail").withLong("post_id", 12L));
        waitFor(page::isPostDetailShowing);
        assertViewerShowsAndLikes(page, "Bob", "Sunset", 12);

        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // On a page of its own, back finishes the activity, unlike the home, where it only closes
        // the viewer.
        assertTrue(page.isFinishing());
    }

    @Test
    public void timeLimitedPostLeavesTheFeedWhenItsTimeIsUp() throws Exception {
        // With auto scheduling on, alarms set through AlarmManager are triggered by the shadow
        // when looper time reaches them, which lets the cut-off alarm fire.
        ShadowAlarmManager.setAutoSchedule(true);
        String feedApi = "mtop.lanlan.community.userfeed.getUserMainFeed";
        reply(feedApi, "[" + post(12, 0) + "]");
        MainActivity home = openHome();
        FeedRecycleViewAdapter feed = (FeedRecycleViewAdapter) ((RecyclerView) home.findViewById(R.id.fhf_recycleview)).getAdapter();
        // The first load holds only post 12, which has no time limit.
        waitFor(() -> feed.getList().size() == 1);

        // The cut-off is wall-clock time, which the host does not fake: a post that ends in five seconds.
        long cutOff = System.currentTimeMillis() + 5000;
        // The refreshed feed puts post 11, ending five seconds from now, ahead of post 12.
        reply(feedApi, "[" + post(11, cutOff) + "," + post(12, 0) + "]");
        ((SmartRefreshLayout) home.findViewById(R.id.fhf_swiperefresh)).autoRefresh();
        // autoRefresh triggers the pull-to-refresh, which asks for the feed again and fills both
        // rows.
        waitFor(() -> feed.getList().size() == 2);
        assertEquals(2, feed.getList().size());
        // Real time is slept past the cut-off, since the cut-off is compared with the wall clock,
        // which looper idling does not move.
        while (System.currentTimeMillis() <= cutOff) {
            Thread.sleep(50);
        }
        // The alarm is set at most the five seconds ahead on the device's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // Only post 12 is left; post 11 was removed once its time was up.
        assertEquals(1, feed.getList().size());
        assertEquals(12, feed.getList().get(0).getPost().getPostId());
    }

    @Test
    public void sendOnTheSendEditScreenUploadsThePhotoThenSendsTheNewPost() throws Exception {
        // Uploads go to a fresh folder in the test's temporary folder, named through the
        // upload.folder system property, so the test can count the uploaded files below.
        File uploads = tmp.newFolder("uploads");
        System.setProperty("upload.folder", uploads.getPath());
        File photo = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 30 bitmap saved as a JPEG at quality 90 is the photo the user publishes.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The new post's answer gives the created post id, 99.
        reply("mtop.lanlan.community.post.newPostWithScore", "{\"postID\":99}");
        // The phone is at West Lake, and the user has an avatar (one without is asked to complete the profile first).
        atWestLake();
        // Places near the phone, offered under the location row.
        reply("mtop.lanlan.lbs.listPoi", "{\"poiList\":[{\"poiId\":\"P1\",\"poiName\":\"Boat pier\",\"loc\":[120.16,30.26]},"
                + "{\"poiId\":\"P2\",\"poiName\":\"Tea house\",\"loc\":[120.17,30.27]}],\"hasNextPage\":false,\"nextPageNum\":2}");
        // Set after the location and place answers and before the home opens.
        UserManager.getInstance().setUserAvatar("https://img.example/a.jpg");
        MainActivity home = openHome();
        // The new post must carry the phone's AOI, so the test waits until the map manager holds
        // B0001 before opening the send screen.
        waitFor(() -> "B0001".equals(AMapManager.getInstance().getAoiID()));
        // The media entry's size matches the bitmap written above.
        MediaBean media = new MediaBean();
        media.setType(MediaBean.TYPE_PIC);
        media.setPath(photo.getPath());
        media.setWidth(40);
        media.setHeight(30);

        // The camera's publish frame opens the send-edit screen with the photo; the user writes and sends.
        RBActivityLauncherUtils.enterSendEditActivity(home, 1, new PublishRequest.PublishRequestBuilder()
                .setSendType(SendEditFragment.MODE_POST).setMediaList(new ArrayList<>(Collections.singletonList(media))).build());
        // The send-edit screen is built from the Intent the launcher helper recorded.
        Activity send = open(nextStarted());
        RecyclerView places = send.findViewById(R.id.isel_poi_recyclerview);
        // More than one row means the place answer has arrived; the list always adds a closing
        // row.
        waitFor(() -> places.getAdapter().getItemCount() > 1);
        // The two places from the answer, in its order, followed by the "More places" row.
        assertEquals(Arrays.asList("Boat pier", "Tea house", "More places"), rowTexts(places, R.id.isep_poi_name));
        // The user picks a nearby place, writes and sends.
        row(places, 1).findViewById(R.id.isep_poi_name).performClick();
        ((TextView) send.findViewById(R.id.fse_edit)).setText("Sunset");
        // Clicking sure first uploads the photo and then sends the post, which is awaited below.
        send.findViewById(R.id.fse_sure).performClick();
        waitFor(() -> !sent("mtop.lanlan.community.post.newPostWithScore").isEmpty());

        // Exactly one file landed in the upload folder, and its name is what the post's picture
        // URL ends with.
        String[] uploaded = uploads.list();
        assertEquals(1, uploaded.length);
        JSONObject newPost = JSON.parseObject(sent("mtop.lanlan.community.post.newPostWithScore").get(0));
        assertEquals("Sunset", newPost.getString("content"));
        assertEquals("B0001", newPost.getString("aoiId"));
        // Row 1 was picked, so the post carries the second place, P2, with its name.
        assertEquals("P2", newPost.getString("poiId"));
        assertEquals("Tea house", newPost.getString("poiName"));
        // pictureURL sits inside otherContentDetail, a JSON string within the request, so it is
        // parsed a second time.
        assertTrue(JSON.parseObject(newPost.getString("otherContentDetail")).getString("pictureURL").endsWith("/" + uploaded[0]));
    }

    /**
     * Builds a picture post with text; the name and content are inserted as they are, so they must
     * not hold quotes or backslashes.
     */
    private static String feedPost(long id, long sender, String name, String content) {
        return "{\"post\":{\"postId\":" + id + ",\"senderId\":" + sender + ",\"senderName\":\"" + name + "\",\"content\":\""
                + content + "\",\"otherContentType\":\"p\",\"otherContentDetail\":\"{\\\"pictureURL\\\":\\\"file:///p.jpg\\\"}\"}}";
    }

    /** The home feed with Bob's post at a place four users marked (row 1) and the user's own (row 2). */
    private static RecyclerView openFeed() throws Exception {
        // A user without an avatar is asked to complete the profile before liking.
        UserManager.getInstance().setUserAvatar("https://img.example/a.jpg");
        // The replace adds markedUserCount 4 before "post" and a formattedAddress inside it for
        // Bob's post 11; post 12 is sent by 1001, the user's own.
        reply("mtop.lanlan.community.userfeed.getUserMainFeed", "[" + feedPost(11, 1002, "Bob", "Boats").replace("{\"post\":{",
                "{\"markedUserCount\":4,\"post\":{\"formattedAddress\":\"Boat pier, West Lake\",") + "," + feedPost(12, 1001, "Ann", "Mine") + "]");
        RecyclerView list = openHome().findViewById(R.id.fhf_recycleview);
        // The adapter list holds only the two posts; rows in the view are offset by one because
        // position 0 is the head.
        waitFor(() -> ((FeedRecycleViewAdapter) list.getAdapter()).getList().size() == 2);
        return list;
    }

    /**
     * Scrolling to the position and idling lets the RecyclerView lay out and bind the row, so its
     * view holder is not null when read.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the option with this text in the dialog shown last. */
    private static void choose(String option) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the dialog's whole decor view; Android matches views whose text contains the
        // option, ignoring case, and the first match is clicked.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void likeOnARowSendsTheScoreWithItsMood() throws Exception {
        // Row 1 is Bob's post 11 and row 2 the user's own post 12.
        RecyclerView list = openFeed();

        // A plain click likes with the default mood, "1".
        row(list, 1).findViewById(R.id.vifbo_like).performClick();
        waitFor(() -> !sent("mtop.lanlan.community.postscore.addScoreWithMood").isEmpty());

        JSONObject score = JSON.parseObject(sent("mtop.lanlan.community.postscore.addScoreWithMood").get(0));
        assertEquals("11", score.getString("postId"));
        assertEquals("1", score.getString("mood"));

        // A long press on the next row's like opens the mood picker just above that like; the mood tapped there is sent.
        View like = row(list, 2).findViewById(R.id.vifbo_like);
        // Scrolls so the like's top sits at the list's middle, which leaves room above it for the
        // picker.
        list.scrollBy(0, screenRect(like).top - screenRect(list).centerY());
        shadowOf(Looper.getMainLooper()).idle();
        // A long press opens the mood picker instead of liking directly.
        like.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Rect likeAt = screenRect(like);
        // The picker is looked up from the root view, since it is not inside the row.
        View mood = list.getRootView().findViewById(R.id.vdl_like3);
        Rect moodAt = screenRect(mood);
        // The picker's bottom must be at or above the like's top and within two like heights of
        // it: for a like with its top at 900 and a height of 60, the bottom lies in 781 to 900.
        assertTrue("mood at " + moodAt + ", like at " + likeAt,
                moodAt.bottom <= likeAt.top && moodAt.bottom > likeAt.top - 2 * likeAt.height());
        CameraTestSupport.tap(mood);
        // Two requests now: the first click's like and the mood picked here.
        waitFor(() -> sent("mtop.lanlan.community.postscore.addScoreWithMood").size() == 2);

        score = JSON.parseObject(sent("mtop.lanlan.community.postscore.addScoreWithMood").get(1));
        assertEquals("12", score.getString("postId"));
        // The third mood in the picker sends mood "3" for post 12.
        assertEquals("3", score.getString("mood"));
    }

    /**
     * Builds the view's on-screen bounds from getLocationOnScreen plus its width and height, so
     * rectangles from different parents can be compared.
     */
    private static Rect screenRect(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void commentOnARowOpensTheCommentListWhichSendsTheComment() throws Exception {
        // Row 1 is Bob's post, with its place and a mark count of 4.
        RecyclerView list = openFeed();
        // Left a while, the row offers its quick comments; they stand apart, as do the place's mark count and its word.
        View row = row(list, 1);
        // The quick comments appear only after the row has been shown for a while, so five seconds
        // of looper time are run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Strictly less means a gap: the first emotion ends before the second starts, with no
        // overlap.
        assertTrue(screenRect(row.findViewById(R.id.fqc_emotion1)).right < screenRect(row.findViewById(R.id.fqc_emotion2)).left);
        assertTrue(screenRect(row.findViewById(R.id.fal_aoi_mark_with_count_tv)).right < screenRect(row.findViewById(R.id.fal_aoi_mark_status_tv)).left);

        // The comment zone opens the post's comment list as a new screen.
        row(list, 1).findViewById(R.id.vifbo_comment_zone).performClick();
        Activity comments = open(nextStarted());
        // The list refuses a second open within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((TextView) comments.findViewById(R.id.pcl_write)).setText("Nice boats");
        // The typed text goes out as a new comment on post 11.
        comments.findViewById(R.id.pcl_send).performClick();
        waitFor(() -> !sent("mtop.lanlan.community.postcomment.addMultiLevelComment").isEmpty());

        JSONObject comment = JSON.parseObject(sent("mtop.lanlan.community.postcomment.addMultiLevelComment").get(0));
        assertEquals("11", comment.getString("postId"));
        assertEquals("Nice boats", comment.getString("content"));
        // parentId "0" marks a comment on the post itself, not a reply.
        assertEquals("0", comment.getString("parentId"));
    }

    @Test
    public void aLongPlaceNameLeavesTheMarkOnTheRowWhereAFingerMarksThePlace() throws Exception {
        UserManager.getInstance().setUserAvatar("https://img.example/a.jpg");
        // A template that puts the AOI B0001 and a formatted address in front of the post's other
        // fields.
        String place = "{\"post\":{\"aoiId\":\"B0001\",\"formattedAddress\":\"%s\",";
        reply("mtop.lanlan.community.userfeed.getUserMainFeed", "["
                + feedPost(11, 1002, "Bob", "Snow").replace("{\"post\":{", String.format(place, "Hangzhou · West Lake Scenic Area · Broken Bridge Remnant Snow")) + ","
                + feedPost(12, 1003, "Cy", "Boats").replace("{\"post\":{", String.format(place, "Boat pier, West Lake")) + "]");
        RecyclerView list = openHome().findViewById(R.id.fhf_recycleview);
        waitFor(() -> ((FeedRecycleViewAdapter) list.getAdapter()).getList().size() == 2);

        // Row 1 is Bob's post with the long place name.
        View row = row(list, 1);
        View mark = row.findViewById(R.id.fal_aoi_mark_with_count_layout);
        // The mark is brought to the list's middle so the tap hits it on the screen.
        list.scrollBy(0, screenRect(mark).top - screenRect(list).centerY());
        shadowOf(Looper.getMainLooper()).idle();
        // With the long name, the mark's status text still ends inside the row.
        assertTrue(screenRect(row.findViewById(R.id.fal_aoi_mark_status_tv)).right <= screenRect(row).right);
        CameraTestSupport.tap(mark);
        waitFor(() -> !sent("mtop.lanlan.community.aoiinfo.markPoi").isEmpty());

        JSONObject marked = JSON.parseObject(sent("mtop.lanlan.community.aoiinfo.markPoi").get(0));
        assertEquals("B0001", marked.getString("aoiId"));
        // The mark names the post it was made from as sourceValue, post 11.
        assertEquals("11", marked.getString("sourceValue"));

        // A short name keeps the subscribe block right after it, as before.
        View shortRow = row(list, 2);
        // The gap is 8 dp in pixels: at a density of 1.5, Math.round gives 12, so the subscribe
        // block starts 12 px after the name ends.
        assertEquals(screenRect(shortRow.findViewById(R.id.fal_aoi_name)).right + Math.round(8 * shortRow.getResources().getDisplayMetrics().density),
                screenRect(shortRow.findViewById(R.id.fal_aoi_subscribe)).left);
    }

    @Test
    public void reportOnAnotherUsersRowSendsTheReason() throws Exception {
        RecyclerView list = openFeed();

        // The more menu on another user's row offers report.
        row(list, 1).findViewById(R.id.vifbo_more).performClick();
        choose(RuntimeEnvironment.getApplication().getString(R.string.report));
        // A finger on one reason's row, where the dialog lays it out among the others.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        // The reason is found by its text in the report dialog and tapped where it is laid out.
        dialog.findViewsWithText(found, RuntimeEnvironment.getApplication().getString(R.string.report_reason_harass), View.FIND_VIEWS_WITH_TEXT);
        CameraTestSupport.tap(found.get(0));
        waitFor(() -> !sent("mtop.lw.rainbow.user.report").isEmpty());

        JSONObject report = JSON.parseObject(sent("mtop.lw.rainbow.user.report").get(0));
        // The report names the post's author, 1002, the type POST, the HARASS reason and post 11.
        assertEquals("1002", report.getString("uid"));
        assertEquals("POST", report.getString("type"));
        assertEquals("HARASS", report.getString("reason"));
        assertEquals("11", report.getString("id"));
    }

    @Test
    public void deleteOnTheOwnRowSendsItAndTheRowIsGone() throws Exception {
        // The delete answer is an empty object, enough for the request to succeed.
        reply("mtop.lanlan.community.post.deletePost", "{}");
        RecyclerView list = openFeed();
        FeedRecycleViewAdapter feed = (FeedRecycleViewAdapter) list.getAdapter();

        // Row 2 is the user's own post 12, whose menu offers delete.
        row(list, 2).findViewById(R.id.vifbo_more).performClick();
        choose(RuntimeEnvironment.getApplication().getString(R.string.delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the adapter has dropped the deleted post.
        waitFor(() -> feed.getList().size() == 1);

        assertEquals("12", JSON.parseObject(sent("mtop.lanlan.community.post.deletePost").get(0)).getString("postId"));
        assertEquals(1, feed.getList().size());
        // Bob's post 11 is the one left.
        assertEquals(11, feed.getList().get(0).getPostId());
    }

    @Test
    public void faceIconOnAPhotoRowAsksTheServerAndShowsTheNamedFaceBoxes() throws Exception {
        // Face search needs the user's own face scanned.
        UserManager.getInstance().setFaceId("f-1001");
        UserManager.getInstance().setUserAvatar("https://img.example/a.jpg");
        // The face rectangles sit inside otherContentDetail, a JSON string inside the feed JSON,
        // so their quotes carry three escapes.
        String rects = "[{\\\"left\\\":100,\\\"top\\\":80,\\\"width\\\":120,\\\"height\\\":120},"
                + "{\\\"left\\\":380,\\\"top\\\":90,\\\"width\\\":110,\\\"height\\\":110}]";
        reply("mtop.lanlan.community.userfeed.getUserMainFeed", "[{\"post\":{\"postId\":11,\"senderId\":1002,\"senderName\":\"Bob\","
                + "\"otherContentType\":\"p\",\"otherContentDetail\":\"{\\\"pictureURL\\\":\\\"http://localhost:9/p.jpg\\\","
                + "\\\"pictureWidth\\\":600,\\\"pictureHeight\\\":400,\\\"faceCount\\\":2,\\\"faceRects\\\":" + rects + "}\"}}]");
        // The search finds Cy and Di at the same two rectangles the post lists.
        reply("mtop.lanlan.user.face.reguser.searchMNFaceInfoByImage", "[{\"faceRect\":{\"left\":100,\"top\":80,\"width\":120,"
                + "\"height\":120},\"faceInfoModel\":{\"uid\":1003,\"name\":\"Cy\"}},{\"faceRect\":{\"left\":380,\"top\":90,"
                + "\"width\":110,\"height\":110},\"faceInfoModel\":{\"uid\":1004,\"name\":\"Di\"}}]");
        RecyclerView list = openHome().findViewById(R.id.fhf_recycleview);
        waitFor(() -> ((FeedRecycleViewAdapter) list.getAdapter()).getList().size() == 1);
        // Row 1 is the only post, the picture with two faces.
        View photo = row(list, 1);

        photo.findViewById(R.id.ifi_face_detect_icon).performClick();
        PictureFaceView faces = photo.findViewById(R.id.ifi_face_view);
        ArrayList<View> labels = new ArrayList<>();
        waitFor(() -> !sent("mtop.lanlan.user.face.reguser.searchMNFaceInfoByImage").isEmpty());
        // The list is cleared on each try, so labels found in earlier passes are not counted
        // twice.
        waitFor(() -> {
            labels.clear();
            faces.findViewsWithText(labels, "Cy", View.FIND_VIEWS_WITH_TEXT);
            faces.findViewsWithText(labels, "Di", View.FIND_VIEWS_WITH_TEXT);
            return labels.size() == 2;
        });

        JSONObject search = JSON.parseObject(sent("mtop.lanlan.user.face.reguser.searchMNFaceInfoByImage").get(0));
        // The search names the post's author and the picture URL from the post.
        assertEquals("1002", search.getString("uid"));
        assertEquals("http://localhost:9/p.jpg", search.getString("imageUrl"));
        assertTrue(faces.isShown() && faces.isShowRect());
        // Both search results are kept by the face view and both names are drawn.
        assertEquals(2, faces.getResult().size());
        assertEquals(2, labels.size());
    }

    /** The text of the view with this id in each row of the list. */
    private static ArrayList<String> rowTexts(RecyclerView list, int id) {
        // Each row is fetched through row, which scrolls it into view; every row must hold a
        // TextView with this id.
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void peopleWhoWereHereAreListedPageByPageAndOpenTheirHome() throws Exception {
        // The API for the people who were at the place; the answer's nextCursor 2 is the cursor
        // for the next page.
        String met = "mtop.lw.rainbow.community.aoiMeet.seeAllAoiMeetByPage";
        reply(met, "{\"nextCursor\":2,\"values\":[{\"name\":\"Bob\","
                + "\"referId\":\"1002\",\"referType\":\"u\",\"distance\":300},{\"name\":\"Cy\",\"referId\":\"1003\",\"referType\":\"u\"}]}");
        Activity meet = open(ARouter.getInstance().build("/rainbow/home/fence/meet").withString("aoi_id", "B0001"));
        RecyclerView list = meet.findViewById(R.id.afm_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // The first request asks for the AOI taken from the route's aoi_id.
        assertEquals("B0001", JSON.parseObject(sent(met).get(0)).getString("aoiId"));
        assertEquals(Arrays.asList("Bob", "Cy"), rowTexts(list, R.id.ifmn_nickname));
        // A pull-up at the end of the list asks for the page after the cursor and adds it.
        reply(met, "{\"nextCursor\":3,\"values\":[{\"name\":\"Dan\",\"referId\":\"1004\",\"referType\":\"u\"}]}");
        // The pull-up at the end loads the next page, answered by the reply queued just above.
        pullUp(list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The second request carries the first answer's nextCursor as its cursor.
        assertEquals("2", JSON.parseObject(sent(met).get(1)).getString("cursor"));
        // The new page is added after the shown rows, not in their place.
        assertEquals(Arrays.asList("Bob", "Cy", "Dan"), rowTexts(list, R.id.ifmn_nickname));
        row(list, 1).performClick();
        Intent home = nextStarted();
        assertEquals(UserMainActivity.class.getName(), home.getComponent().getClassName());
        // Row 1 is Cy, so the user home opens with uid 1003 as a string.
        assertEquals("1003", home.getStringExtra("uid"));
    }

    @Test
    public void amiableUsersAreListedWithTheirLabelsAndOpenTheirFacePage() throws Exception {
        // Two face entries, of refer type f, each with one label and an avatar URL.
        reply("mtop.lw.rainbow.community.aoiMeet.seeAllStrangerAoiMeet", "{\"nextCursor\":2,\"values\":[{\"referId\":\"f-2\","
                + "\"referType\":\"f\",\"avatar\":\"http://localhost:9/b.png\",\"labelResultList\":[{\"label\":\"Kind\",\"count\":3}]},"
                + "{\"referId\":\"f-3\",\"referType\":\"f\",\"avatar\":\"http://localhost:9/c.png\",\"labelResultList\":[{\"label\":\"Funny\",\"count\":1}]}]}");
        // The users are asked for at the phone's AOI, so one is known first.
        AoiBean westLake = new AoiBean();
        westLake.setAoiId("B0001");
        // chooseAoi makes B0001 the phone's AOI, which the list's request is made for.
        AMapManager.getInstance().chooseAoi(westLake, "Hangzhou");
        Activity amiable = open(ARouter.getInstance().build("/rainbow/fencemeet/chaimableusers"));
        RecyclerView list = amiable.findViewById(R.id.afm_recyclerview);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // One request only: two rows do not lead to a second page on opening.
        assertEquals(1, sent("mtop.lw.rainbow.community.aoiMeet.seeAllStrangerAoiMeet").size());
        ArrayList<View> labels = new ArrayList<>();
        // Both rows add their matches to the same list, so two means each row shows its own label.
        row(list, 0).findViewsWithText(labels, "Kind", View.FIND_VIEWS_WITH_TEXT);
        row(list, 1).findViewsWithText(labels, "Funny", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, labels.size());
        row(list, 1).performClick();
        Intent face = nextStarted();
        assertEquals(FaceLinkOtherActivity.class.getName(), face.getComponent().getClassName());
        // The face page gets the refer id and the avatar URL of the clicked row.
        assertEquals("f-3", face.getStringExtra("extra_add_label_refer_id"));
        assertEquals("http://localhost:9/c.png", face.getStringExtra("extra_remote_face_url"));
    }

    @Test
    public void usersAddedToTheHomeFenceListAreInsertedAfterTheShownOnes() throws Exception {
        atWestLake();
        // A home head of type aoiMeet listing Bob and Cy.
        reply("mtop.lanlan.community.mainpage.getHeader", "{\"type\":\"aoiMeet\",\"aoiMeetList\":[{\"name\":\"Bob\","
                + "\"referId\":\"1002\",\"referType\":\"u\"},{\"name\":\"Cy\",\"referId\":\"1003\",\"referType\":\"u\"}]}");
        MainActivity home = openHome();
        // The fence list may not exist until the head is bound, so its presence is checked before
        // its adapter is read.
        waitFor(() -> home.findViewById(R.id.iff_fence_rv) != null
                && ((RecyclerView) home.findViewById(R.id.iff_fence_rv)).getAdapter().getItemCount() == 2);
        FenceUserAdapter fence = (FenceUserAdapter) ((RecyclerView) home.findViewById(R.id.iff_fence_rv)).getAdapter();
        ArrayList<String> inserted = new ArrayList<>();
        // The observer records each inserted range as "start+count".
        fence.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });

        // Dan and Eve come after Bob and Cy, at positions 2 and 3.
        fence.incrementFence(JSON.parseArray("[{\"name\":\"Dan\",\"referId\":\"1004\",\"referType\":\"u\"},"
                + "{\"name\":\"Eve\",\"referId\":\"1005\",\"referType\":\"u\"}]", AoiMeetHomeUserBean.class));
        // A single insert at position 2 with two items: the new users follow Bob and Cy, and the
        // adapter reports them as one range.
        assertEquals(Collections.singletonList("2+2"), inserted);
    }

    @Test
    public void aoiTabEditorAddsAVisitedPlaceAndSendsTheNewTabs() throws Exception {
        // The user's tabs hold Lake; the footprint lists the visited Pier and Park.
        reply("mtop.lanlan.user.aoitab.getAoiTabIndex", "[{\"aoiId\":\"B0001\",\"aoiName\":\"Lake\"}]");
        reply("mtop.lanlan.user.aoitab.getFootprint", "{\"nextCursor\":0,\"values\":[{\"aoiId\":\"B0002\",\"aoiName\":\"Pier\"},"
                + "{\"aoiId\":\"B0003\",\"aoiName\":\"Park\"}]}");
        // A plain activity hosts the editor, which is started for a result with request code 256.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RBActivityLauncherUtils.enterAoiLabelActivityForResult(host, 256);
        Activity editor = open(nextStarted());
        RecyclerView labels = editor.findViewById(R.id.aoi_label_recycler);
        // The rows are awaited until both answers are shown.
        waitFor(() -> labels.getAdapter().getItemCount() == 8);
        View park = null;
        // Keeps the last row whose label reads Park; rows without a tv_aoi_label view give null
        // and are skipped.
        for (int i = 0; i < labels.getAdapter().getItemCount(); i++) {
            TextView label = row(labels, i).findViewById(R.id.tv_aoi_label);
            park = label != null && "Park".equals(label.getText().toString()) ? row(labels, i) : park;
        }

        // Clicking Park adds it to the tabs; closing the editor sends the new tabs and finishes
        // it.
        park.performClick();
        editor.findViewById(R.id.iv_aoi_label_close).performClick();
        waitFor(editor::isFinishing);

        // aoiIdNames is a JSON string inside the request, so it is parsed again as an array.
        JSONArray tabs = JSON.parseArray(JSON.parseObject(sent("mtop.lanlan.user.aoitab.updateUserAoiTabIndex").get(0)).getString("aoiIdNames"));
        assertEquals(2, tabs.size());
        // Lake keeps first place and Park follows it.
        assertEquals("B0001", ((JSONObject) tabs.get(0)).getString("aoiId"));
        assertEquals("Park", ((JSONObject) tabs.get(1)).getString("aoiName"));
    }

    @Test
    public void aoiTabEditorDeletesAHomePlaceWhenNoPlaceWasVisited() throws Exception {
        reply("mtop.lanlan.user.aoitab.getAoiTabIndex", "[{\"aoiId\":\"B0001\",\"aoiName\":\"Lake\"}]");
        // No place was visited, so the footprint is empty.
        reply("mtop.lanlan.user.aoitab.getFootprint", "{\"nextCursor\":0,\"values\":[]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RBActivityLauncherUtils.enterAoiLabelActivityForResult(host, 256);
        Activity editor = open(nextStarted());
        RecyclerView labels = editor.findViewById(R.id.aoi_label_recycler);
        waitFor(() -> labels.getAdapter().getItemCount() == 5);

        // The operation button is clicked before the delete icon of row 4 is used.
        editor.findViewById(R.id.tv_aoi_label_operation).performClick();
        row(labels, 4).findViewById(R.id.iv_aoi_label_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Lake moves to the visited places, under their heading.
        assertEquals(6, labels.getAdapter().getItemCount());
        // Lake now appears at row 5, with the visited places.
        assertEquals("Lake", ((TextView) row(labels, 5).findViewById(R.id.tv_aoi_label)).getText().toString());
    }

    @Test
    public void liveIconOnARowOpensTheLivePageWithItsPosts() throws Exception {
        // substring(1) drops feedPost's opening brace, so its "post" key joins the same object as
        // live and livePostDetail.
        reply("mtop.lanlan.community.userfeed.getUserMainFeed", "[{\"live\":true,\"livePostDetail\":{\"liveId\":77,\"senderId\":1002},"
                + feedPost(11, 1002, "Bob", "Live now").substring(1) + "]");
        // The live feed holds posts 21 and 22 with their comment and score counts.
        reply("mtop.lanlan.community.userfeed.getLiveUserFeed", "{\"liveId\":77,\"senderId\":1002,\"commentCount\":2,\"scoreCount\":3,"
                + "\"feedPostModelList\":[" + feedPost(21, 1002, "Bob", "Boats") + "," + feedPost(22, 1002, "Bob", "Sunset") + "]}");
        RecyclerView list = openHome().findViewById(R.id.fhf_recycleview);
        waitFor(() -> ((FeedRecycleViewAdapter) list.getAdapter()).getList().size() == 1);

        // The live icon on the row opens the live page with that live's posts.
        row(list, 1).findViewById(R.id.vifu_live_icon).performClick();
        Activity live = open(nextStarted());
        FeedRecycleViewAdapter posts = (FeedRecycleViewAdapter) ((RecyclerView) live.findViewById(R.id.alf_recycleview)).getAdapter();
        waitFor(() -> posts.getList().size() == 2);

        JSONObject asked = JSON.parseObject(sent("mtop.lanlan.community.userfeed.getLiveUserFeed").get(0));
        // The request takes uid and liveId from livePostDetail, not from the post.
        assertEquals("1002", asked.getString("uid"));
        assertEquals("77", asked.getString("liveId"));
        // The posts keep the answer's order: 21, then 22.
        assertEquals(22, posts.getList().get(1).getPostId());
        ArrayList<View> shown = new ArrayList<>();
        // Position 1 of the live list holds the first live post, Boats.
        row(live.findViewById(R.id.alf_recycleview), 1).findViewsWithText(shown, "Boats", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    /**
     * Android's text search matches views whose text contains this one, ignoring case.
     */
    private static ArrayList<View> withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Bob's post 11 with Bob's comment 50 and the user's own 51, liked by Bob and Cy, its comment list opened. */
    private static Activity openCommentList() throws Exception {
        // The post's detail, its two comments (Bob's 50 and Ann's 51) and two likes are queued
        // before the list opens, since it asks for them on opening.
        reply("mtop.lanlan.community.post.getOnePostDetail", feedPost(11, 1002, "Bob", "Boats"));
        reply("mtop.lanlan.community.postcomment.getMultiLevelCommentsByPage", "{\"hasNextPage\":false,\"list\":["
                + "{\"commentId\":50,\"postId\":11,\"senderId\":1002,\"senderName\":\"Bob\",\"content\":\"Looks good\"},"
                + "{\"commentId\":51,\"postId\":11,\"senderId\":1001,\"senderName\":\"Ann\",\"content\":\"Thanks all\"}]}");
        reply("mtop.lanlan.community.postscore.getScoreWithCountByPage", "{\"count\":2,\"postScoreModels\":[{\"scoreId\":1,\"postId\":11,"
                + "\"senderId\":1002,\"senderName\":\"Bob\",\"mood\":\"1\"},{\"scoreId\":2,\"postId\":11,\"senderId\":1003,\"senderName\":\"Cy\",\"mood\":\"1\"}]}");
        UserManager.getInstance().setUserAvatar("https://img.example/a.jpg");
        // A plain built activity starts the list for post 11.
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(Robolectric.buildActivity(Activity.class).setup().get(), 11, 1);
        Activity comments = open(nextStarted());
        // The list refuses a second open within 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View pager = comments.findViewById(R.id.pcl_pager_view);
        // The list is ready once both comments are shown, each exactly once.
        waitFor(() -> withText(pager, "Looks good").size() == 1 && withText(pager, "Thanks all").size() == 1);
        return comments;
    }

    @Test
    public void replyToACommentInTheCommentListSendsItsParentId() throws Exception {
        Activity comments = openCommentList();

        // Clicking Bob's comment makes the next send a reply to it.
        withText(comments.findViewById(R.id.pcl_pager_view), "Looks good").get(0).performClick();
        ((TextView) comments.findViewById(R.id.pcl_write)).setText("Thank you");
        comments.findViewById(R.id.pcl_send).performClick();
        waitFor(() -> !sent("mtop.lanlan.community.postcomment.addMultiLevelComment").isEmpty());

        JSONObject reply = JSON.parseObject(sent("mtop.lanlan.community.postcomment.addMultiLevelComment").get(0));
        assertEquals("11", reply.getString("postId"));
        // The reply is sent with the replied-to user's link before the text.
        assertTrue(reply.getString("content").endsWith("Bob</a> Thank you"));
        // The reply's parentId is the comment clicked, 50.
        assertEquals("50", reply.getString("parentId"));
    }

    @Test
    public void ownNewCommentStaysInTheCommentListAfterAReply() throws Exception {
        Activity comments = openCommentList();
        View pager = comments.findViewById(R.id.pcl_pager_view);
        // The answer is the new comment's id, "60", as a JSON string.
        reply("mtop.lanlan.community.postcomment.addMultiLevelComment", "\"60\"");
        ((TextView) comments.findViewById(R.id.pcl_write)).setText("Nice boats");
        comments.findViewById(R.id.pcl_send).performClick();
        waitFor(() -> withText(pager, "Nice boats").size() == 1);

        // The reply gets its own id, 61, so both new comments can be shown.
        reply("mtop.lanlan.community.postcomment.addMultiLevelComment", "\"61\"");
        withText(pager, "Looks good").get(0).performClick();
        ((TextView) comments.findViewById(R.id.pcl_write)).setText("Thank you");
        comments.findViewById(R.id.pcl_send).performClick();
        waitFor(() -> withText(pager, "Thank you").size() == 1);

        // The reply rebuilds the list; the comment sent before it is still shown.
        assertEquals(1, withText(pager, "Thank you").size());
        // Each text appears once: the rebuild neither lost nor repeated the earlier comment.
        assertEquals(1, withText(pager, "Nice boats").size());
    }

    @Test
    public void ownCommentInTheCommentListIsDeleted() throws Exception {
        // The delete answer is an empty object, enough for the request to succeed.
        reply("mtop.lanlan.community.postcomment.removeComment", "{}");
        Activity comments = openCommentList();
        View pager = comments.findViewById(R.id.pcl_pager_view);

        // A long press on the user's own comment opens its menu.
        withText(pager, "Thanks all").get(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two steps: the menu's delete, then the confirm's delete_comment.
        choose(comments.getString(R.string.delete));
        choose(comments.getString(R.string.delete_comment));
        waitFor(() -> withText(pager, "Thanks all").isEmpty());

        JSONObject removed = JSON.parseObject(sent("mtop.lanlan.community.postcomment.removeComment").get(0));
        // The removed comment is Ann's 51, on post 11.
        assertEquals("51", removed.getString("commentId"));
        assertEquals("11", removed.getString("postId"));
        assertTrue(withText(pager, "Thanks all").isEmpty());
        // Bob's comment is still there.
        assertEquals(1, withText(pager, "Looks good").size());
    }

    @Test
    public void commentTypedBeforeAReplyIsKeptWhenTheReplyIsSent() throws Exception {
        Activity comments = openCommentList();
        View pager = comments.findViewById(R.id.pcl_pager_view);
        TextView write = comments.findViewById(R.id.pcl_write);
        // The reply becomes comment 52.
        reply("mtop.lanlan.community.postcomment.addMultiLevelComment", "\"52\"");
        // The draft "Nice boats" is typed before starting a reply, which gives the field other
        // text.
        write.setText("Nice boats");
        CameraTestSupport.tap(withText(pager, "Looks good").get(0));
        write.setText("Thank you");
        // Sending the reply must bring back the draft typed before it.
        CameraTestSupport.tap(comments.findViewById(R.id.pcl_send));
        waitFor(() -> withText(pager, "Thank you").size() == 1);

        // Back on the post, the comment typed before the reply is there again; so too after a look at the likers.
        assertEquals("Nice boats", write.getText().toString());
        // Starting a reply again, then switching to the likers tab and back, must leave the draft
        // restored once more.
        CameraTestSupport.tap(withText(pager, "Looks good").get(0));
        ((ViewPager) pager).setCurrentItem(1);
        ((ViewPager) pager).setCurrentItem(0);
        assertEquals("Nice boats", write.getText().toString());
    }

    @Test
    public void replyTypedToOneCommentDoesNotShowOnAnother() throws Exception {
        Activity comments = openCommentList();
        View pager = comments.findViewById(R.id.pcl_pager_view);
        TextView write = comments.findViewById(R.id.pcl_write);
        // The user's reply to Bob's comment 50 becomes comment 52, after Ann's 51.
        reply("mtop.lanlan.community.postcomment.addMultiLevelComment", "\"52\"");
        // The user replies to Bob's comment 50; the new reply, 52, is shown after Ann's 51.
        CameraTestSupport.tap(withText(pager, "Looks good").get(0));
        write.setText("Thank you");
        CameraTestSupport.tap(comments.findViewById(R.id.pcl_send));
        waitFor(() -> withText(pager, "Thank you").size() == 1);

        // Tapping the new reply and typing starts a reply to 52.
        CameraTestSupport.tap(withText(pager, "Thank you").get(0));
        write.setText("See you there");
        // Switching to Ann's comment must not carry over the text typed for the reply to 52.
        CameraTestSupport.tap(withText(pager, "Thanks all").get(0));

        // The field is empty for the new target.
        assertEquals("", write.getText().toString());
    }

    @Test
    public void likeOnOwnNewCommentInTheCommentListNamesThePost() throws Exception {
        Activity comments = openCommentList();
        View pager = comments.findViewById(R.id.pcl_pager_view);
        // The new comment gets id 60.
        reply("mtop.lanlan.community.postcomment.addMultiLevelComment", "\"60\"");
        ((TextView) comments.findViewById(R.id.pcl_write)).setText("Nice boats");
        CameraTestSupport.tap(comments.findViewById(R.id.pcl_send));
        waitFor(() -> withText(pager, "Nice boats").size() == 1);

        // The comment-like answer "1" is the new like count.
        reply("mtop.lanlan.community.postcommentscore.addScore", "1");
        // The comment's text sits two levels below its row, so the row is reached through two
        // parents.
        View row = (View) withText(pager, "Nice boats").get(0).getParent().getParent();
        // The like icon of the new comment is tapped; its count appears once the answer comes
        // back.
        CameraTestSupport.tap(row.findViewById(R.id.ipdc_like_icon));
        TextView likes = row.findViewById(R.id.ipdc_like_count);
        waitFor(() -> likes.isShown());

        JSONObject like = JSON.parseObject(sent("mtop.lanlan.community.postcommentscore.addScore").get(0));
        // The like names the comment, 60, and the post it is on, 11.
        assertEquals("60", like.getString("commentId"));
        assertEquals("11", like.getString("postId"));
        assertEquals("1", likes.getText().toString());
    }

    @Test
    public void likersTabOfTheCommentListShowsWhoLiked() throws Exception {
        Activity comments = openCommentList();
        ViewPager pager = comments.findViewById(R.id.pcl_pager_view);

        // Page 1 of the pager is the likers tab.
        pager.setCurrentItem(1);
        waitFor(() -> withText(pager, "Cy").size() == 1);

        // The likers are asked for post 11.
        assertEquals("11", JSON.parseObject(sent("mtop.lanlan.community.postscore.getScoreWithCountByPage").get(0)).getString("postId"));
        assertEquals(1, withText(pager, "Cy").size());
        assertTrue(withText(pager, "Cy").get(0).isShown());
    }

    /** Clicks the clickable view that holds this one, as a finger on it would. */
    private static void tap(View view) {
        // Climbs from the view to the first ancestor that is clickable, which is the one that
        // receives a finger's click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareToFriendsSendsShareLanLanPostAndOpensTheForwardList() throws Exception {
        // Two friends, Cat and Dan, for the forward list.
        reply("mtop.lw.rainbow.friend.myFriend.list", "[{\"uid\":2003,\"name\":\"Cat\",\"namePinyin\":\"cat\",\"isFriend\":true},"
                + "{\"uid\":2002,\"name\":\"Dan\",\"namePinyin\":\"dan\",\"isFriend\":true}]");
        // The share answer is the post's share link.
        reply("mtop.lw.rainbow.community.share.shareLanLanPost", "\"https://share.example/p/11\"");
        RecyclerView list = openFeed();
        // The screens the home started on its own (the permission request) are left behind.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }

        // The share zone opens the share panel dialog.
        tap(row(list, 1).findViewById(R.id.vifbo_share_zone));
        View friends = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.share_to_friend)).get(0);
        // Share to friends starts the send-edit screen as a forward list.
        tap(friends);
        Intent forward = nextStarted();
        Activity send = open(forward);
        RecyclerView contacts = send.findViewById(R.id.fse_recyclerview);
        waitFor(() -> withText(contacts, "Dan").size() == 1);

        // The share request names post 11 by id.
        assertEquals("11", JSON.parseObject(sent("mtop.lw.rainbow.community.share.shareLanLanPost").get(0)).getString("id"));
        assertEquals(SendEditActivity.class.getName(), forward.getComponent().getClassName());
        assertEquals(1, withText(contacts, "Cat").size());
        assertEquals(send.getString(R.string.friends_search_hint), ((TextView) send.findViewById(R.id.ed_message_search)).getHint().toString());
        CameraTestSupport.tap(withText(contacts, "Dan").get(0));
        // The send button shows the count of picked friends, 1, formatted into its string.
        assertEquals(String.format(send.getString(R.string.send_edit_sure_count), 1),
                ((TextView) send.findViewById(R.id.fse_sure)).getText().toString());
        // Dan's row shows its check picked, drawn unlike Cat's.
        View danCheck = ((View) withText(contacts, "Dan").get(0).getParent()).findViewById(R.id.ise_check);
        // Dan's check is selected, and its middle pixel colour differs from Cat's unpicked check.
        assertTrue(danCheck.isSelected());
        assertNotEquals(CameraTestSupport.middleColour(((View) withText(contacts, "Cat").get(0).getParent()).findViewById(R.id.ise_check)),
                CameraTestSupport.middleColour(danCheck));
    }

    @Test
    public void saveOnAVideoPostsSharePanelPutsTheVideoInTheGalleryWithTheMarkOnAndOff() throws Exception {
        // A one-second video that the server serves for Bob's video post.
        File clip = CameraTestSupport.clip(new File(tmp.getRoot(), "clip.mp4"));
        // The server serves the clip; its port goes into the post's video URL.
        HttpServer server = CameraTestSupport.serve(clip);
        // A video post whose URL points at the local server, with a 320 by 240 size.
        reply("mtop.lanlan.community.userfeed.getUserMainFeed", "[{\"post\":{\"postId\":11,\"senderId\":1002,\"senderName\":\"Bob\","
                + "\"otherContentType\":\"v\",\"otherContentDetail\":\"{\\\"videoURL\\\":\\\"http://127.0.0.1:" + server.getAddress().getPort()
                + "/v.mp4\\\",\\\"videoWidth\\\":320,\\\"videoHeight\\\":240}\"}}]");
        reply("mtop.lw.rainbow.community.share.shareLanLanPost", "\"https://share.example/p/11\"");
        Application app = RuntimeEnvironment.getApplication();
        // Phone state and storage permissions are granted up front so that saving to the gallery
        // is not stopped by a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From the launcher to the home's feed.
        ActivityController<InitActivity> start = Robolectric.buildActivity(InitActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The launch screen starts the home; it is then torn down and the home is built from its
        // Intent, as a real start would go.
        Intent started = nextStarted();
        start.pause().stop().destroy();
        RecyclerView list = Robolectric.buildActivity(MainActivity.class, started).setup().get().findViewById(R.id.fhf_recycleview);
        waitFor(() -> ((FeedRecycleViewAdapter) list.getAdapter()).getList().size() == 1);
        // Saved videos are counted in the public Movies folder.
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

        // Saved with the video mark on (the setting's default), then with it off: each save adds a video to the gallery.
        for (boolean mark : new boolean[]{true, false}) {
            // The mark setting is written before each save, so the save reads it.
            PreferenceUtils.getInstance().putBoolean(PreferenceKeys.KEY_ADD_VIDEO_MARK, mark);
            // The count before the save; a missing folder counts as zero.
            int saved = movies.exists() ? movies.list().length : 0;
            CameraTestSupport.tap(centred(list, row(list, 1).findViewById(R.id.vifbo_share_zone)));
            CameraTestSupport.tap(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.share_to_save)).get(0));
            // Each save must add a file, awaited because saving runs off the test thread.
            waitFor(() -> movies.exists() && movies.list().length > saved);

            // Exactly one file more after each save.
            assertEquals(saved + 1, movies.list().length);
            for (File video : movies.listFiles()) {
                // Each saved file must hold only a video stream; the file name is the failure
                // message.
                assertEquals(video.getName(), "video", CameraTestSupport.streams(video));
            }
        }
        // Stops the local server immediately, with no delay.
        server.stop(0);
    }

    @Test
    public void anOlderFeedHelperLeavingLetsTheNewerScreenGetItsFriendFeed() throws Exception {
        // The friend feed answer is Bob's post 11.
        reply("mtop.lanlan.community.userfriendfeed.getUserFriendFeed", "[" + feedPost(11, 1002, "Bob", "Boats") + "]");
        // The location step's helper listens first; a newer feed screen then enters and asks for the friend feed.
        MultiTabSelectUtil.getInstance().init();
        // Collects the posts the callback receives, for the asserts below.
        ArrayList<FeedPostBean> shown = new ArrayList<>();
        MultiFeedPresenter.getInstance().enter(new EmptyFeedCallback() {
            @Override
            public void onFriendFeeds(boolean fromCache, String errMsg, List<FeedPostBean> posts, boolean reset) {
                // A null post list counts as none.
                shown.addAll(posts == null ? Collections.emptyList() : posts);
            }
        });
        // The request is sent while both listeners are registered.
        MultiFeedPresenter.getInstance().requestFriendFeed(true);

        // The location step ends while that request is on its way.
        MultiTabSelectUtil.getInstance().destroy();
        // The newer screen must still get the answer after the older helper was destroyed.
        waitFor(() -> !shown.isEmpty());
        assertEquals(1, shown.size());
        assertEquals("Boats", shown.get(0).getPost().getContent());
    }

    @Test
    public void aScorePageThatFailedLoadsWhenTheUserScrollsToTheEndAgain() throws Exception {
        // The score page API; each score's gmtModified is 1000 minus its index.
        String api = "mtop.lanlan.community.postscore.getScoreByPage";
        StringBuilder page = new StringBuilder();
        // Twenty scores, 1 to 20, so gmtModified runs from 999 down to 980.
        for (int i = 1; i <= 20; i++) {
            page.append(i == 1 ? "[" : ",").append("{\"scoreId\":").append(i).append(",\"postId\":11,\"senderId\":")
                    .append(2000 + i).append(",\"senderName\":\"U").append(i).append("\",\"gmtModified\":").append(1000 - i).append("}");
        }
        // The first page holds all twenty.
        reply(api, page.append("]").toString());
        // The score page is opened for post 11 through the route's postID extra.
        Activity scores = open(ARouter.getInstance().build("/rainbow/post/score").withLong("postID", 11));
        RecyclerView list = scores.findViewById(R.id.as_list);
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        // The next page fails once; scrolled to the end again, the list asks for it again.
        replyBody(api, "{\"data\":{\"isSuccess\":\"false\",\"errorCode\":\"500\"}}");
        // Scrolling to the last row and dragging up asks for the next page, which fails.
        list.scrollToPosition(19);
        dragUp(list);
        waitFor(() -> sent(api).size() == 2);
        // A second drag at the end asks again, so a failed page does not stop paging.
        dragUp(list);
        waitFor(() -> sent(api).size() == 3);
        assertEquals(3, sent(api).size());
        // The retry asks for the page after the last score: score 20 has gmtModified 1000 - 20 =
        // 980.
        assertEquals("980", JSON.parseObject(sent(api).get(2)).getString("gmtModified"));
    }

    @Test
    public void closingTheLivePageTakesTheMoodPickerOffIt() throws Exception {
        // The same live feed setup as the live icon test.
        reply("mtop.lanlan.community.userfeed.getUserMainFeed", "[{\"live\":true,\"livePostDetail\":{\"liveId\":77,\"senderId\":1002},"
                + feedPost(11, 1002, "Bob", "Live now").substring(1) + "]");
        reply("mtop.lanlan.community.userfeed.getLiveUserFeed", "{\"liveId\":77,\"senderId\":1002,"
                + "\"feedPostModelList\":[" + feedPost(21, 1002, "Bob", "Boats") + "," + feedPost(22, 1002, "Bob", "Sunset") + "]}");
        RecyclerView list = openHome().findViewById(R.id.fhf_recycleview);
        waitFor(() -> ((FeedRecycleViewAdapter) list.getAdapter()).getList().size() == 1);
        row(list, 1).findViewById(R.id.vifu_live_icon).performClick();
        Intent opened = nextStarted();
        // The live page's class comes from the Intent, so the test builds whatever screen the icon
        // opens, keeping its controller.
        ActivityController<? extends Activity> live = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup();
        RecyclerView posts = live.get().findViewById(R.id.alf_recycleview);
        waitFor(() -> ((FeedRecycleViewAdapter) posts.getAdapter()).getList().size() == 2);

        // A long press on a live post's like shows the mood picker on the live page; closing the page takes it off.
        row(posts, 1).findViewById(R.id.vifbo_like).performLongClick();
        // Idling lets the picker be added to the live page.
        shadowOf(Looper.getMainLooper()).idle();
        // The live page's root is kept to look the picker up after the page is gone.
        View root = live.get().findViewById(R.id.lfa_root);
        // The picker is inside the live page's root.
        assertNotNull(root.findViewById(R.id.vdl_like3));
        live.pause().stop().destroy();
        // After destroy, the picker is no longer in the root.
        assertNull(root.findViewById(R.id.vdl_like3));
    }

    /**
     * The phone is at Su Causeway (a place of its own, as the home head is kept per place while the app runs), whose
     * home head shows spot lists: in the first no one has marked the second spot (it comes with no users), and the
     * last list's one spot has no description.
     */
    private static void atTheCausewayWithSpotLists() throws Exception {
        // atWestLake sets the phone's place first; the AOI info answer then names Su Causeway.
        atWestLake();
        // The place is B0003, Su Causeway, so the home head is asked for this place and not one
        // seen before.
        reply("mtop.lanlan.lbs.getAoiInfo", "{\"aoiId\":\"B0003\",\"aoiName\":\"Su Causeway\",\"city\":\"Hangzhou\",\"loc\":[120.15,30.25]}");
        // List 1 holds two spots: Broken Bridge, marked by Ann, and Boat pier, which has no
        // userInfo.
        StringBuilder lists = new StringBuilder("{\"type\":\"recommendSpot\",\"recommSpotSummery\":[{\"id\":1,\"title\":\"Best views\","
                + "\"spotModelList\":[{\"poiName\":\"Broken Bridge\",\"description\":\"Old stone bridge\",\"userInfo\":[{\"name\":\"Ann\"}]},"
                + "{\"poiName\":\"Boat pier\",\"description\":\"Boats for hire\"}]}");
        // Lists 2 to 6 each hold one spot; only ids below 6 get a description, so spot 6 has none.
        for (int id = 2; id <= 6; id++) {
            lists.append(",{\"id\":").append(id).append(",\"spotModelList\":[{\"poiName\":\"Spot ").append(id).append("\"")
                    .append(id < 6 ? ",\"description\":\"About spot " + id + "\"" : "").append("}]}");
        }
        // The builder closes the list array and the header object.
        reply("mtop.lanlan.community.mainpage.getHeader", lists.append("]}").toString());
    }

    @Test
    public void homeSpotListCardShowsASpotThatNoOneHasMarkedYet() throws Exception {
        atTheCausewayWithSpotLists();
        MainActivity home = openHome();
        // The spot strip holds six cards once the head is bound.
        waitFor(() -> home.findViewById(R.id.mark_recycler) != null
                && ((RecyclerView) home.findViewById(R.id.mark_recycler)).getAdapter().getItemCount() == 6);
        // Card 0 is the first list; its second item is Boat pier.
        View second = row(home.findViewById(R.id.mark_recycler), 0).findViewById(R.id.view_mark_item_second);

        assertTrue(second.isShown());
        assertEquals("Boat pier", ((TextView) second.findViewById(R.id.tv_mark_place_poi_name)).getText().toString());
        // A spot with no users hides its user row.
        assertFalse(second.findViewById(R.id.sdv_mark_place_user_layout).isShown());
    }

    @Test
    public void homeSpotListStripSwipedToItsLastCardShowsNoDescriptionForASpotThatHasNone() throws Exception {
        atTheCausewayWithSpotLists();
        MainActivity home = openHome();
        waitFor(() -> home.findViewById(R.id.mark_recycler) != null
                && ((RecyclerView) home.findViewById(R.id.mark_recycler)).getAdapter().getItemCount() == 6);
        // The cards scroll sideways, so the last card has to be reached by scrolling.
        RecyclerView cards = home.findViewById(R.id.mark_recycler);

        // The user swipes along the strip to the last card, drawn in a card that showed an earlier list.
        for (int i = 0; i < 40 && cards.findViewHolderForAdapterPosition(5) == null; i++) {
            // Scrolls 100 px right per step, at most 40 steps, until card 5 has a holder.
            cards.scrollBy(100, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Card 5 is the sixth list's card, which reuses a view first bound for an earlier list.
        View last = cards.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Spot 6", ((TextView) last.findViewById(R.id.tv_mark_place_poi_name)).getText().toString());
        // The description is empty, not left over from the list the view showed before.
        assertEquals("", ((TextView) last.findViewById(R.id.tv_mark_place_info)).getText().toString());
    }
}
