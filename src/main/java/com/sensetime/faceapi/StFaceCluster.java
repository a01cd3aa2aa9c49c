/*
 * Wraps a native clustering handle built from a model path; cluster hands the features and a
 * caller-owned result array to the native call.
 */
package com.sensetime.faceapi;

public class StFaceCluster extends StFaceHandleBase {

	public StFaceCluster(String model) throws StFaceException {
		mFaceHandle = StFaceLibrary.stFaceCreateClustering(model, mResultCode);
		checkResultCode();
	}
	
	public void cluster(StFaceFeature[] features, int[] result) throws StFaceException{
		// Status is the return value here, not mResultCode.
		int res = StFaceLibrary.stFaceClustering(mFaceHandle, features, result);
		checkResultCode(res);
	}
	
	@Override
	protected void releaseHandle() {
		StFaceLibrary.stFaceDestroyClustering(mFaceHandle);
	}

}
