package com.sensetime.faceapi;

/**
 * 定义矩形框: the face rectangle of a StFace, in image pixels.
 */
public class StRect {

	public int left;

	public int top;

	public int right;

	public int bottom;

	public StRect() {
	}

	public StRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public StRect(StRect rect) {
		this(rect.left, rect.top, rect.right, rect.bottom);
	}
}
