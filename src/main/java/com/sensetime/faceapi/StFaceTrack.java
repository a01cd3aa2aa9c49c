package com.sensetime.faceapi;

/**
 * 人脸跟踪处理类
 * 
 */
public class StFaceTrack extends StFaceHandleBase {

	/**
	 * 初始化检测配置
	 * 
	 * @param modelPath 模型路径
	 * @param maxFace 每帧检测人脸最大数量 
	 * @throws StFaceException SO->0:初始化检测配置成功 其它错误值：失败
	 */
	public StFaceTrack(String modelPath, int maxFace) throws StFaceException {

		// The native call reports its status through mResultCode. checkResultCode turns a failure
		// into StFaceException, so no tracker is returned on error.
		mFaceHandle = StFaceLibrary.stFaceCreateTrack(modelPath,
				maxFace, mResultCode);

		checkResultCode();
	}

	/**
	 * 设置每帧跟踪的最大人脸数
	 * 
	 * @param maxFace 每帧检出的最大人脸数
	 * @return 底层接口的返回值
	 * @throws StFaceException
	 */
	public int setMaxFaceLimit(int maxFace) throws StFaceException {
		int result = 0;

		// The native return value is passed back unchanged. Failure is reported separately through
		// mResultCode.
		result = StFaceLibrary.setTrackCountLimit(mFaceHandle, maxFace,
				mResultCode);

		checkResultCode();

		return result;
	}
	
	/**
	 * 从一帧图片中跟踪人脸的位置
	 * 
	 * @param image 以Bitmap格式的图片或者BufferedImage格式的位图(建议格式为ARGB8888)
	 * @param detect_timespec 人脸检测算法的检测间隔
	 * @return 以StFace数据格式返回人脸信息
	 * @throws StFaceException
	 */
	public StFace[] track(Object image, int detect_timespec) throws StFaceException {
		if(image == null) // 判断传入的图片不为空
		{
			throw new StFaceException(StResult.ST_E_INVALIDARG);
		}
		
		StFace[] pFaces;
		
		// The type is matched by exact class name, so neither android nor java.awt is needed to
		// compile. A subclass has a different name and is rejected as an invalid argument.
		if(image.getClass().getName().equals("android.graphics.Bitmap")) //判断是否是Bitmap类型
		{	
			// Yields an ARGB_8888 Bitmap, copying only when the original uses another config.
			Object newBitmap = StUtils.preProcessImage(image); //对Bitmap进行预处理，转换为指定类型
			pFaces = StFaceLibrary.stFaceTrack(mFaceHandle, newBitmap, detect_timespec, mResultCode);
			checkResultCode();
		}
		else if(image.getClass().getName().equals("java.awt.image.BufferedImage")) //判断是否为BufferedImage类型
		{
			// Returns null when the pixels cannot be read. The bytes are B, G, R, A per pixel, so
			// the stride is width * 4; a 640 pixel wide image gives 2560 bytes per row.
			byte[] imageData = StUtils.getBGRAImageByte(image); //对BufferedImage类型转换

			if(imageData == null)
			{
				throw new StFaceException(StResult.ST_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT); // 检测预处理操作是否成功
			}
			
			//从字节数组中检测人脸
			pFaces = track(imageData, StImageFormat.ST_PIX_FMT_BGRA8888, StUtils.getImageWidth(image), StUtils.getImageHeight(image), StUtils.getImageWidth(image) * 4, detect_timespec);
		}
		else 
		{
			throw new StFaceException(StResult.ST_E_INVALIDARG);
		}
		return pFaces;
	}
	
	/**
	 * 从一帧图片中跟踪人脸的位置
	 * 
	 * @param imageData 图像的数据
	 * @param pix_fmt 像素格式
	 * @param width 图像的宽度
	 * @param height 图像的高度
	 * @param stride 图像的跨度
	 * @param detect_timespec 人脸检测算法的检测间隔
	 * @return 以StFace数据格式返回人脸信息
	 * @throws StFaceException
	 */
	public StFace[] track(byte[] imageData, int pix_fmt, int width, int height,
			int stride, int detect_timespec) throws StFaceException {
		StFace[] pFaces = StFaceLibrary.stFaceTrackBytes(mFaceHandle, imageData, pix_fmt, width,
				height, stride, detect_timespec, mResultCode);

		checkResultCode();

		return pFaces;
	}

	/**
	 * 释放人脸检测处理相关资源
	 */
	@Override
	protected void releaseHandle() {
		// Frees the native tracker handle owned by this object.
		StFaceLibrary.stFaceDestroyTrack(mFaceHandle);
	}
}
