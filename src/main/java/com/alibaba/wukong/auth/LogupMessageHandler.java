/*
 * Handles server-pushed logup messages, which either carry a command to dispatch or ask for trace
 * logs to be uploaded. onReceived casts the payload and passes it to handleLogup. handleLogup
 * checks the usage-statistics switch, normalizes the time window, acknowledges the message and
 * then branches on the payload code.
 */
package com.alibaba.wukong.auth;

import android.text.TextUtils;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.push.Command;
import com.alibaba.wukong.utils.AndroidTools;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

public class LogupMessageHandler extends ReceiverMessageHandler {

  /**
   * Payload code that marks a command rather than a log upload request.
   */
  private static int commandType = 2;

  public LogupMessageHandler() {
    super("logup", ServerConfigPayload.class);
  }

  public void handleLogup(ServerConfigPayload serverConfigPayload, AckCallback ack) {
    // A null payload returns without any acknowledgement.
    if (serverConfigPayload == null) {
      return;
    }

    if (!UsageStatisticsSwitch.getInstance().isUsageStatisticsAllowed()) {
      TraceLogger.w("[Base] not allow usage statistics");
      // When statistics are disallowed, the message is acknowledged as failed and nothing is
      // dispatched or uploaded.
      ack.failed("not allow");
      return;
    }

    long startTime = Utils.longValue(serverConfigPayload.startTime);
    long endTime = Utils.longValue(serverConfigPayload.endTime);
    // A missing or inverted window collapses to the current instant; for example, start 500 and
    // end 100 both become now.
    if ((startTime <= 0) || (endTime <= 0) || (startTime > endTime)) {
      startTime = System.currentTimeMillis();
      endTime = startTime;
    }

    // Success is acknowledged before dispatch or upload, so later failures are not reported back.
    AckUtils.ackSuccess(ack);

    // for command type, we should not limit by time limit(start/end)
    if (Utils.intValue(serverConfigPayload.code) == commandType) {
      Command command = new Command();
      command.name = serverConfigPayload.token; // 指令ID
      command.params = serverConfigPayload.region; // 指令参数
      TraceLogger.i("[BASE] recv cmd " + serverConfigPayload.token);
      CommandDispatcher.dispatchCommand(command);
    } else {
      TraceLogger.i("[BASE] recv trace");
      // Level 1 marks the upload as user triggered and is passed on as 1; any other level is
      // passed on as 0.
      boolean isUserTriggered = (Utils.intValue(serverConfigPayload.level) == 1);
      if (shouldUpload(serverConfigPayload)) {
        TraceLogger.upload(startTime, endTime, isUserTriggered ? 1 : 0, serverConfigPayload.url,
                           serverConfigPayload.extras);
      }
    }
  }

  private boolean shouldUpload(ServerConfigPayload serverConfig) {
    long expire = Utils.longValue(serverConfig.expireTime);
    // An expireTime of 0 means no expiry; otherwise the request is valid only before that
    // millisecond timestamp.
    boolean bValidExpire = ((expire == 0) || (System.currentTimeMillis() < expire));

    boolean bForceUpload = !TextUtils.isEmpty(serverConfig.token)
        && serverConfig.token.equalsIgnoreCase("force");

    // A token equal to force, in any letter case, allows upload over any network, while otherwise
    // Wi-Fi is required; for example, expire 0 and token FORCE on mobile data returns true.
    return bValidExpire && (bForceUpload || AndroidTools.isNetworkWifi(AuthService.getInstance().getContext()));
  }

  @Override
  public void onReceived(Object data, AckCallback ack) {
    ServerConfigPayload logupPayload = (ServerConfigPayload) data;
    this.handleLogup(logupPayload, ack);
  }

}
