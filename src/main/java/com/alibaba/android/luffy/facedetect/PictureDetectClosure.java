package com.alibaba.android.luffy.facedetect;

import h.b.b.b.a_2;
import h.b.b.b.e_2;

import org.aspectj.lang.c_2;

public class PictureDetectClosure extends a_2 {
    public PictureDetectClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Indexes 0 to 7 must keep the order and types of the array built in
        // PictureDetectUtil.detectPicture.
        Object[] state = this.a_5;
        PictureDetectUtil.detectPictureInternal((PictureDetectUtil) state[0], (String) state[1],
                (String) state[2],
                e_2.intValue(state[3]),
                e_2.booleanValue(state[4]),
                (FaceDetectionCallback) state[5],
                e_2.booleanValue(state[6]),
                (c_2) state[7]);
        return null;
    }
}
