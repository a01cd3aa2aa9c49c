/*
 * Supplies default head-image resource ids and rounded-corner settings by forwarding to the Advice
 * from the inherited getAdvices() when it implements CustomChattingDefaultHeadAdvice; otherwise
 * every getter returns 0 or false.
 */
package com.alibaba.mobileim.aop.internal;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingDefaultHeadAdvice;

/**
 * Extends the raw PointcutManager type, so the pointcut can be any Object.
 */
public class IMDefaultHeadImagePointcutManager extends PointcutManager {

	public IMDefaultHeadImagePointcutManager(Object pointcut) {
		super(pointcut);
	}

	/**
	 * The three head-id getters fall back to 0, never a valid Android resource id, so callers can
	 * detect "no custom image".
	 */
	public int getDefaultHeadImageResId() {
		Advice advices = getAdvices();
		int imageId = 0;
		if (advices instanceof CustomChattingDefaultHeadAdvice ) {
			imageId = ((CustomChattingDefaultHeadAdvice)advices).getDefaultHeadImageResId();
		}
		return imageId;
	}

	public int getDefaultTribeHeadImageResId() {
		Advice advices = getAdvices();
		int imageId = 0;
		if (advices instanceof CustomChattingDefaultHeadAdvice ) {
			imageId = ((CustomChattingDefaultHeadAdvice)advices).getDefaultTribeHeadImageResId();
		}
		return imageId;
	}

	public int getDefaultRoomHeadImageResId() {
		Advice advices = getAdvices();
		int imageId = 0;
		if (advices instanceof CustomChattingDefaultHeadAdvice ) {
			imageId = ((CustomChattingDefaultHeadAdvice)advices).getDefaultRoomHeadImageResId();
		}
		return imageId;
	}

	public boolean isNeedRoundRectHead() {
		Advice advices = getAdvices();
		boolean isNeedRoundRectHead = false;
		if (advices instanceof CustomChattingDefaultHeadAdvice ) {
			isNeedRoundRectHead = ((CustomChattingDefaultHeadAdvice)advices).isNeedRoundRectHead();
		}
		return isNeedRoundRectHead;
	}

	/**
	 * Returns radius 0 by default, matching isNeedRoundRectHead's false fallback.
	 */
	public int getRoundRectRadius(){
		Advice advices = getAdvices();
		int radius = 0;
		if (advices instanceof CustomChattingDefaultHeadAdvice ) {
			radius = ((CustomChattingDefaultHeadAdvice)advices).getRoundRectRadius();
		}
		return radius;
	}

}
