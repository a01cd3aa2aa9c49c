package com.alibaba.android.luffy.biz.effectcamera.widget;

public class PublishFrameLayout extends android.widget.FrameLayout {
}
