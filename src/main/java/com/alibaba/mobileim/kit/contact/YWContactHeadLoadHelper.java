package com.alibaba.mobileim.kit.contact;

/**
 * Loads contacts' head pictures into the views of the chat screen; handed to the app's custom
 * message views.
 */
public class YWContactHeadLoadHelper {
}
