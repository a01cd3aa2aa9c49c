/*
 * Records speech through an NlsClient that both recognizes it and hands back raw audio chunks,
 * turning those chunks into an AMR file while keeping the recognized text. Raw bytes collect in
 * mByteBuffer, and each time UNIT bytes arrive, downSample copies them out and posts a job to a
 * single "Resample" thread. That job runs SSRC and encodes the result to AMR, through
 * MediaCodecManager on API 25 and up or AmrEncoder below. When recording stops, the rest is
 * flushed as the last job, and checkResampleState polls until every job has finished and
 * recognition has stopped, then reports path, seconds and text through the IWxCallback.
 * StartRecording must run before chunks arrive, since it creates the streams and SSRC that the
 * jobs use.
 */
package android.media;

import android.media.resample.SSRC;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.alibaba.idst.nls.NlsClient;
import com.alibaba.idst.nls.NlsListener;
import com.alibaba.idst.nls.StageListener;
import com.alibaba.idst.nls.internal.protocol.NlsRequest;
import com.alibaba.idst.nls.internal.protocol.NlsRequestProto;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.SysUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class Audio2TextManager {

    private static final String TAG = "asr";
    private NlsClient mNlsClient;
    private NlsRequest mNlsRequest;
    /**
     * Last volume reading divided by 3, returned by getVolume.
     */
    private int mVolume;
    private int mVolumePeriod;
    /**
     * Bytes put into mByteBuffer since the last downSample, which resets it to 0.
     */
    private int mIndex = 0;

    /**
     * Holds one chunk of raw captured audio, at most UNIT bytes, until downSample copies it out.
     */
    private ByteBuffer mByteBuffer = ByteBuffer.allocate(UNIT);
    public static String mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "record" + File.separator;
    private String mAmrPath;
    private IWxCallback mCallback;
    /**
     * True until the first full chunk is handed to downSample, so only that chunk is resampled as
     * the first.
     */
    private boolean mIsFist;
    private SSRC mSSRC;
    /**
     * Jobs begun on the resample thread; together with mFinishTaskIndex below, equal values mean
     * no job is in progress.
     */
    private int mTaskIndex;
    private int mFinishTaskIndex;
    private Handler mResampleHandler;
    /**
     * Bound to the looper of the thread that builds the manager; checkResampleState runs on it.
     */
    private Handler mHandler = new Handler();
    private long mStartRecording;
    private long mFinishRecording;
    MediaCodecManager mMediaCodecManager;
    private long mFinishTransfer;
    private boolean mIsCancel = false;
    private String mText;
    private int mMaxTime;
    private int mMinTime;
    private boolean mIsFinishRecognizing;
    /**
     * Receives every raw chunk unchanged, alongside the resampled copy.
     */
    public ByteArrayOutputStream mOutputStream;
    /**
     * Resampled PCM waiting for its next AMR encode; reset after each encode.
     */
    private ByteArrayOutputStream mPcmBuffer;
    /**
     * One temp file reused by every resample job, which works because jobs run one at a time.
     */
    private String mTempPcmPath = StorageConstant.getFilePath() + File.separator + "tempPcm";

    /**
     * If building the request throws, the constructor logs and returns before the callback, client
     * and resample thread are set.
     */
    public Audio2TextManager(IWxCallback callback, long maxTime, long minTime, long minVoiceValueInterval) {
        try {
            mNlsRequest = initNlsRequest();
        } catch (Exception e) {
            WxLog.e(TAG, e.getMessage());
            return;
        }
        mCallback = callback;
        mMaxTime = (int) maxTime;
        mMinTime = (int) minTime;
        mVolumePeriod = (int) minVoiceValueInterval;
        initManager();

        new File(mRootPath).mkdirs();

        // A single HandlerThread runs jobs one after another in posting order, which the shared
        // temp file and mPcmBuffer rely on.
        HandlerThread handlerThread = new HandlerThread("Resample");
        handlerThread.start();
        mResampleHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Moves the bytes gathered so far out of mByteBuffer, queues them for resampling and encoding,
     * and also appends them raw to mOutputStream.
     */
    private void downSample(final boolean isFist, final boolean isLast) {
        mIndex = 0;
        // The position is the count of bytes put since the last clear, so it is the length to
        // copy.
        final int limit = mByteBuffer.position();
        final byte[] buffer = new byte[limit];
        ((Buffer) mByteBuffer).clear();
        mByteBuffer.get(buffer, 0, limit);
        Log.i(TAG, "bufferCapacity = " + mByteBuffer.capacity() + ", buffer = " + buffer.length);
        ((Buffer) mByteBuffer).clear();

        // The job works on its own copy, so capture can refill mByteBuffer while it runs.
        mResampleHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mTaskIndex++;
                    Log.e(TAG, "start SSRC, index = " + mTaskIndex);
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer);
                    OutputStream outputStream = new FileOutputStream(mTempPcmPath);

                    mSSRC.downsample(mTaskIndex, inputStream, outputStream, isFist, isLast);
                    outputStream.close();
                    mSSRC.finishDownsample(new File(mTempPcmPath));
                    byte[] outBuffer = mSSRC.getOutputBuffer();

                    Log.e(TAG, "finish SSRC, index = " + mTaskIndex + ", byteLen = " + outBuffer.length);

                    mPcmBuffer.write(outBuffer, 0, outBuffer.length);

                    // Encoding happens on the first, on odd-numbered and on the last job: job 1
                    // encodes alone, job 2 only adds to mPcmBuffer, and job 3 encodes the output
                    // of jobs 2 and 3 together.
                    if (isFist || mTaskIndex % 2 == 1 || isLast) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                            //降采样的结果重新转amr
                            mMediaCodecManager.pcm2Amr(mPcmBuffer.toByteArray());
                        } else {
                            //降采样的结果重新转amr
                            AmrEncoder.pcm2Amr(new ByteArrayInputStream(mPcmBuffer.toByteArray()), mAmrPath);
                        }
                        // Reset so the next encode sees only PCM that has not been written yet.
                        mPcmBuffer.reset();
                    }

                    // Reached only when nothing above threw, so a failed job leaves the counters
                    // unequal and checkResampleState can end only by its timeout.
                    mFinishTaskIndex++;
                    Log.e(TAG, "finish pcm2Amr, index = " + mFinishTaskIndex);
                } catch (Exception exception) {
                    Log.e(TAG, "resample error", exception);
                }
            }
        });

        try {
            mOutputStream.write(buffer);
        } catch (IOException e) {
        }
    }

    /**
     * Configures the client with both listeners and with the limits given to the constructor.
     */
    private void initManager() {
        mNlsRequest.setApp_key("YOUR_APP_KEY");
        mNlsRequest.setAsr_sc("opu");
        NlsClient.openLog(true);
        NlsClient.configure(SysUtil.getApplication());

        mNlsClient = NlsClient.newInstance(SysUtil.getApplication(), mRecognizeListener, mStageListener, mNlsRequest);
        mNlsClient.setMaxRecordTime(mMaxTime);
        mNlsClient.setMinRecordTime(mMinTime);
        mNlsClient.setMinVoiceValueInterval(mVolumePeriod);
        mNlsClient.setMaxStallTime(1000);
        mNlsClient.setRecordAutoStop(false);
        // Set once per manager from the current time, so every recording made by this instance
        // uses the same AMR path.
        mAmrPath = StorageConstant.getFilePath() + File.separator + "record_" + System.currentTimeMillis();
    }

    /**
     * 开始录音
     */
    public void StartRecording() {
        // Clears the temp file that an earlier recording may have left.
        File file = new File(mTempPcmPath);
        if (file.exists()) {
            file.delete();
        }
        mOutputStream = new ByteArrayOutputStream(65536);
        mOutputStream.reset();

        mPcmBuffer = new ByteArrayOutputStream(65536);
        mPcmBuffer.reset();

        mIsFist = true;
        try {
            // A new SSRC per recording, so no resampler state carries over from the last one.
            mSSRC = new SSRC();
        } catch (IOException e) {
        }
        AmrEncoder.CreateAmrFile(mAmrPath);
        mTaskIndex = 0;
        mFinishTaskIndex = 0;
        mText = "";
        // Credentials are applied to the request before the client starts.
        mNlsRequest.authorize("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET");
        mNlsClient.start();
        mIsFinishRecognizing = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            // The encoder appends to the file that AmrEncoder.CreateAmrFile has just created,
            // after whatever that call wrote.
            mMediaCodecManager = new MediaCodecManager(mAmrPath);
        }
    }

    /**
     * 结束录音
     */
    public void StopRecording() {
        // The last chunk flush and the final callback come later, from onStopRecording.
        mNlsClient.stop();
        WxLog.i(TAG, "StopRecording");
    }

    public void cancelRecording() {
        mNlsClient.cancel();
        File file = new File(mAmrPath);
        if (file.exists()) {
            file.delete();
        }
        // Makes the next run of checkResampleState stop polling without calling back, and clears
        // the flag.
        mIsCancel = true;
    }

    /**
     * 获取录音的音量
     */
    public int getVolume() {
        return mVolume;
    }

    /**
     * 音频录制监听状态回调
     */
    private StageListener mStageListener = new StageListener() {

        @Override
        public void onStartRecognizing(NlsClient recognizer) {
            super.onStartRecognizing(recognizer);
            Log.i(TAG, "[demo]  callback onStartRecognizing ");
        }

        /**
         * 停止识别音频回调
         */
        @Override
        public void onStopRecognizing(NlsClient recognizer) {
            super.onStopRecognizing(recognizer);
            Log.i(TAG, "[demo]  callback onStopRecognizing ");

            // One of the two conditions, with all jobs done, that let checkResampleState report
            // success.
            mIsFinishRecognizing = true;
        }

        @Override
        public void onStartRecording(NlsClient recognizer) {
            super.onStartRecording(recognizer);
            Log.i(TAG, "[demo]  callback onStartRecording ");
            // Start time used both for progress seconds and for the recorded length.
            mStartRecording = System.currentTimeMillis();
        }

        /**
         * 停止录音回调
         */
        @Override
        public void onStopRecording(NlsClient recognizer) {
            super.onStopRecording(recognizer);
            mFinishRecording = System.currentTimeMillis();
            Log.i(TAG, "[demo]  callback onStopRecording ");

            // With captured data, the partial chunk left in mByteBuffer is flushed as the last job
            // and polling starts; without any, error -4 is reported at once.
            if (recognizer.getObject() != null && recognizer.getObject().length != 0) {
                android.util.Log.e(TAG, "[demo]  callback onStopRecording, dataLen = " + recognizer.getObject().length);
                downSample(false, true);
                // Removing first keeps only one polling chain alive if a poll is still pending.
                mHandler.removeCallbacks(checkResampleState);
                mHandler.post(checkResampleState);
            } else {
                if (mCallback != null) {
                    mCallback.onError(-4, "system forbidden record");
                }
            }
        }

        /**
         * 音量大小回调
         */
        @Override
        public void onVoiceVolume(int volume) {
            super.onVoiceVolume(volume);
            // For example, a reading of 90 is stored as 30.
            mVolume = volume / 3;
            if (mCallback != null) {
                // The cast applies to the elapsed milliseconds before dividing, so 3450 ms reports
                // 3 seconds.
                mCallback.onProgress((int) (System.currentTimeMillis() - mStartRecording) / 1000);
            }
        }

        // Adds each chunk to mByteBuffer and, once at least UNIT bytes have arrived, sends them
        // off as one resample job.
        public void onByteVoiceData(byte[] data, int dataLen) {
            if (data != null) {
                mByteBuffer.put(data);
                mIndex += dataLen;
                if (mIndex >= UNIT) {
                    // The local isLast holds mIsFist and is passed as downSample's isFist
                    // argument.
                    boolean isLast = mIsFist;
                    downSample(isLast, false);
                    mIsFist = false;
                }
            }
        }
    };

    /**
     * Number of polls made since the last report; 20 of them mark the timeout.
     */
    private int times = 0;
    Runnable checkResampleState = new Runnable() {
        @Override
        public void run() {
            // After a cancel, the chain ends here with no callback.
            if (mIsCancel) {
                mHandler.removeCallbacks(this);
                mIsCancel = false;
            } else {
                android.util.Log.v(TAG, "checkResampleState, times = " + times);
                // 1 when the begun and finished job counts match.
                int isLast = mTaskIndex == mFinishTaskIndex ? 1 : 0;
                if (isLast == 1 && mIsFinishRecognizing) {
                    mHandler.removeCallbacks(this);
                    times = 0;
                    mFinishTransfer = System.currentTimeMillis();
                    // Recorded length in ms between the recording callbacks; under 1000 gives
                    // error -3, otherwise whole seconds, e.g. 2500 ms gives 2.
                    long recordTime = mFinishRecording - mStartRecording;
                    WxLog.e(TAG, "finish pcm2Amr, recordTime = " + recordTime + "ms, transferTime = " + (mFinishTransfer - mFinishRecording) + "ms");
                    if (mCallback != null) {
                        android.util.Log.e(TAG, "callback------1");
                        if (recordTime < 1000) {
                            mCallback.onError(-3, "record too short");
                        } else {
                            mCallback.onSuccess(mAmrPath, (int) recordTime / 1000, mText);
                        }
                    }
                } else if (times >= 20 && !IMChannel.DEBUG) { // 超时
                    times = 0;
                    mHandler.removeCallbacks(this);
                    if (mCallback != null) {
                        // Jobs done but recognition not stopped still counts as success, with
                        // whatever text was kept.
                        if (isLast == 1) {
                            long recordTime = mFinishRecording - mStartRecording;
                            if (recordTime < 1000) {
                                mCallback.onError(-3, "record too short");
                            } else {
                                mCallback.onSuccess(mAmrPath, (int) recordTime / 1000, mText);
                            }
                            android.util.Log.e(TAG, "callback-------2");
                        } else {
                            mCallback.onError(-2, "recognizing error");
                        }
                    }
                } else {
                    mHandler.postDelayed(this, 100);
                }
                times++;
            }
        }
    };

    /**
     * 语音识别监听回调
     */
    private NlsListener mRecognizeListener = new NlsListener() {

        /**
         * 识别回调
         *
         * @param recognizedType 0标示识别结果, 1标示错误
         * @param result         结果
         */
        public void onRecognizingResult(int recognizedType, RecognizedResult result) {
            // Only type 0 changes state; the other types are just logged, and mText keeps its last
            // value.
            switch (recognizedType) {
                case 0: // 识别结果
                    WxLog.i(TAG, "[demo]  callback onRecognizResult " + result.asr_out);
                    try {
                        JSONObject jsonObject = new JSONObject(result.asr_out);
                        // Text is kept only from a final result, where "finish" is 1 and "result"
                        // is present; partial results leave mText alone.
                        if (jsonObject != null && jsonObject.has("finish")) {
                            int finish = jsonObject.getInt("finish");
                            if (finish == 1 && jsonObject.has("result")) {
                                mText = jsonObject.getString("result");
                            }
                        }
                    } catch (JSONException e) {
                        WxLog.w(TAG, "JSONException, " + e.getMessage());
                    }

                    break;
                case 1: // 出现错误
                    WxLog.i(TAG, "recognizer error");
                    break;
                case 2: // 录制失败
                    WxLog.i(TAG, "recording error");
                    break;
                case 4: // 录制不到有效数据
                    WxLog.i(TAG, "nothing");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the request from a proto carrying only the app user id.
     */
    private NlsRequest initNlsRequest() {
        NlsRequestProto nlsRequestProto = new NlsRequestProto();
        nlsRequestProto.setApp_user_id("xxx");
        return new NlsRequest(nlsRequestProto);
    }

    private static final int SDK_VERSION_O = 25;
    /**
     * Raw bytes gathered before a resample job is posted.
     */
    public static final int UNIT = 20480;
}
