package com.alibaba.wukong.im;

public enum AuthType{
    //鉴权方式 0:无鉴权 1:严格鉴权 2:仅登录鉴权 3:仅集团内鉴权 4:仅临时URL鉴权 5:仅服务端鉴权 6:CDN下载
    NO_AUTH(0),
    STRICT_AUTH(1),
    ONLY_LOGIN_AUTH(2),
    ONLY_INTERNAL_AUTH(3),
    TEMP_AUTH(4),
    ONLY_SERVICE_AUTH(5),
    CDN_ONLY(6);

    private int value;

    private AuthType(int value){
        this.value = value;
    }

    /**
     * Compared against MediaId.getAuthType() and the message authType field.
     */
    public int getValue(){
        return value;
    }
}
