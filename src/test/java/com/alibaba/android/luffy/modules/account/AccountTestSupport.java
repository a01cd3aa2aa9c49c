package com.alibaba.android.luffy.modules.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.NativeHost;
import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.luffy.r2.privacy.PrivacyPolicyDialogHelper;
import com.alibaba.android.luffy.biz.home.feed.LimitPostManager;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.taobao.wireless.security.sdk.SecurityGuardManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * For the account tests: the app started with the privacy policy agreed, the mtop stand-in's reply
 * folder, a stored login, and the screens the app starts.
 */
public final class AccountTestSupport {
    public static final String TOKEN_API = "mtop.lw.rainbow.oauth.token.result.getWithParam";
    public static final long HOUR = 3600_000L;

    private static File replies;

    private AccountTestSupport() {
    }

    /** A fresh app whose user agreed to the privacy policy before (the login store read anew). */
    public static Application startApp(TemporaryFolder tmp) throws Exception {
        replies = tmp.newFolder("replies");
        System.setProperty("mtop.replies", replies.getPath());
        // Both stores are read once per process, and the event bus and the feeds' limit-post manager live as long:
        // a test is a new process.
        clearStatic(UserManager.class, "instance");
        clearStatic(SecurityGuardManager.class, "instance");
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(LimitPostManager.class, "instance");
        Application app = NativeHost.startApp();
        PrivacyPolicyDialogHelper.setPrivacyPolicyDialogShow();
        PreferenceUtils.getInstance().putBoolean("key_first_start_app", false);
        RBApplication.getInstance().initSecondAliServiceSDK();
        return app;
    }

    /** The next start of the process reads the stored login again. */
    public static void restartProcess() {
        clearStatic(UserManager.class, "instance");
    }

    public static void clearStatic(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A login stored by an earlier version of the app (plain preferences), read by the store at start. */
    public static void storeLogin(long accessExpires, long refreshExpires) {
        PreferenceUtils.getInstance().savePreferences("user_uid", "1001");
        PreferenceUtils.getInstance().savePreferences("user_account", "+86-13800000000");
        PreferenceUtils.getInstance().savePreferences("access_token", "token-1001");
        PreferenceUtils.getInstance().savePreferences("refresh_token", "refresh-1001");
        PreferenceUtils.getInstance().putLong("access_token_expires_time", accessExpires);
        PreferenceUtils.getInstance().putLong("refresh_token_expires_time", refreshExpires);
        restartProcess();
    }

    /** A login stored with an hour left on its access token and thirty days on its refresh token. */
    public static void storeLogin() {
        long now = System.currentTimeMillis();
        storeLogin(now + HOUR, now + 30 * 24 * HOUR);
    }

    /** The server answers api with success and this result (JSON). */
    public static void reply(String api, String result) throws Exception {
        replyBody(api, "{\"data\":{\"isSuccess\":\"true\",\"result\":" + result + "}}");
    }

    public static void replyBody(String api, String body) throws Exception {
        Files.write(new File(replies, api + ".json").toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** The data of each request sent to api, oldest first (in the reply folder in use, the chat tests' too). */
    public static List<String> sent(String api) {
        List<String> data = new ArrayList<>();
        File log = new File(System.getProperty("mtop.replies"), "requests.log");
        try {
            for (String line : log.isFile() ? Files.readAllLines(log.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
                if (api.equals(JSON.parseObject(line).getString("api"))) {
                    data.add(JSON.parseObject(line).getString("data"));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return data;
    }

    /** The data of the last request sent to api, which must have been sent. */
    public static JSONObject lastSent(String api) {
        List<String> data = sent(api);
        assertFalse(api + " not sent", data.isEmpty());
        return JSON.parseObject(data.get(data.size() - 1));
    }

    /** The text of the view with this id in each row of the list, scrolled to in turn as a user would. */
    public static List<String> rowTexts(RecyclerView list, int id) {
        List<String> found = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            View text = row == null ? null : row.itemView.findViewById(id);
            if (text instanceof TextView) {
                found.add(((TextView) text).getText().toString());
            }
        }
        return found;
    }

    /**
     * The user scrolls to the end of the list and pulls up: the refresh layout that holds the list loads more (its
     * stand-in has no drag gesture, so the pull is its autoLoadmore).
     */
    public static void pullUp(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ViewParent parent = list.getParent();
        while (parent != null && !(parent instanceof SmartRefreshLayout)) {
            parent = parent.getParent();
        }
        assertNotNull("the list is in no refresh layout", parent);
        ((SmartRefreshLayout) parent).autoLoadmore();
    }

    /** The user drags the list up by a finger. */
    public static void dragUp(View list) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    /** Runs the main looper (moving its clock) and waits for the io threads until done says so. */
    public static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The next screen the app starts, waited for. */
    public static Intent nextStarted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no screen started", next[0]);
        return next[0];
    }

    /** Opens the screen as the app starts it. */
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        @SuppressWarnings("unchecked") T opened = (T) activity;
        return opened;
    }

    /** Opens the screen of a route as the app's launcher calls do. */
    public static <T extends Activity> T open(Postcard route) throws Exception {
        route.navigation(RuntimeEnvironment.getApplication());
        return open(nextStarted());
    }

    /** The phone's location fix is at West Lake, the place the server names there. */
    public static void atWestLake() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        reply("mtop.lanlan.lbs.getAoiInfo", "{\"aoiId\":\"B0001\",\"aoiName\":\"West Lake\",\"city\":\"Hangzhou\",\"loc\":[120.15,30.25]}");
        clearStatic(AMapManager.class, "instance");
    }
}
