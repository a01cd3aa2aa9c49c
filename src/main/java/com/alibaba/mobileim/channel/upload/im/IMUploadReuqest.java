package com.alibaba.mobileim.channel.upload.im;

import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.sharkupload.core.UploadRequest;

/**
 * Upload request of an IM message's file: the message it belongs to and the tribe or user it goes
 * to. degreeUploadUrl is the fallback upload address chosen after a network failure.
 */
public class IMUploadReuqest extends UploadRequest {

    public static String degreeUploadUrl;

    private IMsg msg;
    private long tid;
    private String uid;

    public IMsg getMsg() {
        return msg;
    }

    public long getTid() {
        return tid;
    }

    public String getUid() {
        return uid;
    }
}
