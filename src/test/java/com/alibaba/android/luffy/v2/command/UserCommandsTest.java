/*
 * Opens the live feed for sender 2010 with a stored login, then calls the follow command and
 * collects follow states from EventBus. On success, the request carries the target uid and the
 * mainFeed source, and exactly one followed state is posted. When the server refuses, a failure
 * toast shows and no state is posted.
 */
package com.alibaba.android.luffy.v2.command;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.replyBody;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.feed.event.FollowState;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The follow command, dispatched through commonui to the store of the feed screen that is open. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserCommandsTest {
    private static final String FOLLOW = "mtop.lw.rainbow.friend.requestFollow";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * A new instance per test, registered with the default EventBus in setup, so its list only
     * holds states posted during that test.
     */
    private final FollowStates states = new FollowStates();

    /** The follow states the feeds are told of. */
    public static class FollowStates {
        /**
         * States in the order they were posted.
         */
        final List<FollowState> seen = new ArrayList<>();

        @Subscribe
        public void onFollowState(FollowState state) {
            seen.add(state);
        }
    }

    @Before
    public void openAFeed() throws Exception {
        app = startApp(tmp);
        storeLogin();
        // The sender id here matches the uid that both tests follow.
        open(ARouter.getInstance().build("/rainbow/home/livefeed").withLong("extra_sender_id", 2010L));
        // Registered after the feed has opened, so states posted while it loads are not counted.
        EventBus.getDefault().register(states);
    }

    @After
    public void stopListening() {
        // The default EventBus outlives the test, so a subscriber left registered would keep
        // collecting during later tests.
        EventBus.getDefault().unregister(states);
    }

    @Test
    public void followSendsTheRequestAndTellsTheFeedsTheUserIsFollowed() throws Exception {
        // Set before the call, so the first follow request is answered with true.
        reply(FOLLOW, "true");
        UserCommands.follow(2010L);

        waitFor(() -> !states.seen.isEmpty());
        // The request body is JSON, and targetUid is sent as text even though follow takes a long.
        JSONObject request = JSON.parseObject(sent(FOLLOW).get(0));
        assertEquals("2010", request.getString("targetUid"));
        assertEquals("mainFeed", request.getString("source"));
        assertEquals(1, states.seen.size());
        assertEquals(2010L, states.seen.get(0).getFollowUserId());
        assertTrue(states.seen.get(0).isFollow());
    }

    @Test
    public void aFollowTheServerRefusesIsReportedAndChangesNoFeed() throws Exception {
        // The reply has isSuccess false and an error code, so the call gets an answer but the
        // business result is a failure.
        replyBody(FOLLOW, "{\"data\":{\"isSuccess\":\"false\",\"errorCode\":\"500\"}}");
        UserCommands.follow(2010L);

        String failed = app.getString(R.string.follow_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // Exactly one request went out, so the refused follow is not retried, and no state reaches
        // the feeds.
        assertEquals(1, sent(FOLLOW).size());
        assertTrue(states.seen.isEmpty());
    }
}
