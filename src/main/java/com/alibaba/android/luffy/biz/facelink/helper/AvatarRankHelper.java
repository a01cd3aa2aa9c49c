/*
 * Adds one circular, bordered avatar view per image URI to a FrameLayout, loaded through Fresco
 * and laid out as a horizontally overlapping row. Sizes come from dp constants converted to pixels
 * with the topmost activity as the context. The method only appends children; it neither clears
 * nor reuses the views already in the layout.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.content.Context;
import android.widget.FrameLayout;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Description：实现fresco加载头像，并加上边框
 */
public class AvatarRankHelper {

    /**
     * Avatar side length in dp; each avatar is square.
     */
    private static final int VIEW_AVATAR_WIDTH = 36;
    /**
     * Overlap in dp between neighbouring avatars, not an inner padding.
     */
    private static final int VIEW_AVATAR_PADDING = 10;
    private static final int VIEW_AVATAR_BORDER_WIDTH = 2;
    /**
     *  处理新消息到来时头像的更新状态
     */
    public static void setNewMessageAvatar(FrameLayout avatarLayout, List<String> uris) {

        // The topmost activity supplies the context for dp conversion, resources and view
        // creation; when there is none, nothing is added.
        Context context = ActivityStack.getInstance().getTopActivity();
        if (context != null) {
            SimpleDraweeView frescoImageAvatar;
            GenericDraweeHierarchyBuilder builder;
            GenericDraweeHierarchy mHeadHierarchy;
            int avaterWidth = DensityUtil.dip2px(context, VIEW_AVATAR_WIDTH);
            int padding = DensityUtil.dip2px(context, VIEW_AVATAR_PADDING);
            int borderwidth = DensityUtil.dip2px(context, VIEW_AVATAR_BORDER_WIDTH);
            // Each URI gets a new SimpleDraweeView and hierarchy; an empty list adds nothing.
            for (int i = 0; i < uris.size(); i++) {
                frescoImageAvatar = new SimpleDraweeView(context);
                builder = new GenericDraweeHierarchyBuilder(context.getResources());

                RoundingParams roundingParams = RoundingParams.fromCornersRadius(20f);
                roundingParams.setBorderColor(context.getResources().getColor(R.color.face_link_dynamic_avatar_border_color));
                roundingParams.setBorderWidth(borderwidth);
                // setRoundAsCircle makes the image a circle, with a 2 dp border in the configured
                // border colour.
                roundingParams.setRoundAsCircle(true);

                mHeadHierarchy = builder.setRoundingParams(roundingParams)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE).build();

                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(uris.get(i))
                        .setOldController(frescoImageAvatar.getController()).build();
                frescoImageAvatar.setController(controller);

                frescoImageAvatar.setHierarchy(mHeadHierarchy);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(avaterWidth, avaterWidth);
                if (i != 0){
                    // Each avatar is shifted by one side length minus the overlap; with 36 dp and
                    // 10 dp, the avatar at index 2 starts at (36 − 10) × 2 = 52 dp.
                    lp.leftMargin = (avaterWidth - padding) * i;
                }

                // Children are appended in list order, so later URIs are drawn on top of the
                // earlier ones they overlap.
                avatarLayout.addView(frescoImageAvatar, lp);
            }
        }
    }
}
