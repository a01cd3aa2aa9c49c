/*
 * Lets the user hold a button to record a voice message, slide onto a cancel icon to discard it,
 * and release to send it through a RecordCallback2. A touch listener on the record group posts a
 * start runnable after the long-press timeout, which prepares the shared AudioRecordManager; the
 * recorder's wellPrepared callback then drives a Handler that ticks the on-screen timer once a
 * second. Touch moves, the tick count and the release all share recordState, isRecordPending and
 * isRecordReady. Every way a recording ends, including the 60-second limit, finishes in
 * resetRecordState.
 */
package com.alibaba.android.luffy.biz.chat;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.tools.RecorderProbe;
import com.alibaba.android.luffy.tools.ScrollFlingUtils;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 录音
 */
public class ChattingVoiceFragment extends BaseFragment {
    /**
     * 最大录音时长
     */
    private static final int MAX_RECORD_SECONDS = 60;
    /**
     * 更新时间界面的间隔
     */
    private static final int TICK_INTERVAL_MS = 1000;

    /**
     * Handler message codes: MSG_START_RECORD arrives once when the recorder reports it is
     * prepared, and MSG_TICK repeats every TICK_INTERVAL_MS to advance the timer.
     */
    private static final int MSG_START_RECORD = 16;
    private static final int MSG_TICK = 17;

    private static final String TAG = "ChattingVoiceFragment";

    private static final String AUDIO_FORMAT = "amr";

    /**
     * Parent of voiceButton and cancelIcon. Touches on it are hit-tested against those children,
     * and it also carries the delayed start runnable.
     */
    FrameLayout recordGroup;
    /**
     * 用户是否是正常的点击动作
     */
    private boolean isRecordPending;
    /**
     * 录音准备工作完毕
     */
    private boolean isRecordReady;
    /**
     * Runs only if the finger is still down after the long-press timeout, because a release
     * removes it. Setting isRecordPending first tells the release handler that a recording was
     * attempted and must be cancelled or released.
     */
    private Runnable startRecordRunnable = new Runnable() {
        @Override
        public void run() {
            isRecordPending = true;
            boolean isPrepared = audioRecorder.prepare();
            if (isPrepared) {
                recordState = STATE_RECORDING;
                // Subtracted from recordEndTime in sendRecord to reject recordings shorter than
                // one second.
                recordStartTime = System.currentTimeMillis();
                if (recordCallback != null) {
                    recordCallback.onStartRecord();
                }
            } else {
                // On failure the reset and toast are posted to run after this runnable returns.
                // Clearing isRecordPending there makes the later release act like a plain tap.
                recordGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        resetRecordState();
                        ToastUtils.show(RBApplication.getInstance(), R.string.chatting_record_failed, Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    };
    private long recordStartTime;


    private static final int FLAG_DEFAULT = 1;
    private long recordEndTime;

    private RecordCallback2 recordCallback;
    private ImageView voiceButton;
    private TextView timeText;
    private ImageView cancelIcon;

    /**
     * RECORDING while the finger is off the cancel icon; CANCEL while it is over the icon or after
     * a system cancel; FINISHED only when the 60-second limit has already sent the recording.
     */
    static final private int STATE_IDLE = 0;
    static final private int STATE_RECORDING = 1;
    static final private int STATE_CANCEL = 2;
    static final private int STATE_FINISHED = 3;
    private int recordState = STATE_IDLE;
    private int recordSeconds = 0;

    /**
     * Drops every message while isInvalidActivity() is true, so queued ticks don't update views of
     * a finished screen.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isInvalidActivity()) {
                return;
            }
            switch (msg.what) {
                case MSG_START_RECORD:
                    // Marks that capture has really started. Until this is set, a release cancels
                    // the recorder instead of sending.
                    isRecordReady = true;
                    showRecordingUi();
                    sendEmptyMessage(MSG_TICK);//开始定时，来更新界面
                    break;
                case MSG_TICK:
                    // The first tick is sent at once, so the display reads one second at start.
                    // The 60th tick lands about 59,000 ms after MSG_START_RECORD.
                    recordSeconds++;
                    timeText.setText(TimeUtils.getFormattedDurationTime(recordSeconds));
                    // At the limit the recording is stopped and sent from here. The reset then
                    // clears isRecordPending, so the later finger release takes the first branch
                    // and does not send a second time.
                    if (recordSeconds >= MAX_RECORD_SECONDS) {
                        recordState = STATE_FINISHED;
                        removeMessages(MSG_TICK);
                        audioRecorder.release();
                        recordEndTime = System.currentTimeMillis();
                        voiceButton.setActivated(false);
                        sendRecord();
                        resetRecordState();
                    }
                    else {
                        sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private AudioRecordManager audioRecorder;
    /**
     * Moves the recorder's prepared callback onto timerHandler, so the recording UI and timer
     * start from the handler.
     */
    private AudioRecordManager.OnAudioStateListener audioStateListener = new AudioRecordManager.OnAudioStateListener() {
        @Override
        public void wellPrepared() {
            timerHandler.sendEmptyMessage(MSG_START_RECORD);
        }
    };

    /**
     * Returns the flags, the counter, the time label and the cancel icon to idle and stops pending
     * ticks. It touches views, so the view fields must already be bound.
     */
    private void resetRecordState() {
        timerHandler.removeMessages(MSG_TICK);
        recordState = STATE_IDLE;
        recordSeconds = 0;
        isRecordPending = false;
        isRecordReady = false;
        timeText.setText(getResources().getString(R.string.chat_custom_voice_tip_text));
        cancelIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Passes the finished file to recordCallback. If the path is empty or the recording lasted
     * under one second, it only shows a toast.
     */
    private void sendRecord() {
        String amrFilePath = audioRecorder.getCurrentFilePath();
        if (TextUtils.isEmpty(amrFilePath)) {
            ToastUtils.show(getActivity(),
                    getResources().getString(R.string.chat_custom_voice_file_not_exist_text), Toast.LENGTH_SHORT);
            return;
        }
        // Example: a start at 10,000 ms and an end at 10,800 ms gives 800, so the recording is
        // dropped as too short. A start at 10,000 and an end at 11,000 gives exactly 1000 and
        // passes.
        if ((recordEndTime - recordStartTime) < 1000) {
            ToastUtils.show(getActivity(),
                    getResources().getString(R.string.chat_custom_voice_too_short), Toast.LENGTH_SHORT);
            return;
        }
        File file;
        FileInputStream fis;
        // Stays 0 if the file is missing or reading it throws. Otherwise it is taken from
        // available() on a freshly opened stream.
        int size = 0;
        try {
            file = new File(amrFilePath);
            if (file.exists() && file.isFile()) {
                fis = new FileInputStream(file);
                try {
                    size = fis.available();
                } finally {
                    fis.close();
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        if (recordCallback != null) {
            // The length passed is the tick count in whole seconds, not the millisecond difference
            // checked above.
            recordCallback.onRecordFinished(amrFilePath, recordSeconds, size, AUDIO_FORMAT);
        }
    }

    private void showRecordingUi() {
        cancelIcon.setAlpha(0.3f);
        cancelIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Hit-tests the point against recordGroup's children. As a side effect it shows cancelIcon at
     * full opacity only while the finger is over it.
     */
    private boolean isTouchOnCancel(int mx, int my) {
        final View touchTarget = ScrollFlingUtils.findChildViewUnder(recordGroup, mx, my);
        if (touchTarget == cancelIcon) {
            cancelIcon.setAlpha(1.0f);
            return true;
        }
        else {
            cancelIcon.setAlpha(0.3f);
            return false;
        }
    }

    private void initTouchListener() {
        // The recorder is the instance from AudioRecordManager.getInstance(). This fragment
        // registers its listener there, and onDestroyView clears it again.
        audioRecorder = AudioRecordManager.getInstance();
        audioRecorder.setOnAudioStateListener(audioStateListener);
        recordGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Only a press that lands on voiceButton schedules recording. Presses
                        // elsewhere in the group still receive the later move and up events.
                        final View touchTarget = ScrollFlingUtils.findChildViewUnder(recordGroup, moveX, moveY);
                        if (touchTarget == voiceButton) {
                            // Waiting the system long-press timeout separates a hold from a quick
                            // tap, because releasing sooner removes the runnable before it runs.
                            recordGroup.postDelayed(startRecordRunnable,
                                    ViewConfiguration.getLongPressTimeout());
                            voiceButton.setActivated(true);
                        }
                        LogUtils.error(TAG, "action down");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LogUtils.error(TAG, "action move x = " + moveX + " y = " + moveY);
                        // Sliding on or off the cancel icon switches the state between CANCEL and
                        // RECORDING. The state is acted on only at release.
                        if (isTouchOnCancel(moveX, moveY)) {
                            recordState = STATE_CANCEL;
                        }
                        else {
                            recordState = STATE_RECORDING;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        LogUtils.error(TAG, "action cancel");
                        // A system cancel is treated like a release over the cancel icon, so the
                        // recording is discarded and never sent.
                        recordState = STATE_CANCEL;
                        // fall through
                    case MotionEvent.ACTION_UP:
                        LogUtils.error(TAG, "action up mRecordState = " + recordState);
                        voiceButton.setActivated(false);
                        // Either the start runnable never ran, as with a quick tap, or the limit
                        // already sent the recording. Only the pending start is removed and the
                        // state reset.
                        if (!isRecordPending || recordState == STATE_FINISHED) {
                            recordGroup.removeCallbacks(startRecordRunnable);
                            resetRecordState();
                            break;
                        }
                        // If the recorder never reported prepared, or the finger ended over the
                        // cancel icon, the recording is discarded.
                        if (!isRecordReady || recordState == STATE_CANCEL) {
                            timerHandler.removeMessages(MSG_TICK);
                            audioRecorder.cancel();
                        }
                        else if (recordState == STATE_RECORDING) {
                            LogUtils.error(TAG, "action up send message");
                            timerHandler.removeMessages(MSG_TICK);
                            audioRecorder.release();
                            recordEndTime = System.currentTimeMillis();
                            sendRecord();
                        }
                        resetRecordState();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Starts a throwaway RecorderProbe recording and cancels it at once, when the view is set up.
     */
    private void prepareRecorder() {
        RecorderProbe recorderProbe = new RecorderProbe();
        recorderProbe.startRecord();
        recorderProbe.cancelRecord();
    }

    @Override
    protected void bindViews(View rootView) {
        recordGroup = (FrameLayout) rootView.findViewById(R.id.chat_voice_group);
        voiceButton = (ImageView) rootView.findViewById(R.id.iv_chat_voice_button);
        timeText = (TextView) rootView.findViewById(R.id.tv_chat_voice_time);
        cancelIcon = (ImageView) rootView.findViewById(R.id.iv_chat_voice_cancel);
    }

    @Override
    protected void onInitView() {
        super.onInitView();
        initTouchListener();
        prepareRecorder();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_chat_voice;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued start and tick messages and detaches this fragment's listener from the
        // shared recorder after its views are gone.
        timerHandler.removeMessages(MSG_START_RECORD);
        timerHandler.removeMessages(MSG_TICK);
        if(audioRecorder != null) {
            audioRecorder.setOnAudioStateListener(null);
        }
    }

    /**
     * With no callback set, recording still runs, but start and finish are not reported.
     */
    public void setRecordCallback(RecordCallback2 recordCallback) {
        this.recordCallback = recordCallback;
    }

    /**
     * Receives the start event once capture begins. When a recording is sent, it gets the file
     * path, the length in whole seconds, the byte size and the fixed "amr" format.
     */
    public interface RecordCallback2 {
        /**
         * 开始录音啦
         */
        void onStartRecord();

        /**
         * 录音结束
         *
         * @param amrFilePath 录音文件
         * @param secondLength 录音时长，单位为秒
         */
        void onRecordFinished(String amrFilePath, int secondLength, int size, String format);
    }
}
