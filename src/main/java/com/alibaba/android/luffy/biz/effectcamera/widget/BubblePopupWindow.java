/*
 * Shows a caller-supplied view inside a bubble-shaped layout as a transparent, focusable popup
 * placed beside an anchor view. setBubbleView must run before any measuring or show call, because
 * the measure helpers work on the content view and show configures the bubble wrapper. show acts
 * as a toggle: it opens the popup if hidden and dismisses it if already showing. The gravity
 * argument picks both the side the bubble's leg points to and the screen position, which comes
 * from the anchor's on-screen location.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.mobileim.kit.widget.BubbleRelativeLayout;

public class BubblePopupWindow extends PopupWindow {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 弹窗内容布局
     */
    private BubbleRelativeLayout bubbleView;

    public BubblePopupWindow(Context context) {
        super();
        this.context = context;

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹窗宽度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 设置弹窗高度
        this.setFocusable(true); // 设置PopupWindow可获得焦点
        this.setOutsideTouchable(false);
        this.setClippingEnabled(false);//设置弹窗布局上下超出屏幕依然全部展示

        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw); // 透明背景
    }

    /**
     * The 0 spec is MeasureSpec.UNSPECIFIED, so the content reports its natural height and ignores
     * setParam; getContentView() is null until setBubbleView runs, so calling this earlier fails.
     */
    public int getMeasureHeight() {
        getContentView().measure(0, 0);
        return getContentView().getMeasuredHeight();
    }

    /**
     * Same unconstrained measure for width, used for the default arrow offset and for the LEFT
     * placement.
     */
    public int getMeasuredWidth(){
        getContentView().measure(0,0);
        return getContentView().getMeasuredWidth();
    }

    /**
     * 设置弹窗内容
     */
    public void setBubbleView(View view) {
        // A new wrapper is built on each call, so earlier content is replaced, not added to.
        bubbleView = new BubbleRelativeLayout(context);
        bubbleView.setBackgroundColor(Color.TRANSPARENT);
        bubbleView.addView(view);
        this.setContentView(bubbleView);
    }

    /**
     * 设置弹窗的宽度和高度
     */
    public void setParam(int width, int height) {
        // These sizes apply to the window only; the measure helpers above still report the
        // content's natural size.
        this.setWidth(width);
        this.setHeight(height);
    }

    public void show(View view){
        // Defaults to above the anchor with the arrow at half the content width, e.g. a 200px-wide
        // bubble gets offset 100.
        show(view, Gravity.TOP,getMeasuredWidth() / 2);
    }

    public void show(View view,int gravity){
        show(view,gravity,getMeasuredWidth() / 2);
    }

    /**
     * 对外公布显示的方法, 已显示时则关闭
     *
     * @param view 锚点view
     * @param gravity 弹窗相对锚点view的位置
     * @param offset 箭头所处的坐标
     */
    public void show(View view, int gravity, float offset) {
        // Toggle: a second call while showing closes the popup instead of re-positioning it.
        if (!isShowing()) {
            // Any gravity other than the four handled keeps the LEFT leg, but it also matches no
            // placement case below, so nothing is shown.
            BubbleRelativeLayout.BubbleLegOrientation orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
            // The leg points back at the anchor, so it sits on the side opposite the requested
            // gravity (popup to the left gives a leg on the right).
            switch (gravity) {
                case Gravity.LEFT:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.RIGHT;
                    break;
                case Gravity.TOP:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.BOTTOM;
                    break;
                case Gravity.RIGHT:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.LEFT;
                    break;
                case Gravity.BOTTOM:
                    orientation = BubbleRelativeLayout.BubbleLegOrientation.TOP;
                    break;
            }
            bubbleView.setBubbleParams(orientation, offset);
            int[] location = new int[2];
            // Screen coordinates go with NO_GRAVITY below, so x and y are absolute offsets.
            view.getLocationOnScreen(location);
            switch (gravity){
                case Gravity.LEFT:
                    // Right edge touches the anchor's left edge; y is lifted by half the anchor's
                    // height, e.g. anchor at (300, 500), 80px tall, bubble 120px wide gives (180,
                    // 460).
                    this.showAtLocation(view, Gravity.NO_GRAVITY,location[0] - getMeasuredWidth(),location[1] - view.getHeight() / 2);
                    break;
                case Gravity.RIGHT:
                    this.showAtLocation(view, Gravity.NO_GRAVITY,location[0] + view.getWidth(),location[1] - view.getHeight() / 2);
                    break;
                case Gravity.TOP:
                    // Left-aligned with the anchor, with the bubble's bottom at the anchor's top,
                    // e.g. anchor top 500 and bubble height 90 give y 410.
                    this.showAtLocation(view, Gravity.NO_GRAVITY,location[0] ,location[1] - getMeasureHeight());
                    break;
                case Gravity.BOTTOM:
                    // Below the anchor uses the standard drop-down placement rather than computed
                    // coordinates.
                    this.showAsDropDown(view);
                    break;
            }

        } else {
            this.dismiss();
        }
    }
}
