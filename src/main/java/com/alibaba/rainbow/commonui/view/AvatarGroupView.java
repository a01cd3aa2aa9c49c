/*
 * Shows up to eight user avatars as a horizontal row of overlapping circles. Each call to
 * setUserInfos clears the previous children and then adds, in list order, one fixed-size frame per
 * user. The frame's background drawable shows as a ring around a slightly smaller, centered
 * circular image loaded through Fresco. Avatars added later draw over earlier ones where they
 * overlap.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AvatarGroupView extends FrameLayout {

    /**
     * Edge length in pixels of each avatar frame. It also sets the ring width, the horizontal step
     * between avatars and the width requested from the image server.
     */
    private int avatarSize = DisplayUtils.dp2px(24f);

    public AvatarGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserInfos(List<UserInfo> userInfoList) {
        // Clearing first makes repeated calls replace the row rather than add to it. A null or
        // empty list leaves the view empty.
        removeAllViews();
        if (userInfoList == null || userInfoList.isEmpty()) {
            return;
        }
        // The ring width is a tenth of the avatar size, truncated. With a 72 px avatar it is 7 px,
        // so the image is 65 px and about 3.5 px of frame background shows on each side.
        int strokeWidth = (int) (avatarSize / 10f);
        for (int i = 0; i < userInfoList.size(); i++) {
            // Only the first eight users are shown; the rest of the list is ignored.
            if (i >= 8) {
                break;
            }
            UserInfo userInfo = userInfoList.get(i);
            FrameLayout frameLayout = new FrameLayout(getContext());
            // Each avatar is offset by five sixths of its size times its index. With 72 px that
            // step is 60 px, giving left margins of 0, 60, 120 and so on.
            FrameLayout.LayoutParams groupLayoutParams = new FrameLayout.LayoutParams(avatarSize, avatarSize);
            // avatars overlap by one sixth of their size
            groupLayoutParams.leftMargin = (int) (avatarSize / 6f * 5) * i;
            frameLayout.setLayoutParams(groupLayoutParams);
            frameLayout.setBackgroundResource(R.drawable.shape_label_item);

            SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
            FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(avatarSize - strokeWidth, avatarSize - strokeWidth);
            imageLayoutParams.gravity = Gravity.CENTER;
            simpleDraweeView.setLayoutParams(imageLayoutParams);

            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
            // setRoundAsCircle makes the image draw as a circle inside its square bounds.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(avatarSize);
            roundingParams.setRoundAsCircle(true);
            GenericDraweeHierarchy hierarchy = builder
                    .setRoundingParams(roundingParams)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    .build();
            // The URL gets an image-processing query asking for a copy resized to avatarSize
            // pixels wide. getAvatar is concatenated as is.
            DraweeController controller = Fresco
                    .newDraweeControllerBuilder()
                    .setUri(userInfo.getAvatar() + "?x-oss-process=image/resize,w_" + avatarSize)
                    .setOldController(simpleDraweeView.getController())
                    .build();
            simpleDraweeView.setController(controller);
            simpleDraweeView.setHierarchy(hierarchy);
            frameLayout.addView(simpleDraweeView);
            addView(frameLayout);
        }
    }
}
