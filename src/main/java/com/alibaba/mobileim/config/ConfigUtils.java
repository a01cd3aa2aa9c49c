/*
 * Answers per-user feature switches by reading string values from ConfigManager under a namespace
 * ("im_common", "tb_common", "qn_common", "im_android") and a key, then turning them into booleans
 * or a number. Most switches are on only for a case-insensitive "1", a few are on unless the value
 * is "0", and one also turns on under IMChannel.DEBUG. setMonitorSwitch does not return its
 * result; it writes it into static fields of ThreadPoolMonitorSwitch, which keep it until the next
 * call. The class itself holds no state.
 */
package com.alibaba.mobileim.config;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.thread.threadpool.monitor.ThreadPoolMonitorSwitch;

public class ConfigUtils {

    /**
     * Reads the config only on Android 4.2 (JELLY_BEAN_MR1) or newer, where "1" turns it on; older
     * devices get false without a lookup.
     */
    public static boolean enableSpecialUrl2Drawer(String userId) {
    	if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
    		return "1".equalsIgnoreCase(ConfigManager.getConfig(userId,
    				"im_common", "enable_drawer"));
    	}else{
    		return false;
    	}
    }
    
    /**
     * True only when the tb_common value is "1"; the IMChannel.DEBUG branch and the fall-through
     * both return false.
     */
    public static boolean disableTaoBaoDynamicCardMessage(String userId) {
        if ("1".equalsIgnoreCase(ConfigManager.getConfig(userId,
                "tb_common", "disable_dynamic_card"))) {
            return true;
        } else if(IMChannel.DEBUG){
        	return false;
        }
        return false;
    }
    
    /**
     * Unlike the Taobao switch above, IMChannel.DEBUG turns this on even when the value is missing
     * or not "1".
     */
    public static boolean enableDynamicCardMessage(String userId) {
        if ("1".equalsIgnoreCase(ConfigManager.getConfig(userId,
                "im_common", "enable_dynamic_card"))) {
            return true;
        } else if(IMChannel.DEBUG){
        	return true;
        }
        return false;
    }
    
    public static boolean disableDynamicH5CardMessage(String userId) {
        if ("1".equalsIgnoreCase(ConfigManager.getConfig(userId,
                "im_android", "disable_dynamic_h5_card"))) {
            return true;
        }
        return false;
    }
    
    public static boolean disableTaoBaoEditPhoto(String userId) {
        return "1".equalsIgnoreCase(ConfigManager.getConfig(userId,
                "tb_common", "disable_taobao_edit_photo"));
    }
    
    
    public static boolean enableVideoSizeLimitInQianiu(String userId) {
        return "1".equalsIgnoreCase(ConfigManager.getConfig(userId,
                "qn_common", "enable_video_size_limit"));
    }
    
    /**
     * Default-on switch: any value but "0", including null or empty, yields true, because
     * !"0".equalsIgnoreCase(null) is true; e.g. "abc" gives true and "0" gives false.
     */
    public static boolean enableChatMenu(String userId) {
    	String value=ConfigManager.getConfig(userId,
                "im_common", "enable_chatmenu");
        return "1".equalsIgnoreCase(value)||!"0".equalsIgnoreCase(value);
    }
    
    /**
     * Same default-on rule as enableChatMenu: only "0", in any case, turns the check off.
     */
    public static boolean enableFileDownLoadSafetyCheck(String userId) {
    	String value=ConfigManager.getConfig(userId,
                "im_common", "enable_filedownload_safety_check");
        return "1".equalsIgnoreCase(value)||!"0".equalsIgnoreCase(value);
    }
    
    /**
     * Only "1" turns this on; "0", null and any other value all end as false.
     */
    public static boolean enableFileMsgBackupPlan1(String userId){
    	boolean result=false;
    	 String value=ConfigManager.getConfig(userId,
                 "im_common", "enable_android_filemsg_backup_plan_1");
    	 if("1".equalsIgnoreCase(value)){
    		 result=true;
    	 }else if("0".equalsIgnoreCase(value)){
    		 result=false;
    	 }else{
    		 result=false;
    	 }
    	 return result;
    }
    
    public static boolean enableFileMsgBackupPlan2(String userId){
    	boolean result=false;
    	 String value=ConfigManager.getConfig(userId,
                 "im_common", "enable_android_filemsg_backup_plan_2");
    	 if("1".equalsIgnoreCase(value)){
    		 result=true;
    	 }else if("0".equalsIgnoreCase(value)){
    		 result=false;
    	 }else{
    		 result=false;
    	 }
    	 return result;
    }
    /**
     * Same three-way test as the backup-plan switches: true only for "1".
     */
    public static boolean disableExpressionRoam(String userId){
    	boolean result=false;
    	 String value=ConfigManager.getConfig(userId,
                 "im_common", "disable_expression_roam");
    	 if("1".equalsIgnoreCase(value)){
    		 result=true;
    	 }else if("0".equalsIgnoreCase(value)){
    		 result=false;
    	 }else{
    		 result=false;
    	 }
    	 return result;
    }
    
    /**
     * Reads the same key as disableExpressionRoam, but as a number, falling back to 60*1000 =
     * 60000 when the value is empty or not all digits.
     */
    public static long getExpressionRoamMinSkip(String userId){
    	long result = 60*1000l;
		String value=ConfigManager.getConfig(userId,
				"im_common", "disable_expression_roam");
		// isDigitsOnly rejects signs and decimals, so "-5" or "1.5" keep the default, while "1"
		// yields 1.
		if(!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)){
			try{
				// A digit string too long for a long, such as twenty 9s, makes valueOf throw; the
				// empty catch keeps 60000.
				result = Long.valueOf(value);
			}catch(Throwable e){
			}
		}
		return result;
	}
   /**
    * Decides whether thread-pool monitoring runs and records the short user id for it; the static
    * flag keeps its value until the next call.
    */
   public static void setMonitorSwitch(String userId){
	   // Only apps with these four ids read the config; every other id forces monitoring off.
	   if(1==IMChannel.getAppId()||2==IMChannel.getAppId()||3==IMChannel.getAppId()||8==IMChannel.getAppId()){
		   String value=ConfigManager.getConfig(userId,
	                "im_android", "thread_pool_monitor_switch");
	       WxLog.e("monitorSwitch","setMonitorSwitch  userId  "+userId+"  value "+value);
	       // A missing or empty value leaves monitoring on.
	       if(TextUtils.isEmpty(value)){
	           ThreadPoolMonitorSwitch.sMonitorSwitch = true;
	       } else {
	           try{
	               int v = Integer.parseInt(value);
	               // Zero or any positive number turns monitoring on and a negative one turns it
	               // off; e.g. "-1" gives false.
	               if(v >= 0){
	                   ThreadPoolMonitorSwitch.sMonitorSwitch = true;
	               } else {
	                   ThreadPoolMonitorSwitch.sMonitorSwitch = false;
	               }
	           }catch (Exception e) {
	               // A value that is not an int, such as "on", also turns monitoring off.
	               ThreadPoolMonitorSwitch.sMonitorSwitch = false;
	               e.printStackTrace();
	           }
	       }
	       // Set only on this path; the else branch leaves userNick as it was.
	       ThreadPoolMonitorSwitch.userNick = AccountUtils.getShortUserID(userId);
	   } else {
	       WxLog.e("monitorSwitch","setMonitorSwitch  return");
	       ThreadPoolMonitorSwitch.sMonitorSwitch = false;
	   }
   }
}
