/*
 * Unpacks the argument array stored by the tracked detectFace in FeedFaceDetectUtils and passes it
 * to dispatchDetect when the around advice proceeds, so the slot order in both places must match.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import java.util.List;

import org.aspectj.lang.JoinPoint;

public class FaceDetectClosure extends AroundClosure {
    public FaceDetectClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FeedFaceDetectUtils utils = (FeedFaceDetectUtils) state[0];
        String uid = (String) state[1];
        String url = (String) state[2];
        List faceRects = (List) state[3];
        // Width and height arrive boxed and are unboxed back to int with Conversions.intValue.
        int width = Conversions.intValue(state[4]);
        int height = Conversions.intValue(state[5]);
        FeedFaceDetectUtils.FeedFaceDetectCallback callback = (FeedFaceDetectUtils.FeedFaceDetectCallback) state[6];
        Object object = state[7];
        FeedFaceDetectUtils.dispatchDetect(utils, uid, url, faceRects, width, height, callback, object, (JoinPoint) state[8]);
        return null;
    }
}
