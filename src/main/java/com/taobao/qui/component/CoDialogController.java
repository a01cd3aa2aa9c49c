/*
 * Builds a dialog window's content from settings stored ahead of time. Callers set the title,
 * message, icon, buttons, custom view, list items and layout, or fill an AlertParams and call
 * apply, and only then call installContent. installContent sets the layout, then either shows a
 * menu of list items or fills the title, message, buttons and custom panel from the stored fields.
 * Button clicks go through a Handler: each button's listener travels in a Message whose what is
 * the button id, and a dismiss message can follow it. Key events are forwarded to the message
 * scroll view.
 */
package com.taobao.qui.component;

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

import java.lang.ref.WeakReference;

/**
 * Holds dialog settings until installContent reads them into views. Setters called after
 * installContent change only views that setup has already looked up.
 */
public class CoDialogController {
    private final Context context;
    private final DialogInterface dialog;
    private final Window window;

    private CharSequence title;
    private CharSequence message;
    private TextView titleView;
    private TextView messageView;
    private Drawable icon;
    private ImageView iconView;
    /**
     * -1 means no icon resource was chosen. setIconResId loads a positive id, hides the icon for 0
     * and ignores negatives.
     */
    private int iconResId = -1;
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

    private int layoutResId;
    private View customView;
    /**
     * True only when the custom view was set through setCustomViewWithSpacing. In that case
     * setupView pads the custom container with the four spacing values.
     */
    private boolean hasViewSpacing = false;
    private int viewSpacingLeft;
    private int viewSpacingTop;
    private int viewSpacingRight;
    private int viewSpacingBottom;

    private CharSequence[] items;
    private DialogInterface.OnClickListener itemClickListener;

    private boolean forceInverseBackground;
    /**
     * When true, every button click also queues a dismiss. AlertParams.apply overwrites it each
     * time.
     */
    private boolean dismissOnClick = true;
    private Handler handler;

    public CoDialogController(Context context, DialogInterface dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        // Handler's no-argument constructor binds to the Looper of the current thread, so the
        // controller must be created on a thread that has one, normally the UI thread.
        this.handler = new ButtonHandler(dialog);
    }

    /**
     * Walks the tree depth first and checks children from last to first. It returns true at the
     * first view that reports itself as a text editor, and false for a leaf that isn't one.
     */
    static boolean containsTextEditor(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int count = vg.getChildCount();
            while (count > 0) {
                count--;
                View child = vg.getChildAt(count);
                if (containsTextEditor(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void installContent() {
        // Only let the input method interact with the dialog when the custom view holds a text editor
        if (customView != null && containsTextEditor(customView)) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        // A layoutResId of 0 means no layout was chosen, so the default dialog layout is used.
        if (layoutResId == 0) {
            window.setContentView(R.layout.qui_alert_dialog);
        } else {
            window.setContentView(layoutResId);
        }
        // A non-empty items array replaces the normal content, so setupView never runs and
        // getButton keeps returning null. An empty array falls through to the normal title,
        // message and button layout.
        if (items != null && items.length > 0) {
            setupListItems();
        } else {
            setupView();
        }
    }

    /**
     * Before installContent titleView is null and the title is only stored. setupTitle shows it
     * later, and a null title then hides the view.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setCustomView(View view) {
        customView = view;
        hasViewSpacing = false;
    }

    public void setCustomViewWithSpacing(View view, int left, int top, int right, int bottom) {
        customView = view;
        hasViewSpacing = true;
        this.viewSpacingLeft = left;
        this.viewSpacingTop = top;
        this.viewSpacingRight = right;
        this.viewSpacingBottom = bottom;
    }

    /**
     * A caller-supplied message wins. Otherwise a listener is wrapped in a message with what =
     * whichButton and obj = listener, for example what = -1 for BUTTON_POSITIVE. If both are null,
     * clicking that button can only dismiss.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        if (msg == null && listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }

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
                // Only the three DialogInterface button ids are accepted. Their negative values
                // keep them apart from ButtonHandler.MSG_DISMISS, which is 1.
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Before the icon view exists only the id is stored. Afterwards a positive id loads that
     * resource, 0 hides the view and a negative id leaves the view as it is.
     */
    public void setIconResId(int resId) {
        iconResId = resId;
        if (iconView != null) {
            if (iconResId > 0) {
                iconView.setImageResource(iconResId);
            } else if (iconResId == 0) {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null drawable is stored but never pushed to the view, so it can't clear an icon already
     * shown.
     */
    public void setIcon(Drawable icon) {
        this.icon = icon;
        if (iconView != null && this.icon != null) {
            iconView.setImageDrawable(icon);
        }
    }

    public void setInverseBackgroundForced(boolean forceInverseBackground) {
        this.forceInverseBackground = forceInverseBackground;
    }

    public ListView getListView() {
        return null;
    }

    /**
     * Passes the event to the message scroll view so keys can scroll long text. It returns false
     * when no scroll view has been found, which is always so in list mode.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * Shared by all three buttons and matched by identity. Message.obtain copies the stored
     * template because a sent message is recycled after dispatch, and the template must survive
     * repeated clicks.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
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
            // The dismiss goes into the same handler queue after the button message. When the
            // button message also targets that handler, the listener runs before the dialog
            // closes.
            if (dismissOnClick) {
                handler.obtainMessage(ButtonHandler.MSG_DISMISS, dialog).sendToTarget();
            }
        }
    };

    /**
     * Content is set up first so scrollView and messageView exist. Then come the buttons, which
     * report whether any is visible, and then the title.
     */
    private void setupView() {
        LinearLayout contentPanel = (LinearLayout) window.findViewById(R.id.contentPanel);
        setupContent(contentPanel);
        boolean hasButtons = setupButtons();
        boolean hasTitle = setupTitle();
        View buttonPanel = window.findViewById(R.id.buttonPanel);
        if (!hasButtons) {
            buttonPanel.setVisibility(View.GONE);
        }
        FrameLayout customPanel = (FrameLayout) window.findViewById(R.id.customPanel);
        if (customView != null) {
            FrameLayout custom = (FrameLayout) window.findViewById(R.id.customContent);
            // The custom view fills its container. The spacing below pads the container, not the
            // view itself.
            custom.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (hasViewSpacing) {
                custom.setPadding(viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
            }
        } else {
            customPanel.setVisibility(View.GONE);
        }

        // With no title, no custom view and no message, nothing sits above the buttons, so the
        // divider line is hidden.
        if (!hasTitle && customView == null && message == null) {
            window.findViewById(R.id.bottom_divider_line).setVisibility(View.GONE);
        }
    }

    private boolean setupTitle() {
        boolean hasTitle = true;

        titleView = (TextView) window.findViewById(R.id.alert_title);
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
            hasTitle = false;
        }
        return hasTitle;
    }

    /**
     * The scroll view is made non-focusable, so keys reach it only through onKeyDown and onKeyUp.
     * A layout without an alert_message view skips the message handling but still sets scrollView.
     */
    private void setupContent(LinearLayout contentPanel) {
        scrollView = (ScrollView) window.findViewById(R.id.scrollView);
        scrollView.setFocusable(false);

        messageView = (TextView) window.findViewById(R.id.alert_message);
        if (messageView == null) {
            return;
        }

        if (message != null) {
            messageView.setText(message);
        } else {
            // With no message, the text view is hidden and taken out of the scroll view, and the
            // whole content panel is hidden.
            messageView.setVisibility(View.GONE);
            scrollView.removeView(messageView);
            contentPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Each visible button adds one bit to a mask, and TextUtils.isEmpty counts both null and "" as
     * no button. Example: only positive gives 1 and hides the divider, only neutral gives 4 and
     * hides button_layout, and none gives 0 and hides the panel. Positive plus negative gives 3,
     * and positive plus neutral gives 5; neither case hides anything.
     */
    private boolean setupButtons() {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;

        int whichButtons = 0;
        positiveButton = (TextView) window.findViewById(R.id.alert_positivebutton);
        // The click listener is attached even to buttons that end up hidden. A later setText on
        // the returned view does not make it visible again.
        positiveButton.setOnClickListener(buttonClickListener);

        if (TextUtils.isEmpty(positiveButtonText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            positiveButton.setVisibility(View.VISIBLE);
            whichButtons |= BIT_BUTTON_POSITIVE;
        }

        negativeButton = (TextView) window.findViewById(R.id.alert_negativebutton);
        negativeButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(negativeButtonText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonText);
            negativeButton.setVisibility(View.VISIBLE);
            whichButtons |= BIT_BUTTON_NEGATIVE;
        }

        neutralButton = window.findViewById(R.id.alert_neutralbutton);
        neutralButton.setOnClickListener(buttonClickListener);
        if (TextUtils.isEmpty(neutralButtonText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            TextView neutralTitle = (TextView) window.findViewById(R.id.neutral_title);
            neutralTitle.setText(neutralButtonText);
            neutralButton.setVisibility(View.VISIBLE);
            whichButtons |= BIT_BUTTON_NEUTRAL;
        }

        if (whichButtons == BIT_BUTTON_POSITIVE || whichButtons == BIT_BUTTON_NEGATIVE) {
            window.findViewById(R.id.button_divider).setVisibility(View.GONE);
        } else if (whichButtons == BIT_BUTTON_NEUTRAL) {
            window.findViewById(R.id.button_layout).setVisibility(View.GONE);
        } else if (whichButtons == 0) {
            window.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
        }

        return whichButtons != 0;
    }

    /**
     * Returns null before setupButtons has run, in list mode, or for an id that isn't one of the
     * three button ids.
     */
    public View getButton(int whichButton) {
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
        }
        return null;
    }

    /**
     * The factory builds a menu view from the title and items. The click handler expects each
     * clicked view's tag to be an Integer item index, and that index is passed to
     * itemClickListener as which.
     */
    private void setupListItems() {
        View menuView = CoContextMenu.MenuViewFactory.createMenuView(window.getContext(), title, items
            , new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int which = (Integer) v.getTag();
                    if (itemClickListener != null) {
                        itemClickListener.onClick(dialog, which);
                    }
                    // List clicks always dismiss the dialog, whatever dismissOnClick says.
                    dialog.dismiss();
                }
            }, 0);

        // The standard alert body is hidden and the menu is appended to the root, so the title,
        // message and buttons are not shown.
        window.findViewById(R.id.alert_dialog).setVisibility(View.GONE);
        LinearLayout panel = (LinearLayout) window.findViewById(R.id.dialog_root);
        panel.addView(menuView);

    }

    /**
     * Holds the dialog only weakly, so button messages waiting in the queue don't keep it alive.
     * If the dialog has been collected, listeners get null as their dialog argument.
     */
    private static final class ButtonHandler extends Handler {
        private static final int MSG_DISMISS = 1;

        private WeakReference<DialogInterface> dialogRef;

        public ButtonHandler(DialogInterface dialog) {
            dialogRef = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
                // The dismiss path uses the dialog carried in msg.obj, not dialogRef. That message
                // keeps the dialog reachable until it is handled.
                case MSG_DISMISS:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
            }
        }
    }

    /**
     * Builder-side values for a dialog. apply copies only the title, message, icon, items,
     * buttons, custom view, layout and dismiss settings into a controller.
     */
    public static class AlertParams {
        public final Context context;
        public final LayoutInflater inflater;

        public Drawable icon;
        public int iconId = -1;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public int positiveButtonIconId;
        public CharSequence negativeButtonText;
        public int negativeButtonIconId;
        public CharSequence neutralButtonText;
        public boolean cancelable;
        public boolean canceledOnTouchOutside;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnKeyListener keyListener;

        public DialogInterface.OnClickListener positiveButtonListener;
        public DialogInterface.OnClickListener negativeButtonListener;
        public DialogInterface.OnClickListener neutralButtonListener;

        public ListAdapter adapter;
        public boolean dismissOnClick = true;

        public View view;
        public int viewSpacingLeft;
        public int viewSpacingTop;
        public int viewSpacingRight;
        public int viewSpacingBottom;
        public boolean hasViewSpacing = false;
        public boolean[] checkedItems;
        public Cursor cursor;

        public AdapterView.OnItemSelectedListener itemSelectedListener;

        public CharSequence[] items;
        public DialogInterface.OnClickListener itemsClickListener;
        public boolean isMultiChoice;
        public boolean isSingleChoice;
        public int checkedItemPosition = ListView.INVALID_POSITION;

        public int layoutResId;
        public boolean showTitle = true;
        public boolean inverseBackgroundForced;

        public DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener;
        public String labelColumn;
        public String isCheckedColumn;

        public View customView;

        public OnPrepareListViewListener onPrepareListViewListener;

        /**
         * Dialogs are cancelable and cancel on outside touch by default. With a null context no
         * inflater is fetched, and inflater stays null.
         */
        public AlertParams(Context context) {
            this.context = context;
            this.cancelable = true;
            this.canceledOnTouchOutside = true;
            if (context == null) {
                inflater = null;
            } else {
                inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
        }

        /**
         * Must run before installContent, which reads the fields set here. Null or default fields
         * are skipped, so the controller keeps its own values for them.
         */
        public void apply(CoDialogController dialog) {

            if (title != null) {
                dialog.setTitle(title);
            }

            if (icon != null) {
                dialog.setIcon(icon);
            }

            // The default of -1 is skipped, but an iconId of 0 passes this check and hides the
            // icon.
            if (iconId >= 0) {
                dialog.setIconResId(iconId);
            }

            if (message != null) {
                dialog.setMessage(message);
            }

            // Items are written straight into the controller's fields. A non-null empty array is
            // copied too, but installContent then falls back to the normal layout.
            if (items != null) {
                dialog.items = items;
                dialog.itemClickListener = itemsClickListener;
            }

            // A button is added whenever its text is non-null. Empty text still stores the
            // listener, but setupButtons keeps that button hidden.
            if (positiveButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText
                    , positiveButtonListener, null);
            }

            if (negativeButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText
                    , negativeButtonListener, null);
            }

            if (neutralButtonText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText
                    , neutralButtonListener, null);
            }

            if (inverseBackgroundForced) {
                dialog.setInverseBackgroundForced(true);
            }

            // The custom view is taken from customView, not from view.
            if (customView != null) {
                if (hasViewSpacing) {
                    dialog.setCustomViewWithSpacing(customView, viewSpacingLeft, viewSpacingTop
                        , viewSpacingRight, viewSpacingBottom);
                } else {
                    dialog.setCustomView(customView);
                }
            }

            if (layoutResId != 0) {
                dialog.setLayoutResId(layoutResId);
            }

            // Always copied, so a controller value set earlier is overwritten by this field, which
            // is true by default.
            dialog.dismissOnClick = dismissOnClick;

        }

        public static interface OnPrepareListViewListener {
            public void onPrepareListView(ListView listView);
        }
    }
}
