/*
 * An ImageView subclass that hands remote image loading to a pluggable load feature. When
 * isRecyclable is set, it drops its image while hidden or detached and puts it back once it is
 * shown again. Listener, placeholder and URL setters pass through to the feature only when one is
 * installed, and URLs go through TribeFtsproxyCache.get first. The local setters record the last
 * source and turn remote mode off, so restore() can replay that source. The visibility and attach
 * callbacks share attachedWindow and decide between restore() and release(), and remote images are
 * released through DeferredReleaser.
 */
package com.alibaba.mobileim.fundamental.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.DeferredReleaser;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.xplugin.tribe.TribeFtsproxyCache;

public class IMBaseImageView extends FeatureImageView {

    /**
     * May be null. Every forwarding method checks for null except getImageUrl.
     */
    protected BaseImageLoadFeature imageLoadFeature;

    /**
     * Gates restore, release, pause and resume. While false, the view keeps its image whatever its
     * visibility.
     */
    public boolean isRecyclable = false;

    /**
     * Decides whether restore and release go through the load feature and DeferredReleaser or
     * through the recorded local source. Each local setter clears it; only setRemoteUrlMode sets
     * it.
     */
    private boolean remoteUrlMode = false;

    /**
     * Each local setter records exactly one of these four and blanks the rest. A resId of 0 means
     * no resource.
     */
    private int mResId;
    private Drawable mDrawable;
    private Bitmap mBitmap;
    private Uri mUri;

    /**
     * Set on attach and cleared on detach, so the visibility callbacks can tell a detached view
     * from a hidden one.
     */
    private boolean attachedWindow = false;

    public IMBaseImageView(Context context) {
        this(context, null);
    }

    public IMBaseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IMBaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Any exception from initAttr is only logged, and construction still finishes.
        try {
            initAttr(context, attrs, defStyle);
        } catch (Exception e) {
            Log.i("cky", e.toString());
        }
    }

    protected void initAttr(Context context, AttributeSet attrs, int defStyle) {
        if (imageLoadFeature != null) {
            imageLoadFeature.constructor(context, attrs, defStyle);
        }
        // Registers the current feature through setImageLoadFeature, so it also joins the host's
        // feature list.
        setImageLoadFeature(imageLoadFeature);
    }

    public void setLoadFeatureType(int type) {
    }

    public void setImageLoadFeature(BaseImageLoadFeature imageLoadFeature) {
        // The old feature is removed by its class, then the new one is added, so only one load
        // feature stays registered.
        if (this.imageLoadFeature != null)
            this.removeIMFeature(this.imageLoadFeature.getClass());
        this.imageLoadFeature = imageLoadFeature;
        this.addFeature(imageLoadFeature);
    }

    /************* 给控件设置listener *************/
    public void setProgressListener(BaseImageLoadFeature.LoadProgressListener progressListener) {
        if (imageLoadFeature != null)
            imageLoadFeature.setProgressListener(progressListener);
    }

    public void setSuccListener(BaseImageLoadFeature.LoadSuccListener succListener) {
        if (imageLoadFeature != null)
            imageLoadFeature.setSuccessListener(succListener);
    }

    public void setFailListener(BaseImageLoadFeature.LoadFailListener failListener) {
        if (imageLoadFeature != null)
            imageLoadFeature.setFailListener(failListener);
    }

    /************* 开始加载图片 *************/
    public boolean setImageUrl(IMImageViewConfig config) {
        // A null config returns false. Any other config returns true, even when no feature is
        // installed and nothing loads.
        if (config == null)
            return false;
        if (imageLoadFeature != null) {
            // Rewrites mSourceUrl inside the caller's config object with the cache lookup result.
            config.mSourceUrl =  TribeFtsproxyCache.get(config.mSourceUrl);
            imageLoadFeature.setImageUrl(config);
        }
        return true;
    }
    
    public boolean setIMImageUrl(String urlStr) {
        if (imageLoadFeature != null) {
            imageLoadFeature.setImageUrl(TribeFtsproxyCache.get(urlStr));
        }
        return true;
    }

    /** 获取正在下载的图片url */
    public String getImageUrl() {
        // Needs a load feature to be installed; unlike the setters, there is no null check.
        return imageLoadFeature.getImageUrl();
    }

    public void setDefaultImageResId(int resId) {
        if (imageLoadFeature != null) {
            imageLoadFeature.setPlaceHoldImageResId(resId);
        }
    }

    public void setPlaceHoldDrawable(Drawable placeHoldDrawable) {
        if (imageLoadFeature != null) {
            imageLoadFeature.setPlaceHoldDrawable(placeHoldDrawable);
        }
    }

    public void setIMErrorImageResId(int resId) {
        if (imageLoadFeature != null) {
            imageLoadFeature.setErrorImageResId(resId);
        }
    }

    private void setLocalMode(int resId, Drawable drawable, Bitmap bitmap, Uri uri) {
        remoteUrlMode = false;
        mResId = resId;
        mDrawable = drawable;
        mBitmap = bitmap;
        mUri = uri;
    }

    public void setLocalImageResource(int resId) {
        setLocalMode(resId, null, null, null);
        super.setImageResource(resId);
    }

    public void setLocalImageURI(Uri uri) {
        setLocalMode(0, null, null, uri);
        super.setImageURI(uri);
    }

    public void setLocalImageBitmap(Bitmap bm) {
        setLocalMode(0, null, bm, null);
        super.setImageBitmap(bm);
    }

    public void setLocalImageDrawable(Drawable drawable) {
        setLocalMode(0, drawable, null, null);
        super.setImageDrawable(drawable);
    }

    public void resume() {
        // Pause and resume reach the feature only for recyclable views.
        if (isRecyclable && imageLoadFeature != null) {
            imageLoadFeature.resume();
        }
    }

    public void pause() {
        if (isRecyclable && imageLoadFeature != null) {
            imageLoadFeature.pause();
        }
    }

    private void restore() {
        if (isRecyclable) {
            // Cancels any release scheduled while the view was hidden, so it cannot drop the image
            // being restored now.
            DeferredReleaser.getInstance().cancelDeferredRelease(this);
            if (remoteUrlMode) {
                if (imageLoadFeature != null) {
                    imageLoadFeature.restore();
                }
            } else {
                // Replays the one recorded source. The checks run in the order resource, drawable,
                // bitmap, URI, and a resId must be positive.
                if (mResId > 0) {
                    setImageResource(mResId);
                } else if (mDrawable != null) {
                    setImageDrawable(mDrawable);
                } else if (mBitmap != null) {
                    setImageBitmap(mBitmap);
                } else if (mUri != null) {
                    setImageURI(mUri);
                }
            }
        }
    }

    private void release() {
        if (isRecyclable) {
            if (remoteUrlMode) {
                // Remote images are not cleared at once but scheduled through DeferredReleaser.
                // restore() cancels that schedule if the view comes back.
                DeferredReleaser.getInstance().scheduleDeferredRelease(this);
            } else {
                // Local images are cleared at once, because the recorded source lets restore()
                // rebuild them.
                super.setImageDrawable(null);
            }
        }
    }

    public void releaseBitmap() {
        // Unlike release(), this ignores isRecyclable and remoteUrlMode.
        if (imageLoadFeature != null) {
            imageLoadFeature.release();
        } else {
            super.setImageDrawable(null);
        }
    }

    /**
     * @param remoteUrlMode
     *            是否是网络加载模式
     */
    public void setRemoteUrlMode(boolean remoteUrlMode) {
        this.remoteUrlMode = remoteUrlMode;
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Restores only when the view, its window and the attach state all allow it; any other mix
        // releases. The visibility argument belongs to changedView, which may be an ancestor.
        if (visibility == View.VISIBLE && getWindowVisibility() == View.VISIBLE && attachedWindow) {
            restore();
        } else {
            release();
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Here the argument is the window's visibility, so the view's own visibility is not
        // checked.
        if (visibility == View.VISIBLE && getWindowVisibility() == View.VISIBLE && attachedWindow) {
            restore();
        } else {
            release();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set before the check so later visibility callbacks see the view as attached.
        attachedWindow = true;
        if (getVisibility() == View.VISIBLE && getWindowVisibility() == View.VISIBLE) {
            restore();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attachedWindow = false;
        release();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach always releases. onFinishTemporaryDetach restores only if the view is
        // still attached and visible.
        release();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (getVisibility() == View.VISIBLE && getWindowVisibility() == View.VISIBLE && attachedWindow) {
            restore();
        }
    }

}
