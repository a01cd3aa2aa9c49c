/*
 * Checks that the friend list from the server is saved in Realm and shown from there. The test
 * queues replies for the friends and cares APIs, opens the friends screen through ARouter and
 * reads the names off its rows. It also checks FriendManager lookups and the cared-for list. It
 * then answers the friends API with an error body, reopens the screen and expects the same rows,
 * which can only come from what was stored.
 */
package com.alibaba.android.rainbow_infrastructure.realm;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.replyBody;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.friends.widget.FriendManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.List;

/** The friend list the server sends is kept in Realm, with the cared-for friends marked, and shown from there. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RealmStoreTest {
    /**
     * The API name is used both to queue replies and to count the requests that were sent.
     */
    private static final String FRIENDS = "mtop.lw.rainbow.friend.myFriend.list";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The names on the rows of the friends screen, header and count rows left out. */
    private static String names(RecyclerView list) throws Exception {
        // Positions start at 1 and stop before the last one, so the header and count rows are
        // skipped; with 5 items, positions 1 to 3 are read.
        StringBuilder names = new StringBuilder();
        for (int i = 1; i < list.getAdapter().getItemCount() - 1; i++) {
            int position = i;
            // A view holder exists only for a row that has been laid out, so each row is scrolled
            // to and waited for before it is read.
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            names.append(((TextView) list.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.tv_friends_item_name)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void friendsAreStoredWithTheirCareMarkAndShownAgainWhenTheServerFails() throws Exception {
        startApp(tmp);
        storeLogin();
        // Cat is listed before Bob in the reply, so the by-name order on screen cannot simply come
        // from reply order.
        reply(FRIENDS, "[{\"uid\":2003,\"name\":\"Cat\",\"namePinyin\":\"cat\",\"isFriend\":true},"
                + "{\"uid\":2002,\"name\":\"Bob\",\"namePinyin\":\"bob\",\"isFriend\":true}]");
        // Only 2003, Cat, is marked as cared for.
        reply("mtop.lw.rainbow.friend.myFriend.listAllCares", "[{\"uid\":2003,\"cared\":true}]");

        Activity friends = open(ARouter.getInstance().build("/rainbow/friends/list"));
        RecyclerView list = friends.findViewById(R.id.recycler_friends);
        // The new-friends row, the cared-for friend, all friends by name, the count row.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Cat appears twice, once as the cared-for friend and once in the name-sorted list after
        // Bob.
        assertEquals("Cat Bob Cat", names(list));
        assertTrue(FriendManager.getInstance().isFriendByUid(2002));
        // 2004 was never in any reply, so it is not a friend.
        assertFalse(FriendManager.getInstance().isFriendByUid(2004));
        List<UserInfo> cared = FriendManager.getInstance().getCareFriendsList(true);
        assertEquals(1, cared.size());
        assertEquals(Long.valueOf(2003), cared.get(0).getUid());

        // The second friends request gets a failure body instead of a list.
        replyBody(FRIENDS, "{\"data\":{\"isSuccess\":\"false\",\"errorCode\":\"500\"}}");
        Activity again = open(ARouter.getInstance().build("/rainbow/friends/list"));
        RecyclerView stored = again.findViewById(R.id.recycler_friends);
        // Waiting for a second request ensures the rows counted here were shown after the failed
        // call, not left over from the first screen.
        waitFor(() -> sent(FRIENDS).size() == 2 && stored.getAdapter().getItemCount() == 5);
        assertEquals("Cat Bob Cat", names(stored));
    }
}
