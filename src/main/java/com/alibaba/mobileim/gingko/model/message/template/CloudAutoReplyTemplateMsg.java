package com.alibaba.mobileim.gingko.model.message.template;

import java.util.ArrayList;

/**
 * A cloud auto reply (template 20013): lines of text, each with the actions a tap runs.
 */
public class CloudAutoReplyTemplateMsg extends BaseTemplateMsg {

    private ArrayList<SubItem> items = new ArrayList<SubItem>();

    public ArrayList<SubItem> getItems() {
        return items;
    }
}
