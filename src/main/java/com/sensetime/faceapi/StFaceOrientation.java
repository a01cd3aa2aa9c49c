package com.sensetime.faceapi;

/**
 * Bit flags 1, 2, 4 and 8; ST_FACE_UNKNOWN is all four ORed together, 15.
 */
public class StFaceOrientation {

	private StFaceOrientation() {
	}

	/**
	 * face up
	 */
	public static final int ST_FACE_UP = 1 << 0;
	/**
	 * face left
	 */
	public static final int ST_FACE_LEFT = 1 << 1;
	/**
	 * face down
	 */
	public static final int ST_FACE_DOWN = 1 << 2;
	/**
	 * face right
	 */
	public static final int ST_FACE_RIGHT = 1 << 3;
	/**
	 * face unknown
	 */
	public static final int ST_FACE_UNKNOWN = ST_FACE_UP | ST_FACE_LEFT | ST_FACE_DOWN | ST_FACE_RIGHT;
}
