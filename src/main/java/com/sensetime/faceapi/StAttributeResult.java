/*
 * Holds one face's attribute result as two fixed-size int arrays, one for features and one for
 * emotions, each with 32 slots. StFaceAttribute has the native library fill plain int arrays and
 * then copies them in through the package-private setters, so callers only ever read. Each getter
 * returns the value at a fixed slot index, so the slot order must match what the native side
 * writes. toString prints the eleven named feature slots and the first ten emotion slots.
 */
package com.sensetime.faceapi;

public class StAttributeResult {
	/**
	 * Also sizes the arrays StFaceAttribute hands to the native call, so the two sizes must stay
	 * equal or setFeature fails.
	 */
	public static final int ST_FEATURE_LENGTH = 32;
	public static final int ST_EMOTION_LENGTH = 32;
	
	/**
	 * Slot indices into mFeature; slots 11 to 31 are allocated, but no getter reads them.
	 */
	private int ST_FEATURE_AGE = 0;
	private int ST_FEATURE_GENDER_MALE = 1;
	private int ST_FEATURE_ATTRACTIVE = 2;
	
	private int ST_FEATURE_EYEGLASS = 3;
	private int ST_FEATURE_SUNGLASS = 4;
	private int ST_FEATURE_SMILE = 5;
	private int ST_FEATURE_MASK = 6;
	private int ST_FEATURE_RACE = 7;
	
	private int ST_FEATURE_EYE_OPEN = 8;
	private int ST_FEATURE_MOUTH_OPEN= 9;
	private int ST_FEATURE_BEARD= 10;
	
	/**
	 * Slot indices into mEmotion, numbered from zero; toString relies on this order matching its
	 * label list.
	 */
	private int ST_EMOTION_ANGRY = 0;
	private int ST_EMOTION_CALM= 1;
	private int ST_EMOTION_CONFUSED= 2;
	private int ST_EMOTION_DISGUST= 3;
	private int ST_EMOTION_HAPPY= 4;
	private int ST_EMOTION_SAD = 5;
	private int ST_EMOTION_SCARED= 6;
	private int ST_EMOTION_SUPRISED= 7;
	private int ST_EMOTION_SQUINT= 8;
	private int ST_EMOTION_SCREAM= 9;
	
	private int[] mFeature = new int[ST_FEATURE_LENGTH];
	private int[] mEmotion = new int[ST_EMOTION_LENGTH];
	
	/**
	 * Copies the values rather than keeping the caller's array; an input longer than 32 throws
	 * IndexOutOfBoundsException, and a shorter one leaves the later slots at zero.
	 */
	void setFeature(int[] feature){
		System.arraycopy(feature, 0, mFeature, 0, feature.length);
	}
	
	void setEmotion(int[] emotion){
		System.arraycopy(emotion, 0, mEmotion, 0, emotion.length);
	}
	
	public int getAge(){
		return mFeature[ST_FEATURE_AGE];
	}
	
	public int getGenderMaleScore(){
		return mFeature[ST_FEATURE_GENDER_MALE];
	}
	
	public int getAttrActive(){
		return mFeature[ST_FEATURE_ATTRACTIVE];
	}
	
	public int getEyeGlassScore(){
		return mFeature[ST_FEATURE_EYEGLASS];
	}
	
	public int getSunGlassScore(){
		return mFeature[ST_FEATURE_SUNGLASS];
	}
	
	public int getSmileScore(){
		return mFeature[ST_FEATURE_SMILE];
	}
	
	public int getMaskScore(){
		return mFeature[ST_FEATURE_MASK];
	}
	
	public int getRace(){
		return mFeature[ST_FEATURE_RACE];
	}
	
	public int getEyeOpenScore(){
		return mFeature[ST_FEATURE_EYE_OPEN];
	}
	
	public int getMouthOpenScore(){
		return mFeature[ST_FEATURE_MOUTH_OPEN];
	}
	
	public int getBeardScore(){
		return mFeature[ST_FEATURE_BEARD];
	}
	
	public int getAngryScore(){
		return mEmotion[ST_EMOTION_ANGRY];
	}
	
	public int getCalmScore(){
		return mEmotion[ST_EMOTION_CALM];
	}
	
	public int getConfusedScore(){
		return mEmotion[ST_EMOTION_CONFUSED];
	}
	
	public int getDisgustScore(){
		return mEmotion[ST_EMOTION_DISGUST];
	}
	
	public int getHappyScore(){
		return mEmotion[ST_EMOTION_HAPPY];
	}
	
	public int getSadScore(){
		return mEmotion[ST_EMOTION_SAD];
	}
	
	public int getScaredScore(){
		return mEmotion[ST_EMOTION_SCARED];
	}
	
	public int getSurprisedScore(){
		return mEmotion[ST_EMOTION_SUPRISED];
	}
	
	public int getSquintScore(){
		return mEmotion[ST_EMOTION_SQUINT];
	}
	
	public int getScreamScore(){
		return mEmotion[ST_EMOTION_SCREAM];
	}

	public String toString(){
		
		String featureStr = "feature: { age: " + getAge() +
				"  GenderMaleScore: " + getGenderMaleScore() +
				"  attractive: " + getAttrActive() +
				"  eyeglass score: " + getEyeGlassScore() +
				"  sunglass score: " + getSunGlassScore() +
				"  smile score: " + getSmileScore() +
				"  mask score: " + getMaskScore() +
				"  race: " + getRace() +
				"  eye open score: " + getEyeOpenScore() +
				"  mouth open score: " + getMouthOpenScore() +
				"  beard score: " + getBeardScore() + " }";
		
		String[] emotionScores = {"angry", "calm", "confused", "disgust", "happy",
				"sad", "scared", "suprised", "squint", "scream"};
		
		StringBuilder sb = new StringBuilder();
		// Indexes mEmotion directly by i, so label i must match emotion slot i; for example, i = 4
		// prints the happy label with mEmotion[4], the same slot getHappyScore reads.
		for( int i = 0; i < emotionScores.length; i++){
			sb.append(emotionScores[i] + " score :" + mEmotion[i] + " ");
		}
		String emotionStr = "emotion: { " + sb.toString() + " }";
		return featureStr + "\n" + emotionStr;
	}
}
