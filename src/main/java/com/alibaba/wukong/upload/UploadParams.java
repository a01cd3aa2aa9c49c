/*
 * Holder of the upload options that UploadService reads to check the file, compute its cache
 * digest and build the uploader settings. Unset options keep their Java defaults, except authType,
 * which starts at CDN_ONLY.
 */
package com.alibaba.wukong.upload;

/**
 * 上传文件相关参数<br/>
 * filePath为必传信息，其余为可选<br/>
 */
public class UploadParams {

    private String filePath;
    private boolean isLarge = false;
    private AuthType authType = AuthType.CDN_ONLY;

    private boolean onlyAuth;
    private String fileType;
    private String conversationId;
    private int expiredTime;

    /**
     * Each constant carries an explicit integer, here equal to its declaration position from 0 to
     * 6. getValue hands that integer, not the name, to the uploader settings and to the digest
     * key.
     */
    public enum AuthType {
        NO_AUTH(0),
        STRICT_AUTH(1),
        ONLY_LOGIN_AUTH(2),
        ONLY_INTERNAL_AUTH(3),
        TEMP_AUTH(4),
        ONLY_SERVICE_AUTH(5),
        CDN_ONLY(6);

        int value;

        private AuthType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public int getExpiredTime() {
        return expiredTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileType() {
        return fileType;
    }

    /**
     * 是否为大文件
     */
    public boolean isLarge() {
        return isLarge;
    }

    public boolean isOnlyAuth() {
        return onlyAuth;
    }

    public void setAuthType(AuthType authType) {
        // A null argument is ignored, so getAuthType never returns null.
        if (authType == null) {
            return;
        }
        this.authType = authType;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * 必传的文件路径
     */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setLarge(boolean large) {
        isLarge = large;
    }

    public void setOnlyAuth(boolean onlyAuth) {
        this.onlyAuth = onlyAuth;
    }

}
