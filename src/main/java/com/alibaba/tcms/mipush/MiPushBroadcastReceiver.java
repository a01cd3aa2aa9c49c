/*
 * Handles broadcasts with the action com.alibaba.mipush.MSG_BROADCAST and dispatches on the push
 * type that the plugin-created IMiPushManager reads from the intent. Type 2 is a pass-through
 * message: its extras are reduced to a JSON object with data, type and eventid, then sent to
 * ListenerService in this app's package as a NOTICE_TYPE intent. Type 1 is a notification click;
 * it is counted and answered by launching the app's launcher activity. Type 3 is a registration
 * result JSON whose retCode either raises a failure alarm or leads to storing the regId in the
 * push_sp preferences. Other types are ignored.
 */
package com.alibaba.tcms.mipush;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.XPushManager;
import com.alibaba.tcms.mipush.interfacex.IMiPushManager;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米推送广播接收器
 */
public class MiPushBroadcastReceiver extends BroadcastReceiver {
    /**
     * retCode value that the type 3 branch treats as a successful registration.
     */
    public static final int SUCCESS  = 0;

    public static final String TAG = "MiPushBroadcastReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null){
            return;
        }
        // Other actions return early, so the manager factory is only consulted for this receiver's
        // own broadcast.
        if(!"com.alibaba.mipush.MSG_BROADCAST".equals(intent.getAction())){
            return;
        }

        IMiPushManager miPushManager = MiPushPluginFactoryManager.getInstance().getPluginFactory().createMiPushManager();
        int miPushType = miPushManager.getPushType(intent);
        switch(miPushType){
            case 2:

                MiPushMessage pushMessage = miPushManager.getPushMessage(intent);
                // A non-empty content is required even though the forwarded data comes from the
                // extras; content is compared again below for the activeim case.
                if(pushMessage == null || TextUtils.isEmpty(pushMessage.getContent())){
                    WxLog.w(TAG,"推送消息为null!");
                    return;
                }
                Map<String,String> pushData = pushMessage.getExtra();
                if(pushData == null || pushData.size() == 0){
                    WxLog.w(TAG,"附加信息为null或者size为0!");
                    return;
                }

                if(SysUtil.isDebug()){
                    WxLog.i(TAG,"pushData:"+pushMessage.getContent()+"  "+pushMessage.getExtra());
                }

                String event_id = null;
                if(pushData.containsKey("event_id")){
                    event_id = pushData.get("event_id");
                }

                JSONObject msgJson = new JSONObject();
                String msgData = null;
                if(pushData.containsKey("data")){
                    msgData = pushData.get("data");
                }

                // event_id "1" forces the payload to "activeim" whatever data held; event_id
                // "activeim" does so only when the content is also "activeim". Example: extras
                // holding only event_id 1 still forward data "activeim".
                if("1".equals(event_id)){
                    msgData = "activeim";
                }else if("activeim".equals(event_id) && pushMessage.getContent().equals("activeim")){
                    msgData = "activeim";
                }

                //如果data是null或者消息内容为空
                if(TextUtils.isEmpty(msgData)){
                    WxLog.w(TAG,"data是null或者内容为空!");
                    return;
                }

                // A missing msg_id is sent as an empty string rather than null.
                String msgId = "";
                if(pushData.containsKey("msg_id")){
                    msgId = pushData.get("msg_id");
                }
                /***
                 * {data:xxxxxx,type:0}
                 * data是主要业务json数据
                 * type为消息类型
                 */
                try {
                    // A JSONException is only printed; the intent is still sent with whatever
                    // fields were already put.
                    msgJson.put("data", msgData);
                    msgJson.put("type", 0);
                    msgJson.put("eventid", event_id);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The explicit component in the running app's package means only its
                // ListenerService receives this. The message signature extra is always empty.
                Intent mService = new Intent("com.alibaba.tcms.TCMSRECEIVER");
                mService.setComponent(new ComponentName(SysUtil.sApp.getPackageName(), "com.alibaba.tcms.service.ListenerService"));

                mService.putExtra("xpush_data",msgJson.toString());
                mService.putExtra("xpush_type", "NOTICE_TYPE");
                mService.putExtra("xpush_msg_id",msgId);
                mService.putExtra("xpush_msg_sign", "");
                context.startService(mService);

                break;

            case 1:

                // Counted before anything else, so the click is recorded even if reading the
                // message or launching fails.
                AppMonitorWrapper.counterCommit("MI_PUSH", "MI_PUSH_CLICK_NOTIFY", 1);

                MiPushMessage clickedMessage = miPushManager.getPushMessage(intent);
                if(SysUtil.isDebug()){
                    WxLog.i(TAG,clickedMessage.getContent());
                }
                Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(context.getPackageName());

                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
                // context, not from an activity.
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);

                break;

            case 3:
                String result = miPushManager.getPushString(intent);
                try {
                    if(!TextUtils.isEmpty(result)){
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when retCode is missing or not numeric. That
                        // lands in the catch below and is alarmed with code -1.
                        int retCode = jsonObject.getInt("retCode");

                        //注册失败，埋点
                        if (retCode != SUCCESS) {
                            AppMonitorWrapper.alarmCommitFail("MI_PUSH", "MI_PUSH_REG", ""+retCode, "米push注册失败!");
                            return;
                        }

                        //保存MI的regId
                        if(jsonObject.has("miPushRegId")){
                            // The success alarm is sent only when miPushRegId is present. A
                            // retCode of 0 without it stores and reports nothing.
                            String miPushRegId = jsonObject.getString("miPushRegId");

                            XPushManager.getInstance().getClientId(XPushManager.appKey);
                            SharedPreferences pref = IMPrefsTools.getPreferences(context, "push_sp");

                            SharedPreferences.Editor editor = pref.edit();
                            // The key carries the app key, so for example appKey 123 is stored
                            // under miPush_regId_key_123. commit writes synchronously before the
                            // success alarm.
                            editor.putString("miPush_regId_key_" + XPushManager.appKey, miPushRegId);
                            editor.commit();

                            AppMonitorWrapper.alarmCommitSuccess("MI_PUSH", "MI_PUSH_REG");
                        }
                    }

                } catch (JSONException e1) {
                    WxLog.w(TAG,"注册结果json解析错误:"+e1.toString());
                    AppMonitorWrapper.alarmCommitFail("MI_PUSH", "MI_PUSH_REG", "-1", "米push注册结果json解析错误!");
                }
                break;
            default:

                break;
        }
    }
}
