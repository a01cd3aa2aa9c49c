package com.alibaba.android.luffy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.melvarex.x.location.service.SWLocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

/** The native side of the host, for the tests and the start: what a device gives the app on its own. */
public final class NativeHost {
    private NativeHost() {
    }

    /**
     * Creates the app (Robolectric leaves ApplicationInfo.nativeLibraryDir unset) and points its
     * nativeLibraryDir at the built native libraries, where Fresco's SoLoader loads them from, as on
     * a device. It also has native graphics cache its JNI constants on this, the main, thread: the
     * graphics runtime keeps the JNIEnv of the first caller in one global while it looks up its
     * java.nio and FileDescriptor classes, so a second thread's first bitmap call at the same time
     * makes the lookup run with that thread's JNIEnv and the JVM aborts
     * ("JniConstants: Class not found: java/nio/LongBuffer"). One pixel copy does the caching.
     * A bind of the manifest's location service connects with the service's own binder, as the
     * system does (Robolectric connects a bind only to what it is given).
     */
    public static Application startApp() {
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Intent bind = new Intent(app, SWLocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.setupService(SWLocationService.class).onBind(bind));
        return app;
    }
}
