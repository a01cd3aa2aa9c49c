/*
 * Hosts one chat screen by putting a ChattingFragment into the wx_chat_container view. onCreate
 * checks the launch and closes the screen in any of these cases: a restore while IMUtility.isTrip
 * holds, a missing user context, a failed layout, or a chat with one's own account. It then reads
 * the target id, app key and my-computer flag, taking them from the intent or else from saved
 * state. createFragment builds the fragment from those values, and openChatFragment swaps it in.
 * onNewIntent repeats that path; createFragment returns the current fragment when the conversation
 * id and long user id are unchanged, and openChatFragment then does nothing. onSaveInstanceState
 * writes the same four keys that onCreate and createFragment read back.
 */
package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversationConfig;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.track.Tracker;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天界面
 *
 */
public class WxChattingActvity extends IMBaseActivity {

    private static final String TAG = "WxChattingActvity";
    
    public static final String AT_MSG = "atMsg";
    /**
     * Argument key under which createFragment stores the message read from the "atMsgId" extra,
     * even when that message is null.
     */
    public static final String UNREAD_AT_MSG ="unReadAtMsg";
    private View mWxChatContainer;
    private Bundle mSavedInstanceState;
    /**
     * Conversation id and long user id of the last fragment built; createFragment compares them
     * with the incoming values to decide whether to reuse mCurrentFrontFragment.
     */
    private String mConversationId;
    private String mUserId;
    /**
     * Target id, app key and my-computer flag are taken from the intent, or from saved state when
     * the intent has no target id. onNewIntent replaces them, and they are copied into the
     * fragment arguments and into saved state.
     */
    private String mTargetId;
    private String mAppKey;
    private boolean mIsMyComputerConv;
    /**
     * Set once the layout is in place in onCreate. It is cleared by the first focus gain that
     * finds a front fragment, so showInputAfterSelect runs once per creation.
     */
    private boolean mIsOnCreateGuard = false;
    /**
     * True from onResume until onStop; isVisible combines it with the fragment's own state.
     */
    private boolean visible;

    private boolean mHasFocus;

    private IMBaseFragment mCurrentFrontFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tracking session is keyed by this.toString(). The step begun below is ended only
        // when onCreate reaches its last line.
        Tracker.startSession(this.toString());
        Object step = Tracker.beginStep("openChattingActivity", "onCreate");
        // When isTrip holds and the activity is being restored, super.onCreate gets null so
        // nothing is rebuilt from the old bundle, and the screen closes at once.
        if (IMUtility.isTrip(this) && savedInstanceState != null) {
            super.onCreate(null);
            if (SysUtil.isDebug()) {
                IMNotificationUtils.getInstance().showToast("trip workaround", this);
            }
            finish();
            WxLog.d(TAG, "trip workaround");
            return;
        }

        // If the config asks for the main account and "extra_change_to_mainaccount" is absent or
        // true, extraUserId in the intent is rewritten to its main-account id before anything
        // below reads it. An empty id is left as it is.
        if (YWConversationConfig.isChangeToMainAccount() && getIntent().getBooleanExtra("extra_change_to_mainaccount", true)) {
            String userId = getIntent().getStringExtra("extraUserId");
            if (!TextUtils.isEmpty(userId)) {
                getIntent().putExtra("extraUserId", AccountUtils.getMainAccouintId(userId));
            }
        }
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // mUserContext comes from IMBaseActivity. Every fragment gets it as "user_context", and
        // the self-chat check needs it, so the screen closes without it.
        if (mUserContext == null) {
            WxLog.e(TAG, "userContext is null!");
            finish();
            return;
        }
        setStopActivityTrack(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        // Any Throwable from the theme or the layout closes the activity; the toast appears only
        // in debug builds.
        try {
            setTheme(R.style.Aliwx_ChattingDetailStyle_default);
            setContentView(R.layout.aliwx_chatting);
        } catch (Throwable e) {
            if (SysUtil.isDebug()) {
                IMNotificationUtils.getInstance().showToast("setContentView 失败", this);
            }
            finish();
            return;
        }
        mWxChatContainer = findViewById(R.id.wx_chat_container);
        mIsOnCreateGuard = true;
        // The progress view stays visible while the checks below run and is hidden just before the
        // fragment is built.
        final View progress = findViewById(R.id.progress);
        progress.setVisibility(View.VISIBLE);
        mSavedInstanceState = savedInstanceState;
        mTargetId = getIntent().getStringExtra("extraUserId");
        mAppKey = getIntent().getStringExtra("extraAppKey");
        mIsMyComputerConv = getIntent().getBooleanExtra("extraMyComputer", false);
        // Saved state is used only when the intent has no extraUserId, and then it supplies all
        // three values together; an intent with a target id wins even if its app key is null.
        if (mTargetId == null && mSavedInstanceState != null) {
            mTargetId = mSavedInstanceState.getString("extraUserId");
            mAppKey = mSavedInstanceState.getString("extraAppKey");
            mIsMyComputerConv = mSavedInstanceState.getBoolean("extraMyComputer", false);
        }
        // Rejects a chat with one's own account. With short user id "u1" and app key "k1", a
        // launch whose target is "u1" and app key is "k1" closes the screen, unless
        // extraMyComputer is true.
        if (!mIsMyComputerConv && TextUtils.equals(mTargetId, mUserContext.getShortUserId()) && TextUtils.equals(mAppKey, mUserContext.getAppkey())) {
            if (SysUtil.isDebug()) {
                IMNotificationUtils.getInstance().showToast(getString(R.string.aliwx_unsupport_talk_to_self), this);
            }
            finish();
            WxLog.i(TAG, "不支持跟自己聊天");
            return;
        }
        progress.setVisibility(View.GONE);
        // A null result means createFragment has already called finish.
        IMBaseFragment fragment = createFragment(getIntent());
        if (fragment == null) {
            if (SysUtil.isDebug()) {
                IMNotificationUtils.getInstance().showToast(getString(R.string.aliwx_open_chat_window_error), this);
            }
            finish();
            return;
        }
        openChatFragment(fragment);
        Map<String, String> args = new HashMap<String, String>();
        args.put("event", "OpenChatWindow");
        Tracker.endStep(step, 0, "openChattingActivity");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        this.visible = true;
        UTWrapper.enterPage(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UTWrapper.leavePage(this);
    }

    /**
     * Reads the conversation type and id, falling back to saved state for the id, and returns the
     * current fragment when both the id and the long user id match the stored ones. Otherwise it
     * records the new ids and returns a ChattingFragment with filled-in arguments, or calls finish
     * and returns null.
     */
    private IMBaseFragment createFragment(Intent intent) {
        WxLog.i(TAG, "createFragment");
        int conversationType = intent.getIntExtra("conversationType", -1);
        String conversationId = intent.getStringExtra("conversationId");
        if (conversationId == null && mSavedInstanceState != null) {
            conversationId = mSavedInstanceState.getString("conversationId");
        }
        // This is the logged-in account's long id, not the chat target.
        String userId = mUserContext.getLongUserId();
        // 同一会话、同一账号时复用当前的 Fragment
        if (mCurrentFrontFragment != null
                && TextUtils.equals(conversationId, mConversationId)
                && TextUtils.equals(mUserId, userId)) {
            return mCurrentFrontFragment;
        } else {
            IMBaseFragment fragment;
            // The ids are stored before the branch below, so an attempt that ends in finish still
            // replaces them.
            mConversationId = conversationId;
            mUserId = userId;
            YWMessage atMessage = (YWMessage) getIntent().getSerializableExtra("atMsgId");
            // Any one of these is enough to build a chat: a non-empty conversation id, a non-empty
            // long user id, or a Tribe or HJTribe type. For example, a null id with type -1 still
            // opens a chat when the user id is "x".
            if (!TextUtils.isEmpty(mConversationId) || !TextUtils.isEmpty(mUserId)
                    || (conversationType == YWConversationType.Tribe.getValue())
                    || (conversationType == YWConversationType.HJTribe.getValue())) {
                fragment = new ChattingFragment();
                mWxChatContainer.setVisibility(View.VISIBLE);
                // Arguments start from the intent's extras, so every launch extra reaches the
                // fragment. The puts below override those extras with the values this activity
                // resolved.
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                    bundle.putSerializable(UNREAD_AT_MSG , atMessage);
                }else{
                    bundle.putSerializable(UNREAD_AT_MSG , atMessage);
                }
                bundle.putString("extraUtPageName", IMUtil.getActivityPageName(this));
                if (mUserContext != null) {
                    bundle.putParcelable("user_context", mUserContext);
                }
                if (mConversationId != null){
                    bundle.putString("conversationId", mConversationId);
                }
                if (mTargetId != null){
                    bundle.putString("extraUserId", mTargetId);
                }
                if (mAppKey != null){
                    bundle.putString("extraAppKey", mAppKey);
                }
                bundle.putBoolean("extraMyComputer", mIsMyComputerConv);
                // The service contact is passed on only when the extra really is an
                // EServiceContact.
                Serializable serializable = intent.getSerializableExtra("eservicecontact");
                if (serializable instanceof EServiceContact) {
                    bundle.putSerializable("eservicecontact", (EServiceContact)serializable);
                }
                fragment.setArguments(bundle);
            } else {
                if (SysUtil.isDebug()) {
                    IMNotificationUtils.getInstance().showToast(getString(R.string.aliwx_open_chat_window_error), this);
                }
                finish();
                fragment = null;
            }
            return fragment;
        }
        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(outState != null){
            // These keys match what onCreate and createFragment read back when a recreated intent
            // lacks them.
            outState.putString("conversationId", mConversationId);
            outState.putString("extraUserId", mTargetId);
            outState.putString("extraAppKey", mAppKey);
            outState.putBoolean("extraMyComputer", mIsMyComputerConv);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        WxLog.i(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurrentFrontFragment != null) {
            mCurrentFrontFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press reaches the fragment only while it is visible. If the fragment returns
        // true, the press is consumed; otherwise the activity handles it.
        if (mCurrentFrontFragment == null || !mCurrentFrontFragment.isVisible() || !mCurrentFrontFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
    
    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        // If the window gains focus before a fragment exists, the guard stays set, so a later
        // focus gain tries again.
        if (hasFocus && mIsOnCreateGuard){
            mHasFocus = true;
            if (mCurrentFrontFragment != null){
                mIsOnCreateGuard = false;
                if(mCurrentFrontFragment instanceof ChattingFragment && mCurrentFrontFragment != null){
                    ((ChattingFragment)mCurrentFrontFragment).showInputAfterSelect();
                }
            }
        }
    }
    
    @Override
    protected void onStop(){
        super.onStop();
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
        if(intent != null){
            WxLog.d(TAG, "new intent");
            // The new intent must be set first, because createFragment reads "atMsgId" through
            // getIntent().
            setIntent(intent);
            // These values come only from the new intent, with no saved-state fallback, so a
            // missing extra becomes null or false.
            mTargetId = intent.getStringExtra("extraUserId");
            mAppKey = intent.getStringExtra("extraAppKey");
            mIsMyComputerConv = intent.getBooleanExtra("extraMyComputer", false);
            IMBaseFragment fragment = createFragment(intent);
            if(fragment != null){
                openChatFragment(fragment);
                // This also runs when createFragment returned the reused fragment, so an unchanged
                // conversation still receives the new intent.
                mCurrentFrontFragment.onNewIntent(intent);
            }
        }
    }

    public boolean isVisible() {
        if (mCurrentFrontFragment instanceof ChattingFragment) {
            /**
             * visible只在onResume()中设置，此时ChattingFragment可能还没有就绪，
             * 所以需要结合其自身的状态。
             */
            return visible && ((ChattingFragment)mCurrentFrontFragment).isRunning();
        }
        return visible;
    }

    /**
     * Replaces the container content only when the fragment differs. commitAllowingStateLoss lets
     * this run after state is saved, and executePendingTransactions attaches the fragment before
     * return, ahead of onNewIntent's call on it.
     */
    private void openChatFragment(IMBaseFragment fragment) {
        if (fragment != mCurrentFrontFragment) {
            mCurrentFrontFragment = fragment;
            getSupportFragmentManager().beginTransaction().replace(R.id.wx_chat_container, mCurrentFrontFragment).commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
        }
    }
}
