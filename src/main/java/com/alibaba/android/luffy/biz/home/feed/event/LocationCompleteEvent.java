/*
 * Empty marker class with no fields, so only its type identifies it.
 */
package com.alibaba.android.luffy.biz.home.feed.event;

public class LocationCompleteEvent {
}
