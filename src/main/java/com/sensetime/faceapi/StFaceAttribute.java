/*
 * Runs attribute analysis on one face through a native handle created from a model path in the
 * constructor. Each attribute call allocates two 32-slot int arrays, lets the native call fill
 * them and set mResultCode[0], and throws on a nonzero code. Only after that check does it copy
 * the arrays into a new StAttributeResult.
 */
package com.sensetime.faceapi;

public class StFaceAttribute extends StFaceHandleBase {
	
	public StFaceAttribute(String model) throws StFaceException{
		mFaceHandle = StFaceLibrary.stFaceCreateAttribute(model, mResultCode);
		checkResultCode();
	}
	
	public StAttributeResult attribute(Object image, StFace faceInfo) throws StFaceException{
		if(image == null){
			throw new StFaceException(-1);
		}

		int[] attriArray = new int[StAttributeResult.ST_FEATURE_LENGTH];
		int[] emotionArray = new int[StAttributeResult.ST_EMOTION_LENGTH];
		// Matches the class by name, so no Android or AWT type is needed at compile time; any
		// other class throws code -1.
		if(image.getClass().getName().equals("android.graphics.Bitmap")){
			Object bitmap = StUtils.preProcessImage(image);
			StFaceLibrary.stFaceAttribute(mFaceHandle, bitmap , faceInfo, attriArray, emotionArray, mResultCode);
		}else if(image.getClass().getName().equals("java.awt.image.BufferedImage")){
			byte[] imageByte = StUtils.getBGRAImageByte(image);
			// A null byte array throws code -1100 before any native call; otherwise the row stride
			// passed is width × 4, so a 640-pixel-wide image gives 2560 bytes per row.
			if (imageByte == null) {
				throw new StFaceException(-1100);
			} else {
				// pixel format 4: BGRA, 4 bytes per pixel
				StFaceLibrary.stFaceAttributeBytes(mFaceHandle, imageByte, 
						4, StUtils.getImageWidth(image), StUtils.getImageHeight(image), 
						StUtils.getImageWidth(image) * 4, faceInfo, attriArray, emotionArray, mResultCode);
			}
		}else{
			throw new StFaceException(-1);
		}
		checkResultCode();
		StAttributeResult st = new StAttributeResult();
		st.setFeature(attriArray);
		st.setEmotion(emotionArray);
		return st;
	}

	public StAttributeResult attribute(byte[] imagedata, int pixel_format, int width, int height, int stride, StFace faceInfo) throws StFaceException{
		StAttributeResult st = new StAttributeResult();
		int[] attriArray = new int[StAttributeResult.ST_FEATURE_LENGTH];
		int[] emotionArray = new int[StAttributeResult.ST_EMOTION_LENGTH];

		StFaceLibrary.stFaceAttributeBytes(mFaceHandle, imagedata, pixel_format, width, height, stride, faceInfo, attriArray, emotionArray, mResultCode);
		checkResultCode();
		st.setFeature(attriArray);
		st.setEmotion(emotionArray);
		return st;
	}

	
	@Override
	protected void releaseHandle() {
		StFaceLibrary.stFaceDestroyAttribute(mFaceHandle);
	}
}
