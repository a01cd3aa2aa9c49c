/*
 * Records frames of a GL texture into an MP4 file. startRecording switches the status to recording
 * and creates a handler thread. From then on, every MediaCodec, MediaMuxer and EGL call runs as a
 * post to that thread, in this order: prepare, one encodeFrame per frameAvailable, then the
 * end-of-stream drain and release posted by stopRecording. The render thread hands over the
 * texture, its drawer and its matrix through setTextureId, and the encoder thread reads them from
 * volatile fields. The listener hears onStartSuccess after set-up and onStopSuccess after release.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.encoder;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.alibaba.android.luffy.biz.effectcamera.faceunity.gles.FullFrameRect;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Records the animoji screen into an MP4 file: each frame's texture is drawn, on a thread of its
 * own with an EGL context shared with the screen's, into an H.264 encoder's input surface, and the
 * encoded stream is written with MediaMuxer. Status 2: ready to start; 1: recording.
 */
public class TextureMovieEncoder {
    private static final String TAG = "TextureMovieEncoder";
    private static final int STATUS_RECORDING = 1;
    private static final int STATUS_READY = 2;
    /**
     * EGL attribute that asks for a config whose surfaces can feed a video encoder; prepare lists
     * it in its config attributes with the value 1.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public interface OnEncoderStatusUpdateListener {
        void onStartSuccess();

        void onStopSuccess();
    }

    /** Output file, video size and bit rate, the screen's EGL context and the first frame's time stamp. */
    public static class EncoderConfig {
        final File outputFile;
        final int width;
        final int height;
        final int bitRate;
        final EGLContext sharedContext;
        final long firstTimestamp;

        public EncoderConfig(File outputFile, int width, int height, int bitRate, EGLContext sharedContext,
                             long firstTimestamp) {
            this.outputFile = outputFile;
            this.width = width;
            this.height = height;
            this.bitRate = bitRate;
            this.sharedContext = sharedContext;
            this.firstTimestamp = firstTimestamp;
        }
    }

    /**
     * Starts as ready. It is written from the caller's thread and from the encoder thread (which
     * resets it after a failed start), hence volatile.
     */
    private volatile int status = STATUS_READY;
    private volatile OnEncoderStatusUpdateListener listener;
    private HandlerThread thread;
    private Handler handler;

    /**
     * drawer, textureId and texMatrix are set on the render thread by setTextureId and read on the
     * encoder thread in encodeFrame.
     */
    private volatile FullFrameRect drawer;
    private volatile int textureId;
    private volatile float[] texMatrix;

    /**
     * The codec, muxer, track index, buffer info and EGL handles are touched only on the encoder
     * thread.
     */
    private MediaCodec codec;
    private MediaMuxer muxer;
    /**
     * Stays -1 until the encoder reports its output format. Until then drain writes no samples and
     * release does not stop the muxer.
     */
    private int trackIndex = -1;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    public boolean checkRecordingStatus(int expected) {
        return status == expected;
    }

    public void setOnEncoderStatusUpdateListener(OnEncoderStatusUpdateListener listener) {
        this.listener = listener;
    }

    public void startRecording(final EncoderConfig config) {
        // Only a ready encoder starts; a call made while recording is ignored. The status becomes
        // recording before set-up finishes, so early frames queue behind prepare on the same FIFO
        // thread.
        if (status != STATUS_READY) {
            return;
        }
        status = STATUS_RECORDING;
        thread = new HandlerThread(TAG);
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(() -> {
            try {
                prepare(config);
                OnEncoderStatusUpdateListener l = listener;
                if (l != null) {
                    l.onStartSuccess();
                }
            } catch (Exception e) {
                Log.e(TAG, "start failed", e);
                release();
                status = STATUS_READY;
            }
        });
    }

    /** The texture (and the drawer for it) of the frames that follow. */
    public void setTextureId(FullFrameRect drawer, int textureId, float[] texMatrix) {
        this.drawer = drawer;
        this.textureId = textureId;
        // The matrix is cloned so the caller can reuse its array for the next frame without
        // changing what the encoder thread draws.
        this.texMatrix = texMatrix.clone();
    }

    /** Encodes the current texture as the frame of the surface texture's time stamp. */
    public void frameAvailable(SurfaceTexture surfaceTexture) {
        if (handler == null || status != STATUS_RECORDING) {
            return;
        }
        // The time stamp is read here on the caller's thread, because by the time the post runs
        // the surface texture may hold a later frame's stamp.
        final long timestamp = surfaceTexture.getTimestamp();
        handler.post(() -> encodeFrame(timestamp));
    }

    public void stopRecording() {
        if (handler == null) {
            return;
        }
        // The status drops to ready first so frameAvailable stops queuing frames. Frames already
        // posted still run before this stop post.
        status = STATUS_READY;
        handler.post(() -> {
            try {
                if (codec != null) {
                    // Signalling end of input makes the encoder flush its pending frames.
                    // drain(true) then waits for the end-of-stream buffer, so every frame reaches
                    // the file.
                    codec.signalEndOfInputStream();
                    drain(true);
                }
            } catch (Exception e) {
                Log.e(TAG, "stop failed", e);
            } finally {
                // Release and the stop callback run even when the drain throws. quitSafely lets
                // the looper end once this post has finished.
                release();
                OnEncoderStatusUpdateListener l = listener;
                if (l != null) {
                    l.onStopSuccess();
                }
                thread.quitSafely();
            }
        });
    }

    private void prepare(EncoderConfig config) throws Exception {
        // H.264 fed from a surface rather than from buffers, at a nominal 30 fps with one key
        // frame per second.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.width, config.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start.
        Surface inputSurface = codec.createInputSurface();
        codec.start();
        // The muxer is created here but only started in drain, once the encoder reports its output
        // format.
        muxer = new MediaMuxer(config.outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0);
        // Sharing the screen's context lets this context sample texture ids that were created on
        // the render thread.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], config.sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
        // Binds the context to this handler thread. Every later GL call in encodeFrame depends on
        // that binding, which is why all of them are posted to the same thread.
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
    }

    private void encodeFrame(long timestampNs) {
        FullFrameRect frameDrawer = drawer;
        if (codec == null || frameDrawer == null || texMatrix == null) {
            return;
        }
        // Pulls out any finished output first so the encoder's output queue does not fill up while
        // input keeps arriving.
        drain(false);
        frameDrawer.drawFrame(textureId, texMatrix);
        // Stamps the frame with the surface texture's nanosecond time, which becomes the sample's
        // presentation time. Swapping buffers then hands the frame to the encoder.
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timestampNs);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /** Writes the encoded output out; at the end of the stream, until the encoder says so. */
    private void drain(boolean endOfStream) {
        while (true) {
            // Mid-stream it polls without waiting and returns as soon as nothing is ready. At end
            // of stream it waits up to 10 ms per try and keeps looping until it sees the
            // end-of-stream flag.
            int index = codec.dequeueOutputBuffer(bufferInfo, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change arrives once, before the first encoded frame. Adding the track
                // and starting the muxer here is what allows writeSampleData below.
                trackIndex = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec config data is already carried in the output format given to the muxer, so
                // such buffers are not written as samples.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size > 0 && trackIndex >= 0 && data != null) {
                    // Narrows the buffer to exactly this sample's bytes before it is written.
                    data.position(bufferInfo.offset);
                    data.limit(bufferInfo.offset + bufferInfo.size);
                    muxer.writeSampleData(trackIndex, data, bufferInfo);
                }
                codec.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void release() {
        // Tears down the codec, then the muxer, then EGL, and each step checks its own handle.
        // That lets release follow a prepare that failed partway through.
        if (codec != null) {
            try {
                codec.stop();
            } catch (Exception ignored) {
                // already stopped by a failed start
            }
            codec.release();
            codec = null;
        }
        if (muxer != null) {
            try {
                // A muxer that never started (no track added) is released without calling stop.
                if (trackIndex >= 0) {
                    muxer.stop();
                }
            } catch (Exception e) {
                Log.e(TAG, "muxer stop", e);
            }
            muxer.release();
            muxer = null;
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound first so the surface and context can be destroyed. The
            // handles are then reset so a second release does nothing.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            EGL14.eglTerminate(eglDisplay);
        }
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglSurface = EGL14.EGL_NO_SURFACE;
    }
}
