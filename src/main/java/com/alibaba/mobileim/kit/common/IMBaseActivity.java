/*
 * Base activity for the kit's screens. It obtains the UserContext, swaps in the channel's
 * resources and class loader, and provides shared helpers for the keyboard, a single progress
 * dialog and a back button. onCreate must find a UserContext in saved state or in the intent extra
 * "user_context". Without one it throws in DEBUG builds and otherwise finishes; only with one does
 * it register a local receiver that finishes the activity on ACTION_CLEAR_ACTIVITY.
 * onSaveInstanceState writes the context back so it survives recreation, and onDestroy unregisters
 * the receiver.
 */
package com.alibaba.mobileim.kit.common;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.MemoryManager;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.UIHandler;
import com.viewcheater.library.inf.CheaterX;

import java.lang.reflect.Field;

/**
 * IMKit Activity基类.
 * 尤其注意:UserContext 的设置和获取;
 */
public class IMBaseActivity extends TBSActivity{
	
	private static final String TAG = "IMBaseActivity";
	public static final String THIRD_APP_BUNDLE = "third_app_bundle";
	public static final String ACTION_THIRD_APP = "action_thirdApp";
	public static final String ACTION_PARAM_FLAG = "action_param_flag";
    public static final String ACTION_CLEAR_ACTIVITY = "action_clear_activity";
	public static final String ONSAVEINSTANCESTATE = "onSaveInstanceState";
	/**
	 * Static, so the metrics read by the first activity are reused by every later one.
	 */
	private static DisplayMetrics sDm;
	
    protected String mUrl;
	protected UserContext mUserContext;

	/**
	 * 首次调用时获取并缓存屏幕的DisplayMetrics
	 * @return
	 */
	protected DisplayMetrics getDisplayMetrics(){
		if (sDm == null) {
			sDm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(sDm);
		}
		return sDm;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
            // Saved state takes priority over the launch intent, so a recreated activity keeps the
            // context it saved.
            mUserContext = savedInstanceState.getParcelable("user_context");
            WxLog.d(TAG, "mUserContext = " + mUserContext);
        }
		
		if (mUserContext == null) {
	        mUserContext = getIntent().getParcelableExtra("user_context");
		}
		
		if (mUserContext == null) {
			// The placeholder keeps mUserContext non-null, so getIMKit and onSaveInstanceState
			// don't meet null while the activity finishes.
			mUserContext = new UserContext("is null auto create","");
			if(IMChannel.DEBUG){
				String preActivity = IMChannel.getPreActivity();
				throw new WXRuntimeException("mUserContext is null" + "需要传参数，key:UserContext.EXTRA_USER_CONTEXT_KEY, value:mIMKit.getUserContext(), preActivity = " + preActivity);
			}
			finish();
		}else{
			// The receiver is registered only when a real context was found.
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_CLEAR_ACTIVITY);
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver,filter);

		}

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Registration for view inspection runs only in DEBUG builds and only for one app id.
		if(IMChannel.DEBUG && IMChannel.getAppId() == 2) {
		    CheaterX.getViewCheater().register(this);
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        WxLog.d(TAG, "onDestroy");
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		WxLog.d(TAG, "onSaveInstanceState");
		if(outState!=null){
			// The flag marks the bundle as saved state. Both values are written before super so
			// they are saved with the rest of the state.
			outState.putBoolean(ONSAVEINSTANCESTATE, true);
			outState.putParcelable("user_context", mUserContext);
		}
		super.onSaveInstanceState(outState);
	}

	protected void hideKeyBoard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	protected void showKeyBoard() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, 0);
		}
	}

	/**
	 * Subclasses return true to route every service except window and search, including the layout
	 * inflater, through the application context.
	 */
	public boolean shouldUseApplicationContext() {
		return false;
	}

	@Override
	public Object getSystemService(String name) {
		// Window and search services always come from the activity itself.
		if (Context.WINDOW_SERVICE.equals(name) || Context.SEARCH_SERVICE.equals(name)) {
			return super.getSystemService(name);
		}

		if (shouldUseApplicationContext()) {
			// 将Activity的LayoutInflater.from(this)替换成LayoutInflater.from(Context)
			return getApplicationContext().getSystemService(name);
		}

		// The layout inflater comes from the activity, so inflated views get this activity as
		// their context.
		if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
			return super.getSystemService(name);
		}

		return getApplicationContext().getSystemService(name);
	}

	@Override
	public void finish() {
		WxLog.d(TAG, "IMBaseActivity finish");
		super.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MemoryManager.getInstance().memoryCheck();
	}

	@Override
	public void onBackPressed() {
		try {
			// If the default back handling throws, the exception is printed and the activity
			// finishes anyway.
			super.onBackPressed(); // 出现异常时直接finish
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

    @Override
    protected void attachBaseContext(Context newBase) {

        //直接改context里面的Resource
        replaceResources(newBase, YWChannel.getResources());
        // Because the swap happens before attaching, the activity sees the replaced resources from
        // its first lookup.
        super.attachBaseContext(newBase);
    }

    protected void replaceResources(Context context, Resources resources) {
        if (resources != null) {
            //通过反射的方式把新的资源类设置到上下文当中。
            try {
                // Reflection looks only at the context's own class. If that class doesn't declare
                // mResources, the lookup throws and is merely logged, leaving the original
                // resources in place; null resources skip the swap entirely.
                Field mResourcesField = context.getClass().getDeclaredField("mResources");
                mResourcesField.setAccessible(true);
                mResourcesField.set(context, resources);
            } catch (Exception e) {
                WxLog.e(TAG, "replaceResources failed e=" + e.getMessage());
            }
        }
    }

    @Override
    public ClassLoader getClassLoader() {
        // The channel's class loader is preferred; the activity's default is used only when it is
        // null.
        ClassLoader loader = YWChannel.getClassLoader();
        if (loader != null)
            return loader;
        else {
            return super.getClassLoader();
        }
    }

    public YWIMKit getIMKit() {
        // Relies on the non-null mUserContext set in onCreate.
        return YWAPI.getIMKitInstance(mUserContext.getLongUserId());
	}


	/*************************************   公用ProgressDialog,避免重复创建   *****************************************/
	private ProgressDialog dialog = null;
	public void baseShowProgressDialog() {
		baseShowProgressDialog(0);
	}

	protected void baseShowProgressDialog(int stringRid) {
		int messageId;
		// 0 selects the default loading text. The message is set only when the dialog is first
		// created, so a later call with another id still shows the first text.
		if(stringRid == 0){
			messageId = R.string.aliwx_loading;
		}else{
			messageId = stringRid;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(messageId));
			dialog.setIndeterminate(true);
		}
		// Showing is posted through UIHandler, and skipped if the activity is finishing or the
		// dialog is already visible, so repeated calls don't stack dialogs.
		UIHandler.handler.post(new Runnable() {
			@Override
			public void run() {
				if(dialog != null && !isFinishing()){
					if(!dialog.isShowing()){
						dialog.show();
					}
				}
			}
		});
	}

    public void baseDismissProgressDialog() {
        // Off the main thread the dismiss is posted to the main looper; on the main thread it runs
        // at once.
        if(!Thread.currentThread().equals(Looper.getMainLooper().getThread())){
            Handler handler = new Handler( Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    baseDismissProgressDialogImpl();
                }
            });
        }else {
            baseDismissProgressDialogImpl();
        }
    }
	
	private void baseDismissProgressDialogImpl(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	protected void setBackListener() {
		View back = findViewById(R.id.title_back);
		if (back != null) {
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The keyboard is hidden before finishing so it doesn't stay open over the
					// previous screen.
					hideKeyBoard();
					IMBaseActivity.this.finish();
				}
			});
		}
	}


    /***********************************收到清除广播时finish所有baseActivity*******************************/


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered base activity receives this broadcast, and each finishes only on
            // the clear action.
            if(ACTION_CLEAR_ACTIVITY.equals(intent.getAction())){
                finish();
            }
        }
    };

    /**
     * 在intent中设置指定action
     * @param intent
     * @param actionName
     */
    public static void setMyAction(Intent intent,String actionName){
        // A null intent or an empty action leaves the intent unchanged; otherwise the name is
        // stored under ACTION_PARAM_FLAG.
        if(intent==null || TextUtils.isEmpty(actionName)){
            return;
        }
        intent.putExtra(ACTION_PARAM_FLAG, actionName);
    }
}
