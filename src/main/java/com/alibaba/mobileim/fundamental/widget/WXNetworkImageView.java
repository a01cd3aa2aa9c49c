package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.mobileim.fundamental.widget.image.IMBaseImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;

/**
 * The kit's image view for remote images: it loads its url through a BaseImageLoadFeature and,
 * being recyclable, drops the image while hidden or detached.
 */
public class WXNetworkImageView extends IMBaseImageView {

    private boolean mEnable = true;
    private String mPendingUrl;

    public WXNetworkImageView(Context context) {
        super(context);
    }

    public WXNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WXNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initAttr(Context context, AttributeSet attrs, int defStyle) {
        isRecyclable = true;
        imageLoadFeature = new BaseImageLoadFeature();
        super.initAttr(context, attrs, defStyle);
    }

    /** Loads the image of the url (a http(s) url, a file url or a local path); while disabled it waits. */
    public void setImageUrl(String url) {
        setRemoteUrlMode(true);
        if (mEnable) {
            mPendingUrl = null;
            setIMImageUrl(url);
        } else {
            mPendingUrl = url;
        }
    }

    /** Whether urls are loaded; enabling loads the url set while disabled. */
    public void setEnable(boolean enable) {
        mEnable = enable;
        if (enable && mPendingUrl != null) {
            setImageUrl(mPendingUrl);
        }
    }

    private TouchImageView.OnImageTouchListener mTouchCallBack;

    /** The listener a TouchFeature on this view tells of taps when it has none of its own. */
    public void setTouchCallBack(TouchImageView.OnImageTouchListener touchCallBack) {
        mTouchCallBack = touchCallBack;
    }

    public TouchImageView.OnImageTouchListener getTouchCallBack() {
        return mTouchCallBack;
    }

    private int mDefaultWidth;

    /** The width the view takes while it has no picture yet (a grid cell's width). */
    public void setDefaultWidth(int defaultWidth) {
        mDefaultWidth = defaultWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDefaultWidth > 0 && getDrawable() == null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mDefaultWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageViewUrl(String url) {
        setImageUrl(url);
    }

    /** Loads the url, drawn grey when gray is set and clipped to a rounded rect of radius when round is set. */
    public void setImageUrl(String url, boolean gray, boolean round, int radius) {
        GrayRoundRectFeature.safeSetGayAndRoundFeature(this, gray, round, radius);
        setImageUrl(url);
    }
}
