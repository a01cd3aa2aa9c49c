package com.sensetime.faceapi;

/**
 * 定义图片的像素格式
 * 
 */
public interface StImageFormat {
	/**
	 * GRAY8：灰度图单通道灰度图
	 */
	public static final int ST_PIX_FMT_GRAY8 = 0;
	/**
	 * YUV420P：YUV平面格式，共有三个平面，Y在第一个平面，U在第二个平面，V在第三个平面
	 */
	public static final int ST_PIX_FMT_YUV420P = 1;
	/**
	 * NV12：双平面格式，共有两个平面，Y在第一个平面，UV交错，U在偶数位，V在奇数位
	 */
	public static final int ST_PIX_FMT_NV12 = 2;
	/**
	 * NV21：双平面格式，共有两个平面，Y在第一个平面，UV交错，V在偶数位，U在奇数位
	 */
	public static final int ST_PIX_FMT_NV21 = 3;
	/**
	 * BGRA8888： 红绿蓝8位，第四字节保留，大端存储
	 */
	public static final int ST_PIX_FMT_BGRA8888 = 4;
	/**
	 * BGR888：红绿蓝8位，大端存储
	 */
	public static final int ST_PIX_FMT_BGR888 = 5;
	/**
	 * RGBA8888：红绿蓝8位，第四字节保留，大端存储。 
	 */
	public static final int ST_PIX_FMT_RGBA8888 = 6;
	/**
	 * RGB888：红绿蓝8位，大端存储。
	 */
	public static final int ST_PIX_FMT_RGB888 = 7;
}
