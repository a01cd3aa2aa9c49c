/*
 * Value object for one detected face: a rectangle, landmark points, a score, three head-pose
 * angles, an eye distance and an id, all set once through the full constructor and then only read.
 */
package com.sensetime.faceapi;

import java.util.Arrays;

public class StFace {
	private StRect mFaceRect;
	private StPointF[] mFacePoints;
	private float mScore;
	private float mYaw;
	private float mPitch;
	private float mRoll;
	private float mEyeDist;
	private int mId;

	/**
	 * Leaves the rectangle and points null and every number zero.
	 */
	public StFace(){
	}

	public StFace(StRect faceRect,StPointF[] points,float score,
				  float yaw,float pitch,float roll,float eyeDist,int id){
		mFaceRect = faceRect;
		mFacePoints = points;
		mScore = score;
		mYaw = yaw;
		mPitch = pitch;
		mRoll = roll;
		mEyeDist = eyeDist;
		mId = id;
	}
	
	public StRect getFaceRect(){
		return mFaceRect;
	}
	
	/**
	 * Returns the stored array itself, so changes made by a caller show up in this face.
	 */
	public StPointF[] getPointsArray(){
		return mFacePoints;
	}
	
	public float getScore(){
		return mScore;
	}
	
	public float getPitch(){
		return mPitch;
	}
	
	public float getYaw(){
		return mYaw;
	}
	
	public float getRoll(){
		return mRoll;
	}
	
	public float getEyeDist(){
		return mEyeDist;
	}
	
	public int getId(){
		return mId;
	}

	public String toString(){
		return "CvRect :" + mFaceRect + ", CvPointF :" + Arrays.toString(mFacePoints) + ",Score :" + mScore + ",mYaw :" + mYaw +
				",mPitch :" + mPitch + ",mRoll :" + mRoll + ",mEyeDist :" + mEyeDist + ",mId :" + mId;
	}
}
