/*
 * Keeps an ordered list of AbsFeature objects and calls them from the view's layout and drawing
 * hooks. Measuring and size changes call each feature that implements MeasureCallback or
 * SizeChangeCallback before and after the ImageView's own step, in the order added. In drawing,
 * the first InterceptOnDrawCallback that returns true skips the later features and the image's own
 * onDraw. addFeature keeps at most one feature per exact class and sets its host, and removal sets
 * the host back to null.
 */
package com.alibaba.mobileim.fundamental.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.image.callback.InterceptOnDrawCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.MeasureCallback;
import com.alibaba.mobileim.fundamental.widget.image.callback.SizeChangeCallback;
import com.alibaba.mobileim.fundamental.widget.image.feature.AbsFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * An image view that features extend: each added feature is called around measuring, size
 * changes and drawing, as far as it implements the callbacks. One feature of a class at a time.
 */
public class FeatureImageView extends ImageView {

    /**
     * Features in the order added; a replacement goes to the end, because the old one is removed
     * first.
     */
    private final List<AbsFeature<? super ImageView>> mFeatures = new ArrayList<AbsFeature<? super ImageView>>();

    public FeatureImageView(Context context) {
        super(context);
    }

    public FeatureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeatureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Adds the feature, replacing one of the same class; null adds nothing. */
    public boolean addFeature(AbsFeature<? super ImageView> feature) {
        if (feature == null) {
            return false;
        }
        // The match is on the exact class, so a subclass of an existing feature's class is added
        // beside it rather than replacing it.
        removeIMFeature(feature.getClass());
        feature.setHost(this);
        mFeatures.add(feature);
        // A new feature may change the size, so a new layout pass is requested.
        requestLayout();
        return true;
    }

    public void removeIMFeature(Class<?> featureClass) {
        // Walking backwards means removing at i does not shift the indices still to visit.
        for (int i = mFeatures.size() - 1; i >= 0; i--) {
            if (mFeatures.get(i).getClass() == featureClass) {
                mFeatures.remove(i).setHost(null);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The before hooks see the incoming specs only; the after hooks run once ImageView has
        // measured.
        for (AbsFeature<? super ImageView> feature : mFeatures) {
            if (feature instanceof MeasureCallback) {
                ((MeasureCallback) feature).beforeOnMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (AbsFeature<? super ImageView> feature : mFeatures) {
            if (feature instanceof MeasureCallback) {
                ((MeasureCallback) feature).afterOnMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        for (AbsFeature<? super ImageView> feature : mFeatures) {
            if (feature instanceof SizeChangeCallback) {
                ((SizeChangeCallback) feature).beforeOnSizeChanged(w, h, oldw, oldh);
            }
        }
        super.onSizeChanged(w, h, oldw, oldh);
        for (AbsFeature<? super ImageView> feature : mFeatures) {
            if (feature instanceof SizeChangeCallback) {
                ((SizeChangeCallback) feature).afterOnSizeChanged(w, h, oldw, oldh);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (AbsFeature<? super ImageView> feature : mFeatures) {
            // The first feature that intercepts ends the draw: later features are not asked and
            // the image itself is not drawn.
            if (feature instanceof InterceptOnDrawCallback && ((InterceptOnDrawCallback) feature).interceptOnDraw(canvas)) {
                return;
            }
        }
        super.onDraw(canvas);
    }

    /** The feature of this class, or null. */
    public AbsFeature<? super ImageView> findIMFeature(Class<?> featureClass) {
        // Matches the exact class, as addFeature and removeIMFeature do, so a subclass instance is
        // not found by its parent's class.
        for (AbsFeature<? super ImageView> feature : mFeatures) {
            if (feature.getClass() == featureClass) {
                return feature;
            }
        }
        return null;
    }
}
