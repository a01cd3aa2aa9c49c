package com.alibaba.wukong.upload;

/**
 * The server's answer to a finished upload: the media id, and the authorised media id.
 */
public class UploadResponse {
    private String mediaId;
    private String authMediaId;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getAuthMediaId() {
        return authMediaId;
    }

    public void setAuthMediaId(String authMediaId) {
        this.authMediaId = authMediaId;
    }
}
