/*
 * Runs the app from a cold start through its first two screens and reports what each one shows.
 * start() gets the host from NativeHost.startApp, launches the manifest's launcher activity and
 * calls show(), which prints the view tree of each shown window and paints all of them into one
 * PNG. If a privacy agree button is found in any window, start() clicks it, polls for the activity
 * that the launcher starts next, builds that activity and calls show() again. windows() collects
 * root views from WindowManagerGlobal, and owner() ties dialog windows to their activity. After a
 * launch and after the click, idle() runs the main looper so that posted work has happened before
 * anything is printed.
 */
package com.alibaba.android.luffy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the app under Robolectric from its manifest. The Application (RBApplication) is
 * created and its onCreate runs, the launcher Activity is started and the main looper runs; it
 * prints the Activity shown with the ids and texts of the visible views of every window (dialogs
 * too) and saves the screen as target/start-1.png. Then it agrees to the privacy dialog (as on a
 * fresh install) and does the same for the screen that the app opens next (target/start-2.png).
 * Not a test (the name has no "Test"): run it with
 * {@code mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dmtop.replies=FOLDER}.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Before the launcher runs, this sets the native library dir, caches the graphics JNI
        // constants on this thread and connects binds to the location service.
        Application app = NativeHost.startApp();
        System.out.println("Application: " + app.getClass().getName()
                + " (mtop.replies=" + System.getProperty("mtop.replies") + ")");

        // The activity class comes from the manifest's launcher filter, so whatever the manifest
        // declares is what gets started.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = start(launch);
        show(activity, 1);

        // The search covers every window, not just the activity's, because the prompt can sit in a
        // dialog; when the button is not shown the run ends after the first screen.
        TextView agree = findText(R.id.tv_privacy_policy_button);
        if (agree == null) {
            return;
        }
        // The user agrees, and allows the permission that the launcher asks for next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        System.out.println("-- agree: " + agree.getText() + " (and allow READ_PHONE_STATE)");
        // The click alone starts nothing visible, because Robolectric only records the start;
        // idle() runs what the click posted.
        agree.performClick();
        idle();
        // This returns only starts recorded on this activity's shadow, and each call removes the
        // start it returns.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The loop allows up to five rounds of 200 ms sleep plus idle, about one second, so a
        // start posted back from another thread can still arrive.
        for (int i = 0; i < 5 && next == null; i++) {
            Thread.sleep(200);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("no next screen; " + activity.getClass().getSimpleName()
                    + (activity.isFinishing() ? " finished" : " stays"));
            return;
        }
        // The recorded intent is turned into a real activity here, because Robolectric never
        // builds it on its own.
        show(start(next), 2);
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component; the class is loaded by name and must extend
        // Activity, otherwise asSubclass throws ClassCastException.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // its window is attached and laid out.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // This runs every main-looper task already due, including ones posted while earlier tasks
        // ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown windows (the activity's own first, then dialogs), of one activity or of all. */
    private static List<View> windows(Activity activity) {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root == null || !root.isShown()) {
                continue;
            }
            if (activity != null && root == activity.getWindow().getDecorView()) {
                // The activity's decor goes to index 0 so show() paints it first and dialogs land
                // on top of it.
                roots.add(0, root);
            } else if (activity == null || owner(root) == activity) {
                roots.add(root);
            }
        }
        return roots;
    }

    private static Activity owner(View root) {
        Context context = root.getContext();
        // The loop unwraps ContextWrapper layers until it reaches an Activity or a context that is
        // not a wrapper; windows with no activity underneath give null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static TextView findText(int id) {
        for (View root : windows(null)) {
            View v = root.findViewById(id);
            // isShown also requires every ancestor to be visible, so hidden copies of the id are
            // skipped and the first visible match wins.
            if (v instanceof TextView && v.isShown()) {
                return (TextView) v;
            }
        }
        return null;
    }

    private static void show(Activity activity, int n) throws Exception {
        System.out.println("== Activity shown: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        View decor = activity.getWindow().getDecorView();
        // If the decor has no size yet, the fallback is 720×1280, which is w360dp-h640dp at
        // xhdpi's factor of 2.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 720;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        canvas.drawColor(Color.WHITE);
        for (View root : windows(activity)) {
            boolean dialog = root != decor;
            System.out.println("-- window: " + (dialog ? "dialog " : "activity ") + root.getClass().getSimpleName());
            print(root, "  ");
            if (dialog) {
                // Each dialog is drawn over a translucent black layer on top of everything painted
                // so far, so a second dialog dims the first one too.
                canvas.drawColor(0x99000000);
            }
            canvas.save();
            // Each root is centred, so a 600-px-wide dialog on 720 px is shifted 60 px; roots
            // larger than the screen stay at 0 rather than going negative.
            canvas.translate(Math.max(0, (width - root.getWidth()) / 2f), Math.max(0, (height - root.getHeight()) / 2f));
            root.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/start-" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    private static void print(View view, String indent) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that have no resource entry, such as
                // generated ids, and then the raw id is shown in hex.
                id = "#" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = "#" + Integer.toHexString(view.getId());
            }
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        boolean hasText = text != null && text.length() > 0;
        // Views with neither an id nor text are not printed, but their children are still walked
        // one indent deeper.
        if (!id.isEmpty() || hasText) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id
                    + (hasText ? " \"" + text.toString().replace("\n", "\\n") + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
