/*
 * Static helpers that show centred custom toasts: either plain text or feedback with a success or
 * failure icon. Each public entry point checks its input and resolves the text. It then builds the
 * toast at once when called on the main thread, or posts that work to mainHandler otherwise, so
 * the two private builders run only on the main looper. Resource-based calls format the string
 * with optional arguments before showing.
 */
package com.taobao.qui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.qui.R;

public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so runnables posted from any thread run on
     * the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static boolean isMainThread() {
        // True only when the calling thread's looper is the main one; a thread without a looper
        // gets null and counts as a background thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Called only on the main thread; inflates the feedback layout, picks the success or fail icon
     * by the flag, and shows the toast centred with no offset.
     */
    private static void showFeedbackToast(Context context, int duration, String text, boolean success) {
        Toast toast = new Toast(context);

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.qui_feedback, null);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);

        ImageView feedbackImage = (ImageView) view.findViewById(R.id.image);
        feedbackImage
                .setImageResource(success ? R.drawable.qui_feedback_success : R.drawable.qui_feedback_fail);
        TextView toastTextView = (TextView) view.findViewById(R.id.txt_toast);
        toastTextView.setText(text);
        toast.show();
    }


    private static void showToast(Context context, int duration, String text) {
        Toast toast = new Toast(context);

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.qui_toast, null);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);

        TextView toastTextView = (TextView) view.findViewById(R.id.txt_toast);
        toastTextView.setText(text);
        toast.show();
    }

    /**
     * Returns quietly on a null context or resources; the string is resolved on the calling
     * thread, before any posting.
     */
    private static void showResToast(final Context context, final int duration, int resid, Object... formatArgs) {
        if (context == null) {
            return;
        }

        Resources res = context.getResources();
        if (res == null) {
            return;
        }

        // With no format arguments the raw string is used unformatted; with arguments, a resource
        // reading "%d items" and the argument 3 gives "3 items".
        final String msg = (formatArgs == null || formatArgs.length <= 0) ? res.getString(
                resid) : res.getString(resid, formatArgs);

        if (isMainThread()) {
            showToast(context, duration, msg);
        }else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, duration, msg);
                }
            });
        }
    }

    /**
     * 反馈toast
     *
     * @param context ctx
     * @param resId   String文件里面的文案ID
     * @param success 成功 or 失败
     */
    public static void feedback(final Context context, final int resId, final boolean success) {
        // Ids of zero or less are ignored; from a background thread the string lookup also happens
        // on the main thread, inside the posted runnable.
        if (context == null || resId <=0) {
            return;
        }
        if (isMainThread()) {
            showFeedbackToast(context, Toast.LENGTH_SHORT, context.getResources().getString(resId), success);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showFeedbackToast(context, Toast.LENGTH_SHORT, context.getResources().getString(resId), success);
                }
            });
        }
    }

    private static void showToastInternal(final Context context, final int duration, final String msg) {
        // Null or empty text shows nothing.
        if (context == null || msg == null || msg.length() == 0) {
            return;
        }
        if (isMainThread()) {
            showToast(context, duration, msg);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, duration, msg);
                }
            });
        }
    }

    public static void showLong(Context context, String msg) {
        showToastInternal(context, Toast.LENGTH_LONG, msg);
    }

    public static void showNoData(Context context) {
        showShort(context, R.string.qui_toast_no_data);
    }

    public static void showNoNetwork(Context context) {
        showShort(context, R.string.qui_toast_no_network);
    }

    public static void showShort(Context context, String msg) {
        showToastInternal(context, Toast.LENGTH_SHORT, msg);
    }

    /**
     * A null or empty varargs array skips formatting in showResToast.
     */
    public static void showLong(Context context, int resid, Object... formatArgs) {
        showResToast(context, Toast.LENGTH_LONG, resid, formatArgs);
    }

    public static void showShort(Context context, int resid, Object... formatArgs) {
        showResToast(context, Toast.LENGTH_SHORT, resid, formatArgs);
    }

    public static void feedback(final Context context, final String text, final boolean success) {
        // Only null text is rejected here; an empty string still shows a feedback toast.
        if (context == null || text == null) {
            return;
        }
        if (isMainThread()) {
            showFeedbackToast(context, Toast.LENGTH_SHORT, text, success);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showFeedbackToast(context, Toast.LENGTH_SHORT, text, success);
                }
            });
        }
    }
}
