/*
 * Removes watermarks from raw image bytes through a native handle created from a model path.
 */
package com.sensetime.faceapi;

public class StFaceDewatermark extends StFaceHandleBase {

	public StFaceDewatermark(String modelPath) throws StFaceException{
		mFaceHandle = StFaceLibrary.stFaceCreateDeWatermark(modelPath, mResultCode);
		checkResultCode();
	}
	
	public byte[] dewatermark(byte[] imageData, int pixelFormat, int imageWidth, int imageHeight, int pixelStride, int outputQuality) throws StFaceException{
		if(imageData == null){
			throw new StFaceException(-1);
		}
		// The output buffer is allocated at exactly the input's length and is returned only after
		// the result code is checked; a null input throws code -1 first.
		byte[] output = new byte[imageData.length];
		StFaceLibrary.stFaceDeWatermarkBytes(mFaceHandle, imageData, output, 
				pixelFormat, imageWidth, imageHeight, pixelStride, outputQuality, mResultCode);
		checkResultCode();
		return output;
	}
	
	@Override
	protected void releaseHandle() {
		StFaceLibrary.stFaceDestroyDeWatermark(mFaceHandle);
	}

}
