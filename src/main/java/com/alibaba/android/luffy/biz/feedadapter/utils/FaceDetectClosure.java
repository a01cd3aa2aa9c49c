package com.alibaba.android.luffy.biz.feedadapter.utils;

import h.b.b.b.a_2;
import h.b.b.b.e_2;

import java.util.List;

import org.aspectj.lang.c_2;

/**
 * Runs the body of the seven-argument detectFace. The state indexes must match the array built
 * there: utils, uid, url, faceRects, width, height, callback, object, join point.
 */
public class FaceDetectClosure extends a_2 {
    public FaceDetectClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.a_5;
        FeedFaceDetectUtils utils = (FeedFaceDetectUtils) state[0];
        String uid = (String) state[1];
        String url = (String) state[2];
        List faceRects = (List) state[3];
        int width = e_2.intValue(state[4]);
        int height = e_2.intValue(state[5]);
        FeedFaceDetectUtils.FeedFaceDetectCallback callback = (FeedFaceDetectUtils.FeedFaceDetectCallback) state[6];
        Object object = state[7];
        FeedFaceDetectUtils.dispatchDetect(utils, uid, url, faceRects, width, height, callback, object, (c_2) state[8]);
        return null;
    }
}
