/*
 * Shows and hides the overlay of three images used before action detection, and sizes it around
 * the face circle. initWidget binds the root layout and the three images, and showWidget and
 * hideWidget switch the root layout's visibility. fitInActualScreen makes the center image
 * slightly larger than the circle and places it above the circle's center. The bottom image then
 * gets the height that is left over. initWidget has to run before the other methods, since they
 * use the views it binds.
 */
package com.alibaba.security.biometrics.build;

import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.log.LogUtil;

public class PreDetectActionWidget extends ScaledLayoutHelper {

    private RelativeLayout rootLayout = null;

    private ImageView      centerImage    = null;

    private ImageView      topImage       = null;

    private ImageView      bottomImage    = null;

    public PreDetectActionWidget(FaceLivenessLayout layout, WindowManager windowManager) {
        super(layout, windowManager);
    }

    public void initWidget() {
        LogUtil.debug("PreDetectActionWidget", "[initWidget] start ...");

        this.rootLayout = ViewFinder.findView(this.layout, R.id.abfl_widget_predetectaction,
                RelativeLayout.class);

        this.centerImage = ViewFinder.findView(this.layout, R.id.abfl_widget_pda_image,
                ImageView.class);

        this.bottomImage = ViewFinder.findView(this.layout, R.id.abfl_widget_pda_bottom_image,
                ImageView.class);

        this.topImage = ViewFinder.findView(this.layout, R.id.abfl_widget_pda_top_image,
                ImageView.class);

        LogUtil.debug("PreDetectActionWidget", "[initWidget] ... end");
    }

    @Override
    public void fitInActualScreen(Point circleCenter, int circleDiameter) {
        LogUtil.debug("PreDetectActionWidget", "[fitInActualScreen] start ... "
                + "--circleCenter.y: " + circleCenter.y + " circleDiameter: " + circleDiameter);
        Display display = this.windowManager.getDefaultDisplay();

        RelativeLayout.LayoutParams rllpCenterImg = (RelativeLayout.LayoutParams) this.centerImage
                .getLayoutParams();
        // The center image is 40 px larger than the circle in both directions. With a 600 px
        // diameter it becomes 640 by 640.
        rllpCenterImg.width = circleDiameter + 40;
        rllpCenterImg.height = circleDiameter + 40;
        int screenHeight = display.getHeight();
        // The product is computed before the division, so the 100 px lift scales with screen
        // height. With center.y 700, height 640 and a 1334 px screen, the top margin is 700 - 320
        // - 100 = 280; on a 2668 px screen the lift becomes 200.
        rllpCenterImg.topMargin = circleCenter.y - rllpCenterImg.height / 2 - 100 * screenHeight
                / 1334;
        this.centerImage.setLayoutParams(rllpCenterImg);

        RelativeLayout.LayoutParams rllpButtomImg = (RelativeLayout.LayoutParams) this.bottomImage
                .getLayoutParams();
        RelativeLayout.LayoutParams rllpTopImg = (RelativeLayout.LayoutParams) this.topImage.getLayoutParams();
        // The space left over after the center image, the top image and twice the center's top
        // margin. With the numbers above and a 100 px top image it is 1334 - 640 - 100 - 560 = 34.
        // The value is used as computed, without clamping.
        int remaning = screenHeight - rllpCenterImg.height - rllpTopImg.height
                - rllpCenterImg.topMargin * 2;
        rllpButtomImg.height = remaning;
        this.bottomImage.setLayoutParams(rllpButtomImg);
        LogUtil.debug("PreDetectActionWidget", "[fitInActualScreen] ... end");
    }

    /**
     * 显示预检动作提示
     */
    public void showWidget() {
        LogUtil.debug("PreDetectActionWidget", "[showWidget] start ...");
        this.rootLayout.setVisibility(View.VISIBLE);
        LogUtil.debug("PreDetectActionWidget", "[showWidget] ... end");
    }

    public void hideWidget() {
        LogUtil.debug("PreDetectActionWidget", "[hideWidget] start ...");
        this.rootLayout.setVisibility(View.GONE);
        LogUtil.debug("PreDetectActionWidget", "[hideWidget] ... end");
    }

    public void pauseWidget() {
    }

    public void resumeWidget() {
    }
}
