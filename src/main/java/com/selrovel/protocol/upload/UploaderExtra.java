/*
 * Mutable parameter bag checked by Uploader and handed to the upload task through setExtra: path,
 * conversation, auth policy, fragment position, media-id version and CRC flag. Defaults are
 * NO_AUTH, fragment index -1, media-id version V2 and CRC checking on.
 */
package com.selrovel.protocol.upload;

/**
 * 上传参数
 */
public class UploaderExtra {
    private boolean onlyAuth;
    private boolean isLarge;
    private String conversationId;
    private String fileType;
    private String filePath;
    /**
     * Stored as the raw UpAuthType int, not the enum, so setAuthType accepts any int.
     */
    private int authType = Constants.UpAuthType.NO_AUTH.value;
    // 当前分片的索引 不设置默认-1
    private int upIdx = -1;
    // 总的分片数量
    private int upFrag;
    private String upId;
    private boolean isStreaming = false;
    //当前使用的MediaId版本 (默认使用V2版本)
    private int mediaIdVer = Constants.MediaIdVersion.V2.value;
    private int expiredTime;
    //是否校验crc
    private boolean needCrcCheck = true;

    public int getAuthType() {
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

    public int getMediaIdVer() {
        return mediaIdVer;
    }

    public int getUpFrag() {
        return upFrag;
    }

    public String getUpId() {
        return upId;
    }

    public int getUpIdx() {
        return upIdx;
    }

    public boolean isLarge() {
        return isLarge;
    }

    public boolean isNeedCrcCheck() {
        return needCrcCheck;
    }

    public boolean isOnlyAuth() {
        return onlyAuth;
    }

    public boolean isStreaming() {
        return isStreaming;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setExpiredTime(int expiredTime) {
        this.expiredTime = expiredTime;
    }

    /**
     * Uploader rejects a null or empty path, and a missing or empty file, before creating a task.
     */
    public void setFilePath(String path) {
        this.filePath = path;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setLarge(boolean large) {
        isLarge = large;
    }

    public void setMediaIdVer(int mediaIdVer) {
        // Unknown versions are ignored and the previous value kept: setMediaIdVer(5) leaves the
        // default 2 for V2, while setMediaIdVer(1) stores CSPACE.
        if (Constants.MediaIdVersion.fromValue(mediaIdVer) == null) {
            return;
        }
        this.mediaIdVer = mediaIdVer;
    }

    public void setNeedCrcCheck(boolean needCrcCheck) {
        this.needCrcCheck = needCrcCheck;
    }

    public void setOnlyAuth(boolean onlyAuth) {
        this.onlyAuth = onlyAuth;
    }

    public void setStreaming(boolean isStreaming) {
        this.isStreaming = isStreaming;
    }

    public void setUpFrag(int upFrag) {
        this.upFrag = upFrag;
    }

    public void setUpId(String upId) {
        this.upId = upId;
    }

    /**
     * No range check against upFrag; -1 is the unset marker from the field default.
     */
    public void setUpIdx(int upIdx) {
        this.upIdx = upIdx;
    }
}
