/*
 * Hosts the camera preview surface and links its lifecycle to the shared CameraManager singleton,
 * passing camera events on to one SurfaceViewListener. The constructor registers the view as its
 * own holder callback. surfaceCreated raises cameraStarted. startCamera configures and opens the
 * camera, and starts preview at once only if the surface already exists; otherwise surfaceChanged
 * starts it and reports the preview size. surfaceDestroyed stops the camera only if the surface
 * was up, and scaleCamera resizes the view's layout against the screen while keeping its aspect
 * ratio.
 */
package com.alibaba.security.biometrics.face.auth.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alibaba.security.biometrics.build.CrashReporter;
import com.alibaba.security.biometrics.build.ProgressListener;
import com.alibaba.security.biometrics.build.SharedPrefsHelper;
import com.alibaba.security.biometrics.face.auth.camera.CameraManager;
import com.alibaba.security.biometrics.face.auth.image.DisplayUtil;
import com.alibaba.security.biometrics.log.LogUtil;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    //上下文
    Context context;//实例化时传入上下文
    /**
     * Computed once from the application context and handed to every CameraManager.startPreview
     * call.
     */
    float screenRate;//屏幕比例
    SurfaceHolder surfaceHolder;//SurfaceView的内部成员，可控制surface大小和透明度，可以监听surface的创建与销毁
    SurfaceViewListener listener = null;

    /**
     * True only between surfaceCreated and surfaceDestroyed; it gates both starting preview from
     * startCamera and stopping the camera on destroy.
     */
    private boolean cameraStarted = false;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        screenRate = DisplayUtil.getScreenRate(context.getApplicationContext());
        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // Push-buffer type is what older Android releases require for a camera preview surface;
        // newer releases set it automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }

    /**
     * Needs explicit positive pixel sizes in FrameLayout params; a zero width or height ends in an
     * exception that the catch logs and reports.
     */
    public void scaleCamera(float scale) {
        LogUtil.debug("CameraSurfaceView", "[scaleCamera] start ... --scale: "
                + scale);
        try {
            WindowManager windowManager = (WindowManager) context.getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            FrameLayout.LayoutParams params = ((FrameLayout.LayoutParams) this.getLayoutParams());
            int width = params.width;
            int height = params.height;

            // Compares aspect ratios without division: true when the view is taller relative to
            // its width than the screen, so width drives the size. Example: screen 1080x1920, view
            // 720x960 gives 1036800 < 1382400, so with scale 0.85 height becomes 1632 and width
            // 1632*720/960 = 1224.
            if (screenWidth * height > screenHeight * width) {
                params.width = (int) (screenWidth * scale);// 设置当前控件布局的宽度
                params.height = params.width * height / width;// 设置当前控件布局的高度
            } else {
                params.height = (int) (screenHeight * scale);// 设置当前控件布局的高度
                params.width = params.height * width / height;// 设置当前控件布局的宽度
            }
            LogUtil.debug("CameraSurfaceView", "... run --width: " + width + " height: "
                    + height);
            this.setLayoutParams(params);// 将设置好的布局参数应用到控件中
        } catch (Throwable e) {
            LogUtil.error("CameraSurfaceView", e);
            CrashReporter.getInstance().reportError(e);
        }
        LogUtil.debug("CameraSurfaceView", "[scaleCamera] ... end");
    }

    /**
     * The expected size comes from shared preferences with 0 as default. The progress listener is
     * installed before openCamera so events raised while opening reach the view. The camera's
     * errors map to onError and completion maps to onCameraReady. Any exception here is reported
     * to the listener as code 1014.
     */
    public void startCamera(boolean startPreview) {
        LogUtil.debug("CameraSurfaceView", "[startCamera] start ..."
                + " --startPreview: " + startPreview);
        try {
            CameraManager.getInstance().setExpectWidth(
                    SharedPrefsHelper.getIntPref(context, CameraManager.EXPECT_WIDTH_KEY, 0));
            CameraManager.getInstance().setExpectHeight(
                    SharedPrefsHelper.getIntPref(context, CameraManager.EXPECT_HEIGHT_KEY, 0));
            CameraManager.getInstance().setListener(new ProgressListener() {
                @Override
                public void onStepChanged(int errorCode) {
                    // The field is read when the event fires, so a listener set after startCamera
                    // still receives it.
                    if (listener != null) {
                        listener.onError(errorCode);
                    }
                }

                @Override
                public void onFinished() {
                    if (listener != null) {
                        listener.onCameraReady();
                    }
                }
            });
            CameraManager.getInstance().openCamera(context);
            CameraManager.getInstance().setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (listener != null) {
                        listener.onPreviewFrame(data, camera);
                    }
                }
            });
            // If the surface does not exist yet, preview is left to surfaceChanged.
            if (startPreview && cameraStarted) {
                CameraManager.getInstance().startPreview(surfaceHolder, screenRate);
            }
        } catch (Throwable e) {
            LogUtil.error("CameraSurfaceView", e);
            CrashReporter.getInstance().reportError(e);
            if (listener != null) {
                listener.onError(1014);
            }
        }
        LogUtil.debug("CameraSurfaceView", "[startCamera] ... end");
    }

    public void setSurfaceViewListener(SurfaceViewListener listener) {
        this.listener = listener;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.debug("CameraSurfaceView", "[surfaceCreated] start ...");
        try {
            cameraStarted = true;
            if (listener != null) {
                listener.onSurfaceCreated();
            }
        } catch (Throwable e) {
            LogUtil.error("CameraSurfaceView", e);
            CrashReporter.getInstance().reportError(e);
            if (listener != null) {
                listener.onError(1014);
            }
        }
        LogUtil.debug("CameraSurfaceView", "[surfaceCreated] ... end");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.debug("CameraSurfaceView", "[surfaceChanged] start ..."
                + " --width: " + width + " height: " + height);
        try {
            // Runs after creation and on every size change, so preview may already have been
            // started by startCamera. Failures here are only logged and reported, with no listener
            // callback.
            CameraManager.getInstance().startPreview(surfaceHolder, screenRate);
            if (listener != null) {
                listener.onPreviewSizeChanged(CameraManager.getInstance().getPreviewWidth(),
                        CameraManager.getInstance().getPreviewHeight());
            }

        } catch (Throwable e) {
            LogUtil.error("CameraSurfaceView", e);
            CrashReporter.getInstance().reportError(e);
        }
        LogUtil.debug("CameraSurfaceView", "[surfaceChanged] ... end");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.debug("CameraSurfaceView", "[surfaceDestroyed] start ...");
        // Only stops the camera if the surface had been created, then clears the flag so a repeat
        // destroy does nothing.
        if (cameraStarted) {
            CameraManager.getInstance().stopCamera();
            cameraStarted = false;
        }
        if (listener != null) {
            listener.onSurfaceDestroyed();
        }
        LogUtil.debug("CameraSurfaceView", "[surfaceDestroyed] ... end");
    }

    /**
     * Receives surface lifecycle, camera readiness, preview frames and error codes from this view.
     */
    public interface SurfaceViewListener {

        void onPreviewSizeChanged(int previewWidth, int previewHeight);

        void onPreviewFrame(byte[] data, Camera camera);

        void onError(int code);

        void onCameraReady();

        void onSurfaceCreated();

        void onSurfaceDestroyed();
    }
}
