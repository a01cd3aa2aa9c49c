/*
 * Exercises the map-explore screen under Robolectric with native graphics. Each test writes canned
 * JSON replies, one file per API name, into a temporary folder and points the "mtop.replies"
 * system property at it. It then signs a user in through stored preferences with unexpired tokens,
 * opens the screen through its ARouter path, and polls the main looper until the expected content
 * appears. The first two tests also grant location permissions and feed a GPS fix at the
 * coordinates the replies use. Helpers pick out post markers and read a marker's centre pixel to
 * tell covers apart by colour.
 */
package com.alibaba.android.geography.biz.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.NativeHost;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.r2.privacy.PrivacyPolicyDialogHelper;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.FollowAoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The nearby-posts map: the posts near the user as markers showing their covers. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapExploreTest {
    /**
     * Gives each test a fresh directory for its cover images and reply files, so replies from one
     * test cannot be read by another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Clears the property after every test so a later test never sees a folder that the rule has
     * already deleted.
     */
    @After
    public void tearDown() {
        System.clearProperty("mtop.replies");
    }

    /**
     * Writes a solid 64x48 image in the given colour and returns it as a file URL that can serve
     * as a post's cover.
     */
    private String cover(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // TYPE_INT_RGB has no alpha channel, so 0xff0000 here is pure opaque red.
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(folder.getRoot(), name);
        // The image format is the text after the first dot, so "two.jpg" is written as JPEG and
        // "one.png" as PNG.
        ImageIO.write(image, name.substring(name.indexOf('.') + 1), file);
        return "file://" + file.getPath();
    }

    /**
     * Wraps the result in an envelope with data.isSuccess "true" and data.result; for example, the
     * AOI reply lands in "mtop.lanlan.lbs.getAoiInfo.json".
     */
    private void reply(String api, String result) throws Exception {
        Files.write(new File(folder.getRoot(), api + ".json").toPath(),
                ("{\"data\":{\"isSuccess\":\"true\",\"result\":" + result + "}}").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper (the clock going on) until the map shows three post markers, for at most 10 s. */
    private static List<Marker> runUntilThreePosts(AMap map) throws InterruptedException {
        // Each pass sleeps 100 ms of real time, letting threads other than the main one progress,
        // then advances the looper clock by 100 ms. The loop stops at three markers or after 100
        // passes (about 10 s) and returns whatever it found, leaving the count check to the
        // caller.
        for (int i = 0; i < 100 && postMarkers(map).size() < 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return postMarkers(map);
    }

    /** The post markers on the map (the location marker is tagged with the activity). */
    private static List<Marker> postMarkers(AMap map) {
        List<Marker> posts = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            // Only markers with no attached object count, so the marker carrying the activity is
            // left out.
            if (marker.getObject() == null) {
                posts.add(marker);
            }
        }
        return posts;
    }

    private static int coverColor(Marker marker) {
        Bitmap icon = marker.getIcon().getBitmap();
        // Samples the centre pixel, where the cover shows. OR-ing in 0xff000000 forces full alpha,
        // so 0x80ff0000 becomes 0xffff0000 and compares equal to Color.RED.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2) | 0xff000000;
    }

    @Test
    public void nearbyPostsShowTheirCoversAsMarkersAndATapSelectsOne() throws Exception {
        System.setProperty("mtop.replies", folder.getRoot().getAbsolutePath());
        // Coordinates in "loc" come longitude first: [116.397428, 39.90923] is the same point as
        // the GPS fix below.
        reply("mtop.lanlan.lbs.getAoiInfo", "{\"aoiId\":\"A1\",\"aoiName\":\"Park\",\"city\":\"Beijing\","
                + "\"area\":78539816,\"loc\":[116.397428,39.90923]}");
        // Post 1 sits at the fix, post 2 to the north-east and post 3 to the south-west, each with
        // its own cover colour.
        reply("mtop.lw.rainbow.lbs.postLocation.nearByPost.get", "{\"aois\":[],\"posts\":["
                + "{\"postId\":1,\"coverUrl\":\"" + cover("one.png", 0xff0000) + "\",\"loc\":[116.397428,39.90923]},"
                + "{\"postId\":2,\"coverUrl\":\"" + cover("two.jpg", 0x0000ff) + "\",\"loc\":[116.42,39.93]},"
                + "{\"postId\":3,\"coverUrl\":\"" + cover("three.png", 0x00ff00) + "\",\"loc\":[116.375,39.885]}]}");
        Application app = NativeHost.startApp();
        long now = System.currentTimeMillis();
        PreferenceUtils.getInstance().savePreferences("user_uid", "1001");
        PreferenceUtils.getInstance().savePreferences("access_token", "token-1001");
        // The refresh expiry must be computed as a long: 720 * 3600000 = 2,592,000,000 exceeds the
        // int maximum of 2,147,483,647, and the L suffix forces long arithmetic.
        PreferenceUtils.getInstance().putLong("access_token_expires_time", now + 3600_000L);
        PreferenceUtils.getInstance().putLong("refresh_token_expires_time", now + 30 * 24 * 3600_000L);
        PrivacyPolicyDialogHelper.setPrivacyPolicyDialogShow();
        RBApplication.getInstance().initSecondAliServiceSDK();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.90923);
        fix.setLongitude(116.397428);
        fix.setTime(now);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The location manager now reports this fix as the current GPS position.
        shadowOf(locationManager).simulateLocation(fix);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent rather than launching it, so the intent is taken
        // back and used to build MapExploreActivity.
        ARouter.getInstance().build("/rainbow/map/explore").navigation(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        MapExploreActivity activity = Robolectric.buildActivity(MapExploreActivity.class, intent).setup().get();
        TextureMapView mapView = activity.findViewById(R.id.ame_mapview);
        AMap map = mapView.getMap();
        List<Marker> posts = runUntilThreePosts(map);
        assertEquals(3, posts.size());
        List<Integer> covers = new ArrayList<>();
        for (Marker marker : posts) {
            covers.add(coverColor(marker));
        }
        // The PNG covers keep exact colours. The blue cover is a lossy JPEG, so it is only
        // required to be strongly blue and nearly free of red.
        assertTrue(covers.toString(), covers.contains(Color.RED) && covers.contains(Color.GREEN));
        assertTrue(covers.toString(), covers.stream().anyMatch(c -> Color.blue(c) > 240 && Color.red(c) < 16));

        // The marker's position is projected to screen pixels, and a DOWN then UP at the same
        // point, 50 ms apart, acts as a tap.
        Marker tapped = posts.get(1);
        int tappedCover = coverColor(tapped);
        Point p = map.getProjection().toScreenLocation(tapped.getPosition());
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        // The tapped marker is removed at once, while its replacement appears only later on the
        // looper, hence the second wait.
        assertTrue(tapped.isRemoved());

        // The selected post's marker is drawn anew (with the selection border) in place of the tapped one.
        List<Marker> after = runUntilThreePosts(map);
        assertEquals(3, after.size());
        // The replacement is matched by exact coordinate equality with the tapped marker; if no
        // marker matches, the test fails.
        Marker selected = after.stream()
                .filter(m -> m.getPosition().latitude == tapped.getPosition().latitude
                        && m.getPosition().longitude == tapped.getPosition().longitude)
                .findFirst().orElseThrow(AssertionError::new);
        assertFalse(selected.isRemoved());
        // The replacement must still show the same cover colour as the tapped marker.
        assertEquals(tappedCover, coverColor(selected));
    }

    @Test
    public void aTapInsideAnAoiDrawnAsAnAreaShowsThatAoi() throws Exception {
        System.setProperty("mtop.replies", folder.getRoot().getAbsolutePath());
        // Same AOI lookup as the first test, so the user stands inside the park.
        reply("mtop.lanlan.lbs.getAoiInfo", "{\"aoiId\":\"A1\",\"aoiName\":\"Park\",\"city\":\"Beijing\","
                + "\"area\":78539816,\"loc\":[116.397428,39.90923]}");
        // A kiosk too small to draw as an area (a pin) comes before the park, an area round the user.
        reply("mtop.lw.rainbow.lbs.postLocation.nearByPost.get", "{\"posts\":[],\"aois\":["
                + "{\"aoiId\":\"K1\",\"aoiName\":\"Kiosk\",\"city\":\"Beijing\",\"area\":0.01,\"loc\":[116.397428,39.90923]},"
                + "{\"aoiId\":\"A1\",\"aoiName\":\"Park\",\"city\":\"Beijing\",\"area\":1000000000000,\"loc\":[116.397428,39.90923]}]}");
        Application app = NativeHost.startApp();
        long now = System.currentTimeMillis();
        PreferenceUtils.getInstance().savePreferences("user_uid", "1001");
        PreferenceUtils.getInstance().savePreferences("access_token", "token-1001");
        PreferenceUtils.getInstance().putLong("access_token_expires_time", now + 3600_000L);
        PreferenceUtils.getInstance().putLong("refresh_token_expires_time", now + 30 * 24 * 3600_000L);
        PrivacyPolicyDialogHelper.setPrivacyPolicyDialogShow();
        RBApplication.getInstance().initSecondAliServiceSDK();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.90923);
        fix.setLongitude(116.397428);
        fix.setTime(now);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(fix);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/rainbow/map/explore").navigation(from);
        MapExploreActivity activity = Robolectric.buildActivity(MapExploreActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        TextureMapView mapView = activity.findViewById(R.id.ame_mapview);
        AMap map = mapView.getMap();
        // With no posts in the reply, this loop waits until any untagged marker is drawn, or gives
        // up after about 10 s.
        for (int i = 0; i < 100 && postMarkers(map).isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // Both AOIs share this point. Tapping 100 px to its right misses anything drawn only at
        // the centre but stays inside the park's very large area.
        Point p = map.getProjection().toScreenLocation(new LatLng(39.90923, 116.397428));
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x + 100, p.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x + 100, p.y, 0));
        // The name label must show the park's city and name, combined by the same helper the
        // expected value uses.
        assertEquals(StringUtils.combineCityAndAoiName("Beijing", "Park"),
                ((TextView) activity.findViewById(R.id.ame_aoiname)).getText().toString());
    }

    @Test
    public void theFollowedListShowsTheFollowedAoisNotTheFootprints() throws Exception {
        System.setProperty("mtop.replies", folder.getRoot().getAbsolutePath());
        // "values" is a JSON string holding an escaped array. The footprint reply lists F1 and the
        // followed reply lists A1, so the list's content shows which source it used.
        reply("mtop.lw.rainbow.community.userAoi.userAoiFootPrint", "{\"nextCursor\":1,\"values\":"
                + "\"[{\\\"aoiId\\\":\\\"F1\\\",\\\"aoiName\\\":\\\"Station\\\",\\\"city\\\":\\\"Beijing\\\"}]\"}");
        reply("mtop.lw.rainbow.community.userAoi.userFollowedAoi", "{\"nextCursor\":1,\"values\":"
                + "\"[{\\\"aoiId\\\":\\\"A1\\\",\\\"aoiName\\\":\\\"Park\\\",\\\"city\\\":\\\"Beijing\\\",\\\"follow\\\":true}]\"}");
        // No location or permissions are set up here, because only the followed list is checked.
        NativeHost.startApp();
        long now = System.currentTimeMillis();
        PreferenceUtils.getInstance().savePreferences("user_uid", "1001");
        PreferenceUtils.getInstance().savePreferences("access_token", "token-1001");
        PreferenceUtils.getInstance().putLong("access_token_expires_time", now + 3600_000L);
        PreferenceUtils.getInstance().putLong("refresh_token_expires_time", now + 30 * 24 * 3600_000L);
        PrivacyPolicyDialogHelper.setPrivacyPolicyDialogShow();
        RBApplication.getInstance().initSecondAliServiceSDK();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ARouter.getInstance().build("/rainbow/map/explore").navigation(from);
        MapExploreActivity activity = Robolectric.buildActivity(MapExploreActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        ListView followed = activity.findViewById(R.id.aoi_list);
        // Polls the list's adapter for up to about 10 s. The check then requires exactly one item,
        // the followed A1, not the footprint F1.
        for (int i = 0; i < 100 && followed.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(1, followed.getAdapter().getCount());
        assertEquals("A1", ((FollowAoiBean) followed.getAdapter().getItem(0)).getAoiId());
    }
}
