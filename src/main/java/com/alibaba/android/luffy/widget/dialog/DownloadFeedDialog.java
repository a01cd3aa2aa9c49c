/*
 * Shows a full-screen, non-cancelable progress dialog while a feed's files download, then switches
 * it to a completion view. The dialog keeps the download tasks it is given, keyed by id, so that
 * its save-close button can cancel them all. Callers update it through changeProgressText, setText
 * and setProgressVisible, then call changeToJumpView when done. The Builder inflates the layout,
 * fills the public view fields in onCreateView and wires the buttons. The completion button either
 * passes the static firstImagePath to a ShareListener or opens WeChat, depending on the Builder's
 * shareItem.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.download.task.DownloadTask;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

public class DownloadFeedDialog extends BaseDialog {
    public View saveProgressBar;
    public View saveHint;
    public View completedZone;
    public View mainView;
    public View completedButton;
    public TextView saveText;
    /**
     * Tasks keyed by the caller's id; cancelAllDownloadTasks walks this map and then empties it.
     */
    private SparseArray<DownloadTask> downloadTasks = new SparseArray<>();
    /**
     * Static, so the path set through any instance is the one every instance reads, including the
     * completion button's share call.
     */
    private static String firstImagePath;
    /**
     * Becomes true only in cancelAllDownloadTasks, once the user closes the dialog mid-download;
     * callers can poll isCanceled to stop work.
     */
    private boolean canceled = false;

    public DownloadFeedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // The back key cannot close the dialog, so it leaves only through its buttons or
        // dismiss(int).
        setCancelable(false);
        // No dimming while saving; changeToJumpView later sets a 0.6 dim for the completion view.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Synchronized with addDownloadTask, so no task can be added while the map is walked and
     * cleared. Entries are read by index through keyAt, and null tasks are skipped.
     */
    private synchronized void cancelAllDownloadTasks() {
        DownloadTask downloadTask;
        int key;
        for (int i = 0; i < downloadTasks.size(); i++) {
            key = downloadTasks.keyAt(i);
            downloadTask = downloadTasks.get(key);
            if (downloadTask != null) {
                downloadTask.cancel();
            }
        }
        // Emptying the map means a second call cancels nothing more and only sets the flag again.
        downloadTasks.clear();
        canceled = true;
    }

    public synchronized void addDownloadTask(int id, DownloadTask task) {
        // indexOfKey is negative only when the id is absent, so a duplicate id keeps the first
        // task and the later one is dropped.
        if (downloadTasks.indexOfKey(id) < 0) {
            downloadTasks.put(id, task);
        }
    }

    public void changeProgressText(String s) {
        saveText.setText(s);
    }

    /**
     * Hides the saving hint, reveals the completion zone and dims the screen behind it.
     */
    public void changeToJumpView() {
        saveHint.setVisibility(View.GONE);
        completedZone.setVisibility(View.VISIBLE);
        getWindow().setDimAmount(0.6f);
    }

    /**
     * Posts to the main looper, so this can be called from a download thread; the dialog closes
     * after millSeconds.
     */
    public void dismiss(int millSeconds) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> DownloadFeedDialog.this.dismiss(), millSeconds);
    }

    public String getFirstPath() {
        return firstImagePath;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setFirstImagePath(String path) {
        DownloadFeedDialog.firstImagePath = path;
    }

    public void setProgressVisible(boolean isVisible) {
        saveProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setText(int resId) {
        saveText.setText(resId);
    }

    @Override
    public void show() {
        // Does nothing when there is no window, or when the host Activity is finishing or
        // destroyed.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity hostActivity = (Activity) context;
            if (hostActivity.isFinishing() || hostActivity.isDestroyed()) {
                return;
            }
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(getGravity());
        // The window is stretched to fill the screen in both directions before the base show runs.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        super.show();
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public interface ShareListener {
        void onShareToWeiBo(String picUrl);
    }

    public static class Builder extends BaseDialog.Builder {
        /**
         * Both resource ids default to -1, and onCreateView applies them only when they are
         * positive, so unset values keep the layout's own text.
         */
        private int textHint = -1;
        private int buttonText = -1;
        private ShareListener listener;
        private int shareItem;
        private DownloadFeedDialog dialog;

        public Builder(Context context) {
            super(context);
        }

        /**
         * Stores the built dialog, because the save-close listener reaches the dialog through this
         * field when clicked.
         */
        public DownloadFeedDialog Build() {
            return dialog = (DownloadFeedDialog) super.build();
        }

        @Override
        public int getLayoutResource() {
            return R.layout.layout_download_feed_dialog;
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new DownloadFeedDialog(context, R.style.RBDialog);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View contentView) {
            DownloadFeedDialog downloadFeedDialog = (DownloadFeedDialog) dialog;
            downloadFeedDialog.saveText = contentView.findViewById(R.id.ldfd_save_text);
            downloadFeedDialog.saveProgressBar = contentView.findViewById(R.id.ldfd_save_pbar);
            downloadFeedDialog.saveHint = contentView.findViewById(R.id.ldfd_save_hint);
            downloadFeedDialog.completedZone = contentView.findViewById(R.id.ldfd_completed_zone);
            downloadFeedDialog.mainView = contentView.findViewById(R.id.ldfd_main);
            downloadFeedDialog.completedButton = contentView.findViewById(R.id.ldfd_completed);
            if (buttonText > 0) {
                ((TextView) downloadFeedDialog.completedButton).setText(buttonText);
            }
            downloadFeedDialog.completedButton.setOnClickListener(
                    v -> {
                        // A shareItem of 5 hands firstImagePath to the listener, or does nothing
                        // when no listener is set. Any other value, including the default 0, calls
                        // jumpToWeiXin. The dialog is dismissed in both cases.
                        if (shareItem == 5) {
                            if (listener != null) {
                                listener.onShareToWeiBo(DownloadFeedDialog.firstImagePath);
                            }
                        } else {
                            RBActivityLauncherUtils.jumpToWeiXin();
                        }
                        downloadFeedDialog.dismiss();
                    }
            );
            contentView.findViewById(R.id.ldfd_close).setOnClickListener(v -> downloadFeedDialog.dismiss());
            if (textHint > 0) {
                ((TextView) contentView.findViewById(R.id.ldfd_share_hint)).setText(textHint);
            }
            // Save-close cancels every registered download before closing. It reads the Builder's
            // dialog field at click time, which is the value set by Build().
            contentView.findViewById(R.id.ldfd_save_close).setOnClickListener(
                    v -> {
                        this.dialog.cancelAllDownloadTasks();
                        this.dialog.dismiss();
                    }
            );
        }

        public Builder setButtonText(int buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public Builder setListener(ShareListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setShareItem(int shareItem) {
            this.shareItem = shareItem;
            return this;
        }

        public Builder setTextHint(int textHint) {
            this.textHint = textHint;
            return this;
        }
    }
}
