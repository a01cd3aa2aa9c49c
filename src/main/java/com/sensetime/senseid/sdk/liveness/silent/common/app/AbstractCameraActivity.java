/*
 * Base activity for screens that show a camera preview and turn liveness outcomes into integer
 * result codes. A subclass calls initCameraView with the id of a CameraPreviewView in its layout.
 * That call creates a CameraUtil and hands it the view, the preferred facing, the requested sizes
 * and the current display rotation, then registers an ActivityCameraListener for this activity.
 * The getters read from that CameraUtil and return neutral values before it exists, and onPause
 * detaches the listener and releases the camera while keeping the CameraUtil instance.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sensetime.senseid.sdk.liveness.silent.common.camera.CameraPreviewView;
import com.sensetime.senseid.sdk.liveness.silent.common.camera.CameraUtil;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

public abstract class AbstractCameraActivity extends Activity {

    /**
     * Public result codes; convertResultCode yields every value from 4 to 23 but never 2 or 3.
     */
    public static final int RESULT_CODE_NO_PERMISSIONS = 2;
    public static final int RESULT_CODE_CAMERA_ERROR = 3;
    public static final int RESULT_CODE_LICENSE_FILE_NOT_FOUND = 4;
    public static final int RESULT_CODE_WRONG_STATE = 5;
    public static final int RESULT_CODE_LICENSE_EXPIRE = 6;
    public static final int RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH = 7;
    public static final int RESULT_CODE_CHECK_LICENSE_FAIL = 8;
    public static final int RESULT_CODE_TIMEOUT = 9;
    public static final int RESULT_CODE_CHECK_MODEL_FAIL = 10;
    public static final int RESULT_CODE_MODEL_FILE_NOT_FOUND = 11;
    public static final int RESULT_CODE_ERROR_API_KEY_SECRET = 12;
    public static final int RESULT_CODE_MODEL_EXPIRE = 13;
    public static final int RESULT_CODE_SERVER = 14;
    public static final int RESULT_CODE_DETECT_FAIL = 15;
    public static final int RESULT_CODE_FACE_STATE = 16;
    public static final int RESULT_CODE_SDK_VERSION_MISMATCH = 17;
    public static final int RESULT_CODE_PLATFORM_NOTSUPPORTED = 18;
    public static final int RESULT_CODE_FACE_COVERED = 19;
    public static final int RESULT_CODE_NETWORK_TIMEOUT = 20;
    public static final int RESULT_CODE_FARCLOSE_INVALID = 21;
    public static final int RESULT_CODE_INVALID_ARGUMENTS = 22;
    public static final int RESULT_CODE_SERVER_HACK_FAIL = 23;

    /**
     * Null until initCameraView runs; every getter and onPause check for null, so they may be
     * called before the camera is set up.
     */
    private CameraUtil cameraUtil = null;

    /**
     * Returns true when nothing is asked for or the device is below API 23, where permissions are
     * granted at install time rather than at runtime. Otherwise it stops at the first permission
     * not granted and returns false, so one missing permission fails the whole set.
     */
    protected boolean checkPermission(final String... permissions) {
        if (permissions == null || permissions.length <= 0 || Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps a native ResultCode to one of the RESULT_CODE values, and returns -1 for any code
     * without a case. resultCode must not be null, because switching on a null enum throws
     * NullPointerException.
     */
    protected int convertResultCode(final ResultCode resultCode) {
        int livenessResult = -1;
        switch (resultCode) {
            case STID_E_LICENSE_FILE_NOT_FOUND:
                livenessResult = RESULT_CODE_LICENSE_FILE_NOT_FOUND;
                break;
            case STID_E_CALL_API_IN_WRONG_STATE:
                livenessResult = RESULT_CODE_WRONG_STATE;
                break;
            case STID_E_LICENSE_EXPIRE:
                livenessResult = RESULT_CODE_LICENSE_EXPIRE;
                break;
            case STID_E_LICENSE_VERSION_MISMATCH:
                livenessResult = RESULT_CODE_SDK_VERSION_MISMATCH;
                break;
            case STID_E_LICENSE_PLATFORM_NOT_SUPPORTED:
                livenessResult = RESULT_CODE_PLATFORM_NOTSUPPORTED;
                break;
            case STID_E_LICENSE_BUNDLE_ID_INVALID:
                livenessResult = RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH;
                break;
            case STID_E_LICENSE_INVALID:
                livenessResult = RESULT_CODE_CHECK_LICENSE_FAIL;
                break;
            case STID_E_MODEL_INVALID:
                livenessResult = RESULT_CODE_CHECK_MODEL_FAIL;
                break;
            case STID_E_MODEL_FILE_NOT_FOUND:
                livenessResult = RESULT_CODE_MODEL_FILE_NOT_FOUND;
                break;
            case STID_E_API_KEY_INVALID:
                livenessResult = RESULT_CODE_ERROR_API_KEY_SECRET;
                break;
            case STID_E_MODEL_EXPIRE:
                livenessResult = RESULT_CODE_MODEL_EXPIRE;
                break;
            case STID_E_TIMEOUT:
                livenessResult = RESULT_CODE_TIMEOUT;
                break;
            case STID_E_SERVER_ACCESS:
                livenessResult = RESULT_CODE_SERVER;
                break;
            case STID_E_FARCLOSE_INVALID:
                livenessResult = RESULT_CODE_FARCLOSE_INVALID;
                break;
            // Detection failure and configuration-check failure both become
            // RESULT_CODE_DETECT_FAIL, so callers cannot tell them apart.
            case STID_E_DETECT_FAIL:
            case STID_E_CHECK_CONFIG_FAIL:
                livenessResult = RESULT_CODE_DETECT_FAIL;
                break;
            case STID_E_SERVER_HACK:
                livenessResult = RESULT_CODE_SERVER_HACK_FAIL;
                break;
            case STID_E_NOFACE_DETECTED:
                livenessResult = RESULT_CODE_FACE_STATE;
                break;
            case STID_E_FACE_COVERED:
                livenessResult = RESULT_CODE_FACE_COVERED;
                break;
            case STID_E_SERVER_TIMEOUT:
                livenessResult = RESULT_CODE_NETWORK_TIMEOUT;
                break;
            case STID_E_INVALID_ARGUMENTS:
                livenessResult = RESULT_CODE_INVALID_ARGUMENTS;
                break;
            default:
                livenessResult = -1;
                break;
        }
        return livenessResult;
    }

    /**
     * Returns 0 before initCameraView; afterwards it returns the CameraUtil value, which is -1
     * while no camera info is known.
     */
    protected int getCameraOrientation() {
        return cameraUtil == null ? 0 : cameraUtil.getCameraOrientation();
    }

    /**
     * Returns null before initCameraView or before a size is chosen; after onPause the last size
     * is still returned, because releaseCamera does not clear it.
     */
    protected Size getPreviewSize() {
        return cameraUtil == null ? null : cameraUtil.getPreviewSize();
    }

    /**
     * If id is not found, null passes through the cast and setPreviewView ignores it, so no camera
     * is set up; if id names another view type, the cast throws ClassCastException. The display
     * rotation is read only once here, and each call replaces cameraUtil with a new instance.
     */
    protected void initCameraView(final int id, final boolean preferFront, final Size previewSize, final Size pictureSize) {
        cameraUtil = new CameraUtil();
        final CameraPreviewView cameraView = (CameraPreviewView) findViewById(id);
        cameraUtil.setPreviewView(cameraView, preferFront, previewSize, pictureSize,
                getWindowManager().getDefaultDisplay().getRotation());
        cameraUtil.setOnCameraListener(new ActivityCameraListener(this));
    }

    /**
     * False before initCameraView; otherwise it reflects the facing recorded when the camera was
     * opened, not the preferFront argument.
     */
    protected boolean isUsingFrontCamera() {
        return cameraUtil != null && cameraUtil.isUsingFrontCamera();
    }

    /**
     * Called when camera preview data fetched.
     *
     * @param data nv21 data byte array
     * @param size width-height paired camera preview image size
     */
    public abstract void onCameraDataFetched(final byte[] data, final Size size);

    /**
     * Clears the listener before releasing, so errors that CameraUtil reports from now on no
     * longer reach this activity. cameraUtil itself is kept, so the getters still return the last
     * known values.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cameraUtil != null) {
            cameraUtil.setOnCameraListener(null);
            cameraUtil.releaseCamera();
        }
    }

}
