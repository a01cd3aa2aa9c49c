/*
 * Provides a title-bar action that holds an image button and a text button in one inflated
 * RelativeLayout, and shows one of them according to a back or cancel status. createView inflates
 * the layout once, caches it in container and styles both children. getView, setEnabled,
 * setVisible and setActionListener only touch the view after that has happened. switchStatus then
 * flips which child is visible, and getStatus reports the last status passed in, whether or not
 * the views existed yet.
 */
package com.alibaba.mobileim.ui.action;

import android.content.Context;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.R;
import com.taobao.qui.DensityUtil;
import com.taobao.qui.component.titlebar.TitleAction;

public class TextAndDrawableAction extends TitleAction {

    /**
     * Text size in scaled pixels, since TextView.setTextSize(float) treats its argument as sp.
     */
    private static final float TEXT_SIZE = 16f;
    private static final int DEFAULT_VER_PADDING = 8;
    /**
     * Button heights are in dp: 40 on phones and 48 when DensityUtil reports a tablet, converted
     * to pixels in initImageBtn.
     */
    private static final int DEFAULT_HEIGHT = 40;
    private static final int DEFAULT_HEIGHT_PAD = 48;

    public static final int STATUS_BACK = 0;
    public static final int STATUS_CANCEL = 1;
    /**
     * Starts as STATUS_BACK; switchStatus overwrites it with any int it receives, including values
     * other than the two constants.
     */
    private int status = STATUS_BACK;

    private ImageView imageBtn;
    private TextView textBtn;
    private RelativeLayout container = null;

    private View.OnClickListener onClickListener;

    /**
     * -1 marks that no image was supplied; initImageBtn only sets an image for ids above zero.
     */
    private int imageResId = -1;
    private int textResId = -1;
    private float titleSize = TEXT_SIZE;

    public TextAndDrawableAction(int textResId, int imageResId) {
        this.textResId = textResId;
        this.imageResId = imageResId;
    }

    @Override
    public View getView() {
        // Null until createView has run, so callers must build the view first.
        return container;
    }

    @Override
    public void setEnabled(boolean enable) {
        if (container != null) {
            container.setEnabled(enable);
        }
    }

    @Override
    protected View createView(Context context) {
        // Inflates only on the first call, so repeated calls return the same container and the two
        // child fields are assigned once.
        if (container == null) {
            container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.aliwx_text_and_drawable_action_layout, null);
            imageBtn = (ImageView) container.findViewById(R.id.image_btn);
            textBtn = (TextView) container.findViewById(R.id.text_btn);

            initImageBtn(context);
            initTextBtn(context);
        }
        return container;
    }

    private void initImageBtn(Context context) {
        // Paddings come from TitleAction's dp values and are converted to pixels for the current
        // screen density; the vertical padding is a fixed 8dp.
        int leftPadding = DensityUtil.dp2px(context, leftPadding(context));
        int rightPadding = DensityUtil.dp2px(context, rightPadding(context));
        int verPadding = DensityUtil.dp2px(context, DEFAULT_VER_PADDING);
        imageBtn.setPadding(leftPadding, verPadding, rightPadding, verPadding);

        // tablets use a taller button
        int height = DensityUtil.dp2px(context, DensityUtil.isTabletDevice(context) ? DEFAULT_HEIGHT_PAD : DEFAULT_HEIGHT);
        if (imageResId > 0) {
            imageBtn.setImageResource(imageResId);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            height);
        imageBtn.setLayoutParams(layoutParams);
        imageBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private void initTextBtn(Context context) {
        RelativeLayout.LayoutParams rect = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        // The margin uses TitleAction.leftPadding in dp, so the text is pushed in by this margin
        // plus its own left padding below.
        rect.setMargins(DensityUtil.dp2px(context, TitleAction.leftPadding(context)), 0, 0, 0);
        textBtn.setLayoutParams(rect);
        int leftPadding = DensityUtil.dp2px(context, leftPadding(context));
        int rightPadding = DensityUtil.dp2px(context, rightPadding(context));
        textBtn.setPadding(leftPadding, 0, rightPadding, 0);
        textBtn.setTextSize(titleSize);
        textBtn.setTextColor(ContextCompat.getColor(context, R.color.white));
        textBtn.setGravity(Gravity.CENTER);
        textBtn.setSingleLine();
        // Long labels stay on one line and are shortened in the middle rather than wrapped.
        textBtn.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        textBtn.setText(textResId);
    }

    @Override
    protected void setVisible(boolean visible) {
        if (container != null) {
            // GONE rather than INVISIBLE, so a hidden action takes no space in the title bar.
            container.setVisibility(visible ?  View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void setActionListener(View.OnClickListener l) {
        // Before createView the listener is neither attached nor stored, so it has to be set again
        // once the view exists.
        if (container != null) {
            onClickListener = l;
            container.setOnClickListener(l);
        }
    }

    /**
     * Shows the image button for {@link #STATUS_BACK} and the text button for {@link #STATUS_CANCEL}.
     */
    @UiThread
    public void switchStatus(int status) {
        this.status = status;
        // Both children stay null until createView runs; in that case only the field changes, and
        // createView does not apply the stored status when it builds the views later.
        if (status == STATUS_BACK && imageBtn != null && textBtn != null) {
            imageBtn.setVisibility(View.VISIBLE);
            textBtn.setVisibility(View.GONE);
        } else if (status == STATUS_CANCEL && imageBtn != null && textBtn != null) {
            imageBtn.setVisibility(View.GONE);
            textBtn.setVisibility(View.VISIBLE);
        }
    }

    public int getStatus() {
        return status;
    }
}
