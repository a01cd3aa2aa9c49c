package com.alibaba.android.luffy.biz.effectcamera.faceunity;

/**
 * The FaceUnity licence (auth pack) handed to fuSetup. No licence is part of this build: A() gives
 * no key, so FaceUnity's setup refuses and its effects stay off.
 */
public class authpack {
    public static byte[] A() {
        return null;
    }
}
