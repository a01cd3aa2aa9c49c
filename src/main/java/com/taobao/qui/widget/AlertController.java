/*
 * Builds the contents of a dialog window from settings gathered before it is shown. AlertParams
 * holds those settings, and apply() copies them into an AlertController through its setters.
 * installContent() then picks the window layout. It either swaps the dialog body for a menu view
 * when items are present, or fills the title, message, custom view and button panels. Every button
 * shares one click listener, which copies that button's stored Message and sends it to
 * ButtonHandler; ButtonHandler invokes the DialogInterface.OnClickListener and, when
 * dismissOnClick is set, a second message dismisses the dialog. Button text, items and the custom
 * view are read only inside installContent, so they must be set before it runs.
 */
package com.taobao.qui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taobao.qui.R;
import com.taobao.qui.component.CoContextMenu;

import java.lang.ref.WeakReference;

public class AlertController {

    private Drawable icon;
    private TextView titleView;
    private TextView messageView;
    private ImageView iconView;

    private CharSequence title;
    private CharSequence message;

    private boolean inverseBackground;

    /**
     * The view to use as the contents of the alert.
     */
    private View customView;
    /**
     * Zero selects the default qui_alert_dialog layout in installContent; any other value replaces
     * it, set through setMainViewResid.
     */
    private int layoutResId;
    /**
     * When non-empty, installContent shows a menu built from these labels instead of the message,
     * title and button panels.
     */
    private CharSequence[] items;
    private DialogInterface.OnClickListener itemClickListener;
    private ScrollView scrollView;

    private TextView positiveButton;
    private CharSequence positiveButtonText;
    private Message positiveButtonMessage;
    private TextView negativeButton;
    private CharSequence negativeButtonText;
    private Message negativeButtonMessage;

    private View neutralButton;
    private CharSequence neutralButtonText;
    private Message neutralButtonMessage;

    /**
     * A ButtonHandler that holds the dialog weakly; setButton uses it to wrap listeners into
     * Messages, and button clicks post dismiss requests to it.
     */
    private Handler handler;
    private final DialogInterface dialogInterface;
    private final Window window;
    private final Context context;

    /**
     * -1 means no icon resource was chosen; setIcon(int) treats 0 as a request to hide the icon.
     */
    private int iconId = -1;

    /**
     * Copied from AlertParams.cancelable; when true, every button click queues a dismiss message
     * after the button's own message.
     */
    private boolean dismissOnClick = true;

    public AlertController(Context context, DialogInterface di, Window window) {
        this.context = context;
        this.dialogInterface = di;
        this.window = window;
        handler = new ButtonHandler(di);
    }

    /**
     * Depth-first search over the view tree, visiting children from the last index down to 0 and
     * stopping at the first view that reports itself as a text editor. For example, a LinearLayout
     * whose only child is an EditText returns true through the recursive call on that child.
     * installContent uses the result to choose the input-method window flag.
     */
    static boolean containsTextEditor(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }

        if (!(v instanceof ViewGroup)) {
            return false;
        }

        ViewGroup vg = (ViewGroup) v;
        int i = vg.getChildCount();
        while (i > 0) {
            i--;
            v = vg.getChildAt(i);
            if (containsTextEditor(v)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Looks up the three buttons in the installed layout and attaches the shared click listener to
     * each. A button with empty or null text is hidden; every shown button sets a bit in a mask,
     * and the mask then decides which divider or container to hide. installContent must already
     * have set the content view so the ids resolve.
     */
    private boolean setupButtons() {
        positiveButton = (TextView) window.findViewById(R.id.alert_positivebutton);
        positiveButton.setOnClickListener(buttonClickListener);

        // 按钮位标记：1 = positive, 2 = negative, 4 = neutral
        int whichButtons = 0;
        if (TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | 1;
        }

        negativeButton = (TextView) window.findViewById(R.id.alert_negativebutton);
        negativeButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonText);
            negativeButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | 2;
        }

        neutralButton = window.findViewById(R.id.alert_neutralbutton);
        neutralButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(neutralButtonText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) window.findViewById(R.id.neutral_title);
            textView.setText(neutralButtonText);
            neutralButton.setVisibility(View.VISIBLE);
            whichButtons = whichButtons | 4;
        }

        // Example: positive alone gives 1, so only the divider is hidden; positive plus negative
        // gives 3, which matches no branch, so the divider and both containers stay visible;
        // neutral alone gives 4 and hides button_layout.
        if (whichButtons == 1 || whichButtons == 2) {
            // 只有一个按钮隐藏分割线
            window.findViewById(R.id.button_divider).setVisibility(View.GONE);
        } else if (whichButtons == 4) {
            // 只有中间按钮时隐藏按钮父容器
            window.findViewById(R.id.button_layout).setVisibility(View.GONE);
        } else if (whichButtons == 0) {
            // 没有按钮时隐藏整个按钮容器
            window.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
        }
        // setupContentPanel uses this to decide whether the button panel is shown.
        return whichButtons != 0;
    }

    /**
     * Also caches the scroll view, which onKeyDown and onKeyUp need to forward key events. With a
     * null message, the message view is removed from the scroll view and the whole content panel
     * collapses.
     */
    private void setupMessage(LinearLayout contentPanel) {
        scrollView = (ScrollView)window.findViewById(R.id.scrollView);
        scrollView.setFocusable(false);

        messageView = (TextView)window.findViewById(R.id.alert_message);
        if (messageView == null) {
            return;
        }
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
            scrollView.removeView(messageView);
            contentPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the menu through the CoContextMenu factory, hides the normal alert_dialog view and
     * appends the menu under dialog_root. An item click reports its index to itemClickListener, if
     * one is set, and then dismisses the dialog regardless of dismissOnClick.
     */
    private void setupListView() {
        View listView = CoContextMenu.MenuViewFactory.createMenuView(window.getContext(), title, items, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu factory must tag each item view with its Integer position,
                        // because that tag is unboxed here as the reported index.
                        int index = (Integer)v.getTag();
                        if (itemClickListener != null) {
                            itemClickListener.onClick(dialogInterface, index);
                        }
                        dialogInterface.dismiss();
                    }
                },
                0);
        window.findViewById(R.id.alert_dialog).setVisibility(View.GONE);
        LinearLayout content = (LinearLayout)window.findViewById(R.id.dialog_root);
        content.addView(listView);
    }

    /**
     * Returns false only for a null title, so an empty title still counts as present.
     * setupContentPanel uses the result when deciding whether to hide the bottom divider.
     */
    private boolean setupTitle() {
        boolean hasTitle = true;

        titleView = (TextView)window.findViewById(R.id.alert_title);

        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
            hasTitle = false;
        }

        return hasTitle;
    }

    /**
     * Resolve the correct panels to show. These include the title panel, the content panel and the
     * button panel.
     */
    private void setupContentPanel() {
        // The message is handled first because it may collapse contentPanel. The custom view fills
        // customContent at MATCH_PARENT and gets padding only when it was set through the
        // five-argument setView. The bottom divider is hidden only when the title, custom view and
        // message are all absent.
        LinearLayout contentPanel = (LinearLayout) window.findViewById(R.id.contentPanel);
        setupMessage(contentPanel);

        boolean hasButtons = setupButtons();

        boolean hasTitle = setupTitle();

        View buttonPanel = window.findViewById(R.id.buttonPanel);
        if (!hasButtons) {
            buttonPanel.setVisibility(View.GONE);
        }

        FrameLayout customPanel = (FrameLayout) window.findViewById(R.id.customPanel);
        if (customView != null) {
            FrameLayout custom = (FrameLayout) window.findViewById(R.id.customContent);
            custom.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (hasCustomPadding) {
                custom.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
        } else {
            customPanel.setVisibility(View.GONE);
        }
        if (!hasTitle && customView == null && message == null) {
            View dividerLine = window.findViewById(R.id.bottom_divider_line);
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * Gets one of the buttons used in the dialog.
     * <p>
     * <strong>Note:</strong> Only valid after {@link #installContent} has been
     * called.
     *
     * @param whichButton The identifier of the button that should be returned.
     *                    For example, this can be {@link DialogInterface#BUTTON_POSITIVE}.
     * @return The button from the dialog, or null if the identifier is unknown.
     */
    public View getButton(int whichButton) {
        // Returns the fields that setupButtons assigns, so the result is null before
        // installContent and in list mode, where setupButtons never runs.
        switch (whichButton) {
            case DialogInterface.BUTTON_NEUTRAL:
                return this.neutralButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return this.negativeButton;
            case DialogInterface.BUTTON_POSITIVE:
                return this.positiveButton;


            default:
                return null;
        }
    }

    /**
     * FLAG_ALT_FOCUSABLE_IM is cleared when the custom view contains a text editor, so the window
     * can work with the soft keyboard. Otherwise the flag is set, and the window does not interact
     * with the input method.
     */
    public void installContent() {
        boolean flag = (this.customView != null) && containsTextEditor(this.customView);
        if (flag) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        // A custom layout must contain the same view ids that the setup methods look up.
        if (this.layoutResId == 0) {
            window.setContentView(R.layout.qui_alert_dialog);
        } else {
            window.setContentView(layoutResId);
        }

        // A non-null but empty items array falls through to the normal content panel.
        if (this.items != null && this.items.length > 0) {
            this.setupListView();
        } else {
            this.setupContentPanel();
        }
    }

    /**
     * Forwards the key so the scroll view can scroll a long message. The result is false, leaving
     * the key to the dialog, when no scroll view was set up, as in list mode or before
     * installContent.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.scrollView != null && this.scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.scrollView != null && this.scrollView.executeKeyEvent(event);
    }

    /**
     * Set the text and a listener to be invoked when a button of the dialog is pressed.
     *
     * @param whichButton Which button to set the listener on, can be one of
     *                    {@link DialogInterface#BUTTON_POSITIVE}
     *                    {@link DialogInterface#BUTTON_NEGATIVE}, or
     *                    {@link DialogInterface#BUTTON_NEUTRAL}
     * @param text        The text to display in the button.
     * @param listener    The {@link DialogInterface.OnClickListener} to use.
     * @param msg         The {@link android.os.Message} to be sent when clicked.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {

        // When only a listener is given, it is wrapped in a Message whose what is the button id
        // and whose obj is the listener, which is the form ButtonHandler dispatches. A message
        // supplied by the caller takes precedence, and the listener is then not used.
        if (msg == null && listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }

        // An unknown id throws IllegalArgumentException. Setting the same button again overwrites
        // its earlier text and message.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonMessage = msg;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonMessage = msg;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Set resId to 0 if you don't want an icon.
     *
     * @param resId the resourceId of the drawable to use as the icon or 0
     *              if you don't want an icon.
     */
    public void setIcon(int resId) {
        // Only changes a view when iconView exists. A positive id loads the image, 0 hides the
        // view, and negative ids are only stored.
        iconId = resId;
        if (iconView != null) {
            if (resId > 0) {
                iconView.setImageResource(iconId);
            } else if (resId == 0) {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        inverseBackground = forceInverseBackground;
    }

    public ListView getListView() {
        return null;
    }

    public void setMainViewResid(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /**
     * Set the message to display.
     *
     * @param message the new message to set
     */
    public void setMessage(CharSequence message) {
        // The message panel is collapsed only inside setupMessage, so setting null after
        // installContent just clears the text.
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Set the title.
     *
     * @param title the title's text
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Set the view to display in dialog.
     */
    public void setView(View view) {
        // Clearing the flag keeps padding from an earlier five-argument call from being applied to
        // this view.
        customView = view;
        hasCustomPadding = false;

    }

    /**
     * True only after the five-argument setView; the four values are passed to setPadding as
     * pixels.
     */
    private boolean hasCustomPadding = false;
    // 定制padding
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    /**
     * Set the view to display in dialog along with custom padding
     */
    public void setView(View view, int left, int top, int right, int bottom) {
        customView = view;
        hasCustomPadding = true;
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        if (iconView != null && icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    /**
     * Finds which button was clicked and copies its stored Message with Message.obtain, because a
     * Message can be sent only once and the original must stay reusable for later clicks. Messages
     * built by setButton and the dismiss request go to the same handler, so the listener runs
     * before the dismiss.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            if (v == positiveButton && positiveButtonMessage != null) {
                m = Message.obtain(positiveButtonMessage);
            } else if (v == negativeButton && negativeButtonMessage != null) {
                m = Message.obtain(negativeButtonMessage);
            } else if (v == neutralButton && neutralButtonMessage != null) {
                m = Message.obtain(neutralButtonMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            if (dismissOnClick) {
                // Post a message to dismiss the dialog
                handler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialogInterface)
                        .sendToTarget();
            }
        }
    };

    /**
     * Mutable holder filled in before the controller exists. apply() transfers the fields that are
     * set to a controller.
     */
    public static class AlertParams {
        public final Context context;
        public final LayoutInflater inflater;
        public Drawable icon;
        public int iconId = -1;
        public View customContentView;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeListener;
        public CharSequence neutralButtonText;
        public DialogInterface.OnClickListener neutralListener;
        public boolean cancelable = true;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnKeyListener keyListener;
        public boolean inverseBackground;
        public int itemsResId;
        public CharSequence[] items;
        public DialogInterface.OnClickListener itemsClickListener;
        public ListAdapter adapter;
        public View contentView;

        public int layoutResId;
        public int titleIconId;
        public boolean showMessage;
        public boolean showTitleBar;
        public int paddingLeft, paddingTop, paddingRight, paddingBottom;
        public boolean useCustomPadding = false;

        public OnPrepareListViewListener onPrepareListViewListener;
        public boolean isCheckedList;
        public boolean isSingleChoice;
        public boolean[] checkedItems;
        public Cursor cursor;
        public String labelColumn;
        public String isCheckedColumn;
        public boolean recycleOnMeasure = true;

        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        public AdapterView.OnItemSelectedListener itemSelectedListener;
        public int checkedItem = -1;

        /**
         * With a null context the inflater stays null, so params can still be created without one.
         */
        public AlertParams(Context context) {
            this.context = context;
            this.showMessage = true;
            this.showTitleBar = true;
            if (context == null) {
                inflater = null;
            } else {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        /**
         * Copies only values that were set: null texts, a negative iconId and a zero layoutResId
         * are skipped, so the controller defaults remain. contentView becomes the custom view.
         * cancelable maps to dismissOnClick, so a non-cancelable dialog stays open after a button
         * click.
         */
        public void apply(AlertController dialog) {
            if (title != null) {
                dialog.setTitle(title);
            }
            if (icon != null) {
                dialog.setIcon(icon);
            }
            // The default -1 is skipped; 0 reaches setIcon(int), which hides the icon view.
            if (iconId >= 0) {
                dialog.setIcon(iconId);
            }
            if (message != null) {
                dialog.setMessage(message);
            }

            // Written straight into the fields because there is no setter. An empty array is
            // copied, but installContent then builds the normal panels.
            if (items != null) {
                dialog.items = items;
                dialog.itemClickListener = itemsClickListener;
            }

            if (positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText,
                        positiveListener, null);
            }
            if (negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText,
                        negativeListener, null);
            }
            if (neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText,
                        neutralListener, null);
            }

            if (inverseBackground) {
                dialog.setInverseBackgroundForced(true);
            }

            if (contentView != null) {
                if (useCustomPadding) {
                    dialog.setView(contentView, paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else {
                    dialog.setView(contentView);
                }
            }

            if (layoutResId != 0) {
                dialog.setMainViewResid(layoutResId);
            }

            dialog.dismissOnClick = cancelable;
        }

        public interface OnPrepareListViewListener {

            void onPrepareListView(ListView listView);
        }
    }

    /**
     * Holds the dialog weakly so queued messages do not keep it alive. mDialog.get() can return
     * null once the dialog is collected, and that null is then passed to the listener.
     */
    private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private static final int MSG_DISMISS_DIALOG = 1;

        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // The DialogInterface button constants are negative (-1, -2, -3), so they never
            // collide with MSG_DISMISS_DIALOG, which is 1.
            switch (msg.what) {

                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                // Dismisses the dialog carried in msg.obj, which the message references strongly,
                // rather than the weak reference.
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }
}
