/*
 * Base for upload tasks, holding the UploaderExtra that configures the upload, the listeners to
 * notify, and an optional controller to which subclasses hand their listener and uploader. toJson
 * and fromJson convert an UploaderExtra to and from a JSON string of the same nine fields, with
 * toJson feeding breakpoint saves, and hasFilePath decides whether an extra is worth saving.
 */
package com.alibaba.wukong.auth;

import android.text.TextUtils;

import com.alibaba.wukong.upload.UploadController;
import com.alibaba.wukong.upload.UploadListener;
import com.alibaba.wukong.upload.UploadResponse;
import com.selrovel.protocol.upload.UploaderExtra;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public abstract class UploadTask {

	/**
	 * Null unless setController is called before start; subclasses skip every controller call
	 * while it is null.
	 */
	protected UploadController uploadController = null;
	
	protected final UploaderExtra extra;
	/**
	 * A set, so adding one listener twice notifies it once; a null entry can be added and is
	 * skipped by the notifying loops.
	 */
	protected final Set<UploadListener<UploadResponse>> listeners = new HashSet<UploadListener<UploadResponse>>();
	
	public UploadTask(UploaderExtra extra) {
		this.extra = extra;
	}
	
	/**
	 * Returns null for a null extra or any JSON error.
	 */
	public static String toJson(UploaderExtra extra) {
		if (extra == null) {
			return null;
		}
		
		try {
			JSONObject json = new JSONObject();
			json.put("filePath", extra.getFilePath());
			json.put("fileType", extra.getFileType());
			json.put("upId", extra.getUpId());
			json.put("upIdx", extra.getUpIdx());
			json.put("upFrag", extra.getUpFrag());
			json.put("isLarge", extra.isLarge());
			json.put("mediaIdVer", extra.getMediaIdVer());
			json.put("authType", extra.getAuthType());
			json.put("expiredTime", extra.getExpiredTime());

			return json.toString();
		} catch (Exception e) {
		}
		
		return null;
	}
	
	public static UploaderExtra fromJson(final String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		
		try {
			JSONObject j = new JSONObject(json);
			
			UploaderExtra ext = new UploaderExtra();
			ext.setFilePath(j.optString("filePath"));
			ext.setFileType(j.optString("fileType"));
			ext.setUpId(j.optString("upId"));
			// A missing upIdx becomes -1, while other missing numbers become 0, missing strings
			// become empty and isLarge becomes false.
			ext.setUpIdx(j.optInt("upIdx", -1));
			ext.setUpFrag(j.optInt("upFrag"));
			ext.setLarge(j.optBoolean("isLarge"));
			ext.setMediaIdVer(j.optInt("mediaIdVer"));
			ext.setAuthType(j.optInt("authType"));
			ext.setExpiredTime(j.optInt("expiredTime"));

			return ext;
		} catch (Exception e) {
		}
		
		return null;
	}
	
	public boolean hasFilePath(final UploaderExtra extra) {
		return extra != null && !TextUtils.isEmpty(extra.getFilePath());
	}
	
	public void addListener(final UploadListener<UploadResponse> listener) {
		this.listeners.add(listener);
	}

	public void setController(UploadController controller) {
		this.uploadController = controller;
	}
	
}
