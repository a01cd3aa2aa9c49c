package com.sensetime.faceapi;

public class StFaceLicense {
	
	/**
	 * Initialize group license. <br>
	 * 
	 * @param licenseKey
	 *            key for the license
	 * @param licenseFile
	 *            license file name
	 * @return result code of the native library
	 */
	public static int initPublicLicense(String licenseKey, String licenseFile){
		// The native result code is returned as-is; unlike the handle classes, nothing here throws
		// StFaceException.
		return StFaceLibrary.initPublicLicense(licenseKey, licenseFile);
	}
	
	public static int addLeafLicense(String licenseFile){
		return StFaceLibrary.addLeafLicense(licenseFile);
	}
	
}
