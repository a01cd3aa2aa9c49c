/*
 * Image message body that holds its text in content3 through overridden content accessors. It adds
 * width, height, file size, MIME type, a RemindConstants.ExtTypeDef value and imagePreUrl, all
 * stored as given with no checks; RBMessage's toString prints this body's toString when it is the
 * message body.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

import com.alibaba.android.rainbow_infrastructure.contact.RemindConstants;

public class RBImgMsgBody extends RBMessageBody {
    private String content3;
    private int width;
    private int height;
    private int fileSize;
    private String mimeType;
    private RemindConstants.ExtTypeDef sendImageResolutionType;
    private String imagePreUrl;

    /**
     * Reads content3, not the base content field, so a fresh image body returns null here rather
     * than the empty string.
     */
    @Override
    public String getContent() {
        return this.content3;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public int getHeight() {
        return this.height;
    }

    public String getImagePreUrl() {
        return this.imagePreUrl;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public RemindConstants.ExtTypeDef getSendImageResolutionType() {
        return this.sendImageResolutionType;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public void setContent(String content3) {
        this.content3 = content3;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImagePreUrl(String imagePreUrl) {
        this.imagePreUrl = imagePreUrl;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSendImageResolutionType(RemindConstants.ExtTypeDef extTypeDef) {
        this.sendImageResolutionType = extTypeDef;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Lists this class's seven fields, printing content3 under the name content; the inherited
     * summary and extraData are left out.
     */
    @Override
    public String toString() {
        return "RBImgMsgBody{imagePreUrl='" + this.imagePreUrl + '\'' + ", fileSize=" + this.fileSize + ", width=" + this.width + ", height=" + this.height + ", content='" + this.content3 + '\'' + ", mimeType='" + this.mimeType + '\'' + ", sendImageResolutionType=" + this.sendImageResolutionType + '}';
    }
}
