/*
 * Detects faces with a native detector handle created from a model path and a config value. The
 * Object overload accepts an Android Bitmap or an AWT BufferedImage, chosen by class name. The
 * BufferedImage path converts the image to BGRA bytes and delegates to the byte overload, which
 * makes the native call and checks mResultCode[0]. Any nonzero code becomes a StFaceException.
 */
package com.sensetime.faceapi;

public class StFaceDetector extends StFaceHandleBase {

	public StFaceDetector(String model, int detectConfig)
			throws StFaceException {
		mFaceHandle = StFaceLibrary.stFaceCreateDetector(model, detectConfig,
				mResultCode);
		checkResultCode();
	}

	public float getDetectThreshold() throws StFaceException {
		// Reads the threshold through the native handle; the value is returned only after the
		// result code is checked.
		float detection_threshold = StFaceLibrary
				.getDetectThreshold(mFaceHandle, mResultCode);
		checkResultCode();
		return detection_threshold;
	}
	
	public void setDetectThreshold(float threshold) throws StFaceException {
		StFaceLibrary.setDetectThreshold(mFaceHandle, threshold, mResultCode);
		checkResultCode();
	}
	
	public StFace[] detect(Object image, int algorithmConfig)  throws StFaceException {
		if(image == null){
			throw new StFaceException(-1);
		}
		
		StFace[] faces = null;
		if (image.getClass().getName().equals("android.graphics.Bitmap")) {
			Object bitmap = StUtils.preProcessImage(image);
			faces = StFaceLibrary.stFaceDetect(mFaceHandle, bitmap,
					algorithmConfig, mResultCode);
			checkResultCode();
		} else if (image.getClass().getName()
				.equals("java.awt.image.BufferedImage")) {
			// Null bytes throw code -1100; otherwise the stride is width × 4, so an image 1280
			// pixels wide gives 5120 bytes per row.
			byte[] imageByte = StUtils.getBGRAImageByte(image);
			if (imageByte == null) {
				throw new StFaceException(-1100);
			} else {
				// pixel format 4: BGRA, 4 bytes per pixel
				faces = detect(imageByte, 4,
								StUtils.getImageWidth(image),
								StUtils.getImageHeight(image),
								StUtils.getImageWidth(image) * 4,
								algorithmConfig);
			}
		} else {
			throw new StFaceException(-1);
		}
		return faces;
	}
	
	public StFace[] detect(byte[] imageData, int imageFormat, int imageWidth, int imageHeight, int strideBytes, int algorithmConfig) throws StFaceException {
		StFace[] result = StFaceLibrary.stFaceDetectBytes(mFaceHandle, imageData, imageFormat,
				 imageWidth, imageHeight, strideBytes, algorithmConfig, mResultCode);
		checkResultCode();
		return result;
	}

	@Override
	protected void releaseHandle() {
		StFaceLibrary.stFaceDestroyDetector(mFaceHandle);
	}

}
