/*
 * Carries a cached image and its emotion metadata from saveToImageEmotion to the uploader;
 * GifUploadCallback reads the metadata fields back once the upload yields a URL.
 */
package com.alibaba.android.luffy.biz.chat.emotion;

import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.tools.AusUtil;

class GifUploadTask implements Runnable {
    final ChattingPresenter presenter;
    final String localPath;
    final String fileName;
    final String extension;
    final String emojiType;
    final int width;
    final int height;
    final String coverAddr;
    final int size;
    final String emojiDesc;

    GifUploadTask(ChattingPresenter presenter, String localPath, String fileName, String extension, String emojiType,
                  int width, int height, String coverAddr, int size, String emojiDesc) {
        this.presenter = presenter;
        this.localPath = localPath;
        this.fileName = fileName;
        this.extension = extension;
        this.emojiType = emojiType;
        this.width = width;
        this.height = height;
        this.coverAddr = coverAddr;
        this.size = size;
        this.emojiDesc = emojiDesc;
    }

    @Override
    public void run() {

        // The file at localPath is converted to a GIF named fileName plus "." plus extension, and
        // the converted path is uploaded with suffix ".gif" and biz type 2 for both uploader and
        // callback.
        String convertedFilePath = FileUtils.covertImageToGif(localPath, fileName + "." + extension);

        AusUtil.getInstance().doUpload(convertedFilePath, ".gif", 2,
                                                 new GifUploadCallback(this, 2));
    }


}
