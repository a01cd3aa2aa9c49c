/*
 * Helpers for touch handling and fling physics. canScrollVertical walks down the view tree to see
 * whether anything under a touch point can scroll vertically. It uses findChildViewUnder to pick
 * the topmost child at each level. The spline methods turn a fling velocity into a distance or a
 * duration, and a distance back into a velocity. They share the friction, DECELERATION_RATE and
 * sPhysicalCoeff values fixed when the class loads.
 */
package com.alibaba.android.luffy.tools;

import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.alibaba.android.RBApplication;

public class ScrollFlingUtils {

    private static final float INFLEXION = 0.35f; // Tension lines cross at (INFLEXION, 1)

    private static float sFlingFriction = ViewConfiguration.getScrollFriction(); // 摩擦力
    /**
     * About 2.358.
     */
    private static float DECELERATION_RATE = (float) (Math.log(0.78) / Math.log(0.9));
    /**
     * Computed once when the class loads, which needs the RBApplication instance to exist by then.
     */
    private static float sPhysicalCoeff = computePhysicalCoeff(0.84f); // look and feel tuning

    private static float computePhysicalCoeff(float speed) {
        // Example: density 3 gives ppi 480, so the coefficient is 480 * 386.0878 * 0.84.
        final float ppi = RBApplication.getInstance().getResources().getDisplayMetrics().density * 160.0f;
        return ppi * 386.0878f * speed;
    }

    /**
     * x and y are in this view's local coordinates. A view that can scroll either way answers
     * true. Otherwise a ViewGroup passes the question to the child under the point, which ends at
     * a leaf or when no child is hit.
     */
    public static boolean canScrollVertical(View horizontalScrollView, float x, float y) {
        if (horizontalScrollView == null) {
            return false;
        }
        boolean can = horizontalScrollView.canScrollVertically(1)
                || horizontalScrollView.canScrollVertically(-1);
        if (!can && horizontalScrollView instanceof ViewGroup) {
            View containTouch = findChildViewUnder((ViewGroup) horizontalScrollView, x, y);
            if (containTouch == null) {
                return false;
            }
            // Subtracting the child's getX and getY, which include translation, puts the point in
            // the child's coordinates.
            return canScrollVertical(containTouch, x - containTouch.getX(), y - containTouch.getY());
        } else {
            return can;
        }
    }

    public static View findChildViewUnder(ViewGroup parent, float x, float y) {
        final int count = parent.getChildCount();
        // Walks from the last child to the first, so the child drawn on top wins when children
        // overlap. Bounds are inclusive and shifted by translation.
        for (int i = count - 1; i >= 0; i--) {
            final View child = parent.getChildAt(i);
            final float translationX = ViewCompat.getTranslationX(child);
            final float translationY = ViewCompat.getTranslationY(child);
            if (x >= child.getLeft() + translationX
                    && x <= child.getRight() + translationX
                    && y >= child.getTop() + translationY
                    && y <= child.getBottom() + translationY) {
                return child;
            }
        }
        return null;
    }

    // get fling parameters
    public static double getSplineDeceleration(int velocity) {
        // l = ln(0.35 * |v| / (friction * coeff)). A velocity of 0 gives negative infinity, which
        // leads to a distance and duration of 0.
        return Math.log(INFLEXION * Math.abs(velocity) / (sFlingFriction * sPhysicalCoeff));
    }

    public static double getSplineDecelerationByDistance(double distance) {
        double decelMinusOne = DECELERATION_RATE - 1.0;
        // The inverse of getSplineFlingDistance: from distance = fc * exp(D / (D - 1) * l), l = (D
        // - 1) / D * ln(distance / fc), where fc is friction * coeff and D is DECELERATION_RATE.
        return decelMinusOne * Math.log(distance / (sFlingFriction * sPhysicalCoeff)) / DECELERATION_RATE;
    }

    public static double getSplineFlingDistance(int velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        return sFlingFriction * sPhysicalCoeff * Math.exp(DECELERATION_RATE / decelMinusOne * l);
    }

    public static long getSplineFlingDuration(int velocity) {
        final double l = getSplineDeceleration(velocity);
        final double decelMinusOne = DECELERATION_RATE - 1.0;
        // The duration in milliseconds is 1000 * exp(l / (D - 1)). It is cast to int before being
        // widened to long.
        return (int) (1000.0 * Math.exp(l / decelMinusOne));
    }

    public static int getVelocityByDistance(double distance) {
        // Undoes the definition of l, so it returns the velocity whose fling covers the given
        // distance. A distance of 0 or less makes the log non-finite and the method returns 0.
        return Math.abs((int) (Math.exp(getSplineDecelerationByDistance(distance)) * sFlingFriction * sPhysicalCoeff / INFLEXION));
    }
}
