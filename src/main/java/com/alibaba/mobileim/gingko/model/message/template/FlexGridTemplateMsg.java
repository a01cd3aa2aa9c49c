package com.alibaba.mobileim.gingko.model.message.template;

/**
 * A flex grid card (template 20014): one root box laid out on a grid.
 */
public class FlexGridTemplateMsg extends BaseTemplateMsg {

    private Box view;

    public Box getView() {
        return view;
    }
}
