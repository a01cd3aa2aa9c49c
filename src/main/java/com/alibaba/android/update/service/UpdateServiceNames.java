/*
 * Constants naming the update core proxy service and the three download-state services, which the
 * state factory matches by string.
 */
package com.alibaba.android.update.service;

public interface UpdateServiceNames {
	
	 /**
	  * 更新核心代理服务
	  */
	 public static final String PROXY_UPDATE_CORE = "proxy_update_core";
	 /**
	  * 未下载状态
	  */
	 public static final String UNDOWNLOAD_STATE_SERVICE = "undownload_state_service";
	 /**
	  * 正在下载状态
	  */
	 public static final String DOWNLOADING_STATE_SERVICE = "downloading_state_service";
	 /**
	  * 完成下载状态
	  */
	 public static final String DOWNLOADED_STATE_SERVICE = "downloaded_state_service";

}
