package com.alibaba.wukong.auth;

public final class R {
    private R() {
    }
}
