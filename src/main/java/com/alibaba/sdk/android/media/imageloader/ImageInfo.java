/*
 * Wraps one HTTP response for a loaded image. It exposes the raw body, a bitmap decoded from that
 * body within the configured size limits, and the response headers that carry the OSS metadata
 * prefix. The request task builds it only for status 200, and listeners read it back through the
 * task.
 */
package com.alibaba.sdk.android.media.imageloader;

import android.graphics.Bitmap;

import com.alibaba.sdk.android.media.core.Config;
import com.alibaba.sdk.android.media.utils.BitmapUtils;
import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.sdk.android.media.utils.NetworkResponse;
import com.alibaba.sdk.android.media.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class ImageInfo{
	private static final String TAG = "ImageInfo";
	private final NetworkResponse response;
	
	private static final String OSS_META = "x-oss-meta";
	private Map<String,String> metas;
	public ImageInfo(NetworkResponse response){
		this.response = response;
	}
	
	public byte[] getData(){
		return response.data;
	}
		
	/**
	 * 详细设置见@see Config
	 * 自己保证在非主线程中调用
	 */
	public Bitmap getBitmap(){
		// Decodes again on every call, with no caching, so callers should keep the result; a null
		// bitmap is logged and returned.
		Bitmap bitmap = BitmapUtils.createBitmap(response.data,
				Config.IMAGELOADER_MAX_WIDTH, Config.IMAGELOADER_MAX_HEIGHT);
		if(bitmap == null){
			MediaLog.e(TAG, "getBitmap  ERROR   bitmap== null");
		}
		return bitmap;
	}
	
	/**
	 * 返回以 x-oss-meta 开头的响应头（去掉前缀）
	 * 响应头为空时返回 null
	 */
	public Map<String,String> getMetaMap(){
		// The map is built once and cached for later calls; null or empty headers leave it null.
		if(metas == null && response.headers != null && !response.headers.isEmpty()){
			metas = new HashMap<String,String>();
			 for(Map.Entry<String, String> entry:response.headers.entrySet()){
				 String key = entry.getKey();
				 if(StringUtils.isBlank(key)){
					 continue;
				 }
				 if(key.startsWith(OSS_META)){
					 // Strips the prefix and one separator character, so "x-oss-meta-author"
					 // becomes the key "author".
					 key = key.substring(OSS_META.length()+1);
					 metas.put(key, entry.getValue());
				 }
				 
			 }
		}
		return metas;
	}
	
	
}
