/*
 * Checks that the launcher helpers start screens by route. A post detail opens with its id and
 * command as extras, and a user's home opens for a result with the request code passed in.
 */
package com.alibaba.android.luffy.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.luffy.biz.postdetail.PostDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Screens open by route path through the app's route table. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RBActivityLauncherUtilsTest {

    @Test
    public void routedScreensStartWithTheirExtrasAndForAResult() {
        // A bare platform activity is enough as the caller; its shadow records each intent it
        // starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // The started intent is read right after the call, so the helper must start the activity
        // synchronously.
        RBActivityLauncherUtils.enterPostDetailActivity(activity, 42L, 3);
        Intent started = shadow.getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(42L, started.getLongExtra("post_id", 0));
        assertEquals(3, started.getIntExtra("command", 0));

        RBActivityLauncherUtils.enterUserHomeActivityForResult(activity, "7", 5);
        // A for-result start goes to a separate queue that keeps the request code next to the
        // intent.
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        assertEquals(5, forResult.requestCode);
        assertEquals("7", forResult.intent.getStringExtra("uid"));
    }
}
