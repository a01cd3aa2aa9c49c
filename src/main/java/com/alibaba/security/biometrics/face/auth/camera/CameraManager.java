/*
 * Keeps one shared wrapper around the legacy android.hardware.Camera that opens a camera,
 * configures and runs its preview, and takes still pictures. The expected order is getInstance,
 * optionally setListener, openCamera(context), then startPreview(holder, rate); after that,
 * setPreviewCallback, autoFocus and takePicture act on the running preview. stopCamera or dismiss
 * releases the camera. The open camera, the cached Camera.Parameters and the previewing flag are
 * state shared by all of these steps. Failures are reported to the ProgressListener through
 * onStepChanged(1014), and a started preview is reported through onFinished.
 */
package com.alibaba.security.biometrics.face.auth.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.alibaba.security.biometrics.build.BytesListener;
import com.alibaba.security.biometrics.build.CameraSizeSelector;
import com.alibaba.security.biometrics.build.CrashReporter;
import com.alibaba.security.biometrics.build.ProgressListener;
import com.alibaba.security.biometrics.face.auth.image.DisplayUtil;
import com.alibaba.security.biometrics.log.LogUtil;

import java.util.List;

@SuppressLint({"InlinedApi"})
public class CameraManager {
    private static final String TAG = "CameraMgr";
    // Created lazily by getInstance and set back to null by dismiss, so the next getInstance
    // builds a fresh manager.
    private static CameraManager instance;
    private Camera camera;
    private int cameraId;
    protected Context context;
    // Stays 0 until startPreview sets it. It becomes 2 when continuous-video focus is applied and
    // 1 when only auto focus is supported; autoFocus acts only when it is 1.
    private int focusMode;
    private ProgressListener listener;
    private BytesListener pictureListener;
    private Camera.Size pictureSize;
    // Null until startPreview or getCameraParams reads it from the camera. The size helpers and
    // getPreviewWidth/Height read this cached copy, not the live camera.
    private Camera.Parameters parameters = null;
    // Set true by a successful startPreview or a finished picture callback, and reset in
    // stopCamera. It stops startPreview from running twice and makes takePicture require a running
    // preview.
    private boolean previewing = false;
    // The value -1 marks that no preview has been started. startPreview stores the caller's rate
    // here only after the preview starts successfully.
    private float previewRate = -1.0f;
    private int expectWidth = 1280;
    private int expectHeight = 720;
    private Camera.Size previewSize = null;
    public static String EXPECT_WIDTH_KEY = "KEY_EXPECTWIDTH";
    public static String EXPECT_HEIGHT_KEY = "KEY_EXPECTHEIGHT";
    // The camera calls this after takePicture captures an image. It hands the image bytes to the
    // listener stored by takePicture.
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            LogUtil.debug(CameraManager.TAG, "... run pictureCallback.onPictureTaken");
            if (CameraManager.this.pictureListener != null) {
                CameraManager.this.pictureListener.onBytes(data);
            }
            // The platform stops the preview after a capture, so the preview is restarted here.
            // previewing is set true so that later takePicture calls are still accepted.
            CameraManager.this.camera.stopPreview();
            CameraManager.this.camera.startPreview();
            CameraManager.this.previewing = true;
        }
    };

    private CameraManager() {
    }

    // Returns -1 on FROYO and older, because the per-camera query API used by findFacingCamera
    // does not exist there.
    private int findBackFacingCamera() {
        LogUtil.debug(TAG, "[findBackFacingCamera] start ...");
        int cameraId = -1;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            cameraId = findFacingCamera(0);
        }
        LogUtil.debug(TAG, "[findBackFacingCamera] ... end --cameraId: " + cameraId);
        return cameraId;
    }

    // Stops and releases the camera, drops the listener and the Context reference, then clears the
    // singleton. Calling it when no instance exists does nothing.
    public static void dismiss() {
        LogUtil.debug(TAG, "[dismiss] start ...");
        CameraManager cameraManager = instance;
        if (cameraManager != null) {
            cameraManager.stopCamera();
            instance.setListener(null);
            instance.context = null;
            instance = null;
        }
        LogUtil.debug(TAG, "[dismiss] ... end");
    }

    // Scans the cameras in index order and returns the first one whose facing matches (0 is back,
    // 1 is front, as the log in openCamera notes). It returns -1 if none match. Example: with back
    // at 0 and front at 1, findFacingCamera(1) checks 0, skips it, and returns 1.
    private int findFacingCamera(int facing) {
        int cameraId = -1;
        LogUtil.debug(TAG, "[findFacingCamera] start ...");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            int numberOfCameras = Camera.getNumberOfCameras();
            int i = 0;
            while (true) {
                if (i >= numberOfCameras) {
                    break;
                }
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing != facing) {
                    i++;
                } else {
                    LogUtil.i("Camera found " + facing);
                    cameraId = i;
                    break;
                }
            }
        }
        LogUtil.debug(TAG, "[findFacingCamera] ... end --cameraId: " + cameraId);
        return cameraId;
    }

    private int findFrontFacingCamera() {
        LogUtil.debug(TAG, "[findFrontFacingCamera] start ...");
        int frontFacingCamera = -1;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            frontFacingCamera = findFacingCamera(1);
        }
        LogUtil.debug(TAG, "[findFrontFacingCamera] ... end --cameraId: " + frontFacingCamera);
        return frontFacingCamera;
    }

    // Both a null result and a thrown error are reported as 1014. In either case camera stays
    // null, so startPreview, setPreviewCallback and takePicture then do nothing.
    private void openCameraById(int cameraId) {
        LogUtil.debug(TAG, "[openCamera] start ... --cameraId: " + cameraId);
        try {
            this.camera = Camera.open(cameraId);
            if (this.camera == null && this.listener != null) {
                this.listener.onStepChanged(1014);
            }
        } catch (Throwable t) {
            CrashReporter.getInstance().reportError(t);
            ProgressListener progressListener = this.listener;
            if (progressListener != null) {
                progressListener.onStepChanged(1014);
            }
        }
        LogUtil.debug(TAG, "[openCamera] ... end");
    }

    public static synchronized CameraManager getInstance() {
        CameraManager cameraManager;
        synchronized (CameraManager.class) {
            if (instance == null) {
                instance = new CameraManager();
            }
            cameraManager = instance;
        }
        return cameraManager;
    }

    // The parameters must already be loaded, as startPreview does first. CameraSizeSelector
    // chooses from the supported sizes using the rate and 600, and the choice is cached and
    // written into the parameters. It reaches the camera only at setParameters.
    private void setPictureSize(float previewRate) {
        LogUtil.debug(TAG, "[setPictureSize] start ... --previewRate: " + previewRate);
        if (this.parameters != null) {
            Camera.Size pickPictureSize = CameraSizeSelector.getInstance().pickPictureSize(this.parameters.getSupportedPictureSizes(), previewRate, 600);
            this.pictureSize = pickPictureSize;
            this.parameters.setPictureSize(pickPictureSize.width, this.pictureSize.height);
        }
        LogUtil.debug(TAG, "[setPictureSize] ... end");
    }

    // Works like setPictureSize, but chooses from the supported preview sizes using the limits 540
    // and 300.
    private void setPreviewSize(float previewRate) {
        LogUtil.debug(TAG, "[setPreviewSize] start ... --previewRate: " + previewRate);
        if (this.parameters != null) {
            Camera.Size pickPreviewSize = CameraSizeSelector.getInstance().pickPreviewSize(this.parameters.getSupportedPreviewSizes(), previewRate, 540, 300);
            this.previewSize = pickPreviewSize;
            this.parameters.setPreviewSize(pickPreviewSize.width, this.previewSize.height);
        }
        LogUtil.debug(TAG, "[setPreviewSize] ... end");
    }

    // Starts a one-shot focus only when startPreview found auto but not continuous-video focus.
    // The result is only logged.
    public void autoFocus() {
        LogUtil.debug(TAG, "[autoFocus] start ... --mFocusMode: " + this.focusMode);
        if (this.focusMode == 1) {
            this.camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    LogUtil.d("onAutoFocus:" + success);
                }
            });
        }
        LogUtil.debug(TAG, "[autoFocus] ... end");
    }

    public int getCameraId() {
        return this.cameraId;
    }

    // Reloads the cached parameters from the camera, so later getPreviewWidth/Height calls reflect
    // the camera's current values. Returns null when no camera is open.
    public Camera.Parameters getCameraParams() {
        Camera camera = this.camera;
        if (camera != null) {
            this.parameters = camera.getParameters();
            return this.parameters;
        }
        return null;
    }

    public int getExpectHeight() {
        return this.expectHeight;
    }

    public int getExpectWidth() {
        return this.expectWidth;
    }

    // Returns 0 until parameters have been loaded.
    public int getPreviewHeight() {
        Camera.Parameters parameters = this.parameters;
        if (parameters != null) {
            return parameters.getPreviewSize().height;
        }
        return 0;
    }

    public int getPreviewWidth() {
        Camera.Parameters parameters = this.parameters;
        if (parameters != null) {
            return parameters.getPreviewSize().width;
        }
        return 0;
    }

    // The Context is kept for the DisplayUtil rotation calls in startPreview. The back camera is
    // chosen when DisplayUtil.isRotationMode() is true and the front camera otherwise. There is no
    // fallback to the other facing.
    public void openCamera(Context context) {
        LogUtil.debug(TAG, "[openCamera] start ...");
        this.context = context;
        this.cameraId = DisplayUtil.isRotationMode() ? findBackFacingCamera() : findFrontFacingCamera();
        int id = this.cameraId;
        if (id != -1) {
            openCameraById(id);
        } else {
            // When no matching camera exists, the facing and orientation of every camera are
            // logged before the failure is reported.
            LogUtil.debug(TAG, "... open camera fail");
            LogUtil.debug(TAG, "... Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int index = 0; index < numberOfCameras; index++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(index, info);
                LogUtil.debug(TAG, "... Camera:" + index + "face(b:0, f:1)=" + info.facing + ", oriention=" + info.orientation + " [" + info + "]");
            }
            ProgressListener progressListener = this.listener;
            if (progressListener != null) {
                progressListener.onStepChanged(1014);
            }
        }
        LogUtil.debug(TAG, "[openCamera] ... end");
    }

    public void setExpectHeight(int expectHeight) {
        this.expectHeight = expectHeight;
    }

    public void setExpectWidth(int expectWidth) {
        this.expectWidth = expectWidth;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    // A RuntimeException thrown by the camera is reported as 1014 instead of being propagated.
    public void setPreviewCallback(Camera.PreviewCallback cb) {
        LogUtil.debug(TAG, "[setPreviewCallback] start ...");
        Camera camera = this.camera;
        if (camera != null) {
            try {
                camera.setPreviewCallback(cb);
            } catch (RuntimeException e) {
                ProgressListener progressListener = this.listener;
                if (progressListener != null) {
                    progressListener.onStepChanged(1014);
                }
            }
        }
        LogUtil.debug(TAG, "[setPreviewCallback] ... end");
    }

    public void startPreview(SurfaceHolder holder, float previewRate) {
        LogUtil.debug(TAG, "[startPreview] start ... --previewRate: " + previewRate);
        // A second call while previewing returns at once, even with a different holder or rate.
        // Restarting needs stopCamera, which also releases the camera, and then openCamera again.
        if (this.previewing) {
            return;
        }
        Camera camera = this.camera;
        if (camera != null) {
            try {
                // If reading the parameters fails, 1014 is reported and previewing stays false.
                this.parameters = camera.getParameters();
            } catch (Exception e) {
                ProgressListener progressListener = this.listener;
                if (progressListener != null) {
                    progressListener.onStepChanged(1014);
                    return;
                }
                return;
            }
            this.parameters.setPictureFormat(256);
            setPictureSize(previewRate);
            setPreviewSize(previewRate);
            // Publishes the capture rotation through the static DisplayUtil.rotationAngle, which
            // DisplayUtil.getRotationAngle returns to other code.
            DisplayUtil.rotationAngle = DisplayUtil.getCaptureRotation(this.context, this.cameraId);
            // The mirrored orientation formula is used exactly when openCamera picked the front
            // camera, because both choices come from isRotationMode.
            boolean showMirror = !DisplayUtil.isRotationMode();
            LogUtil.debug(TAG, "... run display --DisplayUtil.getDisplayOrientation" + DisplayUtil.getDisplayOrientation(this.context, showMirror, this.cameraId) + " --getCaptureRotation=" + DisplayUtil.getCaptureRotation(this.context, this.cameraId));
            this.camera.setDisplayOrientation(DisplayUtil.getDisplayOrientation(this.context, showMirror, this.cameraId));
            // Continuous-video focus is preferred. With only auto, the focus mode is left
            // unchanged and focusMode is set to 1, so callers must trigger autoFocus themselves.
            List<String> focusModes = this.parameters.getSupportedFocusModes();
            if (focusModes != null) {
                if (focusModes.contains("continuous-video")) {
                    this.parameters.setFocusMode("continuous-video");
                    this.focusMode = 2;
                } else if (focusModes.contains("auto")) {
                    this.focusMode = 1;
                }
            }
            // setParameters must run before setPreviewDisplay and startPreview so the chosen
            // sizes, format and focus apply to this preview. On any failure previewSize is cleared
            // and previewing stays false, so a later call can try again.
            try {
                this.camera.setParameters(this.parameters);
                this.camera.setPreviewDisplay(holder);
                this.camera.startPreview();
                LogUtil.debug(TAG, "... paramsAfter: " + this.camera.getParameters().flatten());
                if (this.listener != null) {
                    this.listener.onFinished();
                }
            } catch (Exception x) {
                this.previewSize = null;
                LogUtil.error(TAG, x);
                ProgressListener progressListener = this.listener;
                if (progressListener != null) {
                    progressListener.onStepChanged(1014);
                    return;
                }
                return;
            }
            this.previewing = true;
            this.previewRate = previewRate;
        }
        LogUtil.debug(TAG, "[startPreview] ... end");
    }

    // The listener is cleared first so no progress callbacks arrive after stopping. The finally
    // block drops the camera reference even if releasing it throws.
    public void stopCamera() {
        LogUtil.debug(TAG, "[stopCamera] start ...");
        this.listener = null;
        Camera camera = this.camera;
        if (camera != null) {
            try {
                camera.stopPreview();
                this.camera.setOneShotPreviewCallback(null);
                this.camera.setPreviewCallback(null);
                this.previewing = false;
                this.previewRate = -1.0f;
                this.camera.release();
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            } finally {
                this.camera = null;
            }
        }
        LogUtil.debug(TAG, "[stopCamera] ... end");
    }

    // Does nothing unless a camera is open and previewing. The listener is kept for
    // pictureCallback, and if takePicture throws, the error is only logged and the listener is
    // never called.
    public void takePicture(BytesListener pictureListener) {
        LogUtil.debug(TAG, "[takePicture] start ...");
        Camera camera = this.camera;
        if (camera != null && this.previewing) {
            this.pictureListener = pictureListener;
            try {
                camera.takePicture(null, null, this.pictureCallback);
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            }
        }
        LogUtil.debug(TAG, "[takePicture] ... end");
    }
}
