package com.selrovel.protocol.upload;

/**
 * What the server answers for a finished upload: the media id, and for authorised uploads the
 * authorised media id.
 */
public class UploadResult {
    private final String mediaId;
    private final String authMediaId;

    public UploadResult(String mediaId, String authMediaId) {
        this.mediaId = mediaId;
        this.authMediaId = authMediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getAuthMediaId() {
        return authMediaId;
    }
}
