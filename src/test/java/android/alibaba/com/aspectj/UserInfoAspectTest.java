/*
 * Robolectric test of the profile aspect. It starts the app with a stored login, clears the
 * avatar, finds a friend through a search with a scripted reply and taps that friend's add button.
 * It expects the full-screen profile dialog to be showing, no friend request or greeting to have
 * been sent, and the button to stay usable. The AccountTestSupport helpers start the app, script
 * replies by API name and list the requests sent for each name.
 */
package android.alibaba.com.aspectj;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.alibaba.com.aspectj.dialog.FullScreenDialog;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.UserManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The profile aspect: an action marked for a complete profile asks a user without an avatar to complete it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserInfoAspectTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void addingAFriendWithoutAnAvatarAsksToCompleteTheProfileAndSendsNothing() throws Exception {
        startApp(tmp);
        storeLogin();
        UserManager.getInstance().setUserAvatar("");
        // The search reply is scripted before the search screen is opened, so the request it sends
        // is answered with this one user.
        reply("mtop.lw.rainbow.user.search.getUserBySearch", "[{\"uId\":2002,\"name\":\"Bob\"}]");
        Activity search = open(ARouter.getInstance().build("/rainbow/friend/search/friend"));
        ((EditText) search.findViewById(R.id.ed_search_friend_input)).setText("Bob");
        search.findViewById(R.id.tv_search_friend).performClick();
        RecyclerView results = search.findViewById(R.id.search_friend_recycler);
        // The search answer arrives asynchronously, so the row is read only once its view holder
        // exists.
        waitFor(() -> results.findViewHolderForAdapterPosition(0) != null);
        View bob = results.findViewHolderForAdapterPosition(0).itemView;

        // The tap on the add button is the action guarded by the aspect.
        bob.findViewById(R.id.ll_friend_receive).performClick();
        // The condition never holds, so the checks below run only after waitFor has used its whole
        // wait, which gives a wrongly sent request time to show up.
        waitFor(() -> false);
        assertTrue(ShadowDialog.getLatestDialog() instanceof FullScreenDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Both the request and the greeting APIs are checked, so the aspect must have stopped the
        // action before either one was sent.
        assertTrue(sent("mtop.lw.rainbow.friend.request").isEmpty());
        assertTrue(sent("mtop.lw.rainbow.friend.insertSayHello").isEmpty());
        // The button is still enabled because the click was never acted on.
        assertTrue(bob.findViewById(R.id.ll_friend_receive).isEnabled());
    }
}
