/*
 * A title-bar action that shows one image from either a resource id or a Drawable, with an
 * optional click listener. createView builds the ImageView once, sizing its height by device type
 * and, for a Drawable, deriving its width from the drawable's aspect ratio; later calls return the
 * same view. The listener and drawable setters store their values and push them to the view when
 * it exists, while setVisible and setEnabled act only on an existing view.
 */
package com.taobao.qui.component.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.qui.DensityUtil;

/**
 * 图片执行动作者。
 * <p>
 *  此类是CoTitleBar的动作执行者的实现，为图片执行动作者。
 */
public class ImageTitleAction extends TitleAction {

    /**
     * Heights and vertical padding in dp, converted with DensityUtil.dp2px in createView.
     */
    private final static int HEIGHT_PHONE = 40;
    private final static int HEIGHT_TABLET = 48;
    private final static int PADDING_VERTICAL = 8;

    ImageView imageView;

    /**
     * A positive value means the image comes from this resource and takes priority over drawable;
     * -1 means unset.
     */
    int resId2 = -1;
    View.OnClickListener clickListener;
    Drawable drawable;

    /**
     * 构造函数。
     *
     * @param resId
     */
    public ImageTitleAction(int resId) {
        this.resId2 = resId;
    }

    /**
     * 构造函数。
     *
     * @param drawable
     */
    public ImageTitleAction(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * 构造函数。
     *
     * @param resId
     * @param listener
     */
    public ImageTitleAction(int resId, View.OnClickListener listener) {
        this.resId2 = resId;
        this.clickListener = listener;
    }

    /**
     * 构造函数。
     *
     * @param drawable
     * @param listener
     */
    public ImageTitleAction(Drawable drawable, View.OnClickListener listener) {
        this.drawable = drawable;
        this.clickListener = listener;
    }

    @Override
    protected View createView(Context context) {
        // Builds the view only on the first call. CoTitleBar calls this when adding the action,
        // and assignViewId calls it again to get the same view.
        if (imageView == null) {
            imageView = new ImageView(context);

            int paddingLeft = DensityUtil.dp2px(context, leftPadding(context));
            int paddingRight = DensityUtil.dp2px(context, rightPadding(context));
            int paddingVertical = DensityUtil.dp2px(context, PADDING_VERTICAL);

            imageView.setPadding(paddingLeft, paddingVertical, paddingRight, paddingVertical);

            int w = ViewGroup.LayoutParams.WRAP_CONTENT;
            // 48dp on tablets, 40dp otherwise.
            int h = DensityUtil.dp2px(context, DensityUtil.isTabletDevice(context) ? HEIGHT_TABLET : HEIGHT_PHONE);

            if (resId2 > 0) {
                imageView.setImageResource(resId2);
            } else if (drawable != null) {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                if (height > 0 && width > 0) {
                    // Scales the drawable to fill the height minus the vertical padding, keeping
                    // its aspect ratio, then adds the side padding. With dp2px giving h 40,
                    // vertical 8 and sides 8, a 48x24 drawable gives (40 - 16) * 48 / 24 + 16 =
                    // 64. Multiplication comes before division in integer arithmetic.
                    w = (h - paddingVertical * 2) * width / height + paddingLeft + paddingRight;
                }
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

                imageView.setImageDrawable(drawable);
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, h);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // A null listener leaves the view without a click listener.
            imageView.setOnClickListener(clickListener);

            // Must follow the assignment of imageView, so the createView call inside assignViewId
            // returns this view instead of building another.
            assignViewId(context);
        }
        return imageView;
    }

    @Override
    protected void setVisible(boolean visible) {

        if (imageView != null) {
            // The visible flag changes only together with the view; a call before createView is
            // dropped.
            this.visible = visible;

            if (visible) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public void setActionListener(View.OnClickListener actionClickListener) {
        this.clickListener = actionClickListener;

        if (imageView != null) {
            imageView.setOnClickListener(actionClickListener);
        }
    }

    /**
     * 设置标题图片。
     *
     * @param drawable
     */
    public void setDrawable(Drawable drawable) {
        // Before the view exists, a positive resId2 still wins in createView. On an existing view,
        // a null drawable leaves the image as it is.
        this.drawable = drawable;
        if (drawable != null && this.imageView != null) {
            this.imageView.setImageDrawable(drawable);
        }
    }

    /**
     * action 是否可以点击
     *
     * @param enable
     */
    @Override
    public void setEnabled(boolean enable) {
        if (this.imageView != null) {
            this.imageView.setEnabled(enable);
        }
    }

    /**
     * 设置标题图片。
     *
     * @param resId
     */
    public void setDrawable(int resId) {

        // A non-positive id is stored but does not change an existing view.
        this.resId2 = resId;

        if (resId > 0 && this.imageView != null) {
            this.imageView.setImageResource(resId);
        }
    }


}
