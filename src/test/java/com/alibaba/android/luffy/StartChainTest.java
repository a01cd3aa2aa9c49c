/*
 * Drives InitActivity, the launcher screen, through the privacy-consent dialog chain under
 * Robolectric. The helpers click a view in the latest dialog and then drain the main looper, so
 * each step's next dialog or finish is in place before the next assertion. One test agrees and
 * checks the consent flag, the connectivity receiver and the finish; the other refuses three
 * times.
 */
package com.alibaba.android.luffy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.android.luffy.r2.privacy.PrivacyPolicyDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/** The launcher on a fresh install: the privacy dialog, agreeing, and refusing three times. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartChainTest {

    @Before
    public void startApp() {
        NativeHost.startApp();
    }

    private static void click(int id) {
        // Asserting that the dialog still shows makes a click on a dismissed dialog fail here
        // instead of landing on a stale view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        // Drains the main looper so that what the click posted, such as the next dialog or the
        // finish, has run when the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void privacyDialogShowsOnFirstStartAndAgreeingMovesOn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertFalse(PrivacyPolicyDialogHelper.isPrivacyPolicyDialogShow());
        // The app's services (the network receiver among them) start only once the user agrees.
        assertFalse(networkReceiverRegistered());

        click(R.id.tv_privacy_policy_button);
        // Polls up to 20 rounds of 100 ms, about 2 s. Sleeping lets other threads post back, and
        // idling runs what they posted; the loop stops early once the activity is finishing.
        for (int i = 0; i < 20 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(PrivacyPolicyDialogHelper.isPrivacyPolicyDialogShow());
        assertTrue(networkReceiverRegistered());
        assertTrue(activity.isFinishing());
    }

    private static boolean networkReceiverRegistered() {
        // True when any receiver registered on the application listens for the connectivity-change
        // action.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void threeRefusalsEndTheApp() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        String text = RuntimeEnvironment.getApplication().getString(R.string.privacy_second_confirm_message);

        // The first refusal swaps in the second-confirm message and keeps the screen open.
        click(R.id.tv_privacy_policy_refuse_button);
        assertEquals(text, latestDialogText(R.id.tv_dialog_message));
        assertFalse(activity.isFinishing());

        click(R.id.tv_app_update_cancel);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.privacy_third_confirm_message),
                latestDialogText(R.id.tv_dialog_message));
        assertFalse(activity.isFinishing());

        // The third refusal finishes the screen with consent still unrecorded.
        click(R.id.tv_app_update_cancel);
        assertTrue(activity.isFinishing());
        assertFalse(PrivacyPolicyDialogHelper.isPrivacyPolicyDialogShow());
    }
}
