/*
 * Wraps the online liveness library in a SyncTaskService, so each call is queued as a task tagged
 * with an id instead of running directly on the caller. start must run first, because it creates
 * the library that every task uses. init swaps in a listener that re-posts every callback to the
 * main thread, so the library's notifications never reach the outer listener on the task thread.
 * Once the cancel task has run, onPostExecute shuts the service down. Frame input is throttled, so
 * a new frame is queued only when no input task is waiting.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;
import com.sensetime.senseid.sdk.liveness.silent.common.util.MainThreadExecutor;
import com.sensetime.senseid.sdk.liveness.silent.common.util.SyncTaskService;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.util.List;

/**
 * 静默活体联网检测服务类
 * <p>各操作以任务形式依次执行，回调切换到主线程</p>
 *
 * @see #init(Context, String, String, String, String, OnLivenessListener)
 * @see OnLivenessListener
 */

class OnlineSilentLivenessService extends SyncTaskService {

    /**
     * These ids tag queued work. onPostExecute matches the cancel id to shut down, and inputData
     * checks the input id for a pending frame. The other ids are only labels passed to execute.
     */
    private static final int TASK_ID_CANCEL = 6;

    private static final int TASK_ID_INIT = 1;

    private static final int TASK_ID_INPUT = 2;

    private static final int TASK_ID_SET_FACE_DISTANCE_RATE = 5;

    private static final int TASK_ID_SET_PASS_DURATION_AND_FRAMES = 3;

    private static final int TASK_ID_SET_TIMEOUT = 4;

    /**
     * Assigned in start and used by every queued task, which all reach it through this one field.
     */
    OnlineSilentLivenessLibrary mLibrary;

    @Override
    public void start() {
        // Creating the library before super.start means the field is set before the base service
        // begins.
        mLibrary = new OnlineSilentLivenessLibrary();
        super.start();
    }

    /**
     * 结束当前联网检测，任务执行后关闭服务
     */
    void cancel() {
        // The library clears its listener before releasing, so callbacks raised during cancel do
        // not reach the outer listener.
        execute(TASK_ID_CANCEL, new Runnable() {
            @Override
            public void run() {
                mLibrary.cancel();
            }
        });
    }

    /**
     * 静默活体的联网检测库初始化
     * <p>填写访问静默活体服务器端的密钥：apiKey、apiSecret</p>
     * <p>指定本地模型库文件和SenseID授权文件路径</p>
     *
     * @param context             Android系统的上下文对象
     * @param apiKey              密钥：apiKey
     * @param apiSecret           密钥：apiSecret
     * @param licensePath         SenseID身份识别SDK的授权文件路径
     * @param pathOfReaderModel   静默活体库模型文件路径
     * @param outerListener           非空对象，初始化完成回调，用于判定当前初始化是否成功
     * @see OnLivenessListener
     */
    void init(final Context context,
              final String apiKey,
              final String apiSecret,
              final String licensePath,
              final String pathOfReaderModel,
              final OnLivenessListener outerListener) {
        execute(TASK_ID_INIT, new Runnable() {
            @Override
            public void run() {
                // Each of the five callbacks copies its arguments into a runnable that is posted
                // to the main thread, so the outer listener is called there and not on the task
                // thread.
                OnLivenessListener listener = new OnLivenessListener() {
                    @Override
                    public void onDetectOver(final ResultCode errorCode,
                                             final String visitId,
                                             final List images,
                                             final Rect rcOfFace, final String requestId) {
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                outerListener.onDetectOver(errorCode, visitId, images, rcOfFace, requestId);
                            }
                        });
                    }

                    @Override
                    public void onError(final ResultCode errorCode, final String requestId) {
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                outerListener.onError(errorCode, requestId);
                            }
                        });
                    }

                    @Override
                    public void onInitialized() {
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                outerListener.onInitialized();
                            }
                        });
                    }

                    @Override
                    public void onOnlineCheckBegin() {
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                outerListener.onOnlineCheckBegin();
                            }
                        });
                    }

                    @Override
                    public void onStatusUpdate(final int state,
                                               final FaceOcclusion occlusion,
                                               final int distance) {
                        MainThreadExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                outerListener.onStatusUpdate(state, occlusion, distance);
                            }
                        });
                    }
                };
                // prepare(1) runs only if init succeeded, since a failed init has already reported
                // its own error. A prepare failure goes through the same wrapper, so it also
                // arrives on the main thread.
                if (mLibrary.init(context, apiKey, apiSecret, licensePath, pathOfReaderModel, listener)) {
                    ResultCode resultCode = mLibrary.prepare(1);
                    if (resultCode != ResultCode.OK) {
                        listener.onError(resultCode, null);
                    }
                }
            }
        });
    }

    /**
     * 帧数据输入，进行静默活体联网检测
     * <p>已有未执行的输入任务时，本帧被丢弃</p>
     *
     * @param data                帧数据
     * @param pixelFormat         输入的图片格式
     * @param previewSize         相机预览帧尺寸
     * @param containerViewSize   预览的容器视图显示尺寸
     * @param isFrontCamera       当先使用前置摄像头时为true；否则为false
     * @param cameraOrientation   相机的旋转的角度
     */
    void inputData(final byte[] data, final PixelFormat pixelFormat,
                   final Size previewSize,
                   final Size containerViewSize,
                   final boolean isFrontCamera,
                   final int cameraOrientation) {
        // Only a pending input task blocks a new one, so at most one frame waits in the queue and
        // frames arriving meanwhile are discarded.
        if (!hasTasks(TASK_ID_INPUT)) {
            execute(TASK_ID_INPUT, new Runnable() {
                @Override
                public void run() {
                    // The last argument passed to the library is always null in this path.
                    mLibrary.inputData(data, pixelFormat, previewSize, containerViewSize, isFrontCamera, cameraOrientation, null);
                }
            });
        }
    }

    @Override
    protected void onPostExecute(int taskId) {
        super.onPostExecute(taskId);
        // Shutdown follows only the cancel task, after that task has released the library. Other
        // task ids just go through the base handling.
        if (taskId == TASK_ID_CANCEL) {
            shutdown();
        }
    }

    /**
     * 设置静默活体检测的超时时间
     *
     * @param timeout 超时时间
     */
    void setDetectTimeout(final long timeout) {
        execute(TASK_ID_SET_TIMEOUT, new Runnable() {
            @Override
            public void run() {
                // A negative value is still stored by the library, which reports it as an invalid
                // argument through the main-thread listener.
                mLibrary.setDetectTimeout(timeout);
            }
        });
    }

    /**
     * 设置静默活体联网检测的远近距离判断阀值
     *
     * @param farDistance   远距离判断阀值
     * @param closeDistance 近距离判断阀值
     */
    void setFaceDistanceRate(final float farDistance, final float closeDistance) {
        execute(TASK_ID_SET_FACE_DISTANCE_RATE, new Runnable() {
            @Override
            public void run() {
                // The boolean result is ignored here. On rejection the library releases itself and
                // reports STID_E_FARCLOSE_INVALID through the listener instead.
                mLibrary.setFaceDistanceRate(farDistance, closeDistance);
            }
        });
    }

    /**
     * 设置活体检测通过所需的时长和帧数
     *
     * @param duration 通过所需时长
     * @param frames   通过所需帧数
     */
    void setPassDurationAndFrames(final int duration, final int frames) {
        execute(TASK_ID_SET_PASS_DURATION_AND_FRAMES, new Runnable() {
            @Override
            public void run() {
                // Queued like the other settings, so it takes effect in task order relative to
                // init and input frames.
                mLibrary.setPassDurationAndFrames(duration, frames);
            }
        });
    }

}
