package com.sensetime.faceapi;

/**
 * 人脸搜索处理类
 *
 */
public class StFaceSearch extends StFaceHandleBase {
	/**
	 * 用于人脸搜索处理的StFaceVerify对象，用户可以传入StFaceVerify对象
	 */
	private StFaceVerify mStFaceVerify = null;
	/**
	 * 用于指定是否需要在销毁时释放mStFaceVerify
	 */
	private boolean mNeedRelease = false;
	
	/**
	 * 构造函数，使用用户传入的StFaceVerify对象，当前对象销毁时不会释放该人脸验证对象
	 * @param stFaceVerify 用于特征值提取的StFaceVerify对象
	 * @throws StFaceException	S->0：创建人脸特征值提取对象成功	其它错误值：失败
	 */
	public StFaceSearch(StFaceVerify stFaceVerify) throws StFaceException {
		if(stFaceVerify == null) {
			throw new StFaceException(StResult.ST_E_INVALIDARG);
		}
		
		mStFaceVerify = stFaceVerify;
		// The search reuses the verifier's native handle and does not own it. releaseHandle frees
		// the verifier only when this class created it.
		mFaceHandle = mStFaceVerify.mFaceHandle;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param modelPath 验证模型文件路径
	 * @throws StFaceException SO->0：创建人脸搜索处理对象成功 其它错误值：失败
	 */
	public StFaceSearch(String modelPath) throws StFaceException {
		mStFaceVerify = new StFaceVerify(modelPath);
		mFaceHandle = mStFaceVerify.mFaceHandle;
		// Only a verifier built here is released on destroy. A verifier passed to the other
		// constructor stays the caller's to release.
		mNeedRelease = true;
	}

	/**
	 * 从人脸特征列表中搜索相似的人脸
	 * 
	 * @param faceFeatureList 用于搜索的人脸特征列表
	 * @param faceFeature 待搜索的人脸特征，可以使用stFaceGetFeature获得
	 * @param threshold 相似度门限
	 * @param faceMatchList 匹配的人脸列表，这是内存指针由用户管理
	 * @param scoreList 相似度值。这是内存指针由用户管理
	 * @return 找到的匹配人脸数量
	 * @throws StFaceException
	 * 				+ ST_OK                      :    搜索成功
	 * 				+ ST_E_FAIL                  :    未知错误
	 * 				+ ST_E_HANDLE                :    句柄无效
	 * 				+ ST_E_OUTOFMEMORY           :    可用内存不足
	 * 				+ ST_E_INVALIDARG            :    传入的参数无效
	 */
	public int searchFaceFromList(StFaceFeature[] faceFeatureList, StFaceFeature faceFeature, 
				int threshold, int[] faceMatchList, float[] scoreList) throws StFaceException {
		int result = 0;
		int[] resultFoundCount = new int[1];
		// The native call writes the match count into resultFoundCount[0]. faceMatchList and
		// scoreList are filled in place, so the caller allocates them.
		mResultCode[0] = StFaceLibrary.stFaceSearchFaceFromList(mStFaceVerify.mFaceHandle, 
				faceFeatureList, faceFeature, threshold, faceMatchList, scoreList, resultFoundCount);

		// The status is checked before the count is read, so a failed search throws instead of
		// returning a count.
		checkResultCode();
		result = resultFoundCount[0];
		
		return result;
	}
	
	/**
	 * 释放人脸搜索处理资源
	 */
	@Override
	protected void releaseHandle() {
		if(mNeedRelease && mStFaceVerify != null) {
			mStFaceVerify.release();
			// Cleared so a second release does not release the verifier again.
			mStFaceVerify = null;
		}
	}
}
