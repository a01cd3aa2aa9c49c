/*
 * Shows the conversation list. onCreate sets the window, theme and layout, then adds an
 * OpenConversationFragment or a TBConversationFragment depending on the account type in the
 * intent. Restored launches are closed instead of rebuilt. For request code 1, permission results
 * are passed to the one callback held by RequestPermissionUtil.
 */
package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.OpenConversationFragment;
import com.alibaba.mobileim.kit.TBConversationFragment;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.sdk.android.support.R;
import com.alibaba.wxlib.track.Tracker;
import com.alibaba.wxlib.util.IWxCallback;
import com.alibaba.wxlib.util.RequestPermissionUtil;

public class WxConversationActivity extends IMBaseActivity {

    private View mWxConversationContainer;
    private IMBaseFragment mCurrentFrontFragment;
    private final Handler handler = new Handler();
    
    private static final String TAG = "WxConversationActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate and setContentView, since window features cannot be
        // requested once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示Actionbar
        // The session is keyed by this.toString() and is ended in onResume.
        Tracker.startSession(this.toString());
        // A restore while isTrip holds passes null to super.onCreate, so no fragment is rebuilt
        // from the old bundle, and then it closes.
        if (IMUtility.isTrip(this) && savedInstanceState != null) {
            super.onCreate(null);
            finish();
            WxLog.d(TAG, "trip workaround");
            return;
        } 
        super.onCreate(savedInstanceState);
        
        setTheme(R.style.Aliwx_ConverationStyle_default);
        WxLog.d(TAG, "onCreate");
        setNeedTBS(true);
        createPage("MessageTab");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        try {
            // With adjust-pan, the soft keyboard shifts the window instead of resizing the layout.
            // Any Throwable here or during inflation closes the activity.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setContentView(R.layout.aliwx_message_layout);
        } catch (Throwable e) {
            finish();
            return;
        }
        
        final View progress = findViewById(R.id.progress);
        mWxConversationContainer = findViewById(R.id.wx_conversation_container);
        progress.setVisibility(View.VISIBLE);
        // A saved bundle whose "onSaveInstanceState" boolean is true closes the activity instead
        // of adding a second list fragment.
        if (savedInstanceState != null && savedInstanceState.getBoolean("onSaveInstanceState", false)){
            finish();
            return;
        }
        // The account type is read under YWAccountType's simple class name and defaults to 0.
        int accountType = getIntent().getIntExtra(
                YWAccountType.class.getSimpleName(),
                0);
        progress.setVisibility(View.GONE);
        createFragment(getIntent(), accountType);
    }
    
    /**
     * The open account type gets OpenConversationFragment; every other value, including the
     * default 0, gets TBConversationFragment. Arguments are getIntent()'s extras with the account
     * type written back. It uses add and a plain commit, so it is called only from onCreate,
     * before state is saved.
     */
    private void createFragment(Intent intent, int accountType){
        mWxConversationContainer.setVisibility(View.VISIBLE);
        if (accountType == YWAccountType.open.getValue()) {
            mCurrentFrontFragment = new OpenConversationFragment();
        } else {
            mCurrentFrontFragment = new TBConversationFragment();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putInt(YWAccountType.class.getSimpleName(), accountType);
        mCurrentFrontFragment.setArguments(bundle);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.wx_conversation_container, mCurrentFrontFragment).commit();
        WxLog.d(TAG, "createFragment");
    }
    
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        WxLog.d(TAG, "onWindowFocusChanged");
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Ends the tracking session begun in onCreate; this happens on every resume.
        Tracker.endSession(this.toString(), 0);
    } 
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WxLog.d(TAG, "onRequestPermissionsResult, requestCode = " + requestCode);
        if (grantResults != null && grantResults.length > 0) {
            WxLog.d(TAG, "grantResult = " + grantResults[0]);
        }
        // The callback is fetched and cleared for every request code, but it is invoked only for
        // code 1.
        IWxCallback callback = RequestPermissionUtil.getAndClearCallback();
        switch (requestCode) {
            case 1:
                // Only the first result is checked: a missing or non-granted result calls
                // onError(0, ""), and a granted one calls onSuccess.
                if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.onError(0, "");
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
                break;
            default:
        }
    }
}
