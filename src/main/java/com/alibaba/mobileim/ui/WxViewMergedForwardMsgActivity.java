/*
 * Opens a single chat view in wx_chat_container, the same way as the main chat activity, but
 * without restoring from saved state. Self-chat is checked against the "user_context" parcelable
 * in the intent rather than mUserContext. createFragment makes a new ChattingFragment each time it
 * runs. onNewIntent rebuilds the chat only when a new, non-empty conversation id differs from the
 * current one, then lets the fragment handle the intent.
 */
package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationConfig;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.track.Tracker;
import com.alibaba.wxlib.util.SysUtil;

import java.util.HashMap;
import java.util.Map;

public class WxViewMergedForwardMsgActivity extends IMBaseActivity {

	/**
	 * Extra key checked in onNewIntent; an intent carrying it becomes the activity's intent even
	 * if the fragment does not take it.
	 */
	public static final String AT_MSG = "atMsg";
	public static final String UNREAD_AT_MSG = "unReadAtMsg";
	private View mWxChatContainer;
	/**
	 * True between onResume and onPause, unlike the main chat screen, which clears it in onStop.
	 */
	private boolean visible;
	private IMBaseFragment mCurrentFrontFragment;
	private static final String TAG = "WxChattingActvity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Tracker.startSession(this.toString());
		Object step = Tracker.beginStep("openChattingActivity", "onCreate");
		// A restore while isTrip holds passes null to super.onCreate, so no fragments come back
		// from the bundle, and then it closes.
		if (IMUtility.isTrip(this) && savedInstanceState != null) {
			super.onCreate(null);
			if (SysUtil.isDebug()) {
				IMNotificationUtils.getInstance().showToast("trip workaround",
						this);
			}
			finish();
			WxLog.d(TAG, "trip workaround");
			return;
		}
		// Rewrites extraUserId to its main-account id before any read, when the config asks for it
		// and the flag extra is absent or true.
		if (YWConversationConfig.isChangeToMainAccount()
				&& getIntent().getBooleanExtra(
						"extra_change_to_mainaccount", true)) {
			String userId = getIntent().getStringExtra(
					"extraUserId");
			if (!TextUtils.isEmpty(userId)) {
				getIntent().putExtra("extraUserId",
						AccountUtils.getMainAccouintId(userId));
			}
		}
		// The theme is set before super.onCreate so that views inflated afterwards use it.
		setTheme(R.style.Aliwx_ChattingDetailStyle_default);

		super.onCreate(savedInstanceState);
		setNeedTBS(true);
		this.createPage("Chat");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		try {
			setContentView(R.layout.aliwx_chatting);
		} catch (Throwable e) {
			if (SysUtil.isDebug()) {
				IMNotificationUtils.getInstance().showToast("setContentView 失败",
						this);
			}
			finish();
			return;
		}

		// The user context is checked only after the layout is set; without it the screen closes.
		if (mUserContext == null) {
			finish();
			return;
		} else {
			mWxChatContainer = findViewById(R.id.wx_chat_container);

			View progress = findViewById(R.id.progress);
			progress.setVisibility(View.VISIBLE);
			// These locals come from the intent only; this class has no saved-state fallback.
			String mTargetId = getIntent().getStringExtra(
					"extraUserId");
			String mAppKey = getIntent().getStringExtra(
					"extraAppKey");
			boolean mIsMyComputerConv = getIntent().getBooleanExtra(
					"extraMyComputer", false);
			// The self-check uses the intent's "user_context", calling it directly, so a launch
			// that is not a my-computer chat must carry that extra.
			if (!mIsMyComputerConv) {
				UserContext userContext = getIntent().getParcelableExtra(
						"user_context");
				if (TextUtils.equals(mTargetId, userContext.getShortUserId())
						&& TextUtils.equals(mAppKey, userContext.getAppkey())) {
					if (SysUtil.isDebug()) {
						IMNotificationUtils.getInstance().showToast(
								getString(R.string.aliwx_unsupport_talk_to_self),
								this);
					}
					finish();
					WxLog.i(TAG, "不支持跟自己聊天");
					return;
				}
			}
			progress.setVisibility(View.GONE);
			createFragment(getIntent());
			Map<String, String> args = new HashMap<String, String>();
			args.put("event", "OpenChatWindow");
			Tracker.endStep(step, 0, "openChattingActivity");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.visible = true;
	}

	/**
	 * Closes the screen when the conversation id and target id are both empty and the type is
	 * neither Tribe nor HJTribe. Otherwise it installs a new ChattingFragment whose arguments are
	 * the intent's extras plus the unread @ message; mCurrentFrontFragment is left as it was on
	 * the close path.
	 */
	private void createFragment(Intent intent) {
		WxLog.i(TAG, "createFragment");
		int conversationType = intent.getIntExtra(
				"conversationType", -1);
		String conversationId = intent.getStringExtra("conversationId");
		String extraUserId = intent.getStringExtra("extraUserId");
		YWMessage atMessage = (YWMessage) getIntent()
				.getSerializableExtra("atMsgId");
		// This check uses the target id from the intent, not the account's own id. For example, an
		// empty conversation id with extraUserId "u1" still opens a chat.
		if (TextUtils.isEmpty(conversationId)
				&& TextUtils.isEmpty(extraUserId)
				&& conversationType != YWConversationType.Tribe.getValue()
				&& conversationType != YWConversationType.HJTribe.getValue()) {
			if (SysUtil.isDebug()) {
				IMNotificationUtils.getInstance().showToast(
						getString(R.string.aliwx_open_chat_window_error), this);
			}
			finish();
		} else {

			mCurrentFrontFragment = new ChattingFragment();
			mWxChatContainer.setVisibility(View.VISIBLE);
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				bundle = new Bundle();
				bundle.putSerializable(UNREAD_AT_MSG, atMessage);
			} else {
				bundle.putSerializable(UNREAD_AT_MSG, atMessage);
			}
			mCurrentFrontFragment.setArguments(bundle);
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			// Committed without executePendingTransactions, so the fragment is attached after this
			// method returns.
			fragmentTransaction.replace(R.id.wx_chat_container,
					mCurrentFrontFragment).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		WxLog.i(TAG, "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		if (mCurrentFrontFragment != null) {
			mCurrentFrontFragment.onActivityResult(requestCode, resultCode,
					data);
		}
	}

	@Override
	public void onBackPressed() {
		if (mCurrentFrontFragment == null || !mCurrentFrontFragment.isVisible()
				|| !mCurrentFrontFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.visible = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WxLog.i(TAG, "onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Read before any setIntent, so the new intent's id is compared with the one currently
			// shown.
			String cid = getIntent().getStringExtra("conversationId");
			String newCid = intent.getStringExtra("conversationId");
			// 会话不同时才重新创建ChattingFragment
			if ((mCurrentFrontFragment == null)
					|| !TextUtils.isEmpty(newCid) && (!newCid.equals(cid))) {
				setIntent(intent);
				createFragment(intent);
			}

			// When there is no fragment or it returns false, an intent carrying AT_MSG still
			// replaces the activity's intent; other intents are only logged.
			if (mCurrentFrontFragment == null
					|| !mCurrentFrontFragment.onNewIntent(intent)) {
				if (intent.getSerializableExtra(AT_MSG) != null) {
					setIntent(intent);
				} else {
					WxLog.d(TAG, "new intent");
				}
			}
		}
	}

	public boolean isVisible() {
		if (mCurrentFrontFragment instanceof ChattingFragment) {
			/**
			 * visible只在onResume()中设置，此时ChattingFragment可能还没有就绪，
			 * 所以需要结合其自身的状态。
			 */
			return visible
					&& ((ChattingFragment) mCurrentFrontFragment).isRunning();
		}
		return visible;
	}
}
