/*
 * Describes one image emotion, a picture or GIF with id, URL, size, cover and description, plus a
 * uId and a checked flag kept alongside. Two constructors exist. The no-argument one leaves
 * emojiDesc as an empty string and every other field at its default, while the eight-argument one
 * sets every field except uId and checked.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class ImageEmotion implements Serializable{
	public static final String EDIT_ID = "-1";
	private String emojiDesc = "";
    private String emojiId;
    private String emojiUrl;
    /**
     * emojiType is free text. TYPE_PICTURE and TYPE_GIF below are the values named in this class,
     * but the setter accepts any string.
     */
    private String emojiType;
	private int width;
	private int height;
	private String coverAddr;
	private int size;
	private String uId;//自定义储存一个ID 唯一，用来识别是从哪张表中转换过来的
	private boolean checked;

	public static final String TYPE_PICTURE = "p";
	public static final String TYPE_GIF = "g";

	public ImageEmotion() {}

	public String getCoverAddr() {
		return coverAddr;
	}

	public String getEmojiDesc() {
		return emojiDesc;
	}

	public String getEmojiId() {
		return emojiId;
	}

	public String getEmojiType() {
		return emojiType;
	}

	public String getEmojiUrl() {
		return emojiUrl;
	}

	public int getHeight() {
		return height;
	}

	public int getSize() {
		return size;
	}

	public int getWidth() {
		return width;
	}

	public String getuId() {return uId;}

	public boolean isChecked() {return checked;}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setCoverAddr(String coverAddr) {
		this.coverAddr = coverAddr;
	}

	public void setEmojiDesc(String emojiDesc) {
		this.emojiDesc = emojiDesc;
	}

	public void setEmojiId(String emojiId) {
		this.emojiId = emojiId;
	}

	public void setEmojiType(String emojiType) {
		this.emojiType = emojiType;
	}

	public void setEmojiUrl(String emojiUrl) {
		this.emojiUrl = emojiUrl;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setuId(String uId) {this.uId = uId;}

	/**
	 * Assigns emojiDesc straight from the argument, so passing null replaces the empty-string
	 * default with null; uId stays null and checked stays false.
	 */
	public ImageEmotion(String emojiId, String emojiUrl, String emojiType, int width, int height, String coverAddr, int size, String emojiDesc) {
		this.emojiId = emojiId;
		this.emojiUrl = emojiUrl;
		this.emojiType = emojiType;
		this.width = width;
		this.height = height;
		this.coverAddr = coverAddr;
		this.size = size;
		this.emojiDesc = emojiDesc;
	}
}
