package com.alibaba.android.luffy.biz.effectcamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.modules.account.AccountTestSupport;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * For the camera tests: the app logged in, with a back and a front camera and their permissions,
 * the camera screen opened as the app opens it, and preview frames from the opened camera.
 */
public final class CameraTestSupport {

    private CameraTestSupport() {
    }

    public static Application startLoggedIn(TemporaryFolder tmp) throws Exception {
        Application app = AccountTestSupport.startApp(tmp);
        long now = System.currentTimeMillis();
        AccountTestSupport.storeLogin(now + AccountTestSupport.HOUR, now + 720 * AccountTestSupport.HOUR);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, camera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        return app;
    }

    private static Camera.CameraInfo camera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    private static ActivityController<CameraActivity> opened;

    /** The camera screen opened from another screen (photo mode), with its camera open and focused. */
    public static CameraActivity openCamera() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RBActivityLauncherUtils.enterCameraActivity(home, 1, 1, false);
        return openCamera(AccountTestSupport.nextStarted());
    }

    /** The camera screen the app started with this intent, with its camera open and focused. */
    public static CameraActivity openCamera(android.content.Intent started) throws Exception {
        opened = Robolectric.buildActivity(CameraActivity.class, started).setup();
        CameraActivity camera = opened.get();
        Object fragment = field(camera, "cameraFragment");
        AccountTestSupport.waitFor(() -> openedCamera(fragment) != null);
        preview(fragment);
        return camera;
    }

    /** Leaves and closes the camera screen, which hands the camera (and the one recorder) back. */
    public static void closeCamera() {
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
    }

    /** The camera that the recorder of owner (a screen or fragment with a recorder) has open. */
    static Camera openedCamera(Object owner) {
        try {
            return (Camera) field(field(owner, "recorder"), "camera");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A few preview frames (NV21, a grey ramp) and the end of the camera's focusing. */
    public static void preview(Object owner) throws Exception {
        Camera camera = openedCamera(owner);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            frame[i] = (byte) (i < size.width * size.height ? i % size.width * 255 / size.width : 128);
        }
        for (int i = 0; i < 3; i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            run(300);
        }
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        run(300);
    }

    /** Runs the main looper for ms of its clock, giving the app's other threads time as it goes. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger on the middle of view, where its window lays it out: the views over it get the touch first. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        finger(view, now, now, MotionEvent.ACTION_DOWN);
        finger(view, now, now + 50, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One step (action) of a finger on the middle of view, dispatched to its window where it lays view out. */
    public static void finger(View view, long downTime, long eventTime, int action) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
    }

    /** A one-second 320x240 video (no sound) that the machine's ffmpeg makes as file. */
    public static File clip(File file) throws Exception {
        if (new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=15",
                "-t", "1", "-pix_fmt", "yuv420p", "-c:v", "libx264", file.getPath()).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("ffmpeg made no " + file);
        }
        return file;
    }

    /** A local HTTP server, started, that answers every path with file. */
    public static HttpServer serve(File file) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The kinds of the streams that the machine's ffprobe reads in file, one a line ("video" for a silent video). */
    public static String streams(File file) throws Exception {
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                file.getPath()).start();
        return new String(ffprobe.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /** The colour a view draws at its middle, as a user sees it there. */
    public static int middleColour(View view) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The cell at position of a list, made and bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    public static View cell(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> cls = owner.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(name);
    }
}
