package com.taobao.android.face3d;

import java.io.Serializable;

/**
 * The beauty model that PortraitBeauty.beautyInterface hands to the native side, which fills it.
 */
public class PortraitBeautyModel implements Serializable {
}
