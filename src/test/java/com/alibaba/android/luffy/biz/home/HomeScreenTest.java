package com.alibaba.android.luffy.biz.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.NativeHost;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.r2.privacy.PrivacyPolicyDialogHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The home screen opens (after the privacy agreement) with its feed, camera and message pages. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeScreenTest {

    @Test
    public void homeOpensWithItsThreePages() {
        NativeHost.startApp();
        PrivacyPolicyDialogHelper.setPrivacyPolicyDialogShow();
        RBApplication.getInstance().initSecondAliServiceSDK();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.main_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.isShown());
        assertTrue(activity.findViewById(R.id.main_root).isShown());
    }
}
