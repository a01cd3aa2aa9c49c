/*
 * Adds one circular, bordered avatar view per URL to a FrameLayout, loads each through a Fresco
 * controller, and offsets them so they overlap in a horizontal row. The context is the top
 * activity from ActivityStack; when there is none, nothing is added. Existing children are kept,
 * so a second call stacks a second row over the first.
 */
package com.alibaba.android.luffy.face;

import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class NewMessageAvatarHelper {

    /**
     * Sizes are in dp and are converted to pixels with DensityUtil against the top activity before
     * layout.
     */
    private static final int AVATAR_SIZE = 36;
    private static final int AVATAR_MARGIN = 10;
    private static final int AVATAR_BORDER_WIDTH = 2;

    public static void setNewMessageAvatar(FrameLayout frameLayout, List<String> avatarUrl) {
        Context context = ActivityStack.getInstance().getTopActivity();
        if (context != null) {
            int size = DensityUtil.dip2px(context, AVATAR_SIZE);
            int avatarMarginPx = DensityUtil.dip2px(context, AVATAR_MARGIN);
            int avatarBorderWidth = DensityUtil.dip2px(context, AVATAR_BORDER_WIDTH);
            // avatarUrl must be non-null, and an empty list adds no views. Later avatars are added
            // after earlier ones, so the FrameLayout draws them on top.
            for (int i = 0; i < avatarUrl.size(); i++) {
                DraweeView draweeView = new SimpleDraweeView(context);
                GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources());
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(20f);
                roundingParams.setBorderColor(context.getResources().getColor(R.color.face_link_dynamic_avatar_border_color));
                roundingParams.setBorderWidth(avatarBorderWidth);
                roundingParams.setRoundAsCircle(true);
                GenericDraweeHierarchy hierarchy = builder
                        .setRoundingParams(roundingParams)
                        .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                        .build();
                DraweeController mDraweeController = Fresco.newDraweeControllerBuilder()
                        .setUri(avatarUrl.get(i))
                        .setOldController(draweeView.getController())
                        .build();
                draweeView.setController(mDraweeController);
                draweeView.setHierarchy(hierarchy);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
                if (i != 0) {
                    // Each avatar starts (size - margin) pixels to the right of the previous one,
                    // so neighbours overlap by the margin; with size 108 px and margin 30 px the
                    // left offsets are 0, 78 and 156.
                    layoutParams.leftMargin = (size - avatarMarginPx) * i;// overlap
                }
                frameLayout.addView(draweeView, layoutParams);
            }
        }
    }
}
