/*
 * Carries no data; receivers act on the event's type alone.
 */
package com.alibaba.android.luffy.biz.feedadapter.event;

public class HideScoreGuideEvent {
}
