package com.alibaba.mobileim.lib.model.selfhelpmenu;

/**
 * An item of the self-help menu in its newer form, as the menu's modules JSON gives it.
 */
public class MenuItemNew extends BaseMenuItem {
}
