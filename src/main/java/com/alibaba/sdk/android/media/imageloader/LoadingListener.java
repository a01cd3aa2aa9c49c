/*
 * Callbacks for one load, posted through MainThreadDelivery by the task. BaseLoadingListener
 * implements both as no-ops, so callers override only what they need.
 */
package com.alibaba.sdk.android.media.imageloader;

@SuppressWarnings("unused")
public interface LoadingListener {
	
	void onLoadingComplete(ImageLoaderTask task);

	void onLoadingFailed(ImageLoaderTask task,String errcode);
	
	static class BaseLoadingListener implements LoadingListener{

		@Override
		public void onLoadingFailed(ImageLoaderTask task, String errcode) {
		}

		@Override
		public void onLoadingComplete(ImageLoaderTask task) {
		}
		
	}
	
	
	

}
