package com.sensetime.faceapi;

/**
 * 定义二维坐标点
 * 
 */
public class StPointF {
	
	/**
	 * 点的横坐标
	 */
	public float x;
	
	/**
	 * 点的纵坐标
	 */
	public float y;
	
	/**
	 * 构造函数
	 */
	public StPointF() {
	}
	
	/**
	 * 构造函数，指定点的横纵坐标
	 * 
	 * @param x x的坐标值
	 * @param y y的坐标值
	 */
	public StPointF(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * 拷贝构造函数，从其它坐标点拷贝出新的点
	 * 
	 * @param pointF 点坐标对象
	 */
	public StPointF(StPointF pointF) {
		// Copies the values, so later changes to either point do not affect the other. A null
		// argument throws NullPointerException.
		this.x = pointF.x;
		this.y = pointF.y;
	}
	
	@Override
	public String toString() {
		return "StPointF(" + this.x + ", " + this.y + ")";
	}
}
