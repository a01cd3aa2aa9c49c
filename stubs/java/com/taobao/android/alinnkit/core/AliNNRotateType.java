// Stand-in for the AliNN kit's AliNNRotateType.
package com.taobao.android.alinnkit.core;

public enum AliNNRotateType {
    Rotate0(0), Rotate90(90), Rotate180(180), Rotate270(270);

    public final int type;

    AliNNRotateType(int type) {
        this.type = type;
    }
}
