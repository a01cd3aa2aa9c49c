// Stand-in for the AliNN kit's AliNNFlipType.
package com.taobao.android.alinnkit.core;

public enum AliNNFlipType {
    FLIP_NONE(0), FLIP_X(1), FLIP_Y(2);

    public final int type;

    AliNNFlipType(int type) {
        this.type = type;
    }
}
