/*
 * Holds one hot-label entry as nine string fields, among them id, name, content, scene and
 * subScene, moved only through plain getters and setters.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

public class HotLabelBean implements Serializable{

	private String content;
	/**
	 * createTime is also a string rather than a Date or timestamp, so no date handling happens
	 * here.
	 */
	private String createTime;
	private String description;
	private String id;
	private String name;

	/**
	 * order is a string, so sorting entries by it compares text: "10" sorts before "9" unless
	 * callers parse it to a number first.
	 */
	private String order;
	private String resId;
	private String scene;
	private String subScene;

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getOrder() {
		return order;
	}

	public String getResId() {
		return resId;
	}

	public String getScene() {
		return scene;
	}

	public String getSubScene() {
		return subScene;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public void setScene(String scene) {
		this.scene = scene;
	}

	public void setSubScene(String subScene) {
		this.subScene = subScene;
	}
}
