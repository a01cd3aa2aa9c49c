/*
 * Carries a native result code and turns it into text through StResult only when a message is
 * requested.
 */
package com.sensetime.faceapi;

public class StFaceException extends Exception {
	
	private int mResultCode;
	public StFaceException( int resultCode){
		mResultCode = resultCode;
	}
	
	@Override
	public String getMessage(){
		return StResult.getErrorInfo(mResultCode);
	}
	
	@Override
	public String getLocalizedMessage(){
		return StResult.getCNErrorInfo(mResultCode);
	}

}
