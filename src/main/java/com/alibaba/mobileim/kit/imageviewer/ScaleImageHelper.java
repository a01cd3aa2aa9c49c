/*
 * Makes an ImageView pannable and zoomable by building one Matrix from touch events and applying
 * it to the view. initScale must run first: it switches the view to MATRIX scaling, fits the image
 * to the screen and centres it, and until then refreshView does nothing. onTouch moves between
 * NONE, DRAG and ZOOM and rebuilds the matrix from savedMatrix on each move; refreshView then
 * clamps the scale and recentres before applying it. Down events are counted so that a quick
 * second tap near the first toggles between midScale and MAX_SCALE, while a lone tap or a still
 * press is reported later through delayed runnables.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class ScaleImageHelper implements View.OnTouchListener {
	public interface CancelModeTouchListener{
		void modeInCancel();
	}

    private CancelModeTouchListener listener;
    public interface SingleTouchCallback{
        void onSingleTouch();
    }


	/**
	 * Values stored in mode; only DRAG and ZOOM make ACTION_MOVE change the matrix.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	/**
	 * Milliseconds shared by the double-tap window, the single-tap delay and the delay of the
	 * cancel check.
	 */
	private static final long CANCEL_TIME=800L;
	private static final int MAX_SCALE=3;//最大视图缩放比

    private SingleTouchCallback singleTouchCallback;
	private float initialScale;//初始缩放比
	private float initialScaleW;//所有宽度占屏幕的百分比
	private float initialScaleH;//所有高度占屏幕的百分比

	private float oldDist;
	/**
	 * Changed only by the zoom buttons and double tap; pinch zooming does not update it.
	 */
	private float matrixScale=1;  //当前缩放比，而非图片大小。
	private float midScale=1; //双击时缩放到的大小.
	private ImageView imageView;
	private ZoomControls zoomControls;
	private float minScaleR = 0.3f;// 最小缩放比
	private Matrix matrix = new Matrix();
	/**
	 * Matrix at the start of the current gesture; each move reapplies its offset or scale to this
	 * copy, so changes do not pile up from event to event.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF start = new PointF();

	private PointF mid = new PointF();
	private int width;
	private int height;
	private int screenWidth;
	private int screenHeight;
	private Context context;
	/**
	 * Number of ACTION_DOWN events counted toward a double tap; reset after a second down, during
	 * a pinch move, or when the single-tap runnable fires.
	 */
	private int clickTime;
	private long firstTime;
	/**
	 * Bound to the looper of the thread that builds this object, while uiHandler always uses the
	 * main looper.
	 */
	private Handler handler=new Handler();//抬起后延时判断用
	private Handler uiHandler=new Handler(Looper.getMainLooper());
	
	/**
	 * True from a first down until a second down, a second pointer, or movement beyond 50 px on
	 * either axis.
	 */
	private volatile boolean canCancel;//如果没有双击事件发生，并且该方法已经延时了一定的时间，判定为长按取消。
	/**
	 * Posted on lift after a first tap and removed by the next down, so it fires only when no
	 * further tap follows within CANCEL_TIME.
	 */
	private Runnable singleTouchRunnable=new Runnable() {
        @Override
        public void run() {
            if (clickTime==1){
                clickTime=0;
                if (singleTouchCallback!=null){
                    singleTouchCallback.onSingleTouch();
                }
            }
        }
    };

	public ScaleImageHelper(Context context, ImageView imageView,
			ZoomControls zoomControls, int width, int height,
			int screenWidth, int screenHeight) {
		this.context = context;
		this.imageView = imageView;
		this.zoomControls = zoomControls;
		this.width = width;
		this.height = height;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// The matrix is not applied until initScale is called.
		imageView.setOnTouchListener(this);

		
	}

	private boolean inited;
	
	/**
	 * 初始化缩放比例并让图片居中显示
	 */
	public void initScale() {

		// Opens the gate in refreshView, so touches before this call leave the view untouched.
		this.inited = true;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// A fresh matrix discards any earlier pan or zoom.
		matrix = new Matrix();

		initialZoom();

		center();
		imageView.setImageMatrix(matrix);

		// Without multitouch there is no pinch, so the zoom buttons are shown instead.
		if (!(this.context.getPackageManager().hasSystemFeature(
				"android.hardware.touchscreen.multitouch"))) {
			initZoomListener();
		}
	}
	private void minZoom(){
		minScaleR = (float) screenWidth / width / 2;
		if (minScaleR > 1) {
			minScaleR = 1;
		}
		midScale=2*minScaleR;
		if (midScale>1)midScale=1;
		matrix.setScale(midScale,midScale); //这个参数来自于屏幕大小和原始图片大小的比较。
	}
	
	private void initialZoom()
	{
		// Example: screenWidth 1080 and width 720 give 1080/720/2 = 0.75 and midScale 1.5, which
		// is capped to 1; width 3000 gives 0.18 and midScale 0.36.
		minScaleR = (float) screenWidth / width / 2;  //最小缩放尺寸。
		if (minScaleR > 1) {
			minScaleR = 1;
		}
		midScale=2*minScaleR;
		if (midScale>1)midScale=1;
		
		initialScaleW = (float) screenWidth / width;
		initialScaleH = (float) screenHeight / height;
		// The smaller ratio makes the whole image fit; a 1080x1920 screen and a 720x1600 image
		// give 1.5 and 1.2, so 1.2 is used.
		initialScale = Math.min(initialScaleW, initialScaleH);

		matrix.setScale(initialScale, initialScale); //这个参数来自于屏幕大小和原始图片大小的比较。
	}
	private void doubleClickScale(){
		float[] values = new float[9];

		matrix.getValues(values);
		
		// Index 0 is the x scale; at midScale it jumps to MAX_SCALE, otherwise it returns to
		// midScale, and setScale drops any translation before refreshView recentres.
		if(Math.abs(values[0]-midScale)<0.0000001)
		{
			matrix.setScale(MAX_SCALE,MAX_SCALE);
			matrixScale = MAX_SCALE;
			// Shifts the scaled image left and up by half its scaled size, e.g. -1080 for a width
			// of 720; center() then fixes the edges.
			matrix.postTranslate(width*-MAX_SCALE/2, height*-MAX_SCALE/2);
		}
		else
		{
			matrixScale = midScale;
			matrix.setScale(matrixScale, matrixScale);
		}
	}



	/**
	 * 设置如何展示缩放比例控件
	 */
	private void initZoomListener() {
		// Listeners are attached only while the controls are hidden, so repeated calls do not add
		// them again.
		if (!zoomControls.isShown()) {
			zoomControls.show();

			zoomControls.setOnZoomInClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The test comes before the multiplication, so a scale of 2.5 can still step
					// to 3.125.
					if (matrixScale <= MAX_SCALE) {
						matrixScale *=  1.25F;
						matrix.postScale(1.25f, 1.25f);
						savedMatrix.set(matrix);

						center();
						imageView.setImageMatrix(matrix);
					}
				}
			});

			zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (matrixScale >= minScaleR) {
						matrixScale *= 0.8f;
						matrix.postScale(0.8f, 0.8f);
						savedMatrix.set(matrix);
						center();
						imageView.setImageMatrix(matrix);
					}
				}
			});
		}
	}

	/**
	 * Straight-line distance between the first two pointers, used as the pinch size.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 让图片显示在屏幕中央
	 */
	private void center() {	
		center(true, true);
	}

	/**
	 * 让图片以指定的方向显示在屏幕中央
	 */
	private void center(boolean horizontal, boolean vertical) {
		// Maps the image bounds through a copy of the matrix to get the rectangle as displayed.
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, width, height);
		m.mapRect(rect);  //矩形的变化。
		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		if (vertical) {

			// Shorter than the screen means centring; otherwise a gap at the top or bottom is
			// closed. Example: height 800, screenHeight 1920, top 100 gives 560 - 100 = 460.
			if (height < screenHeight) {
				//当图片高度小于屏幕高度。
				deltaY = (screenHeight - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = imageView.getHeight() - rect.bottom;
			}
		}
		if (horizontal) {
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);  //此matrix达到了屏幕中央的目的。
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Clamps scale only while pinching; setScale below the minimum also resets the translation,
	 * and above the maximum a 4x scale is multiplied by 0.75 around the origin.
	 */
	private void CheckView() {
		if (mode == ZOOM) {
			float[] p = new float[9];
			matrix.getValues(p);
			if (p[Matrix.MSCALE_X] < minScaleR) {
				matrix.setScale(minScaleR, minScaleR);
			}
			if (p[Matrix.MSCALE_X] > MAX_SCALE){
			    float scale=MAX_SCALE/p[Matrix.MSCALE_X];
                matrix.postScale(scale,scale);
            }
		}
		center();
	}

	private volatile int mode = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The mask removes the pointer index so multi-finger events match their base actions.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			uiHandler.removeCallbacks(singleTouchRunnable);
			clickTime++;
			if (clickTime==1){
				firstTime = System.currentTimeMillis();

				savedMatrix.set(matrix); //先保存当前matrix信息，后面计算距离信息的时候要用。

				start.set(event.getX(), event.getY());  //记录第一次触点的位置信息。用于后面计算拖拽。
				mode = DRAG;
				canCancel=true;
			}else if (clickTime==2){
				// A second down counts as a double tap only within 800 ms of the first and within
				// 50 px of it on each axis.
				if ((System.currentTimeMillis() - firstTime < CANCEL_TIME && Math.abs(event.getX()-start.x)<50 && Math.abs(event.getY()-start.y)<50)) {
					doubleClickScale();

					mode = NONE;

					refreshView();

				} else {
					savedMatrix.set(matrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;

				}
				canCancel=false;
				clickTime=0;
			}
			break;
 

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Pinches starting with fingers 10 px or less apart are ignored, which keeps oldDist
			// from being a tiny divisor.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			canCancel=false;
			break;

		case MotionEvent.ACTION_UP:
			// After a still first tap, both the single-tap runnable and the cancel check are
			// posted; the check calls the listener only if, 800 ms later, no gesture is active and
			// canCancel is still true.
			if (clickTime==1 && canCancel){
				uiHandler.postDelayed(singleTouchRunnable, CANCEL_TIME);
			}
			if (canCancel){
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (mode==NONE && canCancel && listener!=null){
							listener.modeInCancel();
						}
					}
				}, CANCEL_TIME);
			}
			mode = NONE;
			break;

		// Lifting one finger of a pinch stops all movement until the next ACTION_DOWN.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
 
		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG) {  //拖动
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY()- start.y);  //把图片按下移动一个距离	
			} else if (mode == ZOOM) {  //放大
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);  //在savedMatrix上面进行修改。
					// Ratio against the starting distance, so spreading from 200 px to 300 px
					// scales savedMatrix by 1.5 around the pinch midpoint.
					float scale = newDist / oldDist; //引起放大倍数变化的原因
					matrix.postScale(scale, scale, mid.x,mid.y); 
				}
				// A pinch resets the tap count, so the next down counts as a first tap.
				clickTime=0;
			}
			if (Math.abs(event.getX()-start.x)>50 ||Math.abs(event.getY()-start.y)>50){
				canCancel=false;
			}
			refreshView();
			break;
		}
	
		return true;
	}

	/**
	 * Every matrix change from touch passes through here, where it is clamped and recentred before
	 * it is shown.
	 */
	private void refreshView() {
		if (inited) {
			CheckView();
			imageView.setImageMatrix(matrix);
		}
	}

	public void setCancelModeTouchListener(CancelModeTouchListener listener){
		this.listener=listener;
	}

    public void setSingleTouchCallback(SingleTouchCallback singleTouchCallback) {
        this.singleTouchCallback = singleTouchCallback;
    }
}
