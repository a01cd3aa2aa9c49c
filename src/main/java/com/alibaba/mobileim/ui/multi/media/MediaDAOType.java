package com.alibaba.mobileim.ui.multi.media;

/**
 * What a media DAO reads: image folders, the video folder, images, videos.
 */
public enum MediaDAOType {
    IMAGEBUCKET, VIDEOBUCKET, MEDIA_ALL, VIDEO
}
