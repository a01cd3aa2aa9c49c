/*
 * Builds BubblePoint objects, choosing colors, radius and a random start position by whether a
 * label is the viewer's own, another user's, or an empty default, and adds them to a BubbleView.
 * Each factory hands its choices to createAvatarBubblePoint and then, except for default labels,
 * passes the new point to ImageLoader as the target for a circular avatar bitmap. The add methods
 * read the view's current width and height; if the view has not been laid out yet these are zero,
 * and every position collapses to x 0, y 0.
 */
package com.alibaba.android.luffy.biz.bubble;

import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.facelink.image.ImageLoader;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;

public class BubblePointUtil {
    /**
     * Passes the arguments to the constructor in the same order, with radius also as minRadius.
     * The point is never official and starts with show false, so its avatar is drawn.
     */
    public static BubblePoint createAvatarBubblePoint(double x, double y, double radius, double maxRadius, int id, String startColor, String endColor, String textColor, boolean link, String label, int count, boolean isDefaultLabel) {
        return new BubblePoint(x, y, radius, radius, maxRadius, id, startColor, endColor, textColor, link, label, count, isDefaultLabel, false, false);
    }

    /**
     * A label counts as default only when count is zero and avatarUrl is empty; TextUtils.isEmpty
     * treats null as empty.
     */
    public static BubblePoint createOtherLabelBubblePoint(int id, String label, String avatarUrl, double maxRadius, double radius, int count, int colorIndex, int width, int height, boolean isSelf) {
        boolean link;
        boolean isDefaultLabel;
        String startColor;
        String endColor;
        String textColor;
        double x;
        double y;
        // Default labels use index 1 of the other-color lists and dark text, start anywhere inside
        // the view, are drawn at maxRadius, and never trigger an avatar load.
        if (count == 0 && TextUtils.isEmpty(avatarUrl)) {
            link = false;
            isDefaultLabel = true;
            startColor = BubbleContact.BUBBLE_OTHER_START_COLOR[1];
            endColor = BubbleContact.BUBBLE_OTHER_END_COLOR[1];
            textColor = BubbleContact.BUBBLE_BLACK_TEXT_COLOR;
            x = width * Math.random();
            y = height * Math.random();
            radius = maxRadius;
        } else {
            // With isSelf the self gradient at colorIndex is used and the radius is raised to
            // maxRadius; otherwise the caller's radius is kept and colorIndex is ignored.
            if (isSelf) {
                link = true;
                startColor = BubbleContact.BUBBLE_SELF_START_COLOR[colorIndex];
                endColor = BubbleContact.BUBBLE_SELF_END_COLOR[colorIndex];
                radius = maxRadius;
            } else {
                link = false;
                startColor = BubbleContact.BUBBLE_OTHER_START_COLOR[1];
                endColor = BubbleContact.BUBBLE_OTHER_END_COLOR[1];
            }
            isDefaultLabel = false;
            // The random x in [0, width) is shifted by plus or minus width, so the point starts
            // just off one side of the view; for width 1000 and a random 0.3 this gives 1300 or
            // -700, while y stays inside [0, height).
            x = width * Math.random() + (Math.random()> 0.5 ?  1 : -1) * width;
            y = height * Math.random();
            textColor = BubbleContact.BUBBLE_WHITE_TEXT_COLOR;
        }

        BubblePoint bubblePoint = BubblePointUtil.createAvatarBubblePoint(x, y, radius, maxRadius, id, startColor, endColor, textColor, link, label, count, isDefaultLabel);
        // The avatar is requested at 90 dp converted to pixels for the device, and the new point
        // itself is passed as the loader's target.
        if (!isDefaultLabel) {
            String url = AliYunPicServerUtils.
                    getCircleAvatarUrl(avatarUrl,
                            DensityUtil.dip2px(RBApplication.getInstance(), 90f));
            ImageLoader.getInstance().loadImageBitmap(url, bubblePoint, null);
        }
        return bubblePoint;
    }

    /**
     * Own labels always get the self gradient at colorIndex and white text; isLink raises the
     * radius to maxRadius, otherwise the caller's radius stays. Placement uses the same off-side
     * rule as other labels, and the avatar is always requested, at 80 dp.
     */
    public static BubblePoint createSelfLabelBubblePoint(int id, String label, String avatarUrl, double maxRadius, double radius, int count, int colorIndex, int width, int height, boolean isLink) {
        boolean link = false;
        if (isLink) {
            link = true;
            radius = maxRadius;
        }
        String startColor = BubbleContact.BUBBLE_SELF_START_COLOR[colorIndex];
        String endColor = BubbleContact.BUBBLE_SELF_END_COLOR[colorIndex];
        double x = width * Math.random() + (Math.random()> 0.5 ?  1 : -1) * width;
        double y = height * Math.random();
        BubblePoint bubblePoint = BubblePointUtil.createAvatarBubblePoint(x, y, radius, maxRadius, id, startColor, endColor, BubbleContact.BUBBLE_WHITE_TEXT_COLOR, link, label, count, false);
        String url = AliYunPicServerUtils.
                getCircleAvatarUrl(avatarUrl,
                        DensityUtil.dip2px(RBApplication.getInstance(), 80f));
        ImageLoader.getInstance().loadImageBitmap(url, bubblePoint, null);
        return bubblePoint;
    }

    public static void addBubblePointToList(BubbleView bubbleView, LabelResultListBean bean, int count, double maxSize, double defaultSize, int position) {
        String avatar = UserManager.getInstance().getUserAvatar();
        int width = bubbleView.getWidth();
        int height = bubbleView.getHeight();
        // Arguments map by position: count becomes the point id, defaultSize the maxRadius,
        // maxSize the radius, the label count is fixed at 1 and position picks the color, so
        // position must be 0 to 4. Because isLink is true, the radius ends up as defaultSize.
        bubbleView.addBubblePoint(BubblePointUtil.createSelfLabelBubblePoint(count, bean.getLabel(), avatar, defaultSize, maxSize, 1, position, width, height, true), bean);
    }

    /**
     * Builds the replacement point, then passes count, the new point with its bean, and the old
     * point with its source bean to addAndRemoveBubblePoint.
     */
    public static void addAndRemoveBubble(BubbleView bubbleView, LabelResultListBean bean, int count, double maxSize, double defaultSize, int position, BubblePoint bubblePoint, LabelResultListBean srcBean, boolean isOther) {
        String avatar = UserManager.getInstance().getUserAvatar();
        int width = bubbleView.getWidth();
        int height = bubbleView.getHeight();
        BubblePoint newBubblePoint;
        if (isOther) {
            // Called with a null avatar and count 0, this always takes the default branch: radius
            // becomes defaultSize, position is ignored as a color, and no avatar loads.
            newBubblePoint = BubblePointUtil.createOtherLabelBubblePoint(count, bean.getLabel(), null, defaultSize, maxSize, 0, position, width, height, false);
        } else {
            newBubblePoint = BubblePointUtil.createSelfLabelBubblePoint(count, bean.getLabel(), avatar, defaultSize, maxSize, 1, position, width, height, true);
        }
        bubbleView.addAndRemoveBubblePoint(count, newBubblePoint, bean, bubblePoint,srcBean);
    }
}
