package com.alibaba.wukong.im;

public final class R {

    private R() {
    }
}
