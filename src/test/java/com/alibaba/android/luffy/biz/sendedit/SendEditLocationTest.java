/*
 * Checks the send-edit screen's scene request against the location client the app binds at start,
 * and checks that the screen ends with the scene marked recognized and a seeded place cleared. The
 * location client's binding is confirmed first. A plain activity then launches SendEditActivity
 * with a one-photo post, and the captured intent builds the screen up to postCreate. A private
 * field is seeded by reflection before the screen is resumed and its fields are read.
 */
package com.alibaba.android.luffy.biz.sendedit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alibaba.android.luffy.NativeHost;
import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.r2.privacy.PrivacyPolicyDialogHelper;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.melvarex.x.location.SWLocationClient;
import com.melvarex.x.location.entities.LocationData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/** The send-edit screen's indoor-location (scene) request, through the location client the app starts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SendEditLocationTest {

    @Test
    public void sceneRequestGoesToTheBoundServiceAndItsFailureResetsThePlace() throws Exception {
        Application app = NativeHost.startApp();
        PrivacyPolicyDialogHelper.setPrivacyPolicyDialogShow();
        RBApplication.getInstance().initSecondAliServiceSDK();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirms that starting the app bound a service using the SWLocationClient singleton as
        // its connection.
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(SWLocationClient.getInstance()));

        MediaBean photo = new MediaBean();
        photo.setType(MediaBean.TYPE_PIC);
        // Only a path is set here, and this test writes no file to it.
        photo.setPath(app.getCacheDir() + "/photo.jpg");
        // enterSendEditActivity needs an activity to start from, and this one's shadow then
        // records the started intent.
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
        RBActivityLauncherUtils.enterSendEditActivity(camera, 1, new PublishRequest.PublishRequestBuilder()
                .setSendType(SendEditFragment.MODE_POST)
                .setMediaList(new ArrayList<>(Collections.singletonList(photo))).build());
        // The lifecycle stops at postCreate, so the fragment exists but the screen is not yet
        // resumed while the field is seeded.
        ActivityController<SendEditActivity> screen = Robolectric.buildActivity(SendEditActivity.class,
                shadowOf(camera).getNextStartedActivity()).create().start().postCreate(null);
        SendEditFragment fragment = (SendEditFragment) screen.get().getSupportFragmentManager()
                .findFragmentById(R.id.ase_main);
        assertNotNull(fragment);
        // A place from an earlier answer; the service's failure answer to the new request drops it.
        Field place = SendEditFragment.class.getDeclaredField("lastLocationData");
        // These private fields are reached by name, so renaming lastLocationData or
        // sceneRecognized makes getDeclaredField throw NoSuchFieldException.
        place.setAccessible(true);
        place.set(fragment, new LocationData());

        screen.resume().visible();
        // Runs the work that resume and visible posted before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        Field accepted = SendEditFragment.class.getDeclaredField("sceneRecognized");
        accepted.setAccessible(true);
        assertTrue((Boolean) accepted.get(fragment));
        assertNull(place.get(fragment));
    }
}
