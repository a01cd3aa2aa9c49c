/*
 * Handles "setting" pushes: converts the pushed items to cloud-setting entries, replaces the local
 * settings, records the push's total as the new settings version when that succeeds, and then
 * acknowledges.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.base.AckUtils;
import com.alibaba.wukong.settings.CloudSetting;
import com.alibaba.wukong.settings.CloudSettingServiceImpl;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.idl.client.push.ReceiverMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class SettingPushHandler extends ReceiverMessageHandler {

    public SettingPushHandler() {
        // Binds the "setting" topic to AuthItemList payloads, which onReceived casts back.
        super("setting", AuthItemList.class);
    }

    public void handleSetting(AuthItemList settingList, AckCallback ackCallback) {

        // Returns without acknowledging when the list or its items are null.
        if (settingList == null || settingList.items == null) {
            return;
        }

        long localVersion = CloudSettingServiceImpl.getInstance().getLastUpdateTime();
        // total is used as the target settings version: local 100 and total 120 log "100 -> 120"
        // and store 120 if the replace succeeds.
        long targetVersion = Utils.longValue(settingList.total);
        TraceLogger.i("[Push] receive setting %d -> %d", localVersion, targetVersion);

        //处理服务器下推的数据
        List<AuthItem> serverSettings = settingList.items;
        ArrayList<CloudSetting> list = new ArrayList<CloudSetting>();

        for (AuthItem message : serverSettings) {
            // A null item yields a null entry, which is still added to the list.
            CloudSettingEntry entry = CloudSettingEntry.fromMessage(message);
            list.add(entry);
        }
        boolean isSuccess = CloudSettingServiceImpl.getInstance().replaceSettings(list);
        if (isSuccess) {
            CloudSettingServiceImpl.getInstance().saveLastUpdateTime(targetVersion);
        }
        // Acknowledged as success even when replaceSettings fails; in that case the stored version
        // is not advanced.
        AckUtils.ackSuccess(ackCallback);
    }

    @Override
    public void onReceived(Object data, AckCallback ackCallback) {
        AuthItemList settingList = (AuthItemList) data;
        handleSetting(settingList, ackCallback);
    }
}
