/*
 * Shows a popup whose content sits inside a BubbleRelativeLayout, which draws a rounded bubble
 * with a pointing leg. setBubbleView must be called first: it creates the bubble and makes it the
 * content view, which the show methods and the measuring helpers use. Each show call toggles: if
 * the popup is showing it is dismissed. Otherwise the gravity picks the leg side, opposite the
 * popup's side of the anchor, and the position, which is either computed from the anchor's screen
 * location or taken from raw coordinates.
 */
package com.alibaba.mobileim.kit.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {

    private Context context;
    private BubbleRelativeLayout bubbleView;

    /**
     * Wraps its content, takes focus and may extend past the screen edges; the background is fully
     * transparent, so only the bubble drawn by BubbleRelativeLayout is visible.
     */
    public BubblePopupWindow(Context context) {
        this.context = context;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(false);
        setClippingEnabled(false);

        setBackgroundDrawable(new ColorDrawable(0x00000000));

    }

    public void setBubbleView(View contentView) {
        bubbleView = new BubbleRelativeLayout(this.context);
        bubbleView.addView(contentView);
        setContentView(bubbleView);
    }

    /**
     * Replaces the wrap-content size set in the constructor with fixed pixel sizes.
     */
    public void setParam(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * 显示PopupWindow
     *
     * @param anchor 显示在哪个View左右
     */
    public void show(View anchor) {
        // A leg offset of half the content width puts the leg at the bubble's horizontal middle,
        // e.g. 100 for content 200px wide.
        show(anchor, Gravity.TOP, getMeasuredWidth() / 2);
    }

    /**
     * 显示PopupWindow
     *
     * @param anchor   显示在哪个View左右
     * @param gravity  显示的位置
     */
    public void show(View anchor, int gravity) {
        show(anchor, gravity, getMeasuredWidth() / 2);
    }

    /**
     * 显示PopupWindow
     *
     * @param anchor   显示在哪个View左右
     * @param gravity  显示的位置
     * @param offset   气泡腿的位置
     */
    public void show(View anchor, int gravity, float offset) {
        BubbleRelativeLayout.BubbleLegOrientation orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;

        if (!isShowing()) {

            // Gravity names the side of the anchor the popup goes on, so the leg points back the
            // other way. Any other gravity keeps LEFT, and because the second switch has no case
            // for it, nothing is shown.
            switch (gravity) {
                case Gravity.LEFT:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.RIGHT;
                    break;
                case Gravity.RIGHT:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
                    break;
                case Gravity.TOP:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.BOTTOM;
                    break;
                case Gravity.BOTTOM:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.TOP;
                    break;
            }

            bubbleView.setBubbleParams(orientation, offset);

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            // Gravity.NO_GRAVITY takes x and y as screen coordinates, the same frame getLocationOnScreen
            // fills. Example: an anchor at (300, 800) and a 200x100 popup with TOP gives (300,
            // 700).
            switch (gravity) {
                case Gravity.LEFT:
                    // LEFT example: an anchor at (300, 800) that is 100 tall, with a popup 200
                    // wide, gives the position (100, 750).
                    int right = location[0] - getMeasuredWidth();
                    int topHeight = location[1] - (anchor.getHeight() / 2);
                    showAtLocation(anchor, Gravity.NO_GRAVITY, right, topHeight);
                    break;
                case Gravity.RIGHT:
                    int left = location[0] + anchor.getWidth();
                    int topHeight1 = location[1] - (anchor.getHeight() / 2);
                    showAtLocation(anchor, Gravity.NO_GRAVITY, left, topHeight1);
                    break;
                case Gravity.TOP:
                    int leftWidth = location[0];
                    int topHeight2 = location[1] - getMeasureHeight();
                    showAtLocation(anchor, Gravity.NO_GRAVITY, leftWidth, topHeight2);
                    break;
                case Gravity.BOTTOM:
                    // BOTTOM ignores the measured size and lets PopupWindow place the popup below
                    // the anchor's bottom-left corner.
                    showAsDropDown(anchor);
                    break;
            }

        } else {
            // A call made while the popup is showing closes it, so the same trigger both opens and
            // closes the popup.
            dismiss();
        }
    }

    /**
     * 显示PopupWindow 可设置弹框位置和气泡位置
     *
     * @param anchor      显示在哪个View左右
     * @param gravity     显示的位置
     * @param rawX        左上角x坐标
     * @param rawY        左上角y坐标
     */
    public void show(View anchor, int gravity, int rawX, int rawY) {
        show(anchor, gravity, rawX, rawY, getMeasuredWidth() / 2);
    }

    /**
     * Uses the same leg mapping as show(View, int, float), but takes rawX and rawY as the popup's
     * screen position as given; BOTTOM still drops down from the anchor and ignores them.
     */
    public void show(View anchor, int gravity, int rawX, int rawY, float offset) {

        BubbleRelativeLayout.BubbleLegOrientation orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;

        if (!isShowing()) {

            switch (gravity) {
                case Gravity.LEFT:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.RIGHT;
                    break;
                case Gravity.RIGHT:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
                    break;
                case Gravity.TOP:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.BOTTOM;
                    break;
                case Gravity.BOTTOM:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.TOP;
                    break;
            }

            bubbleView.setBubbleParams(orientation, offset);

            switch (gravity) {
                case Gravity.LEFT:
                    showAtLocation(anchor, Gravity.NO_GRAVITY, rawX, rawY);
                    break;
                case Gravity.RIGHT:
                    showAtLocation(anchor, Gravity.NO_GRAVITY, rawX, rawY);
                    break;
                case Gravity.TOP:
                    showAtLocation(anchor, Gravity.NO_GRAVITY, rawX, rawY);
                    break;
                case Gravity.BOTTOM:
                    showAsDropDown(anchor);
                    break;
            }

        } else {
            dismiss();
        }
    }

    public int getMeasureHeight() {
        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size; it
        // re-measures on every call and needs setBubbleView to have set the content view.
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }

    /**
     * Measured the same way as getMeasureHeight; it feeds the default leg offset and the LEFT x
     * position.
     */
    public int getMeasuredWidth() {
        getContentView().measure(0, 0);
        return getContentView().getMeasuredWidth();
    }
}
