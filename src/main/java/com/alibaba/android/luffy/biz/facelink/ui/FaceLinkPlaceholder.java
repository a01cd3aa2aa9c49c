/*
 * Empty class with no fields or methods, so it carries no behavior.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

public class FaceLinkPlaceholder {
}
