package com.alibaba.mobileim.lib.model.message;

import android.content.Context;

import com.alibaba.mobileim.gingko.model.message.dynamic.Template;

/**
 * A dynamic card message: it names a card by business type and uuid, and the card's template is
 * fetched from the server when the message is shown. status: 0 not fetched, 1 fetched empty, 2 and
 * 4 fetching, 3 template in place.
 */
public class AddDynamicMessage extends Message {

    private static final long serialVersionUID = 1L;

    public transient Template mTemplate;
    public String templateContent;
    public boolean loadTemplateFromNetSuccess;
    private String bizType;
    private String bizUuid;
    private int status;
    private boolean needUpdateUI;

    public String getBizType() {
        return bizType;
    }

    public String getBizUuid() {
        return bizUuid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTemplateContent() {
        return templateContent;
    }

    public void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
    }

    public void setNeedUpdateUI(boolean needUpdateUI) {
        this.needUpdateUI = needUpdateUI;
    }

    /**
     * The fetched template speaks for this message: it takes the message's author, conversation,
     * time and origin.
     */
    public void updateTemplate(Context context, String longUserId) {
        if (mTemplate != null) {
            mTemplate.setMsgId(getMsgId());
            mTemplate.setAuthorId(getAuthorId());
            mTemplate.setAuthorName(getAuthorName());
            mTemplate.setConversationId(getConversationId());
            mTemplate.setTime(getTime());
            mTemplate.setFrom(getFrom());
        }
    }
}
