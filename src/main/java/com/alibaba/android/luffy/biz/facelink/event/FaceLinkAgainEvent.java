/*
 * Empty class with no members; instances carry meaning only by type.
 */
package com.alibaba.android.luffy.biz.facelink.event;

public class FaceLinkAgainEvent {
}
