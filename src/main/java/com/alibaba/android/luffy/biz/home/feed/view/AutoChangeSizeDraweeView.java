/*
 * Shows an image through Fresco and, once the final image arrives, resizes itself from that
 * image's width and height, while also turning touches into single-tap and double-tap callbacks.
 * setURL or setResID turns the source into a Uri, and setUriAndControll builds a controller whose
 * listener stores the final ImageInfo and calls resizeToImage. The stored ImageInfo lets a
 * configuration change redo the resize later. Flags read while the controller is built (autoplay,
 * progress ring) must be set before loading; those read in resizeToImage (matchScreen,
 * measureLimit, loaded background color) take effect at the next resize.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.android.luffy.biz.feedadapter.utils.ViewMeasureUtils;
import com.alibaba.android.luffy.widget.progress.RingProgressDrawable;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.view.GestureClickListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import javax.annotation.Nullable;

public class AutoChangeSizeDraweeView extends SimpleDraweeView {
    /**
     * Read only when a controller is built, so a change affects the next setURL or setResID, not
     * the image already shown.
     */
    private boolean autoPlayAnimation;

    /**
     * Chooses on every resize between ViewMeasureUtils.resetViewMeasure and
     * resetViewMeasureUnLimit; it is public, so callers may also flip it directly.
     */
    public boolean measureLimit = true;

    /**
     * Applied as the view background after each resize; the default 0 is a fully transparent
     * color.
     */
    private int backgroundColorWhenLoaded = 0;
    /**
     * When true, the target width comes from the screen width; when false, it comes from the
     * image's own width.
     */
    private boolean matchScreen = true;

    /**
     * When true, every load replaces the whole hierarchy with a fresh one from
     * GenericDraweeHierarchyBuilder that has only a RingProgressDrawable progress image, dropping
     * any hierarchy settings made before.
     */
    private boolean showDraweeProgress;
    private GestureDetector gestureDetector;
    private GestureClickListener doubleClickListener;
    /**
     * Null until the first final image arrives; kept so onConfigurationChanged can resize again
     * without reloading.
     */
    private ImageInfo finalImageInfo;
    /**
     * Only onFinalImageSet adds behavior; every other callback just passes to the base class.
     */
    private ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {

        @Override
        public void onFailure(String id, Throwable throwable) {
            super.onFailure(id, throwable);
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            super.onIntermediateImageFailed(id, throwable);
        }

        @Override
        public void onRelease(String id) {
            super.onRelease(id);
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            super.onSubmit(id, callerContext);
        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            // imageInfo may be null, so it is stored first and resizeToImage returns early on
            // null; a later configuration change then also does nothing.
            super.onFinalImageSet(id, imageInfo, animatable);
            finalImageInfo = imageInfo;
            resizeToImage(imageInfo);
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            super.onIntermediateImageSet(id, imageInfo);
        }
    };

    public AutoChangeSizeDraweeView(Context context) {
        super(context);
        init(context);
    }

    public AutoChangeSizeDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoChangeSizeDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AutoChangeSizeDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public AutoChangeSizeDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context);
    }

    /**
     * The width is screen or image width, raised to the minimum width and then capped by
     * getMaxWidth, so the cap wins. Example: matchScreen false, image 400 wide, minimum 600, max
     * 500 gives max(400, 600) = 600, then min(600, 500) = 500, which is passed along with the
     * image's own width and height.
     */
    private void resizeToImage(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return;
        }

        int max = getMaxWidth();
        int width = matchScreen ? SystemUtils.getScreenWidth() : imageInfo.getWidth();
        width = Math.max(width, getMinimumWidth());

        if (measureLimit) {
            ViewMeasureUtils.resetViewMeasure(Math.min(width, max), imageInfo.getWidth(), imageInfo.getHeight(), this);
        } else {
            ViewMeasureUtils.resetViewMeasureUnLimit(Math.min(width, max), imageInfo.getWidth(), imageInfo.getHeight(), this);
        }

        setBackgroundColor(backgroundColorWhenLoaded);
    }


    /**
     * Every constructor calls this. It installs the touch listener, which replaces any
     * OnTouchListener set earlier, and a later setOnTouchListener by a caller would in turn cut
     * the gesture detector off from touches.
     */
    private void init(Context context) {
        LogUtils.i("dou", "init");
        gestureDetector = new GestureDetector(context, gestureListener);
        setOnTouchListener(touchListener);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The resize is posted 200 ms later instead of run at once; it reuses the stored ImageInfo
        // and, with matchScreen, reads the screen width when it runs.
        postDelayed(() -> resizeToImage(finalImageInfo), 200);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            //必须让他返回true，否则他就会跑到下面那里去了
            return true;
        }

        // GestureDetector never delivers onSingleTapConfirmed for a tap that becomes a double tap,
        // so each tap sequence reaches the listener as either a single or a double click, not
        // both.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LogUtils.i("dou", "onDoubleTap");
            if (doubleClickListener != null)
                doubleClickListener.onDoubleClick(AutoChangeSizeDraweeView.this);
            return super.onDoubleTap(e);
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            LogUtils.i("dou", "onSingleTapConfirmed");
            if (doubleClickListener != null)
                doubleClickListener.onSingleClick(AutoChangeSizeDraweeView.this);
            return super.onSingleTapConfirmed(e);
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // When the detector reports the event handled, the view's own onTouchEvent is skipped
            // for that event.
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * 设置显示图片的id
     *
     * @param context 上下文
     * @param resId   图片res id
     */
    public void setResID(Context context, final int resId) {
        // A null context or a negative id is ignored and the current image stays; id 0 still
        // passes.
        if (context == null || resId < 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("res:/");
        builder.append("/");
        builder.append(context.getPackageName());
        builder.append("/");
        builder.append(Integer.toString(resId));
        Uri uri = Uri.parse(builder.toString());

        setUriAndControll(uri);
    }

    /**
     * A new controller is built on every call. Passing the current controller as the old one lets
     * Fresco reuse it, tap-to-retry is on, and controllerListener is attached so the resize
     * happens after the load.
     */
    private void setUriAndControll(Uri uri) {
        PipelineDraweeControllerBuilder controllerBuilder
                = Fresco.newDraweeControllerBuilder();

        controllerBuilder.setUri(uri)
                .setTapToRetryEnabled(true)
                .setAutoPlayAnimations(autoPlayAnimation); //去设置是否要自动播放

        if (getController() != null) //如果已经有设好的controller，那么就会传递，否则就不会
            controllerBuilder.setOldController(getController());
        controllerBuilder.setControllerListener(controllerListener);

        AbstractDraweeController controller = controllerBuilder
                .build();

        setController(controller);

        if (showDraweeProgress) {
            GenericDraweeHierarchyBuilder hierarchyBuilder
                    = GenericDraweeHierarchyBuilder.newInstance(getResources());

            hierarchyBuilder.setProgressBarImage(new RingProgressDrawable());

            setHierarchy(hierarchyBuilder.build());
        }
    }

    /**
     * 设置显示图片的url
     *
     * @param url 显示图片的URL
     */
    public void setURL(String url) {

        // A null or empty URL is ignored, leaving the previous image and controller in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(url);
        setUriAndControll(uri);
    }

    public void setAutoPlayAnimation(boolean autoPlayAnimation) {
        this.autoPlayAnimation = autoPlayAnimation;
    }

    public void setBackgroundColorWhenLoaded(int backgroundColorWhenLoaded) {
        this.backgroundColorWhenLoaded = backgroundColorWhenLoaded;
    }

    /**
     * A null listener is allowed; taps are then still consumed by the detector but reported to no
     * one.
     */
    public void setDoubleClickListener(GestureClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }

    /**
     * Takes effect at the next resize, on the next final image or the next configuration change.
     */
    public void setMatchScreen(boolean matchScreen) {
        this.matchScreen = matchScreen;
    }

    public void setMeasureLimit(boolean measureLimit) {
        this.measureLimit = measureLimit;
    }

    public void setShowDraweeProgress(boolean showDraweeProgress) {
        this.showDraweeProgress = showDraweeProgress;
    }
}
