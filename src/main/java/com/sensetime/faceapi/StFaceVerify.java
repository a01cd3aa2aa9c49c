package com.sensetime.faceapi;

/**
 * 人脸验证处理类
 * 
 */
public class StFaceVerify extends StFaceHandleBase {
	/**
	 * 构造函数，通过模型文件路径创建人脸验证处理对象
	 * 
	 * @param modelPath 验证模型文件路径
	 * @throws StFaceException SO->0:创建人脸验证处理对象成功	其它错误值：失败
	 */
	public StFaceVerify(String modelPath) throws StFaceException {
		mFaceHandle = StFaceLibrary.stFaceCreateVerify(modelPath,
				mResultCode);

		checkResultCode();
	}
	
	/**
	 * 构造函数，基于已有的处理对象创建新的人脸验证处理对象
	 * 
	 * @param faceVerify 已有的人脸验证处理对象
	 * @throws StFaceException SO->0:创建人脸验证处理对象成功	其它错误值：失败
	 */
	public StFaceVerify(StFaceVerify faceVerify) throws StFaceException {
		// Creates a separate native handle from an existing verifier. Each object destroys only
		// its own handle in releaseHandle.
		mFaceHandle = StFaceLibrary.stFaceCreateMultiVerify(faceVerify.mFaceHandle, mResultCode);

		checkResultCode();
	}

	/**
	 * 从一张图片中的人脸区域提取特征值
	 * 
	 * @param image 以Bitmap格式的图片或者BufferedImage格式的位图(建议格式为ARGB8888)
	 * @param stFaceRet 人脸检测出来的区域
	 * @return 人脸特征类
	 * @throws StFaceException SO->0:人脸提取特征成功	其它错误值：失败
	 */
	public StFaceFeature getFeature(Object image, StFace stFaceRet) throws StFaceException {
		
		StFaceFeature faceFeature;
		
		// Both arguments are checked before the type dispatch, so a null never reaches the
		// reflection calls.
		if(image == null || stFaceRet == null) //判断图片或者人脸信息不为空
		{
			throw new StFaceException(StResult.ST_E_INVALIDARG);
		}
		
		// Matching is by exact class name, so subclasses of Bitmap or BufferedImage fall through
		// to the invalid argument branch.
		if(image.getClass().getName().equals("android.graphics.Bitmap")) //判断是否是Bitmap类型
		{	
			Object newBitmap = StUtils.preProcessImage(image); //对Bitmap进行预处理，转换为指定类型
			// The Bitmap object itself goes to the native call, so no width, height or stride is
			// passed here.
			faceFeature = StFaceLibrary.stFaceGetFeature(mFaceHandle, newBitmap, stFaceRet, mResultCode);
			checkResultCode();
		}
		else if(image.getClass().getName().equals("java.awt.image.BufferedImage")) //判断是否为BufferedImage类型
		{
			// Bytes come out as B, G, R, A, which is why ST_PIX_FMT_BGRA8888 and a stride of width
			// * 4 are used; a 100 pixel wide image gives 400 bytes per row.
			byte[] imageData = StUtils.getBGRAImageByte(image); //对BufferedImage类型转换

			if(imageData == null)
			{
				throw new StFaceException(StResult.ST_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT); // 检测预处理操作是否成功
			}
			
			//从字节数组中提取特征值
			faceFeature = getFeature(imageData, StImageFormat.ST_PIX_FMT_BGRA8888, StUtils.getImageWidth(image), StUtils.getImageHeight(image), StUtils.getImageWidth(image) * 4, stFaceRet);
		}
		else 
		{
			throw new StFaceException(StResult.ST_E_INVALIDARG);
		}

		return faceFeature;
	}
	
	/**
	 * 从一张图片中的人脸区域提取特征值
	 * 
	 * @param imageData 图像的数据
	 * @param pix_fmt 像素格式
	 * @param width 图像的宽度
	 * @param height 图像的高度
	 * @param stride 图像的跨度
	 * @param stFaceRet 人脸检测出来的区域
	 * @return 人脸特征类
	 * @throws StFaceException SO->0:人脸提取特征成功	其它错误值：失败
	 */
	public StFaceFeature getFeature(byte[] imageData, int pix_fmt, int width, int height,
			int stride, StFace stFaceRet) throws StFaceException {
		StFaceFeature feature;
		feature = StFaceLibrary.stFaceGetFeatureBytes(mFaceHandle, imageData, pix_fmt,
				width, height, stride, stFaceRet, mResultCode);

		checkResultCode();

		return feature;
	}

	/**
	 * 比较两个人脸特征值
	 * 
	 * @param feature1 第一个人脸特征的实例
	 * @param feature2 另一个人脸特征的实例
	 * @return 两个人脸特征值类似的程度
	 * @throws StFaceException SO->0:比对人脸特征成功	其它错误值：失败
	 */
	public float compareFeature(StFaceFeature feature1, StFaceFeature feature2)
			throws StFaceException {
		float fResult;
		fResult = StFaceLibrary.stFaceCompareFaceFeature(mFaceHandle, feature1,
				feature2, mResultCode);

		// The score is returned only after the status check passes. On failure the exception
		// replaces it.
		checkResultCode(mResultCode[0]);
		return fResult;
	}

	/**
	 * 释放人脸验证处理相关资源
	 */
	@Override
	protected void releaseHandle() {
		StFaceLibrary.stFaceDestroyVerify(mFaceHandle);
	}
}
