/*
 * Exercises a user's pages against stubbed server replies. Each test starts the app with a stored
 * login and opens a screen in one of two ways: by router path, or through RBActivityLauncherUtils
 * from a bare host activity whose started intent is then opened. It acts on the screen, then
 * checks the requests recorded by sent, the intents started next, toasts and views. row and text
 * read RecyclerView rows after waiting for the adapter to hold enough items and scrolling them
 * into layout. The last tests build GridUserMainAdapter and FoldTextView by hand in a host
 * activity, two of them under native graphics so text is measured and laid out for real.
 */
package com.alibaba.android.luffy.biz.userhome;

import static com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport.tap;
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
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.FoldTextView;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.model.bean.UserPeepBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A user's pages: the photo wall, the avatar, the visitors and the user's AOI lists. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserHomeJobsTest {
    /**
     * Each test gets its own temporary folder, which setUp hands to startApp.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = startApp(tmp);
        storeLogin();
    }

    /** The row at position of list, scrolled to and laid out. */
    private static View row(RecyclerView list, int position) throws Exception {
        // Waits until the adapter exists and holds more than position items, then scrolls to the
        // row. findViewHolderForAdapterPosition gives null for a row that is not laid out yet,
        // hence the second wait.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The user's own places page, opened through its launcher, on its Following tab, with Leifeng Pagoda recommended
     * as 800 m away.
     */
    private static Activity openFollowingTabRecommendingThePagoda() throws Exception {
        // One recommended place with distance 800; the tests expect it to be shown as 800.0 m.
        reply("mtop.lanlan.community.userAoi.getUserReferAoiByPage", "[{\"aoiId\":\"B03\",\"aoiName\":\"Leifeng Pagoda\","
                + "\"city\":\"Hangzhou\",\"reason\":\"nearby\",\"distance\":800}]");
        // A bare Activity serves as the caller for the launcher, and the intent it starts is
        // picked up with nextStarted.
        Activity home = Robolectric.setupActivity(Activity.class);
        RBActivityLauncherUtils.enterMyAoiActivity(home, "1001", 0, 0, 0, 0);
        Activity places = open(nextStarted());
        // Switches to the Following tab, where the followed places and the recommendations stubbed
        // above are listed.
        tap(places.findViewById(R.id.am_subscribe));
        return places;
    }

    /**
     * Reads the text of the view with that id inside a row; the id must name a TextView, or the
     * cast fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void deletingTheShownWallPhotoSendsItsIdAndHandsBackTheShorterWall() throws Exception {
        reply("mtop.lw.rainbow.user.userPic.delete", "true");
        ArrayList<MediaData> wall = new ArrayList<>();
        // Two photos owned by the same uid as extra_uid, pic-1 and pic-2; position 1 opens the
        // browser on the second one.
        for (int i = 1; i <= 2; i++) {
            MediaData photo = new MediaData();
            photo.setType("p");
            photo.setuId("1001");
            photo.setUserPicId("pic-" + i);
            photo.setMediaUrl("file:///sdcard/wall" + i + ".jpg");
            wall.add(photo);
        }
        Activity browser = open(ARouter.getInstance().build("/rainbow/home/userhome/photowall").withString("extra_uid", "1001")
                .withSerializable("photo_list", wall).withInt("position", 1).withBoolean("extra_enable_edit", true));

        // Deleting takes two clicks: right_button asks, and duh_sure in the dialog confirms. The
        // browser finishes once the delete reply is handled.
        browser.findViewById(R.id.right_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_sure).performClick();
        waitFor(browser::isFinishing);

        // Position 1 means the photo shown is pic-2, and its id alone makes up the request body.
        assertEquals("{\"userPicId\":\"pic-2\"}", sent("mtop.lw.rainbow.user.userPic.delete").get(0));
        assertTrue(browser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        // The result hands back the wall without the deleted photo: one item, pic-1.
        @SuppressWarnings("unchecked") List<MediaData> left =
                (List<MediaData>) shadowOf(browser).getResultIntent().getSerializableExtra("photo_list");
        assertEquals(1, left.size());
        assertEquals("pic-1", left.get(0).getUserPicId());
    }

    @Test
    public void anotherUsersWallPhotoOffersNoDeleteOrCamera() throws Exception {
        MediaData photo = new MediaData();
        photo.setType("p");
        photo.setuId("2002");
        photo.setUserPicId("pic-9");
        photo.setMediaUrl("file:///sdcard/wall9.jpg");
        // A single photo owned by 2002, opened with editing off, so neither the delete button nor
        // the camera may be shown.
        ArrayList<MediaData> wall = new ArrayList<>(List.of(photo));
        Activity browser = open(ARouter.getInstance().build("/rainbow/home/userhome/photowall").withString("extra_uid", "2002")
                .withSerializable("photo_list", wall).withInt("position", 0).withBoolean("extra_enable_edit", false));

        assertFalse(browser.findViewById(R.id.right_button).isShown());
        assertFalse(browser.findViewById(R.id.camera).isShown());
    }

    @Test
    public void anotherUsersPageFollowsAndBlocksThem() throws Exception {
        // The other user's page data, with follow counts and no friend flag; auh_button on it
        // sends a follow request.
        reply("mtop.lanlan.community.homepage.otherHomePage", "{\"uid\":2015,\"userName\":\"Hal\",\"impaasId\":\"3015\","
                + "\"followUserCount\":4,\"followedUserCount\":2}");
        reply("mtop.lw.rainbow.friend.requestFollow", "true");
        reply("mtop.lw.rainbow.user.setting.insertBlackList", "true");
        RBActivityLauncherUtils.enterUserHomeActivity(Robolectric.setupActivity(Activity.class), "2015");
        Activity page = open(nextStarted());
        // Waiting for the page request means the page has asked for its data before the button is
        // pressed.
        waitFor(() -> !sent("mtop.lanlan.community.homepage.otherHomePage").isEmpty());

        page.findViewById(R.id.auh_button).performClick();
        waitFor(() -> !sent("mtop.lw.rainbow.friend.requestFollow").isEmpty());
        JSONObject follow = JSON.parseObject(sent("mtop.lw.rainbow.friend.requestFollow").get(0));
        assertEquals("2015", follow.getString("targetUid"));
        // The follow request names mainFeed as its source, although it was made from the home
        // page; the test pins that value.
        assertEquals("mainFeed", follow.getString("source"));

        // Blocking takes three clicks: menu_more opens the choices, duh_add_black picks blocking,
        // and duh_sure sends insertBlackList.
        page.findViewById(R.id.menu_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_add_black).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_sure).performClick();
        waitFor(() -> app.getString(R.string.added_to_black_list).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("{\"targetUid\":\"2015\"}", sent("mtop.lw.rainbow.user.setting.insertBlackList").get(0));
        assertEquals(app.getString(R.string.added_to_black_list), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedBlockLeavesAFriendsPageAsAFriend() throws Exception {
        reply("mtop.lanlan.community.homepage.otherHomePage", "{\"uid\":2015,\"userName\":\"Hal\",\"impaasId\":\"3015\","
                + "\"friend\":true}");
        RBActivityLauncherUtils.enterUserHomeActivity(Robolectric.setupActivity(Activity.class), "2015");
        Activity page = open(nextStarted());
        View heart = page.findViewById(R.id.imc_care_icon);
        // The heart shows only once the friend flag from the reply has been applied.
        waitFor(() -> heart.getVisibility() == View.VISIBLE);

        // No reply: the server refuses the block.
        page.findViewById(R.id.menu_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_add_black).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_sure).performClick();
        // A failed block shows add_to_black_list_failed and leaves the heart visible, so the
        // friend state is not dropped before the server agrees.
        waitFor(() -> app.getString(R.string.add_to_black_list_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(R.string.add_to_black_list_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, heart.getVisibility());
    }

    @Test
    public void aBlockedUserIsUnblockedFromTheBlackList() throws Exception {
        // Two blocked users, Amy and Ben, in that order.
        reply("mtop.lw.rainbow.user.setting.getBlackList", "[{\"uid\":2020,\"name\":\"Amy\",\"namePinyin\":\"amy\",\"disclose\":true},"
                + "{\"uid\":2021,\"name\":\"Ben\",\"namePinyin\":\"ben\",\"disclose\":true}]");
        reply("mtop.lw.rainbow.user.setting.removeBlackList", "true");
        Activity blocked = open(ARouter.getInstance().build("/rainbow/setting/blacklist"));
        RecyclerView rows = blocked.findViewById(R.id.ab_recyclerview);
        assertEquals("Amy", text(row(rows, 0), R.id.ibl_nick));
        View ben = row(rows, 1);
        assertEquals("Ben", text(ben, R.id.ibl_nick));

        // Tapping a blocked row offers the same duh_add_black and duh_sure steps, here leading to
        // removeBlackList for that row's uid.
        ben.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_add_black).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_sure).performClick();
        // The row is removed from the list once the removal reply arrives, and the count drops
        // from 2 to 1.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("{\"targetUid\":\"2021\"}", sent("mtop.lw.rainbow.user.setting.removeBlackList").get(0));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.removed_from_black_list), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fansAreListedWithFriendsMarkedAndAFanOpensTheirHome() throws Exception {
        // Ivy is marked as a friend and Jon carries no isFriend flag.
        reply("mtop.lw.rainbow.friend.listFans", "[{\"uid\":2016,\"name\":\"Ivy\",\"isFriend\":true,\"cursor\":1},"
                + "{\"uid\":2017,\"name\":\"Jon\",\"cursor\":2}]");
        RBActivityLauncherUtils.enterFansListActivity(Robolectric.setupActivity(Activity.class), "1001");
        Activity fans = open(nextStarted());
        RecyclerView rows = fans.findViewById(R.id.afl_recyclerview);

        View ivy = row(rows, 0);
        assertEquals("Ivy", text(ivy, R.id.ifi_user_name));
        assertEquals(app.getString(R.string.good_friend), text(ivy, R.id.ifi_fans_state));
        View jon = row(rows, 1);
        assertEquals("Jon", text(jon, R.id.ifi_user_name));
        // A fan who is not a friend has the state label gone entirely, not just empty.
        assertEquals(View.GONE, jon.findViewById(R.id.ifi_fans_state).getVisibility());
        // A row tap starts UserMainActivity with the fan's uid as a string extra, although the
        // reply gave it as a number.
        jon.performClick();
        Intent next = nextStarted();
        assertEquals(UserMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2017", next.getStringExtra("uid"));
    }

    @Test
    public void aFollowedUserIsUnfollowedFromTheFollowsList() throws Exception {
        // Kim is followed only and Lee is a friend, so their state labels read followed and good
        // friend.
        reply("mtop.lw.rainbow.friend.listFollowUser", "[{\"uid\":2018,\"name\":\"Kim\",\"isFollow\":true,\"cursor\":1},"
                + "{\"uid\":2019,\"name\":\"Lee\",\"isFriend\":true,\"cursor\":2}]");
        reply("mtop.lw.rainbow.friend.removeFollow", "true");
        RBActivityLauncherUtils.enterFollowsListActivity(Robolectric.setupActivity(Activity.class), "1001");
        Activity follows = open(nextStarted());
        RecyclerView rows = follows.findViewById(R.id.afl_recyclerview);
        assertEquals(app.getString(R.string.good_friend), text(row(rows, 1), R.id.ifi_fans_state));
        View kim = row(rows, 0);
        assertEquals("Kim", text(kim, R.id.ifi_user_name));
        assertEquals(app.getString(R.string.followed), text(kim, R.id.ifi_fans_state));

        // Tapping Kim's followed label asks for confirmation. After removeFollow succeeds, the
        // same label shows the follow text aoi_feed_subscibe.
        kim.findViewById(R.id.ifi_fans_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.duh_sure).performClick();
        String follow = app.getString(R.string.aoi_feed_subscibe);
        waitFor(() -> text(kim, R.id.ifi_fans_state).equals(follow));
        // Reading row 0 again through row checks the adapter's bound data as well as the view
        // already held.
        assertEquals(follow, text(row(rows, 0), R.id.ifi_fans_state));
        assertEquals("{\"targetUid\":\"2018\"}", sent("mtop.lw.rainbow.friend.removeFollow").get(0));
    }

    @Test
    public void aStrangersPageShowsTheirCountsAndLabelsAndOpensAllLabels() throws Exception {
        reply("mtop.lw.rainbow.community.homePage.strangerHomePage", "{\"userAvatar\":\"file:///sdcard/face.jpg\","
                + "\"userSeenTimes\":5,\"userScanTimes\":9,\"labelResultList\":[{\"label\":\"Kind\",\"count\":2},"
                + "{\"label\":\"Tall\",\"count\":1}]}");
        // The stranger is looked up by a face id, sent as faceId, not by a uid.
        RBActivityLauncherUtils.enterMysteryManActivity(Robolectric.setupActivity(Activity.class), "f-77");
        Activity stranger = open(nextStarted());
        ViewGroup labels = stranger.findViewById(R.id.label_container);
        // One child per entry in labelResultList, so two.
        waitFor(() -> labels.getChildCount() == 2);

        assertEquals("{\"faceId\":\"f-77\"}", sent("mtop.lw.rainbow.community.homePage.strangerHomePage").get(0));
        assertEquals(2, labels.getChildCount());
        // userSeenTimes is shown in acu_peep and userScanTimes in acu_scan.
        assertEquals("5", ((TextView) stranger.findViewById(R.id.acu_peep)).getText().toString());
        assertEquals("9", ((TextView) stranger.findViewById(R.id.acu_scan)).getText().toString());
        // All labels hands the face id and the two-label list on to UserLabelActivity.
        stranger.findViewById(R.id.all_label).performClick();
        Intent all = nextStarted();
        assertEquals(UserLabelActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("f-77", all.getStringExtra("extra_refer_id"));
        assertEquals(2, ((List<?>) all.getSerializableExtra("extra_label_list")).size());
    }

    @Test
    public void aWebPagesUserLinkOpensThatUsersHome() throws Exception {
        Activity web = open(ARouter.getInstance().build("/rainbow/activity/webview")
                .withString("web_view_url", "https://h5.example/event.html"));
        WebView page = web.findViewById(R.id.web_view);
        // Waits until the WebView reports the given url before its client is asked about a link.
        waitFor(() -> "https://h5.example/event.html".equals(page.getUrl()));

        // The user taps a link on the page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "rnb://userFeeds/userhome?userId=2022"));
        Intent home = nextStarted();
        assertEquals(UserMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("2022", home.getStringExtra("uid"));
    }

    @Test
    public void theAvatarOfAUserGivenByIdIsLoadedFromTheirHomePage() throws Exception {
        reply("mtop.lanlan.community.homepage.otherHomePage", "{\"uid\":2006,\"userName\":\"Eve\","
                + "\"userAvatar\":\"file:///sdcard/eve.jpg\"}");
        // Only an id is passed, so the viewer fetches that user's home page to get the avatar url.
        Activity viewer = open(ARouter.getInstance().build("/rainbow/home/useravatar").withString("id", "2006"));
        SimpleDraweeView avatar = viewer.findViewById(R.id.aua_avatars);

        // The drawee controller's toString includes its uri, which is how the loaded image is
        // checked.
        waitFor(() -> avatar.getController() != null && avatar.getController().toString().contains("eve.jpg"));
        assertTrue(avatar.getController().toString().contains("uri=file:///sdcard/eve.jpg"));
        assertEquals("{\"uid\":\"2006\"}", sent("mtop.lanlan.community.homepage.otherHomePage").get(0));
        // Someone else's avatar has no camera to change it.
        assertEquals(View.GONE, viewer.findViewById(R.id.camera).getVisibility());
        // A tap anywhere on the page, the avatar too, closes it.
        tap(avatar);
        // The viewer is finishing straight after the tap, with no wait.
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void visitorsAreListedTheListIsMarkedCheckedAndAVisitorOpensTheirHome() throws Exception {
        // Uids are strings here; Fay is flagged isNew and Gus has no flag.
        ArrayList<UserPeepBean> visitors = new ArrayList<>(JSON.parseArray("[{\"uid\":\"2007\",\"name\":\"Fay\","
                + "\"isNew\":true},{\"uid\":\"2008\",\"name\":\"Gus\"}]", UserPeepBean.class));
        Activity home = Robolectric.setupActivity(Activity.class);
        RBActivityLauncherUtils.enterUserPeerHistoryActivity(home, visitors);
        Activity list = open(nextStarted());
        RecyclerView rows = list.findViewById(R.id.auph_recyclerview);

        View fay = row(rows, 0);
        assertEquals("Fay", text(fay, R.id.iupi_user_name));
        // The dot marks new visitors only.
        assertEquals(View.VISIBLE, fay.findViewById(R.id.iupi_dot).getVisibility());
        View gus = row(rows, 1);
        assertEquals("Gus", text(gus, R.id.iupi_user_name));
        assertEquals(View.GONE, gus.findViewById(R.id.iupi_dot).getVisibility());
        // Opening the list marks it checked with one checkViewerList request, sent once even
        // though there are two rows.
        waitFor(() -> !sent("mtop.lanlan.user.homepage.checkViewerList").isEmpty());
        assertEquals(1, sent("mtop.lanlan.user.homepage.checkViewerList").size());

        gus.performClick();
        Intent next = nextStarted();
        assertEquals(UserMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2008", next.getStringExtra("uid"));
    }

    @Test
    public void aUsersWishedAndLitPlacesAreListed() throws Exception {
        // postCount 3 and distance 300 make the detail line "3 posts ·300m", and checkinStat true
        // makes the check-in mark drawn.
        reply("mtop.lanlan.community.aoiinfo.getAoiPoiWishList", "[{\"aoiId\":\"B01\",\"aoiName\":\"West Lake\","
                + "\"city\":\"Hangzhou\",\"postCount\":3,\"distance\":300,\"checkinStat\":true}]");
        reply("mtop.lanlan.community.userlightaoi.getUserLightAoi", "[{\"aoiId\":\"B02\",\"aoiName\":\"Old Town\","
                + "\"gmtCreate\":1500000000000}]");
        Activity home = Robolectric.setupActivity(Activity.class);
        // Uid 2009 with the counts 1 to 4; the partner tab's text is my_aoi_wish formatted with 4.
        RBActivityLauncherUtils.enterMyAoiActivity(home, "2009", 1, 2, 3, 4);
        Activity places = open(nextStarted());
        assertEquals(app.getString(R.string.my_aoi_wish, 4), ((TextView) places.findViewById(R.id.am_partner)).getText().toString());

        View wish = row(places.findViewById(R.id.fmaw_recycler), 0);
        assertTrue(text(wish, R.id.iwf_aoi_name).contains("West Lake"));
        // There is no space between the dot and the distance; the exact spacing is pinned.
        assertEquals("3 posts ·300m", text(wish, R.id.iwf_aoi_detail));
        // The user has checked in there: the mark is drawn.
        ImageView checkin = wish.findViewById(R.id.iwf_aoi_checkin);
        assertTrue(checkin.isShown() && checkin.getDrawable() != null);
        JSONObject wishes = JSON.parseObject(sent("mtop.lanlan.community.aoiinfo.getAoiPoiWishList").get(0));
        // The wish list is requested with targetUid and the lit places with uid, both set to the
        // page's uid.
        assertEquals("2009", wishes.getString("targetUid"));

        // am_lighter switches to the lit-places tab, which then loads its list.
        places.findViewById(R.id.am_lighter).performClick();
        View lit = row(places.findViewById(R.id.aua_recyclerview), 0);
        assertTrue(text(lit, R.id.iual_aoiname).contains("Old Town"));
        assertEquals("2009", JSON.parseObject(sent("mtop.lanlan.community.userlightaoi.getUserLightAoi").get(0)).getString("uid"));
    }

    @Test
    public void aPlaceRecommendedAsNearbyTellsHowManyMetresAwayItIs() throws Exception {
        Activity places = openFollowingTabRecommendingThePagoda();

        // No followed places: the empty note, then the recommendation.
        View pagoda = row(places.findViewById(R.id.aoi_subscribe_manage_recycler), 1);
        // The distance 800 is shown as a decimal, 800.0, in row 1, after the empty note in row 0.
        assertEquals("800.0 m away", text(pagoda, R.id.iua_other_info));
    }

    @Test
    public void theFollowingTabFoldsPlacesPastTheFifthUnderShowAllAndNamesItsRecommendations() throws Exception {
        // Builds six followed places, F01 to F06 named Place 1 to Place 6, joined by commas into a
        // JSON array.
        StringBuilder followed = new StringBuilder("[");
        for (int i = 1; i <= 6; i++) {
            followed.append(i > 1 ? "," : "").append("{\"aoiId\":\"F0").append(i).append("\",\"aoiName\":\"Place ")
                    .append(i).append("\",\"city\":\"Hangzhou\",\"isFollow\":\"y\"}");
        }
        reply("mtop.lanlan.community.userAoi.getUserSubscribeAoiByPage", followed + "]");
        Activity places = openFollowingTabRecommendingThePagoda();
        RecyclerView list = places.findViewById(R.id.aoi_subscribe_manage_recycler);
        // The pager slides the tab in frame by frame, as the screen draws it.
        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        int[] at = new int[2];
        // Each poll draws the whole window once, until the list's left edge reaches x 0, that is
        // until the tab has slid fully in.
        waitFor(() -> {
            list.getRootView().draw(frame);
            list.getLocationInWindow(at);
            return at[0] == 0;
        });

        // Five followed places, then the recommendation under its heading, with no strip below it.
        View pagoda = row(list, 5);
        assertTrue(pagoda.findViewById(R.id.iua_recommend_hint).isShown());
        assertEquals("Recommended places", text(pagoda, R.id.iua_recommend_hint));
        assertFalse(pagoda.findViewById(R.id.iua_fold_zone).isShown());
        // The heading belongs to the recommendation only; followed rows hide it.
        assertFalse(row(list, 0).findViewById(R.id.iua_recommend_hint).isShown());

        // The fifth followed place ends with the fold row; a finger on it lists all six.
        View more = row(list, 4).findViewById(R.id.iua_fold_more);
        // The fold row is part of the fifth followed place's item.
        assertTrue(more.isShown());
        assertEquals("Show all followed places", ((TextView) more).getText().toString());
        tap(more);
        // After unfolding, row 5 holds Place 6, and the recommendation moves further down.
        assertTrue(text(row(list, 5), R.id.iua_aoi_name).contains("Place 6"));
    }

    @Test
    public void postsAddedToTheEmptyPostGridTakeThePlaceOfItsEmptyCell() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // A three-column staggered grid in a bare host; the adapter gets uid 2015 and the grid
        // itself.
        RecyclerView grid = new RecyclerView(host);
        host.setContentView(grid);
        grid.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        GridUserMainAdapter adapter = new GridUserMainAdapter("2015", grid);
        grid.setAdapter(adapter);
        // No posts yet: the empty cell and the tail.
        waitFor(() -> grid.getChildCount() == 2);

        adapter.addMoreData(JSON.parseArray("[{\"post\":{\"postId\":11,\"otherContentType\":\"p\"}},"
                + "{\"post\":{\"postId\":12,\"otherContentType\":\"p\"}}]", FeedPostBean.class));
        // The two posts replace the empty cell: two post cells plus the tail make three children.
        waitFor(() -> grid.getChildCount() == 3);
        assertTrue(grid.findViewHolderForAdapterPosition(0) instanceof GridUserMainAdapter.PostViewHolder);
        assertTrue(grid.findViewHolderForAdapterPosition(1) instanceof GridUserMainAdapter.PostViewHolder);
        assertEquals(3, grid.getChildCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newSignaturesAfterTheOldOneWasUnfoldedShowAtTheirOwnHeightAndFolded() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        FoldTextView sign = new FoldTextView(host, Robolectric.buildAttributeSet().build());
        // A fixed width of 300 px makes the long text wrap over several lines and fold.
        host.setContentView(sign, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Four repeats run well past the two lines the view folds to.
        sign.setText("An old signature long enough to run over the two lines the view folds it to. ".repeat(4));
        waitFor(() -> sign.getText().toString().endsWith("...展开"));
        // The user taps the expand suffix.
        Spanned shown = (Spanned) sign.getText();
        // The expand suffix's ClickableSpan is taken from the end of the text, and its onClick is
        // called directly.
        shown.getSpans(shown.length() - 1, shown.length(), ClickableSpan.class)[0].onClick(sign);
        // Idling the main looper for a second lets the unfold settle before the height is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int unfolded = sign.getHeight();

        sign.setText("Hi");
        // Short text must shrink the view below a quarter of the unfolded height, so the unfolded
        // state does not carry over to a new text.
        waitFor(() -> sign.getHeight() < unfolded / 4);
        assertTrue(sign.getHeight() < unfolded / 4);
        // The next long text starts folded again, showing its own beginning followed by the expand
        // suffix.
        sign.setText("A new signature, again long enough to run over the two lines the view folds it to. ".repeat(4));
        waitFor(() -> sign.getText().toString().endsWith("...展开"));
        assertTrue(sign.getText().toString().startsWith("A new signature"));
        assertTrue(sign.getText().toString().endsWith("...展开"));
    }

    @Test
    public void aSignatureClearedToNothingLeavesTheSignatureEmpty() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        FoldTextView sign = new FoldTextView(host, Robolectric.buildAttributeSet().build());
        host.setContentView(sign);
        sign.setText("An old signature");

        // The cast selects the String overload of setText; null must leave empty text, not the old
        // signature.
        sign.setText((String) null);
        assertEquals("", sign.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnfoldedSignatureWhoseCollapseTapWrapsGrowsThePageByThatLineToo() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        FoldTextView sign = new FoldTextView(host, Robolectric.buildAttributeSet().build());
        // 60 px of padding on each side of the 300 px width leaves 180 px for text.
        sign.setPadding(60, 0, 60, 0);
        host.setContentView(sign, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        int[] grown = new int[1];
        sign.setOnHeightChangeListener(new FoldTextView.HeightChangeListener() {
            @Override
            public void onHeightChange(int height) {
                grown[0] = height;
            }

            @Override
            public void onHeightInited(int space) {
            }
        });
        // The last line all but fills the 180 px between the paddings, so the collapse tap goes
        // to a line of its own.
        String last = "m";
        // Adds m characters while one more would still fit in 180 px, so the last line nearly
        // fills the width.
        while (sign.getPaint().measureText(last + "m") <= 180) {
            last += "m";
        }
        // Four lines, more than the view keeps folded, so the text starts folded.
        sign.setText("one\ntwo\nthree\n" + last);
        waitFor(() -> sign.getText().toString().endsWith("...展开"));
        int folded = sign.getHeight();

        Spanned shown = (Spanned) sign.getText();
        shown.getSpans(shown.length() - 1, shown.length(), ClickableSpan.class)[0].onClick(sign);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Unfolded, the text ends with the collapse suffix.
        assertTrue(sign.getText().toString().endsWith("...收起"));
        // The listener (the user page grows by it) is told of every line, the collapse tap's too.
        assertTrue(folded + grown[0] >= sign.getHeight() - sign.getLineHeight() / 2);
    }
}
