/*
 * Keeps the process-wide push environment choice and turns it into a TCMEnv. The choice is held in
 * envType and persisted as an ordinal under "TCMS_ENV" in the default shared preferences. initEnv
 * loads it once, on the first call given a non-null context, and later reads use the cached field.
 * getEnv builds a new environment object on every call, and resetEnvType switches the environment
 * while wiping stored push identity and settings.
 */
package com.alibaba.tcms.env;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.utils.ProcessUtil;
import com.alibaba.wxlib.store.PersistManager;
import com.alibaba.wxlib.util.SysUtil;

public class EnvManager {
	
	public static final EnvManager instance = new EnvManager();
	
	private static final String TAG = "EnvManager";
	
	/**
	 * Starts as ONLINE. getCurrentEnvType() without a context returns this value until a context
	 * call or a setter changes it.
	 */
	private TcmsEnvType envType = TcmsEnvType.ONLINE;
	
	private boolean init = false;

	private EnvManager() {
		
	}
	
	public static EnvManager getInstance() {
		return instance;
	}
	
	public void setEnvType(TcmsEnvType envType) {
		this.envType = envType;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("TCMS_ENV", this.envType.ordinal());
		edit.apply();
	}

	public TcmsEnvType getCurrentEnvType(Context context){

		initEnv(context);

		return this.envType;
	}
	
	public TcmsEnvType getCurrentEnvType(){
		return this.envType;
	}
	
	public TCMEnv getEnv(Context context) {

		initEnv(context);

		WxLog.d(TAG, "getEnv:" + this.envType);
		if (this.envType == TcmsEnvType.ONLINE) {
			return new OpenIMOnlineEnv();
		} else if (this.envType == TcmsEnvType.TEST) {
			return new TestEnv();
		} else if (this.envType == TcmsEnvType.PRE) {
			return new PreEnv();
		} else if (this.envType == TcmsEnvType.DAILY) {
			return new DevEnv();
		} else if (this.envType == TcmsEnvType.SANDBOX) {
			return new SandBoxEnv();
		}

		// DAILY, and any type not matched above, both yield a DevEnv.
		return new DevEnv();
	}
	
	public void resetEnvType(Context context, TcmsEnvType envType){
		String curProcessName = ProcessUtil.getCurProcessName(context);
		// A process name containing ':' marks a secondary process. Such a process, or a null or
		// empty name, leaves the environment and storage untouched.
		if(TextUtils.isEmpty(curProcessName) || curProcessName.contains(":")){
			WxLog.d(EnvManager.class.getSimpleName(), curProcessName + " is not main process, don't init tcms.");
			return;
		}
		WxLog.d(TAG, "resetEnvType, from:" + this.envType.ordinal() + " to " + envType.ordinal());
		this.envType = envType;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		PersistManager.getInstance().putString(context, "push_device_id_key_v1", "");
		PersistManager.getInstance().putString(context, "push_tcms_client_id_key", "");
		SharedPreferences.Editor editor = sp.edit();
		// clear() removes every key in the default preferences before the new ordinal is written,
		// including SandBoxEnv's stored IP list. commit writes synchronously, where setEnvType
		// uses apply.
		editor.clear();//这句话居然是清空所有的记录，那么首次升级设置的env怎么办?
		editor.putInt("TCMS_ENV", envType.ordinal());
		editor.commit();

		PersistManager.getInstance().clearPersist(SysUtil.sApp);
	}
	
	private void initEnv(Context context){
		if(context != null && !init) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(SysUtil.sApp);
			int envId = sp.getInt("TCMS_ENV", 0);
			this.envType = TcmsEnvType.valueOf(envId);
			this.init = true;
		}
	}
}
