/*
 * Robolectric tests of the places screens, run end to end. Each test scripts server replies by API
 * name, starts a screen through the app's launcher helpers or router, waits for its rows to bind,
 * and then checks both the requests sent and what the views show. setUp starts a logged-in app on
 * a fresh temporary folder, resets the map manager singleton and builds a plain host activity to
 * launch from. Helpers build post JSON, fake the phone's location and open the AOI and POI pages
 * that several tests share.
 */
package com.alibaba.android.geography;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.clearStatic;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.dragUp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.lastSent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.pullUp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.rowTexts;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.geography.biz.aoifeed.AoiFeedActivity;
import com.alibaba.android.geography.biz.explore.PoiCreateActivity;
import com.alibaba.android.geography.biz.explore.WorldExploreActivity;
import com.alibaba.android.geography.biz.map.AoiExploreActivity;
import com.alibaba.android.geography.tools.GoogleLocationHelper;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.CameraActivity;
import com.alibaba.android.luffy.biz.effectcamera.CameraTestSupport;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Places: an AOI's page, a topic's and similar posts, choosing a location, the world's AOIs and locating. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlacesJobsTest {
    /**
     * One AOI as the server sends it. loc is ordered longitude then latitude, matching the faked
     * fix at latitude 30.25 and longitude 120.15. It is reused as the reply for AOI lookups,
     * nearby lists and POI pages.
     */
    private static final String WEST_LAKE = "{\"aoiId\":\"B0001\",\"aoiName\":\"West Lake\",\"city\":\"Hangzhou\","
            + "\"loc\":[120.15,30.25],\"area\":31416}";

    /**
     * Gives every test its own folder, which setUp hands to startApp.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Used only as the caller of the launcher helpers; the screens under test are the activities
     * it starts.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = startApp(tmp);
        storeLogin();
        // The location manager is made once per process on the app's LocationManager: a test is a new process.
        clearStatic(AMapManager.class, "instance");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Builds one feed entry: a post by sender 2002 whose picture details are a JSON string nested
     * inside the JSON, so their quotes are escaped twice, and which is tied to the West Lake AOI.
     * The entry opens with the eight characters {"post": which openPoiPage removes with
     * substring(8).
     */
    private static String post(long id, String sender, String content) {
        return "{\"post\":{\"postId\":" + id + ",\"senderId\":2002,\"senderName\":\"" + sender + "\",\"content\":\""
                + content + "\",\"otherContentType\":\"p\",\"otherContentDetail\":\"{\\\"pictureURL\\\":"
                + "\\\"http://localhost:9/p.png\\\",\\\"pictureWidth\\\":600,\\\"pictureHeight\\\":400}\","
                + "\"aoiId\":\"B0001\",\"aoiName\":\"West Lake\",\"gmtCreate\":1700000000000}}";
    }

    /**
     * Opens the screen from the next started intent, so it must follow the call that starts that
     * screen.
     */
    private <T extends Activity> T openStarted() throws Exception {
        return open(nextStarted());
    }

    /** The phone has location on (a fix at the lake) or off, with the permission granted. */
    private void location(boolean on) {
        // Both permissions are granted, so only the provider switch decides whether location
        // works.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        // The network provider is always off, so every fix comes from GPS and only the on flag
        // changes the outcome.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        // With location on, the cached fix is at 30.25, 120.15, which later tests expect back as
        // "30.25" and "120.15" in the requests; with location off there is no cached fix.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, on ? fix : null);
    }

    /** The West Lake AOI page with Ann's latest post. */
    private AoiExploreActivity openAoiPage() throws Exception {
        // Both replies are set before navigating, because the page asks for its posts and its head
        // as it opens.
        reply("mtop.lanlan.community.aoipost.getAoiPostByTimeDesc", "[" + post(1000, "Ann", "Lunch by the lake") + "]");
        reply("mtop.lanlan.community.aoiinfo.getAoiPoiFeedHeadModel", "{\"formattedAddress\":\"West Lake, Hangzhou\","
                + "\"lighterName\":\"Ann\",\"lighterAvatar\":\"http://localhost:9/a.png\",\"postCount\":12,\"senderCount\":3}");
        RBActivityLauncherUtils.enterAoiFeed(host, "B0001", "West Lake", "Hangzhou", false);
        AoiExploreActivity page = openStarted();
        RecyclerView list = page.findViewById(R.id.aaf_recycleview);
        // Returns only after the post list has bound the first sender's row.
        waitFor(() -> rowTexts(list, R.id.iafl_username).contains("Ann"));
        return page;
    }

    @Test
    public void aoiPageShowsItsHeadAndPosts() throws Exception {
        AoiExploreActivity page = openAoiPage();
        RecyclerView list = page.findViewById(R.id.aaf_recycleview);

        // The post request carries the aoiId the page was opened with.
        assertEquals("B0001", lastSent("mtop.lanlan.community.aoipost.getAoiPostByTimeDesc").getString("aoiId"));
        // The title shows the head reply's formattedAddress, "West Lake, Hangzhou", in place of
        // the name it was launched with.
        assertEquals("West Lake, Hangzhou", ((TextView) page.findViewById(R.id.aaf_aoiname)).getText().toString());
        assertTrue(rowTexts(list, R.id.iafl_username).contains("Ann"));
    }

    @Test
    public void aoiFeedHeadShowsTheNameAndCountsThatCameBeforeItsFirstLayout() throws Exception {
        // Two posts are sent, so the adapter's count can go above two once they are added, which
        // the wait below depends on.
        reply("mtop.lanlan.community.aoipost.getAoiPostByTimeDesc", "[" + post(1000, "Ann", "Lunch by the lake") + ","
                + post(1001, "Bob", "Boats") + "]");
        reply("mtop.lanlan.community.aoiinfo.getAoiPoiFeedHeadModel", "{\"formattedAddress\":\"West Lake, Hangzhou\","
                + "\"postCount\":12,\"senderCount\":3}");
        // Navigates with the app as the context; the resulting intent is taken from nextStarted,
        // so the activity can be driven step by step.
        ARouter.getInstance().build("/rainbow/map/aoifeed").withString("aoiId", "B0001").withString("aoiName", "West Lake")
                .withString("aoiCity", "Hangzhou").navigation(app);
        // The head reply is handled before the page is shown and laid out.
        ActivityController<AoiFeedActivity> controller = Robolectric.buildActivity(AoiFeedActivity.class, nextStarted()).create();
        // Views are looked up while the activity is only created, before it is started or laid
        // out.
        TextView title = controller.get().findViewById(R.id.aaf_aoiname);
        RecyclerView list = controller.get().findViewById(R.id.aaf_recycleview);
        // Both the head and the posts must be handled before the rest of the lifecycle runs.
        waitFor(() -> "West Lake, Hangzhou".equals(title.getText().toString()) && list.getAdapter().getItemCount() > 2);
        // Runs the remaining lifecycle steps and makes the window visible, which gives the list
        // its first layout.
        Activity page = controller.start().postCreate(null).resume().visible().get();
        waitFor(() -> page.findViewById(R.id.iafh_aoi_brief) != null);

        assertEquals("West Lake, Hangzhou", ((TextView) page.findViewById(R.id.iafh_aoi_name)).getText().toString());
        // The brief joins the reply's senderCount of 3 and postCount of 12 into "3 people, 12
        // posts".
        assertEquals("3 people, 12 posts", ((TextView) page.findViewById(R.id.iafh_aoi_brief)).getText().toString());
        // The list shows the head under the map, not clipped to a strip.
        assertTrue(page.findViewById(R.id.iafh_aoi_brief).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void aoiPageSortedByRankingListsTheTopPosts() throws Exception {
        // The ranked reply is set up ahead of time; the page still opens in time order and asks
        // for rank only after the sort is chosen.
        reply("mtop.lanlan.community.aoipost.getAoiPostByRankDesc", "[" + post(1001, "Bob", "Most liked") + ","
                + post(1002, "Cy", "Second") + "]");
        AoiExploreActivity page = openAoiPage();
        RecyclerView list = page.findViewById(R.id.aaf_recycleview);
        ViewGroup titleBar = page.findViewById(R.id.aaf_title);

        // The sort icon sits before the share icon at the title bar's end.
        titleBar.getChildAt(titleBar.getChildCount() - 2).performClick();
        // The latest dialog is the sort chooser, and its rank entry switches the page to the
        // ranked request.
        ShadowDialog.getLatestDialog().findViewById(R.id.daf_rank).performClick();
        waitFor(() -> rowTexts(list, R.id.iafl_username).containsAll(Arrays.asList("Bob", "Cy")));

        JSONObject ranked = lastSent("mtop.lanlan.community.aoipost.getAoiPostByRankDesc");
        assertEquals("B0001", ranked.getString("aoiId"));
        assertEquals("0", ranked.getString("rank"));
        // An exact match, so the first sender's time-ordered row must be gone and the list
        // replaced rather than appended to.
        assertEquals(Arrays.asList("Bob", "Cy"), rowTexts(list, R.id.iafl_username));
    }

    @Test
    public void rankingOpenedFromTheAoiPageShowsTheUsersPointsOfEachKind() throws Exception {
        // The reply gives no lighting-up points, which the last check expects to be shown as 0.
        reply("mtop.lanlan.user.aoiactivity.getScore", "{\"uid\":1001,\"name\":\"Ann\",\"aoiName\":\"West Lake\",\"rank\":2,"
                + "\"totalScore\":19,\"postUpPoint\":5,\"checkPoint\":3,\"commentByPoint\":4}");
        AoiExploreActivity page = openAoiPage();

        // The partner-zone entry in the page's head opens the ranking screen.
        page.findViewById(R.id.iafh_partner_zone).performClick();
        Activity ranking = openStarted();
        TextView total = ranking.findViewById(R.id.tv_vitality_total_score);
        // The score arrives asynchronously, so the checks wait for the total to be filled in.
        waitFor(() -> total.getText().length() > 0);

        assertEquals("B0001", lastSent("mtop.lanlan.user.aoiactivity.getScore").getString("aoiId"));
        assertEquals("Total 19", total.getText().toString());
        assertEquals("Posts +5", ((TextView) ranking.findViewById(R.id.tv_vitality_post_up_score)).getText().toString());
        assertEquals("Check-ins +3", ((TextView) ranking.findViewById(R.id.tv_vitality_check_score)).getText().toString());
        assertEquals("Lighting up 0", ((TextView) ranking.findViewById(R.id.tv_vitality_light_aoi_score)).getText().toString());
    }

    @Test
    public void topicFeedShowsTheTopicAndItsPosts() throws Exception {
        reply("mtop.lanlan.community.topic.getFeedsByTimeDesc", "[" + post(1000, "Ann", "Lunch by the lake") + "]");
        reply("mtop.lanlan.community.topic.queryDetail", "{\"id\":77,\"name\":\"Lakes\",\"description\":\"All lakes\","
                + "\"postCount\":9,\"senderCount\":4}");
        RBActivityLauncherUtils.enterTopicFeed(host, "77");
        Activity topic = openStarted();
        // The pager child tagged with Integer 0 is the list that the time-ordered reply fills.
        RecyclerView latest = topic.findViewById(R.id.atf_post_pager).findViewWithTag(0);
        waitFor(() -> rowTexts(latest, R.id.iafl_username).contains("Ann"));

        assertEquals("77", lastSent("mtop.lanlan.community.topic.getFeedsByTimeDesc").getString("topicId"));
        // The topic name is shown with a "#" in front.
        assertEquals("#Lakes", ((TextView) topic.findViewById(R.id.atf_topic_name)).getText().toString());
        assertEquals("All lakes", ((TextView) topic.findViewById(R.id.atf_topic_brief)).getText().toString());
        assertTrue(rowTexts(latest, R.id.iafl_username).contains("Ann"));
    }

    @Test
    public void similarPostsOfAPostAreListedAndAPullUpLoadsTheNextPage() throws Exception {
        String similar = "mtop.lanlan.community.userrecommendfeed.getRecommendFeedByPost";
        // The string replace adds a rank of 7 to this post only, which the pull-up below uses as
        // its cursor.
        reply(similar, "[" + post(1001, "Bob", "Boats").replace("\"postId\":1001", "\"postId\":1001,\"rank\":7") + "]");
        RBActivityLauncherUtils.enterSimilarFeed(host, "1000", "lake");
        Activity page = openStarted();
        RecyclerView list = page.findViewById(R.id.sf_recycler_view);
        waitFor(() -> rowTexts(list, R.id.iafl_username).contains("Bob"));

        assertEquals("1000", lastSent(similar).getString("postId"));
        assertTrue(rowTexts(list, R.id.iafl_username).contains("Bob"));

        // A pull-up at the end of the list asks for the posts after the last one's rank and adds them.
        reply(similar, "[" + post(1002, "Cy", "Sunset") + "]");
        // The pull-up is answered by the second scripted reply.
        pullUp(list);
        waitFor(() -> rowTexts(list, R.id.iafl_username).contains("Cy"));
        // Exactly two requests: the one made on opening and the one made by the pull-up.
        assertEquals(2, sent(similar).size());
        // The cursor is the rank of the last post, 7, so the next page starts after it.
        assertEquals("7", lastSent(similar).getString("cursor"));
        assertTrue(rowTexts(list, R.id.iafl_username).containsAll(Arrays.asList("Bob", "Cy")));
    }

    @Test
    public void choosingANearbyAoiReturnsIt() throws Exception {
        // Location must be on, so refreshLocation gets the fix at the lake.
        location(true);
        reply("mtop.lanlan.lbs.getAoiInfo", WEST_LAKE);
        reply("mtop.lw.rainbow.lbs.aoi.nearby", "[" + WEST_LAKE + ",{\"aoiId\":\"B0002\",\"aoiName\":\"Leifeng Pagoda\","
                + "\"city\":\"Hangzhou\",\"loc\":[120.149,30.231],\"area\":10000}]");
        boolean[] located = new boolean[1];
        // The callback only records success; the wait below ends once the fix has been resolved.
        AMapManager.getInstance(app).refreshLocation((success, code, message, id) -> located[0] = success);
        waitFor(() -> located[0]);
        RBActivityLauncherUtils.enterLocationSelectActivityForResult(host, 0, false);
        Activity select = openStarted();
        ExpandableListView list = select.findViewById(R.id.nearby_fences);
        // The two AOIs of the nearby reply each become a group.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);

        JSONObject around = lastSent("mtop.lw.rainbow.lbs.aoi.nearby");
        // The nearby request carries the located position, latitude 30.25 and longitude 120.15.
        assertEquals("30.25", around.getString("lat"));
        assertEquals("120.15", around.getString("lng"));
        // The group order is not fixed by the test, so the pagoda's index is found from its aoiId,
        // B0002.
        int pagoda = ((AoiBean) list.getExpandableListAdapter().getGroup(0)).getAoiId().equals("B0002") ? 0 : 1;
        list.expandGroup(pagoda);
        ViewGroup menu = select.findViewById(R.id.menu_item_container);
        // The first entry of the menu under the expanded group picks that AOI, finishing the
        // screen with RESULT_OK and the AOI as the result.
        menu.getChildAt(0).performClick();

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("Leifeng Pagoda", ((AoiBean) shadowOf(select).getResultIntent().getSerializableExtra("aoi")).getAoiName());
    }

    @Test
    public void poiSearchSendsTheWordAndReturnsThePickedPoiWithItsAoi() throws Exception {
        // One POI at 120.16, 30.26, away from the search centre, so the lookup after the pick can
        // be told apart.
        reply("mtop.lanlan.lbs.searchPoi", "{\"poiList\":[{\"poiId\":\"P1\",\"poiName\":\"Boat pier\",\"loc\":[120.16,30.26]}],"
                + "\"hasNextPage\":false,\"nextPageNum\":2}");
        reply("mtop.lanlan.lbs.getAoiInfo", WEST_LAKE);
        RBActivityLauncherUtils.enterPoiSearchActivityForResult(host, 5, 120.15, 30.25);
        Activity search = openStarted();
        ((EditText) search.findViewById(R.id.ed_search_poi_input)).setText("pier");
        RecyclerView list = search.findViewById(R.id.search_poi_recycler);
        // Typing alone starts the search; no button is pressed.
        waitFor(() -> rowTexts(list, R.id.imaf_aoi_name).contains("Boat pier"));

        JSONObject asked = lastSent("mtop.lanlan.lbs.searchPoi");
        assertEquals("pier", asked.getString("keyword"));
        // The search is centred on the launch position, 30.25, not on a POI.
        assertEquals("30.25", asked.getString("latitude"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(search::isFinishing);

        // Picking the POI looks up its AOI at the POI's own latitude, 30.26.
        assertEquals("30.26", lastSent("mtop.lanlan.lbs.getAoiInfo").getString("lat"));
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("Boat pier", ((PoiBean) result.getSerializableExtra("poi")).getPoiName());
        // The result carries both the picked POI and the AOI found for it.
        assertEquals("B0001", ((AoiBean) result.getSerializableExtra("aoi")).getAoiId());
    }

    @Test
    public void poiSearchTypedOnWhileTheFirstWordIsSearchedSearchesTheLastWord() throws Exception {
        // The same reply answers both searches; the test checks only which words were sent.
        reply("mtop.lanlan.lbs.searchPoi", "{\"poiList\":[{\"poiId\":\"P1\",\"poiName\":\"Boat pier\",\"loc\":[120.16,30.26]}],"
                + "\"hasNextPage\":false,\"nextPageNum\":2}");
        RBActivityLauncherUtils.enterPoiSearchActivityForResult(host, 5, 120.15, 30.25);
        Activity search = openStarted();
        EditText input = search.findViewById(R.id.ed_search_poi_input);
        input.setText("pi");
        // Polls for at most 100 rounds of 20 ms, about two seconds, until the first search has
        // gone out, so the second word is typed while that search is in flight.
        for (int i = 0; i < 100 && sent("mtop.lanlan.lbs.searchPoi").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The user types on before the answer for "pi" has come back.
        input.setText("pier");
        // Waits for two requests: the second word must be sent in addition to the first one, not
        // dropped.
        waitFor(() -> sent("mtop.lanlan.lbs.searchPoi").size() == 2);

        // The last request carries the last word typed, "pier".
        assertEquals("pier", lastSent("mtop.lanlan.lbs.searchPoi").getString("keyword"));
    }

    @Test
    public void aPlaceNotFoundIsCreatedWithItsNameAndAnEmptyNameIsRefused() throws Exception {
        // Two found places, so the row offering to create the typed word comes third, at adapter
        // position 2.
        reply("mtop.lanlan.lbs.searchPoi", "{\"poiList\":[{\"poiId\":\"P1\",\"poiName\":\"Boat pier\",\"loc\":[120.16,30.26]},"
                + "{\"poiId\":\"P2\",\"poiName\":\"Boat club\",\"loc\":[120.17,30.26]}],\"hasNextPage\":false,\"nextPageNum\":2}");
        // The create reply is the new POI's id as a bare JSON string.
        reply("mtop.lanlan.lbs.createPoi", "\"P9\"");
        AoiBean lake = JSON.parseObject(WEST_LAKE, AoiBean.class);
        RBActivityLauncherUtils.enterPoiSearchActivityForResult(host, 5, 120.15, 30.25, lake, lake);
        Activity search = openStarted();
        ((EditText) search.findViewById(R.id.ed_search_poi_input)).setText("Boathouse");
        RecyclerView list = search.findViewById(R.id.search_poi_recycler);
        // The two places found and the row offering to create the one typed.
        waitFor(() -> rowTexts(list, R.id.imad_advice).contains(app.getString(R.string.poi_advice_create) + "Boathouse"));
        // Position 2 is the create row, after the found places at 0 and 1.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity create = openStarted();
        EditText name = create.findViewById(R.id.acp_poi_name);
        // The create screen starts with the word that was searched.
        assertEquals("Boathouse", name.getText().toString());
        ArrayList<View> save = new ArrayList<>();
        // The save button is found by its text, the string R.string.sure.
        create.getWindow().getDecorView().findViewsWithText(save, app.getString(R.string.sure), View.FIND_VIEWS_WITH_TEXT);

        name.setText("");
        save.get(0).performClick();
        // An empty name is refused with the name-hint toast, and the screen stays open.
        assertEquals(app.getString(R.string.poi_name_hint), ShadowToast.getTextOfLatestToast());
        name.setText("Boathouse");
        save.get(0).performClick();
        waitFor(create::isFinishing);

        // Only the named place was sent.
        JSONObject created = JSON.parseObject(sent("mtop.lanlan.lbs.createPoi").get(0));
        // The name sent is the one saved after the refusal, not the empty one.
        assertEquals("Boathouse", created.getString("poiName"));
        assertEquals("B0001", created.getString("aoiId"));
        // The new place is sent with the launch latitude, 30.25.
        assertEquals("30.25", created.getString("latitude"));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The result hands back the server's new id, P9.
        assertEquals("P9", ((PoiBean) shadowOf(create).getResultIntent().getSerializableExtra(PoiCreateActivity.KEY_CUSTOM_POI)).getPoiId());
    }

    @Test
    public void worldExploreListsAoisAndOpensTheTappedOne() throws Exception {
        // aoiPostCount is sent as the string "12"; the other counts are numbers.
        reply("mtop.lanlan.community.userfeed.getGlobalAoiByPage", "[{\"aoiId\":\"B0001\",\"aoiName\":\"West Lake\","
                + "\"city\":\"Hangzhou\",\"senderCount\":3,\"aoiPostCount\":\"12\",\"scoreCount\":5,\"showtime\":100}]");
        RBActivityLauncherUtils.enterWorldExploreActivity(host, Collections.emptyList());
        Activity world = openStarted();
        RecyclerView list = world.findViewById(R.id.lwe_recycler);
        // The row text joins the city and the name with "·", giving "Hangzhou·West Lake".
        waitFor(() -> rowTexts(list, R.id.iwf_aoi_name).contains("Hangzhou·West Lake"));
        // No check-in mark on a place of the world page.
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iwf_aoi_checkin).isShown());

        // The first page is asked for with a showtime of "0".
        assertEquals("0", lastSent("mtop.lanlan.community.userfeed.getGlobalAoiByPage").getString("showtime"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Tapping the AOI row starts the AOI page carrying that row's aoiId.
        Intent aoi = shadowOf(world).getNextStartedActivity();
        assertEquals(AoiExploreActivity.class.getName(), aoi.getComponent().getClassName());
        assertEquals("B0001", aoi.getStringExtra("aoiId"));
    }

    @Test
    public void aFingerOnTheHomeFeedsPlacesCardTitleOpensAroundTheWorld() throws Exception {
        // The AOI list goes inside otherContentDetail as a JSON string, so WEST_LAKE's quotes are
        // escaped to \".
        String aois = "{\\\"subHotAoiContentList\\\":[" + WEST_LAKE.replace("\"", "\\\"") + "]}";
        // The world card, then the nearby and the popular-spots cards, which share its layout.
        reply("mtop.lanlan.community.userfeed.getUserMainFeed", "[{\"post\":{\"postId\":50,\"otherContentType\":\"e\","
                + "\"otherContentDetail\":\"" + aois + "\"}},{\"post\":{\"postId\":51,\"otherContentType\":\"a\","
                + "\"otherContentDetail\":\"" + aois + "\"}},{\"post\":{\"postId\":52,\"otherContentType\":\"h\","
                + "\"otherContentDetail\":\"{\\\"subHotPoiContentList\\\":[{\\\"poiId\\\":\\\"P1\\\","
                + "\\\"poiName\\\":\\\"Broken Bridge\\\",\\\"poiPostCount\\\":8,\\\"senderCount\\\":3}]}\"}}]");
        Activity home = open(ARouter.getInstance().build("/rainbow/main/main"));
        RecyclerView feed = home.findViewById(R.id.fhf_recycleview);
        // Waits until the feed has bound a places card title.
        waitFor(() -> feed.findViewById(R.id.tv_poi_title) != null);
        TextView title = feed.findViewById(R.id.tv_poi_title);
        assertEquals(app.getString(R.string.explore_world), title.getText().toString());
        // The screens the home started on its own are left behind.
        while (shadowOf(app).getNextStartedActivity() != null) {
            continue;
        }

        // A touch through CameraTestSupport rather than performClick, so the title's touch
        // handling is what gets exercised.
        CameraTestSupport.tap(title);
        Intent world = nextStarted();
        assertEquals(WorldExploreActivity.class.getName(), world.getComponent().getClassName());
        // The world screen receives the card's AOIs as text that contains B0001.
        assertTrue(world.getStringExtra("aoi_list").contains("B0001"));
        // Each card's link reads: the world's "Explore more places", Nearby's and Popular spots' "All".
        assertEquals(Arrays.asList(app.getString(R.string.explore_more_aoi), app.getString(R.string.entrance_all),
                app.getString(R.string.entrance_all)), rowTexts(feed, R.id.tv_poi_all));
    }

    @Test
    public void placeSearchFromTheAoiPageListsThePlacesOfTheWordAndCancelCloses() throws Exception {
        reply("mtop.lanlan.community.aoiinfo.searchAoiInfo", "[{\"aoiId\":\"B0001\",\"aoiName\":\"West Lake\",\"city\":\"Hangzhou\","
                + "\"country\":\"China\"},{\"aoiId\":\"B0002\",\"aoiName\":\"Leifeng Pagoda\",\"city\":\"Hangzhou\",\"country\":\"China\"}]");
        // Opens the AOI search from the AOI page's search icon.
        openAoiPage().findViewById(R.id.aaf_searrch).performClick();
        Activity search = openStarted();
        EditText input = search.findViewById(R.id.ed_search_aoi_input);
        assertEquals(app.getString(R.string.search_aoi_hint), input.getHint().toString());
        input.setText("lake");
        RecyclerView list = search.findViewById(R.id.search_aoi_recycler);
        // Typing alone starts the search; the wait ends when both AOIs are listed.
        waitFor(() -> rowTexts(list, R.id.tv_search_aoi_name).size() == 2);

        assertEquals("lake", lastSent("mtop.lanlan.community.aoiinfo.searchAoiInfo").getString("keyword"));
        // Each row joins country, city and name with "·", in the order of the reply.
        assertEquals(Arrays.asList("China·Hangzhou·West Lake", "China·Hangzhou·Leifeng Pagoda"), rowTexts(list, R.id.tv_search_aoi_name));
        // The second row is on screen, not clipped or hidden.
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.getGlobalVisibleRect(new Rect()));
        // A word with no places says so.
        reply("mtop.lanlan.community.aoiinfo.searchAoiInfo", "[]");
        // The new word is sent and answered with the empty reply scripted just before.
        input.setText("lakes");
        View empty = search.findViewById(R.id.ll_search_aoi_empty);
        waitFor(empty::isShown);
        ArrayList<View> nothing = new ArrayList<>();
        // The empty state is checked through its message text, R.string.search_text_empty.
        empty.findViewsWithText(nothing, app.getString(R.string.search_text_empty), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(nothing.get(0).isShown());
        ArrayList<View> cancel = new ArrayList<>();
        search.getWindow().getDecorView().findViewsWithText(cancel, app.getString(R.string.cancel), View.FIND_VIEWS_WITH_TEXT);
        // The cancel control is found by its text and closes the search.
        cancel.get(0).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void homeLocatesThroughTheAoiLookupAndTellsWhenLocationIsOffOrNoAoiIsFound() throws Exception {
        // Location is off, with no cached fix.
        location(false);
        Activity home = open(ARouter.getInstance().build("/rainbow/main/main"));
        TextView title = home.findViewById(R.id.tmf_title_text);
        String notFound = app.getString(R.string.feed_location_failed);
        // With location off, the title shows the failure text.
        waitFor(() -> notFound.equals(title.getText().toString()));
        // Location off: the settings are offered and nothing is looked up.
        assertEquals(notFound, title.getText().toString());
        // The latest dialog is the prompt offering the location settings.
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertEquals(app.getString(R.string.location_setting_message),
                ((TextView) settings.findViewById(R.id.duh_message)).getText().toString());
        assertTrue(sent("mtop.lanlan.lbs.getAoiInfo").isEmpty());

        location(true);
        // A JSON null reply means no AOI at this spot.
        reply("mtop.lanlan.lbs.getAoiInfo", "null");
        // Tapping the title tries to locate again.
        title.performClick();
        // The failure text was already showing, so the wait also requires a lookup; otherwise it
        // would end at once.
        waitFor(() -> !sent("mtop.lanlan.lbs.getAoiInfo").isEmpty() && notFound.equals(title.getText().toString()));
        JSONObject lookup = lastSent("mtop.lanlan.lbs.getAoiInfo");
        // The lookup sends the cached fix, latitude 30.25 and longitude 120.15.
        assertEquals("30.25", lookup.getString("lat"));
        assertEquals("120.15", lookup.getString("lng"));
        assertEquals(notFound, title.getText().toString());

        // A real AOI reply, so this third attempt succeeds.
        reply("mtop.lanlan.lbs.getAoiInfo", WEST_LAKE);
        title.performClick();
        waitFor(() -> "West Lake".equals(title.getText().toString()));
        assertEquals("West Lake", title.getText().toString());
        // Success also stores the AOI's id in the map manager singleton.
        assertEquals("B0001", AMapManager.getInstance().getAoiID());
    }

    /** The POI page of the Boat pier at this spot, with two banner posts, the phone at the lake. */
    private Activity openPoiPage(String loc) throws Exception {
        location(true);
        // The camera and storage permissions are granted, so a tap on the camera button can go on
        // to check in and open the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        reply("mtop.lanlan.lbs.getAoiInfo", WEST_LAKE);
        // substring(8) removes the {"post": wrapper; the last character, the wrapper's closing
        // brace, is cut off where the banner list is built.
        String banner1 = post(1000, "Ann", "Morning").substring(8);
        String banner2 = post(1001, "Bob", "Evening").substring(8);
        // loc sets where the POI lies, and therefore its distance from the phone's fix at the
        // lake.
        reply("mtop.lanlan.community.recommspot.getSpotHeader", "{\"aoiId\":\"B0001\",\"aoiName\":\"West Lake\",\"poiId\":\"P1\","
                + "\"poiName\":\"Boat pier\",\"city\":\"Hangzhou\",\"loc\":" + loc + ",\"checkinUserCount\":3,\"bannerPostList\":["
                + banner1.substring(0, banner1.length() - 1) + "," + banner2.substring(0, banner2.length() - 1) + "]}");
        RBActivityLauncherUtils.enterPoiFeed(host, "B0001", "West Lake", "Hangzhou", "P1", "Boat pier", false);
        Activity poi = openStarted();
        // Waits until the header shows the POI name.
        waitFor(() -> "Boat pier".equals(((TextView) poi.findViewById(R.id.ipfh_title)).getText().toString()));
        return poi;
    }

    @Test
    public void poiPageShowsItsBannerPostsAndChecksInNearby() throws Exception {
        // This spot is 0.0005° off in each direction, about 70 m from the fix, close enough to
        // check in.
        Activity poi = openPoiPage("[120.1505,30.2505]");

        JSONObject head = lastSent("mtop.lanlan.community.recommspot.getSpotHeader");
        assertEquals("P1", head.getString("poiId"));
        // The two banner posts become two pages of the cover pager.
        assertEquals(2, ((ViewPager) poi.findViewById(R.id.ipfh_cover)).getAdapter().getCount());
        poi.findViewById(R.id.pcl_camera).performClick();
        // The check-in request is sent before the camera opens.
        waitFor(() -> !sent("mtop.lanlan.community.aoiinfo.checkinPoi").isEmpty());

        JSONObject checkin = lastSent("mtop.lanlan.community.aoiinfo.checkinPoi");
        assertEquals("B0001", checkin.getString("aoiId"));
        assertEquals("P1", checkin.getString("poiId"));
        // After checking in, the camera screen is started.
        assertEquals(CameraActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void checkInFarFromThePoiShowsTooFar() throws Exception {
        // This spot is 0.02° off in each direction, about 3 km from the fix.
        Activity poi = openPoiPage("[120.17,30.27]");

        poi.findViewById(R.id.pcl_camera).performClick();
        // The dialog is there as soon as the tap happens; its tip text is filled in later, so the
        // wait watches the text.
        Dialog mark = ShadowDialog.getLatestDialog();
        TextView tips = mark.findViewById(R.id.tv_location_tips);
        waitFor(() -> app.getString(R.string.mark_location_too_far).equals(tips.getText().toString()));

        assertTrue(mark.isShowing() && tips.isShown());
        assertEquals(app.getString(R.string.mark_location_too_far), tips.getText().toString());
        // A spot that is too far sends no check-in.
        assertTrue(sent("mtop.lanlan.community.aoiinfo.checkinPoi").isEmpty());
    }

    @Test
    public void theLocationFallbackWithNoCachedFixAnswersOnceAndStopsItsUpdates() throws Exception {
        // Location is on, but the cached fix is cleared right below, so the helper has to wait for
        // updates.
        location(true);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        List<String> answers = new ArrayList<>();
        // The helper is built directly; the callback records each answer as latitude,longitude or
        // as an error.
        GoogleLocationHelper helper = new GoogleLocationHelper();
        helper.setCallback(new GoogleLocationHelper.GoogleLocationCallback() {
            @Override
            public void location(double longitude, double latitude) {
                answers.add(latitude + "," + longitude);
            }

            @Override
            public void onError(int type) {
                answers.add("error " + type);
            }
        });
        helper.getLocation();

        // The phone moves on: a fix at the lake, then one a kilometre away ten seconds later.
        for (int i = 0; i < 2; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(30.25 + i * 0.01);
            fix.setLongitude(120.15);
            fix.setTime(System.currentTimeMillis() + i * 10_000L);
            // Both clocks move on for the second fix: 10_000_000_000 ns is the same ten seconds as
            // the wall-clock time.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + i * 10_000_000_000L);
            shadowOf(manager).simulateLocation(fix);
            // Idling the main looper delivers each simulated fix before the next one.
            shadowOf(Looper.getMainLooper()).idle();
        }

        // One answer only: the first fix, with latitude first; the second fix, 0.01° north, and
        // any error never reach the callback.
        assertEquals("[30.25,120.15]", answers.toString());
    }

    @Test
    public void aoiPageListsAPostThatCameWithoutItsContentDetail() throws Exception {
        // This post has no otherContentDetail at all, while the other post has one.
        String bare = "{\"post\":{\"postId\":1003,\"senderId\":2003,\"senderName\":\"Dan\",\"content\":\"Rain\","
                + "\"otherContentType\":\"p\",\"aoiId\":\"B0001\",\"aoiName\":\"West Lake\",\"gmtCreate\":1700000000000}}";
        reply("mtop.lanlan.community.aoipost.getAoiPostByTimeDesc", "[" + post(1000, "Ann", "Lunch by the lake") + "," + bare + "]");
        reply("mtop.lanlan.community.aoiinfo.getAoiPoiFeedHeadModel", "{\"formattedAddress\":\"West Lake, Hangzhou\"}");
        RBActivityLauncherUtils.enterAoiFeed(host, "B0001", "West Lake", "Hangzhou", false);
        AoiExploreActivity page = openStarted();
        RecyclerView list = page.findViewById(R.id.aaf_recycleview);
        waitFor(() -> rowTexts(list, R.id.iafl_username).contains("Dan"));

        // The post without details is still listed, after the other one, in reply order.
        assertEquals(Arrays.asList("Ann", "Dan"), rowTexts(list, R.id.iafl_username));
    }

    /** A card of hot spots, holding the one spot named. */
    private static String hotSpots(long id, String spot) {
        // Builds a hot-spots card with one spot, whose poiId is P followed by the card's id.
        return "{\"post\":{\"postId\":" + id + ",\"otherContentType\":\"h\",\"otherContentDetail\":\"{\\\"subHotPoiContentList\\\":"
                + "[{\\\"poiId\\\":\\\"P" + id + "\\\",\\\"poiName\\\":\\\"" + spot + "\\\",\\\"poiPostCount\\\":8}]}\"}}";
    }

    @Test
    public void aoiPageSortedAgainShowsEachHotSpotsCardsOwnSpots() throws Exception {
        reply("mtop.lanlan.community.aoipost.getAoiPostByTimeDesc", "[" + hotSpots(60, "Broken Bridge") + "," + hotSpots(61, "Boat pier") + "]");
        reply("mtop.lanlan.community.aoiinfo.getAoiPoiFeedHeadModel", "{\"formattedAddress\":\"West Lake, Hangzhou\"}");
        RBActivityLauncherUtils.enterAoiFeed(host, "B0001", "West Lake", "Hangzhou", false);
        AoiExploreActivity page = openStarted();
        RecyclerView list = page.findViewById(R.id.aaf_recycleview);
        // Waits for both cards in time order before re-sorting.
        waitFor(() -> rowTexts(list, R.id.ipf_title).size() == 2);
        assertEquals(Arrays.asList("Broken Bridge", "Boat pier"), rowTexts(list, R.id.ipf_title));

        // The ranked reply has different spots, so a card that keeps its earlier spots would show
        // the wrong names.
        reply("mtop.lanlan.community.aoipost.getAoiPostByRankDesc", "[" + hotSpots(62, "Su Causeway") + "," + hotSpots(63, "Leifeng Pagoda") + "]");
        ViewGroup titleBar = page.findViewById(R.id.aaf_title);
        titleBar.getChildAt(titleBar.getChildCount() - 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.daf_rank).performClick();
        waitFor(() -> !sent("mtop.lanlan.community.aoipost.getAoiPostByRankDesc").isEmpty()
                && rowTexts(list, R.id.ipf_title).contains("Leifeng Pagoda"));

        // An exact match: each card shows only its own new spot, with nothing left from the cards
        // before.
        assertEquals(Arrays.asList("Su Causeway", "Leifeng Pagoda"), rowTexts(list, R.id.ipf_title));
    }

    @Test
    public void aoiPageScrolledToItsEndAddsTheNextPostsAsRowsInsertedBelowTheOldOnes() throws Exception {
        AoiExploreActivity page = openAoiPage();
        RecyclerView list = page.findViewById(R.id.aaf_recycleview);
        List<String> inserted = new ArrayList<>();
        // Records every insertion as "start+count", so the check below can tell an insert apart
        // from a full refresh, which records nothing here.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });

        // The next page is scripted before the drag that asks for it.
        reply("mtop.lanlan.community.aoipost.getAoiPostByTimeDesc", "[" + post(1001, "Bob", "Boats") + "]");
        // The user drags the list up: it stops with its last row shown, which asks for the next posts.
        dragUp(list);
        waitFor(() -> rowTexts(list, R.id.iafl_username).contains("Bob"));
        // Bob's row goes in under the head and Ann's row, above the loading row.
        assertEquals(Collections.singletonList("2+1"), inserted);
        assertEquals(Arrays.asList("Ann", "Bob"), rowTexts(list, R.id.iafl_username));
    }
}
