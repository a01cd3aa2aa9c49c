/*
 * Base for the library's dialogs. Subclasses fix the window gravity through getGravity and may
 * override the width and height, and show writes these into the window attributes just before
 * displaying. Both show and dismiss do nothing while the owning Activity is finishing or
 * destroyed. The nested Builder is a template: build creates the dialog through newInstance,
 * inflates getLayoutResource, lets onCreateView bind the views, then adds the root view as content
 * with start and end margins. An optional full-screen mode hides the system bars while the dialog
 * is showing.
 */
package com.alibaba.rainbow.commonui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

public abstract class BaseDialog extends Dialog {
    /**
     * Kept so show and dismiss can check the Activity state, and so builders can resolve
     * resources.
     */
    public final Context context;
    /**
     * Set only by setFullScreenDialog, and read by show, so it must be set before show is called
     * to take effect.
     */
    private boolean fullScreen = false;

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Hides the status bar and lets content lay out behind it. The sticky immersive flag makes
     * bars that the user swipes in hide again by themselves. Does nothing below API 19.
     */
    public static void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void dismiss() {
        // When the host Activity is finishing or destroyed, the dismiss call is dropped and the
        // dialog is left as it is.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        super.dismiss();
    }
    /**
     * Must return a Gravity constant, which show passes to Window.setGravity.
     */
    protected abstract int getGravity();

    /**
     * The defaults are full width and a height that wraps the content. Override these to change
     * the size that show applies.
     */
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setFullScreenDialog() {
        fullScreen = true;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Same Activity guard as dismiss: show is skipped when the host Activity is finishing or
        // destroyed.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        // Not focusable while showing, so the system bars are not brought back
        if (fullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // The attributes are read, modified and written back, so the size and gravity are in place
        // before super.show displays the window.
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(getGravity());
        layoutParams.height = getHeight();
        layoutParams.width = getWidth();
        window.setAttributes(layoutParams);
        super.show();

        // Once the window is visible, the immersive flags go on the decor view and focusability is
        // restored, so the dialog can receive input again.
        if (fullScreen) {
            fullScreenImmersive(getWindow().getDecorView());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public abstract static class Builder {
        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Order matters. The dialog must exist before onCreateView so listeners can close it, and
         * views are bound before addContentView attaches them. The content params are MATCH_PARENT
         * both ways, while the window size from getWidth and getHeight still bounds them.
         */
        public BaseDialog build() {
            BaseDialog dialog = newInstance(context);
            View rootView = View.inflate(context, getLayoutResource(), null);
            onCreateView(dialog, rootView);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMarginStart(getMarginStart());
            params.setMarginEnd(getMarginEnd());
            dialog.addContentView(rootView, params);
            return dialog;
        }

        /**
         * Margins in pixels, applied to the content root. Both default to zero.
         */
        public int getMarginEnd() {
            return 0;
        }

        public int getMarginStart() {
            return 0;
        }

        public abstract int getLayoutResource();

        public abstract BaseDialog newInstance(Context context);

        /**
         * Hook for subclasses to fill views and wire listeners. It is empty by default.
         */
        public void onCreateView(BaseDialog dialog, View dialogView) {
        }

    }
}
