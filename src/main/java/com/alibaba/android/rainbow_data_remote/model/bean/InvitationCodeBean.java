/*
 * Holds an invitation code, its status and the uid of whoever used it.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * <pre>
 *     code  : 邀请码
 *     status: 邀请码状态
 *     useUid: 邀请码使用者id
 * </pre>
 */
public class InvitationCodeBean implements Serializable {
    private String code;
    private String status;
    private long useUid;

    /**
     * These two constants name the status values this class knows. setStatus stores any string
     * unchanged, and useUid reads 0 until set.
     */
    public static final String STATUS_INIT = "init";
    public static final String STATUS_USED = "used";

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public long getUseUid() {
        return useUid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUseUid(long useUid) {
        this.useUid = useUid;
    }
}
