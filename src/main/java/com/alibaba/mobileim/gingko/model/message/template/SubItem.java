package com.alibaba.mobileim.gingko.model.message.template;

/**
 * A line of an auto reply: its label and the actions a tap runs.
 */
public class SubItem {

    private String label;
    private String[] action;

    public String getLabel() {
        return label;
    }

    public String[] getAction() {
        return action;
    }
}
