/*
 * Base for native-handle wrappers: subclasses set mFaceHandle and pass mResultCode as a one-slot
 * out-parameter, while release frees the handle once by zeroing it, including on finalize.
 */
package com.sensetime.faceapi;

public abstract class StFaceHandleBase {
	protected int[] mResultCode = new int[1];
	protected long mFaceHandle = 0;

	@Override
	protected void finalize() throws Throwable {
		release();
	}

	public void release() {
		if (mFaceHandle != 0) {
			releaseHandle();
			mFaceHandle = 0;
		}
	}

	protected void checkResultCode(int code) throws StFaceException {
		if (code != 0) {
			throw new StFaceException(code);
		}
	}

	protected void checkResultCode() throws StFaceException {
		checkResultCode(mResultCode[0]);
	}

	abstract protected void releaseHandle();

}
