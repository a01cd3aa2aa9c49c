package com.selrovel.protocol.upload;

/**
 * Media types of uploaded files with their file extensions; the values are those of
 * com.alibaba.wukong.im.MediaType2.
 */
public enum MediaType {
    IMAGE_JPG(0, "jpg"),
    IMAGE_GIF(1, "gif"),
    IMAGE_PNG(2, "png"),
    IMAGE_BMP(3, "bmp"),
    AUDIO_AMR(4, "amr"),
    AUDIO_MP3(5, "mp3"),
    VIDEO_MP4(6, "mp4"),
    AUDIO_WAV(7, "wav"),
    IMAGE_WEBP(29, "webp"),
    AUDIO_OPUS(30, "opus"),
    AUDIO_OGG(31, "ogg");

    private final int value;
    private final String ext;

    MediaType(int value, String ext) {
        this.value = value;
        this.ext = ext;
    }

    public int getValue() {
        return value;
    }

    public String getExt() {
        return ext;
    }
}
