/*
 * Answers device.config requests by building a new PhoneConfig and passing it to
 * ConfigCollection.executeCommand, which validates the sender and sends the config back.
 */
package com.alibaba.mobileim.assisttool.handlers.user;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.assisttool.model.PhoneConfig;

public class UPhoneConfigCollection extends ConfigCollection<PhoneConfig> {
    private YWIMCore imCore;

    public UPhoneConfigCollection(YWIMCore imCore) {
        this.imCore = imCore;
    }

    @Override
    public String getOperationCode() {
        return "device.config";
    }

    @Override
    public PhoneConfig collectInfo() {
        return new PhoneConfig();
    }

    @Override
    public void executeCommand(String conversationId) {
        // The PhoneConfig is built before validation, so it is created even when the sender is
        // then rejected.
        PhoneConfig phoneConfig = collectInfo();
        super.executeCommand( imCore, conversationId, phoneConfig );
    }
}
