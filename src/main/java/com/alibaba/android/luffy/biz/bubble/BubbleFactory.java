/*
 * Builds BubblePoint instances for label bubbles and hands them to a BubbleView. The two add
 * methods read the current user's avatar and the view's width and height, build a point with one
 * of the create methods, and pass it to the view along with the label bean. The create methods
 * choose the radius from link (maxRadius when linked, minRadius otherwise). They pick colors from
 * BubbleColors by the index i or the official flag. They place the point at random inside the
 * view, at random beside it, or at a fixed spot up and left of center. The view should already be
 * laid out, because a zero width or height leaves random positions with no spread along that axis.
 */
package com.alibaba.android.luffy.biz.bubble;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

public class BubbleFactory {

    /**
     * - 增加、移除气泡
     *
     * @param bubbleView   要操作的气泡View
     * @param cur          当前操作的标签
     * @param id           气泡id
     * @param minRadius    气泡缩到最小时的半径
     * @param maxRadius    气泡默认显示的半径
     * @param i            标签归属颜色
     * @param prev         之前的展开点
     * @param selectedNext 目前的展开点
     * @param isSelf       是否为自己的标签
     */
    public static void addAndRemoveBubble(
            BubbleView bubbleView,
            LabelResultListBean cur,
            int id,
            double minRadius,
            double maxRadius,
            int i,
            BubblePoint prev,
            LabelResultListBean selectedNext,
            boolean isSelf
    ) {

        // Only the self branch uses the avatar; the other-user branch passes null instead.
        String avatar = UserManager.getInstance().getUserAvatar();
        int width = bubbleView.getWidth();
        int height = bubbleView.getHeight();

        BubblePoint next;
        // Self labels start linked at maxRadius with count 1 and begin beside the view. Other
        // labels get count 0 and a random spot inside it.
        next = isSelf ? createSelfLabelBubblePoint(
                id, cur.getLabel(), avatar, maxRadius,
                minRadius, 1, i, width, height, true, false,
                false
        ) : createOtherLabelBubblePoint(
                id, cur.getLabel(), null, maxRadius,
                minRadius, 0, i, width, height, false, false
        );

        // The new point goes to the view with the previous point and the selected bean; the view
        // decides what is added or removed.
        bubbleView.addAndRemoveBubblePoint(
                id, next, cur, prev, selectedNext
        );
    }

    /**
     * - 将气泡加入到气泡列表
     */
    public static void addBubblePointToList(
            BubbleView bubbleView,
            LabelResultListBean cur,
            int id,
            double minRadius,
            double maxRadius,
            int i
    ) {

        String avatar = UserManager.getInstance().getUserAvatar();
        int width = bubbleView.getWidth();
        int height = bubbleView.getHeight();

        BubblePoint next;
            // Always built as the user's own linked, non-official label, so i must index
            // BubbleColors within 0 to 3.
            next = createSelfLabelBubblePoint(
                    id, cur.getLabel(), avatar, maxRadius,
                    minRadius, 1, i, width, height, true, false,
                    false
            );

        bubbleView.addBubblePoint(
                next, cur
        );
    }

    /**
     * 创建头像点
     */
    public static BubblePoint createAvatarBubblePoint(
            double x,
            double y,
            double radius,
            double minRadius,
            double maxRadius,
            int id,
            String startColor,
            String endColor,
            String textColor,
            boolean link,
            String label,
            int count,
            boolean defaultLabel,
            boolean official
    ) {
        // show is fixed to false, so the point starts with animRadius 0 while drawRadius equals
        // radius.
        return new BubblePoint(
                x, y, radius, minRadius, maxRadius,
                id, startColor, endColor, textColor, link,
                label, count, defaultLabel, false, official
        );
    }

    /**
     * 标签-其他人
     */
    public static BubblePoint createOtherLabelBubblePoint(
            int id,
            String label,
            String avatar,
            double maxRadius,
            double minRadius,
            int count,
            int i,
            int width,
            int height,
            boolean link,
            boolean official
    ) {
        String startColor;
        String endColor;
        // Both colors come from index 1 of the green and black pairs, so every other-user bubble
        // gets the same colors whatever i is; i is not read.
        startColor = BubbleColors.greenBlackPairAlt[1];
        endColor = BubbleColors.greenBlackPair[1];
        // Uniform random position in [0, width) by [0, height), inside the view.
        double x = Math.random() * width;
        double y = Math.random() * height;

        // Radius is always maxRadius, and link is passed as false regardless of the link argument.
        // defaultLabel is true and show is false, so animRadius starts at 0.
        return new BubblePoint(
                x, y, maxRadius, minRadius, maxRadius,
                id, startColor, endColor, BubbleColors.gray, false,
                label, count, true, false, official
        );
    }

    /**
     * 标签-自己(固定点)
     */
    public static BubblePoint createSelfFixedLabelBubblePoint(
            int id,
            String label,
            String avatar,
            double maxRadius,
            double minRadius,
            int count,
            int i,
            int width,
            int height,
            boolean link,
            boolean selected,
            boolean official
    ) {
        //大小
        double radius = link ? maxRadius : minRadius;
        // Colors here ignore official, so i must be 0 to 3. When selected, the text takes the
        // bubble's start color; otherwise it is white.
        String startColor;
        String endColor;
        startColor = BubbleColors.pastelColorsAlt[i];
        endColor = BubbleColors.vividColors[i];
        String textColor = selected ? BubbleColors.pastelColorsAlt[i] : BubbleColors.white;

        //最顶点
        double maxTopX = (double) width / 2 - radius - SystemUtils.dp2px(RBApplication.getInstance(), 10.0f);
        // Places the bubble left of and above the view center, offset by its radius plus 10dp
        // horizontally and by twice its radius plus 10dp vertically. For example, with width 1080,
        // height 1920, radius 60 and 10dp becoming 30px: x = 540 - 60 - 30 = 450 and y = 960 - 120
        // - 30 = 810.
        double maxTopY = (double) height / 2 - radius * 2 - SystemUtils.dp2px(RBApplication.getInstance(), 10.0f);

        double x = maxTopX;
        double y = maxTopY;

        BubblePoint bubblePoint = new BubblePoint(
                x, y, radius, minRadius, maxRadius,
                id, startColor, endColor, textColor, link,
                label, count, false, selected, official
        );
        return bubblePoint;
    }

    /**
     * 标签-自己
     */
    public static BubblePoint createSelfLabelBubblePoint(
            int id,
            String label,
            String avatar,
            double maxRadius,
            double minRadius,
            int count,
            int i,
            int width,
            int height,
            boolean link,
            boolean selected,
            boolean official
    ) {
        //大小
        double radius = link ? maxRadius : minRadius;
        String startColor;
        String endColor;
        // Official labels use the beige pair and ignore i; others need i from 0 to 3. When
        // selected, the text takes the bubble's start color; otherwise it is white.
        String textColor = selected ? (official ? BubbleColors.beigePair[0] : BubbleColors.pastelColorsAlt[i]) : BubbleColors.white;
        if (official) {
            startColor = BubbleColors.beigePair[0];
            endColor = BubbleColors.beigePair[1];
        } else {
            startColor = BubbleColors.pastelColorsAlt[i];
            endColor = BubbleColors.vividColors[i];
        }
        //屏幕外的初始点
        double x = Math.random() * width + ((Math.random() > 0.5) ? 1 : -1) * width;
        double y = Math.random() * height;
        return new BubblePoint(
                x, y, radius, minRadius, maxRadius,
                id, startColor, endColor, textColor, link,
                label, count, false, selected, official
        );
    }
}
