/*
 * Runs a hold-to-talk voice recorder: the record button reports press, move and release here, and
 * those events start, cancel or stop a recording while an overlay shows volume, hints and a
 * countdown. A press checks free storage, any active video call, the audio mode and the microphone
 * and storage permissions before asking a RecordManager to record. On release, the recording is
 * cancelled if the last move left the button's bounds and stopped otherwise. The recording
 * callback posts its UI work to the handler: progress refreshes the layout rects, countdown and
 * volume; success checks the file and sends an audio message through the reply interface; errors
 * hide the overlay or flash a too-short notice. The flags fingerDown, permissionReady,
 * recordCancelable and recordshortable are shared by these callbacks and gate what each step may
 * do.
 */
package com.alibaba.mobileim.ui.chat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.kit.chat.view.MicView;
import com.alibaba.mobileim.kit.chat.widget.RecordManager;
import com.alibaba.mobileim.ui.videochat.VideoEngineManager;
import com.alibaba.mobileim.utility.AudioUtils;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.WXFileTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Registers itself as the button's callback in the constructor, so every touch phase of the button
 * lands in the onTouch methods below.
 */
public class ChattingRecordBar implements RecordButton.Callback {

	private static final String TAG = "ChattingRecordBar";
	/** 开始显示剩余录制时间的录音时长，单位s */
	private final int recordTimeToWarn = 50;
	/**
	 * True while the too-short notice is shown; presses and releases are ignored until the delayed
	 * hide clears it.
	 */
	private boolean recordshortable;
	private AudioManager audioManager;
	/**
	 * Last volume read from RecordManager; the fake refresh keeps re-posting itself only while
	 * this is above zero.
	 */
	private int volume = 0;
	/**
	 * Delay in milliseconds between repeated volume redraws that fill the gaps between progress
	 * ticks.
	 */
	private static final int recordImageFakeRefreshInterval = 150;
	/**
	 * Latest value from onProgress, compared with recordTimeToWarn and subtracted from 60 for the
	 * countdown; reset to 0 after each finish or error.
	 */
	private int recordTime = 0;
	private IChattingReply reply;
	private RecordManager mRecordManager ;
	private UserContext mUserContext;
	private RecordButton recordButton;
	/**
	 * Set by the last move outside recordButtonRect; read on release to choose cancel over stop.
	 */
	private boolean recordCancelable;
	private RelativeLayout recordDialog;
	/**
	 * Both rects are filled only in recordRefresh, so onTouchMove does nothing until the first
	 * progress tick has run.
	 */
	private Rect recordDialogRect;
	private Rect recordButtonRect;
	private AlertDialog mNoMicroPhonePermissionAlert;
	private ImageView toastImage;
	private TextView toastTime;
	private TextView toastText;
	private TextView toastRelease;
	private ImageView holdToSpeakImage;
	private TextView tooShortToastText;
	private MicView mVolume;
	private Context context;
    private final Activity activity;
	private ViewStub recordDialogStub;
	/**
	 * Created on the constructing thread; all recording callbacks post their view changes through
	 * it.
	 */
	private Handler handler = new Handler();
	private Fragment mFragment;
	/**
	 * Set only inside the permission success callback; a release without it returns at once
	 * because nothing was started.
	 */
	private boolean permissionReady;
	/**
	 * Cleared on release so that a permission grant arriving after the finger is lifted does not
	 * start a recording.
	 */
	private boolean fingerDown;

	public ChattingRecordBar(UserContext userContext, Fragment fragment,
			final RecordButton recordBtn,
			final ViewStub dialogStub, IChattingReply reply, RecordButton.CustomDraw customDraw) {
		mUserContext = userContext;
        mFragment = fragment;
		// The fragment must already be attached, because its activity is used right away for the
		// audio service lookup.
		this.context = fragment.getActivity();
        this.activity = fragment.getActivity();
		this.recordButton = recordBtn;
		this.recordDialogStub = dialogStub;
		this.reply = reply;
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		recordBtn.setCallback(this);
		recordBtn.setCustomDraw(customDraw);
	}

    public void setVisibility(int visibility) {
        recordButton.setVisibility(visibility);
    }

    /**
     * Inflates the stub only the first time and caches its child views; the null check lets both
     * press and release call this repeatedly, since a ViewStub can be inflated only once.
     */
    private void initRecordDialog() {
		if (recordDialog == null) {
			recordDialog = (RelativeLayout)(recordDialogStub.inflate());

			toastImage = (ImageView) recordDialog
					.findViewById(R.id.toast_image);
			toastTime = (TextView) recordDialog.findViewById(R.id.toast_time);
			toastText = (TextView) recordDialog.findViewById(R.id.toast_text);
			toastRelease = (TextView) recordDialog
					.findViewById(R.id.record_release);
			holdToSpeakImage = (ImageView) recordDialog
					.findViewById(R.id.hold_to_speak_image);
			tooShortToastText = (TextView) recordDialog
					.findViewById(R.id.too_short_toast_text);
            mVolume = (MicView) recordDialog.findViewById(R.id.voice);
		}
	}
	
	@Override
	public void onTouchDown() {
		// Per-press flags are reset before any early return so a grant left over from an earlier
		// press is not counted.
		permissionReady = false;
		fingerDown = true;
		if (recordshortable) {
			return;
		}
		long sdcardFreeSize = IMUtil.getSDFreeSize();
		// A result above 0 and below 16 shows the low-space toast, exactly 0 shows the permission
		// toast, and any other value passes on.
		if (sdcardFreeSize > 0 && sdcardFreeSize < 16) {
			IMNotificationUtils.getInstance().showToast(
					R.string.aliwx_no_enough_sdcard_size, context);
			return;
		} else if (sdcardFreeSize == 0) {
			IMNotificationUtils.getInstance().showToast(
					R.string.aliwx_no_permission, context);
			return;
		}
		try{
            //如果视频通话开启中，不能进行录制语音
            Class.forName("com.alibaba.mobileim.vchat.ui.VideoChatActivity");
            if(!TextUtils.isEmpty(VideoEngineManager.getInstance().getTargetId())){
                IMNotificationUtils.getInstance().showToast(context.getString(R.string.aliwx_video_chat_not_voice), context);
                return;
            }
		}catch (Throwable e){}

		try {
			// Forces normal audio mode before recording; a SecurityException is only logged and
			// the press continues.
			if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		} catch (SecurityException e) {
			WxLog.w(TAG, "onTouchDown", e);
		}
		if (AudioUtils.noMicroPhonePermission()) {
			AudioUtils.checkAlertNoMicroPhonePermission(handler, activity);
			return;
		}

        // The permission result is asynchronous and may arrive after the finger is up, which is
        // why fingerDown is checked first.
        RequestPermissionUtil.requestSDCardAndRecordPermission(mFragment, new com.alibaba.wxlib.util.IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (!fingerDown) {
                    return;
                }
                if (WXFileTools.isSdCardAvailable()) {
                    UTWrapper.controlClick("", "Voice_Record");
                    permissionReady = true;
                    initRecordDialog();
                    recordDialog.setVisibility(View.VISIBLE);
                    toastTime.setVisibility(View.GONE);
                    toastText.setText(R.string.aliyw_chat_move_up_to_cancel);
                    toastText.setVisibility(View.VISIBLE);
                    toastRelease.setVisibility(View.GONE);
                    holdToSpeakImage.setVisibility(View.VISIBLE);
                    mVolume.setVisibility(View.VISIBLE);
                    if (tooShortToastText != null) {
                        tooShortToastText.setVisibility(View.GONE);
                    }
                    if (recordButton.getVisibility() == View.VISIBLE) {
                        recordButton.setText(R.string.aliyw_chat_release_send);
                    }

                    // One RecordManager is built lazily and reused across presses until recycle()
                    // drops it.
                    if (mRecordManager == null) {
                        mRecordManager = new RecordManager(mUserContext, mRecordCallback, 60000, 1000, 500);
                    }
                    if (reply != null) {
                        reply.onStartRecordAudio();
                    }
                    mRecordManager.startRecord();

                    // The delete icon is set now but kept invisible, so onTouchMove only has to
                    // toggle its visibility.
                    toastImage.setVisibility(View.INVISIBLE);
                    toastImage.setImageResource(R.drawable.aliwx_record_delete);
                    recordDialog.setBackgroundResource(R.drawable.aliwx_record_dialog_bg1);
                    reply.onPrepareMsg(2);
                } else {
                    IMNotificationUtils.getInstance().showToast(R.string.aliwx_insert_sdcard, context);
                }
            }

            @Override
            public void onError(int code, String info) {
                IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_permission, context);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

	/**
	 * 判断是否录音权限
	 */
	public boolean hasMicroPhonePermission(String filePath) {
		// Infers microphone access from the recorded file: more than 100 available bytes means
		// audio was captured, while a missing file, an IOException or 100 bytes or fewer all give
		// false.
		File recordFile = new File(filePath);
		try {
			FileInputStream fil = new FileInputStream(recordFile);
			int fileLen = fil.available();
			if (fileLen > 100) {
				return true;
			}
			WxLog.e(TAG, "hasMicroPhonePermission fileLen<=100");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			WxLog.e(TAG, "hasMicroPhonePermission FileNotFoundException");
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			WxLog.e(TAG, "hasMicroPhonePermission IOException");
			return false;
		}
		return false;
	}
	
	@Override
	public void onTouchUp(boolean drawDone) {
	    // Cleared before any check so a pending permission success sees the release and does
	    // nothing.
	    fingerDown = false;
	    if (!permissionReady) {
            return;
        }
		initRecordDialog();
		// While the too-short notice is up, only the prepare state is ended; the notice keeps its
		// own hide timer.
		if (recordshortable) {
			reply.stopPrepareMsg(2);
			return;
		}

		if (recordButton.getVisibility() == View.VISIBLE) {
			recordButton.setText(R.string.aliyw_chat_speak_toast);
		}

		try {
			// Restores normal mode if the device was left in call mode.
			if (audioManager != null && audioManager.getMode() == AudioManager.MODE_IN_CALL) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
		} catch (SecurityException e) {
			WxLog.w(TAG, "onTouchUp", e);
		}
		if (!WXFileTools.isSdCardAvailable()) {
			return;
		}
		if (recordDialog == null) {
			return;
		}
		// Cancel path: discards the recording, hides the overlay, stops all three refresh
		// runnables and resets the flag so the next press starts in send mode.
		if (recordCancelable) {
			reply.stopPrepareMsg(2);

			if (mRecordManager != null) {
				mRecordManager.cancelRecord();
			}

			if (recordDialog != null) {
				recordDialog.setVisibility(View.GONE);
			}

			handler.removeCallbacks(recordRefresh);
			handler.removeCallbacks(recordImageRefresh);
			handler.removeCallbacks(recordImageFakeRefresh);

			recordCancelable = false;
		} else {
			if (mRecordManager != null) {
				// The finished file arrives later through mRecordCallback.onSuccess, not here.
				mRecordManager.stopRecord();
			}
			// When the button reports drawDone as false, code 0 reaches the final branch of
			// onError, which shows the too-short notice.
			if (!drawDone && mRecordCallback != null) {
				mRecordCallback.onError(0, "record time short");
			}
		}
	}

	@Override
	public void onTouchMove(float x, float y) {
		if (recordDialogRect == null) {
			return;
		}
		if (recordButtonRect == null) {
			return;
		}
		int finalX = (int) (recordButtonRect.left + x);
		int finalY = (int) (recordButtonRect.top + y);
		if (recordButtonRect.contains(finalX, finalY)) {
			recordCancelable = false;
			toastImage.setVisibility(View.INVISIBLE);
			// Inside the button, from recordTimeToWarn seconds onward the countdown replaces the
			// cancel hint and the second background is used.
			if (recordTime >= recordTimeToWarn) {
				toastTime.setVisibility(View.VISIBLE);
				toastText.setVisibility(View.GONE);
			} else {
				toastTime.setVisibility(View.GONE);
				toastText.setVisibility(View.VISIBLE);
			}
			toastRelease.setVisibility(View.GONE);
			holdToSpeakImage.setVisibility(View.VISIBLE);
			mVolume.setVisibility(View.VISIBLE);
			if (recordTime >= recordTimeToWarn) {
				recordDialog
						.setBackgroundResource(R.drawable.aliwx_record_dialog_bg2);
			}else{
                recordDialog
                        .setBackgroundResource(R.drawable.aliwx_record_dialog_bg1);
            }
		} else {
			recordCancelable = true;
			toastImage.setVisibility(View.VISIBLE);
			toastImage.setImageResource(R.drawable.aliwx_record_delete);
			toastTime.setVisibility(View.GONE);
			toastText.setVisibility(View.GONE);
			toastRelease.setVisibility(View.VISIBLE);
			holdToSpeakImage.setVisibility(View.GONE);
			mVolume.setVisibility(View.GONE);
			recordDialog.setBackgroundResource(R.drawable.aliwx_record_dialog_bg2);
		}
	}

	/**
	 * Runs on each progress tick: it stores the dialog bounds only after layout gives a positive
	 * left edge, and the button's global rect only when its width is positive.
	 */
	private Runnable recordRefresh = new Runnable() {
		@Override
		public void run() {
			WxLog.d(TAG, "recordRefresh");
			int left = recordDialog.getLeft();
			if (left > 0) {
				if (recordDialogRect == null) {
					recordDialogRect = new Rect();
				}
				recordDialogRect.left = left;
				recordDialogRect.top = recordDialog.getTop();
				recordDialogRect.right = recordDialog.getRight();
				recordDialogRect.bottom = recordDialog.getBottom();
			}

			Rect rect = new Rect();
			recordButton.getGlobalVisibleRect(rect);
			if (rect.right - rect.left > 0) {
				if (recordButtonRect == null) {
					recordButtonRect = new Rect();
				}
				recordButtonRect.left = rect.left;
				recordButtonRect.top = rect.top;
				recordButtonRect.right = rect.right;
				recordButtonRect.bottom = rect.bottom;
			}
			if (recordTime>= recordTimeToWarn&& !recordCancelable && toastRelease.getVisibility() == View.GONE) {
				toastTime.setVisibility(View.VISIBLE);
			}

			if (recordTime>= recordTimeToWarn) {
				String showTime = context.getResources().getString(R.string.aliwx_record_time);
				// For recordTime 53 the countdown shows 7; past 60 the value is clamped to 0.
				int leftTime = (60 - recordTime);
				leftTime = leftTime < 0 ? 0 : leftTime;
				showTime = String.format(showTime, leftTime);
				toastTime.setText(showTime);

				toastText.setVisibility(View.GONE);
				recordDialog
						.setBackgroundResource(R.drawable.aliwx_record_dialog_bg2);
			}
		}
	};

	/**
	 * On each real tick it cancels the pending fake redraw, reads the live volume, redraws, and
	 * schedules a fake redraw 150 ms later.
	 */
	private Runnable recordImageRefresh = new Runnable() {
		@Override
		public void run() {
			WxLog.d(TAG, "recordImageRefresh");
			handler.removeCallbacks(recordImageFakeRefresh);
			volume = 0;
			if (mRecordManager != null) {
                volume = mRecordManager.getVolume();
            }
			setHoldToSpeakImage();
			handler.postDelayed(recordImageFakeRefresh,
					recordImageFakeRefreshInterval);
		}
	};

	/**
	 * Redraws with the same volume every 150 ms while volume is above zero; once it is zero the
	 * loop stops until the next real tick restarts it.
	 */
	private Runnable recordImageFakeRefresh = new Runnable() {
		@Override
		public void run() {
			setHoldToSpeakImage();
			if (volume > 0) {
				handler.postDelayed(recordImageFakeRefresh,
						recordImageFakeRefreshInterval);
			}
		}
	};

	private void setHoldToSpeakImage() {
	    mVolume.updateVolumRate(volume);
	}

	// 录音回调
	private final IWxCallback mRecordCallback = new IWxCallback() {

		@Override
		public void onSuccess(final Object... result) {
			WxLog.d(TAG, "onSuccess");
			// Expects the file path at index 0 and the duration in seconds as an Integer at index
			// 1, with optional recognized text at index 2; fewer than two entries go to onError
			// with code 0, the too-short branch.
			if (result == null || result.length < 2) {
				onError(0, "");
				return;
			}

			handler.post(new Runnable() {
				@Override
				public void run() {
					recordDialog.setVisibility(View.GONE);

					handler.removeCallbacks(recordRefresh);
					handler.removeCallbacks(recordImageRefresh);
					handler.removeCallbacks(recordImageFakeRefresh);

					// A file of 100 bytes or less is treated as missing microphone access and
					// raises the permission alert instead of sending.
					if (!hasMicroPhonePermission((String) result[0])) {
						AudioUtils.checkAlertNoMicroPhonePermission(handler,activity);
						reply.stopPrepareMsg(2);
						recordTime = 0;
					} else {
						String asrText = null;
						if (result.length == 3) {
							asrText = (String) result[2];
							WxLog.d("asr", "text = " + asrText);
						}
						createAudioMessage((String) result[0],(Integer) result[1], asrText);
						reply.stopPrepareMsg(2);
						recordTime = 0;
					}
				}
			});
		}

		@Override
		public void onProgress(final int currentTime) {
			WxLog.d(TAG, "onProgress");
			recordTime = currentTime;
			handler.post(recordRefresh);
			handler.post(recordImageRefresh);
		}

		@Override
		public void onError(int errorCode, String errorString) {
			WxLog.d(TAG, "onError");

			// Three outcomes: the "recordExceptionCaught" string or code -4 hides the overlay and
			// raises the permission alert; code -2 hides it and shows a retry toast; any other
			// code shows the too-short notice.
			if ((errorString != null && errorString.equals("recordExceptionCaught")) || errorCode == -4) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						recordDialog.setVisibility(View.GONE);
						toastImage.setVisibility(View.GONE);
						holdToSpeakImage.setVisibility(View.GONE);
						mVolume.setVisibility(View.GONE);
						toastText.setVisibility(View.GONE);
						toastTime.setVisibility(View.GONE);
						toastRelease.setVisibility(View.GONE);
						tooShortToastText.setVisibility(View.GONE);
						handler.removeCallbacks(recordRefresh);
						handler.removeCallbacks(recordImageRefresh);
						handler.removeCallbacks(recordImageFakeRefresh);
						AudioUtils.checkAlertNoMicroPhonePermission(handler, activity);
						reply.stopPrepareMsg(2);
						recordTime = 0;
					}
				});
			} else if (errorCode == -2) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						recordDialog.setVisibility(View.GONE);
						toastImage.setVisibility(View.GONE);
						holdToSpeakImage.setVisibility(View.GONE);
						mVolume.setVisibility(View.GONE);
						toastText.setVisibility(View.GONE);
						toastTime.setVisibility(View.GONE);
						toastRelease.setVisibility(View.GONE);
						tooShortToastText.setVisibility(View.GONE);
						handler.removeCallbacks(recordRefresh);
						handler.removeCallbacks(recordImageRefresh);
						handler.removeCallbacks(recordImageFakeRefresh);
						reply.stopPrepareMsg(2);
						recordTime = 0;
						IMNotificationUtils.getInstance().showToast(context, context.getString(R.string.aliwx_recording_failed_retry));
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						recordshortable = true;
						toastImage.setVisibility(View.GONE);
						holdToSpeakImage.setVisibility(View.GONE);
						recordDialog
								.setBackgroundResource(R.drawable.aliwx_record_dialog_bg1);
						toastText.setVisibility(View.GONE);
						toastTime.setVisibility(View.GONE);
						toastRelease.setVisibility(View.GONE);
						mVolume.setVisibility(View.GONE);
						tooShortToastText.setVisibility(View.VISIBLE);
						// If the overlay is hidden, it appears after 300 ms and hides at 1300 ms;
						// if already visible, it hides after 1000 ms, and clearing recordshortable
						// then lets presses through again.
						int delaytoStartAnim = 0;
						int delaytoHide = 1000;
						if (recordDialog.getVisibility() != View.VISIBLE) {
							delaytoStartAnim = 300;
							delaytoHide += delaytoStartAnim;
							recordDialog.postDelayed(new Runnable() {

								@Override
								public void run() {
									recordDialog.setVisibility(View.VISIBLE);
								}
							}, delaytoStartAnim);
						}
						recordDialog.postDelayed(new Runnable() {

							@Override
							public void run() {
								recordDialog.setVisibility(View.GONE);
								recordshortable = false;
							}
						}, delaytoHide);
						handler.removeCallbacks(recordRefresh);
						handler.removeCallbacks(recordImageRefresh);
						handler.removeCallbacks(recordImageFakeRefresh);
						reply.stopPrepareMsg(2);
						recordTime = 0;
					}
				});
			}
		}
	};

	/**
	 * Uses the file length cast to int as the size and "amr" as the format; recognized text is
	 * attached to the message body only when it is non-empty.
	 */
	private void createAudioMessage(String audioPath, int seconds,String asrText) {
	    UTWrapper.controlClick("", "Voice_Send");
		File file = new File(audioPath);
		WxLog.d(TAG, "创建语音消息: file:" + (file == null ? null : file.length()));
		YWMessage message = YWMessageChannel.createAudioMessage(audioPath, seconds, (int) file.length(), "amr");
		WxLog.d(TAG, "创建语音消息: msg:" + (message != null ? message.getContent() : null));
		if (!TextUtils.isEmpty(asrText)) {
			YWAudioMessageBody audioBody = (YWAudioMessageBody) message
					.getMessageBody();
			audioBody.setAudioText(asrText);
		}

		reply.sendMessage(message);
	}
	
	/**
	 * Releases the manager and nulls it so the next granted press builds a fresh one.
	 */
	public void recycle() {
		if (mRecordManager != null) {
			mRecordManager.recycleRecord();
			mRecordManager = null;
		}
	}

	public RecordButton getRecordButton() {
		return recordButton;
	}

	/**
	 * Cancels only the recorder; the overlay and the posted refresh runnables are left as they
	 * are.
	 */
	public void cancelRecord() {
	    if (mRecordManager != null) {
            mRecordManager.cancelRecord();
        }
	}
}
