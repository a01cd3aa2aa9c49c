/*
 * A spinner drawable: twelve rounded bars around the center, each more opaque than the one before,
 * with the whole ring turned by a stepping angle. A ValueAnimator runs from 60 to 3600 over ten
 * seconds and repeats forever. Its listener snaps each value down to a multiple of 60 and stores
 * it in angle, and only a changed angle calls invalidateSelf, so draw repaints in discrete jumps.
 * start and stop act only when the running state actually has to change.
 */
package com.alibaba.rainbow.commonui.graphics;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

/**
 * 自定义加载View的drawable
 */
public class LoadingDrawable extends Drawable implements Animatable {

	private ValueAnimator animator;
	private int angle = 0;
	private Path path = new Path();
	private Paint paint = new Paint();
	
	public LoadingDrawable(){
		// 设置笔为填充模式
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		paint.setColor(0xffaaaaaa);
		initAnimator();
	}

	private void initAnimator() {
		animator = ValueAnimator.ofInt(60, 3600);
		animator.addUpdateListener(animation -> {
			// 角度按60取整
			final int frameCount = 60;
			// Example: animated value 1799 gives 1799 / 60 * 60 = 1740, so angle moves in
			// 60-degree steps and holds still between them.
			int newAngle = ((int) animation.getAnimatedValue ()) / frameCount * frameCount;
			if (newAngle != angle){
				angle = newAngle;
				invalidateSelf();
			}
		});
		animator.setDuration(10000);
		// 设置匀速插值器
		animator.setInterpolator (new LinearInterpolator());
		animator.setRepeatCount (ValueAnimator.INFINITE);	//无限循环次数
		animator.setRepeatMode(ValueAnimator.RESTART);

	}

	@Override
	public void draw (@NonNull Canvas canvas){
		Rect bounds = getBounds();
		int width = bounds.width();
		int height = bounds.height();
		
		// 保存画布的原始内容
		canvas.save();
		canvas.rotate(angle, width / 2, height / 2);
		// 每个小点的半径，一方面影响绘制的处理，另一方面影响了间隔
		int radius = Math.max(1, width / 20);
		
		for (int i = 0; i < 12; i++) {
			path.reset();
			path.addCircle(width - radius, height / 2, radius, Path.Direction.CW);
			path.addRect(width - radius * 5, height / 2 - radius, width - radius, height / 2 + radius, Path.Direction.CW);
			path.addCircle(width - radius * 5, height / 2, radius, Path.Direction.CW);
			// Alpha rises from 5 * 255 / 15 = 85 on the first bar to 16 * 255 / 15 = 272 on the
			// last, which is capped at 255.
			paint.setAlpha(Math.min(255, (i + 5) * 255 / 15));
			// 每个小点旋转30度
			canvas.rotate(360 / 12, width / 2, height / 2);
			canvas.drawPath(path, paint);
		}
		// 恢复画布原始状态
		canvas.restore();
	}

	public int height() {
		return getBounds().height();
	}

	@Override
	public boolean isRunning () {
		return animator.isRunning();
	}

	@Override
	public void setAlpha (int i) {
		paint.setAlpha(i);
	}

	public void setColor (int color) {
		paint.setColor(color);
	}

	@Override
	public void setColorFilter (ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

    /**
     * 开始动画
     */
	@Override
	public void start () {
		if (!animator.isRunning()){
			animator.start();
		}
	}

    /**
     * 停止动画
     */
	@Override
	public void stop(){
		if (animator.isRunning()){
			animator.cancel();
		}
	}

	public int width () {
		return getBounds().width();
	}

	@Override
	public int getOpacity () {
		return PixelFormat.TRANSLUCENT;
	}
}
