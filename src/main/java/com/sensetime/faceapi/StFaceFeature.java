/*
 * Java handle for a face feature held in native memory and addressed by mNativeFeature. Features
 * are built from serialized bytes, turned back into bytes with getByteFeature, and freed by
 * recycle, which finalize also calls. Java serialization writes only the byte form, not the
 * fields.
 */
package com.sensetime.faceapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class StFaceFeature implements Serializable{
	private static final long serialVersionUID = -2078585135917614523L;
	private long mNativeFeature;
	private boolean mRecycled = false;

	public StFaceFeature(){
		mNativeFeature = 0;
	}

	/**
	 * A null array leaves mNativeFeature at zero, whereas createStFaceFeature returns null for the
	 * same input.
	 */
	public StFaceFeature(byte[] feature){
		if(feature != null){
			StFaceLibrary.stFaceDeserializeFeature(feature, this);
		}
	}

	public static StFaceFeature createStFaceFeature(byte[] feature){
		StFaceFeature fea = null;
		if (feature != null){
			fea = new StFaceFeature();
			StFaceLibrary.stFaceDeserializeFeature(feature,fea);
		}
		return fea;
	}

	@Override
	protected void finalize() throws Throwable{
		super.finalize();
		recycle();
	}

	public long getNativeFeature(){
		return this.mNativeFeature;
	}

	public byte[] getByteFeature() throws StFaceException{
		int[] result = new int[1];
		byte[] feature = StFaceLibrary.stFaceSerializeFeature(this,result);
		if(result[0] != 0) throw new StFaceException(result[0]);
		return feature;
	}

	/**
	 * Runs at most once per object; the native release is skipped when the pointer is already
	 * zero.
	 */
	public void recycle(){
		if (!mRecycled){
			mRecycled = true;
			if(mNativeFeature != 0){
				StFaceLibrary.stFaceReleaseFeatures(this);
				mNativeFeature = 0;
			}
		}
	}

	public boolean isRecycled(){
		return mRecycled;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		byte[] feature = null;
		try {
			feature = getByteFeature();
		} catch (StFaceException e) {
			e.printStackTrace();
		}
		if(feature != null){
			out.write(feature);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// read() returns -1 at the end of the data writeObject wrote, so this loop collects
		// exactly those bytes; an empty block, as when serialization failed, skips deserializing.
		int b = in.read();
		while(b > -1){
			baos.write(b);
			b = in.read();
		}
		baos.flush();
		if(baos.size() != 0){
			StFaceLibrary.stFaceDeserializeFeature(baos.toByteArray(),this);
		}
	}
}
