/*
 * Single callback taking a value string and a registerId when a choice is cancelled.
 */
package com.alibaba.android.luffy.biz.facelink.contract;

public interface FaceAttributeListener {
    void onCancel(String value, String registerId);
}
