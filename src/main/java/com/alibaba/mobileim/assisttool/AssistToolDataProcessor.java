/*
 * Inspects pushed messages for diagnose commands and acts on them. process keeps only messages
 * with sub type 66 whose JSON body has customType 10, then disposeDiagnoseMsg unpacks the "data"
 * object into a DiagnoseAssistBean. A response notifies every AssistResponseListener of the user's
 * AssistToolManager, rewrites the message content with a title and the result JSON, stores it, and
 * flags the UI for refresh. A request looks up the UserOperation registered for its opcode and
 * runs it. Each parser opens the message body separately, and any JSON failure is logged and
 * treated as "not handled".
 */
package com.alibaba.mobileim.assisttool;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.assisttool.handlers.user.UserOperation;
import com.alibaba.mobileim.assisttool.model.DiagnoseAssistBean;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.lib.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class AssistToolDataProcessor {


    private static final String TAG = "AssistToolDataProcessor";

    /**
     * Messages of any other sub type, and type-10 messages whose body cannot be parsed, are
     * skipped without any effect.
     */
    public static void process(YWIMCore imCore, List<YWMessage> messages) {
        for (YWMessage ywMessage : messages) {
            if (ywMessage.getSubType() == 66) {
                int messageType = getMessageTypeFromMsg(ywMessage);
                Log.d(TAG, "messageType: " + messageType);
                // -1 is the value getMessageTypeFromMsg returns for a missing body, a missing
                // customType or bad JSON, so those messages are dropped here.
                if (messageType != -1) {
                    switch (messageType) {
                        case 10 :
                            //Diagnose消息管理类型
                            disposeDiagnoseMsg(imCore, ywMessage);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private static void disposeDiagnoseMsg(YWIMCore imCore, YWMessage message) {
        DiagnoseAssistBean assistBean = unpackData(message);

        // unpackData gives null for a missing body, a body without "data" or invalid JSON. Each of
        // those ends handling silently.
        if (assistBean == null) {
            return;
        }
        String userId = imCore.getLongLoginUserId();
        if (assistBean.cmd == null) {
            return;
        }
        // Only the "diagnose" command is acted on, and any other cmd string falls through.
        switch (assistBean.cmd) {
            case "diagnose":
                AssistToolManager assistToolManager = AssistToolManager.getInstance(userId);
                String opcode = assistBean.opcode;
                Log.d(TAG, "opcode: " + opcode + ", isResponse:" + assistBean.isResponse);
                // isResponse was set by unpackData from which control fields were present.
                if (assistBean.isResponse) {
                    //应答包
                    for (AssistResponseListener assistResponseListener : assistToolManager.getAssistResponseListeners()) {
                        assistResponseListener.onResponse(assistBean);
                    }

                    Toast.makeText(SysUtil.sApp, "收到诊断应答，请查看日志", Toast.LENGTH_LONG).show();
                    WxLog.json(TAG, assistBean.result.toString());
                    // The sub type, author and content are changed in place before storage, and
                    // this only happens for the concrete Message class, because the setters used
                    // are not called on the YWMessage interface.
                    if (message instanceof Message) {
                        ((Message) message).setSubType(-3);
                        ((Message) message).setAuthorId("DiagnoseResponse");
                        boolean handleResult = preHandleMessageContent(imCore, message, assistBean);
                        // preHandleMessageContent always returns true, so every response that
                        // reaches this point is inserted under the login user id.
                        if (handleResult) {
                            DataBaseUtils.insertValue(SysUtil.sApp, Constract.Messages.CONTENT_URI, userId, (Message) message);
                        }
                    }

                } else {
                    // Unregistered opcodes are ignored. A registered operation first gets the
                    // request's operand, then runs with the sender's author id.
                    if (assistToolManager.getUserOperationMap().containsKey(opcode)) {
                        UserOperation userOperation = assistToolManager.getUserOperationMap().get(opcode);
                        userOperation.setOperand(assistBean.operand);

                        userOperation.executeCommand(message.getAuthorId());
                    }

                }
                break;
            default:
                break;
        }


    }

    /**
     * Reads data.cmd, data.seqId and data.control.opcode/operand/result. Any missing key leaves
     * that bean field unset, but a present "data" object always yields a bean.
     */
    private static DiagnoseAssistBean unpackData(YWMessage message) {
        YWMessageBody messageBody = message.getMessageBody();
        if (messageBody != null) {
            String content = messageBody.getContent();
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("data")) {
                    DiagnoseAssistBean diagnoseAssistBean = new DiagnoseAssistBean();
                    JSONObject dataJson = jsonObject.getJSONObject("data");
                    if (dataJson.has("cmd")) {
                        diagnoseAssistBean.cmd = dataJson.getString("cmd");
                    }
                    if (dataJson.has("seqId")) {
                        diagnoseAssistBean.seqId = dataJson.getInt("seqId");
                    }
                    if (dataJson.has("control")) {
                        JSONObject control = dataJson.getJSONObject("control");
                        if (control.has("opcode")) {
                            diagnoseAssistBean.opcode = control.getString("opcode");
                        }
                        if (control.has("operand")) {
                            diagnoseAssistBean.operand = control.getString("operand");
                            diagnoseAssistBean.isResponse = false;
                        }
                        // The result check runs after the operand check, so a control object
                        // carrying both operand and result ends as a response.
                        if (control.has("result")) {
                            diagnoseAssistBean.result = control.getJSONObject("result");
                            diagnoseAssistBean.isResponse = true;
                        }
                    }
                    return diagnoseAssistBean;
                }

            } catch (JSONException e) {
                WxLog.e(TAG, "getOperationCodeFromMsg has Exception:" + messageBody.getContent());
            }
        }
        return null;
    }

    /**
     * Reads only the top-level customType. A non-integer value throws JSONException and so also
     * yields -1.
     */
    private static int getMessageTypeFromMsg(YWMessage message) {
        YWMessageBody messageBody = message.getMessageBody();
        if (messageBody != null) {
            String content = messageBody.getContent();
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("customType")) {
                    return jsonObject.getInt("customType");
                } else {
                    return -1;
                }
            } catch (JSONException e) {
                WxLog.e(TAG, "getOperationCodeFromMsg has Exception:" + messageBody.getContent());
            }
        }
        return -1;
    }

    /**
     * Both branches put the title on the first line and the result JSON text below it. The three
     * config opcodes append ",UI展示" to the title. For an "app.config" result {"a":1}, the content
     * becomes "软件信息,UI展示\n{"a":1}". The refresh flag is then set on the manager for the user
     * context's id, and the method returns true in every case.
     */
    private static boolean preHandleMessageContent(YWIMCore ywimCore, YWMessage message, DiagnoseAssistBean diagnoseAssistBean) {
        String userId = ywimCore.getUserContext().getLongUserId();
        String opCode = diagnoseAssistBean.opcode;
        JSONObject result = diagnoseAssistBean.result;

        if ("app.config".equals(opCode) ||
                "im.config".equals(opCode) ||
                "device.config".equals(opCode)) {

            String title = getTitle(diagnoseAssistBean, message);
            message.setContent(title + ",UI展示" + "\n" + result.toString());
        } else {
            String title = getTitle(diagnoseAssistBean, message);
            message.setContent(title + "\n" + result.toString());
        }

        AssistToolManager.getInstance(userId).setNeedInvalidateUI(true);
        return true;
    }

    /**
     * Maps the opcode to a fixed display title, and any unlisted opcode gets an empty title.
     */
    private static String getTitle(DiagnoseAssistBean diagnoseAssistBean, YWMessage message) {
        try {
            ApplicationInfo appinfo = SysUtil.sApp.getPackageManager().getApplicationInfo(SysUtil.sApp.getPackageName(), PackageManager.GET_META_DATA);
            String appName = "";
            if (appinfo != null) {
                appName = SysUtil.sApp.getPackageManager().getApplicationLabel(appinfo).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String title = "";
        // A null opcode is switched on as "" so the string switch does not throw, and it lands in
        // the default case.
        switch (diagnoseAssistBean.opcode == null ? "" : diagnoseAssistBean.opcode) {
            case "app.config":
                title = "软件信息";
                break;

            case "device.config":
                title = "手机硬件信息";
                break;
            case "im.config":
                title = "消息相关设置";
                break;
            case "log.upload":
                title = "日志上传";
                break;
            case "msg.arrive.monitor":

                // The title reports the per-conversation preference keyed by conversation id plus
                // "_enable_monitor_per_msg_arrive", treated as off when the preference is absent.
                boolean enable = IMPrefsTools.getBooleanPrefs(SysUtil.sApp, message.getConversationId()+"_enable_monitor_per_msg_arrive", false);
                title = "个人消息到达率开关操作：" + (enable ? "打开" : "关闭");
                break;
            default:

                break;
        }
        return title;
    }
}
