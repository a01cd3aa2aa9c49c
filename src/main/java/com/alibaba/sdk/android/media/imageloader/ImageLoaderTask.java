/*
 * Runs one image request on a pool thread and posts the outcome back through MainThreadDelivery.
 * run first rejects a blank URI or an offline network, then performs a GET. Status 200 yields an
 * ImageInfo. Any other status is parsed as an OSS error XML body, falling back to a FailReason,
 * and exceptions also become a FailReason. Success stores the ImageInfo before posting, while
 * failure passes the text of the result object instead.
 */
package com.alibaba.sdk.android.media.imageloader;

import com.alibaba.sdk.android.media.utils.FailReason;
import com.alibaba.sdk.android.media.utils.HttpUtils;
import com.alibaba.sdk.android.media.utils.MainThreadDelivery;
import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.sdk.android.media.utils.NetUtils;
import com.alibaba.sdk.android.media.utils.NetworkResponse;
import com.alibaba.sdk.android.media.utils.StringUtils;

@SuppressWarnings("unused")
public interface ImageLoaderTask {
	
	static final class ImageLoaderTaskImple implements ImageLoaderTask, Runnable{
			final String mUri;
			final LoadingListener mListener;
			final LoaderOptions mLoaderOptions;
			// 加载成功后的结果
			private ImageInfo mImageInfo;
			static final String TAG = "ImageLoaderTaskImple";
			
			ImageLoaderTaskImple(String uri,LoaderOptions loaderOptions,LoadingListener listener){
				mUri = uri;
				mLoaderOptions = loaderOptions;
				mListener = listener;
			}
			
			@Override
			public void run() {
				
				// checkTask already reports its own failure, so a false return ends the task
				// without a second callback.
				if(checkTask()){
					startLoading();
				}
				
			}
		
			private boolean  checkTask(){
				String error = null;
				if(StringUtils.isBlank(mUri)){
					error = "uri is blank";
				} else  if(!NetUtils.isConnection()){
					error = " network is not connected";//可以 监听网络的变化避免无效的请求
				}
				
				if(StringUtils.isBlank(error)){
					return true;
				}
				onLoadingFailed(error);
				return false;
				
			}
			
			private void startLoading(){
				
				Object result = performRequest();
				// Only an ImageInfo counts as success; an OssError and a FailReason both take the
				// failure path.
				if(result instanceof ImageInfo){
					
						onLoadingComplete((ImageInfo) result);
				}else{
						onLoadingFailed(result);
				}
		
			}
			
			
			private Object performRequest(){
				Object result = null;
				try{
					MediaLog.i(TAG, "start performRequest");
					NetworkResponse networkResponse = HttpUtils.get(mUri);
					
					if(200 == networkResponse.statusCode){
						result = new ImageInfo(networkResponse);
					}else{
						// For example, a 403 whose body holds an Error element becomes an
						// OssError. A body with no Error element, or one that fails to parse,
						// keeps the FailReason carrying the status and body.
						String xml = networkResponse.getStrBody();
						FailReason failReason = new FailReason(networkResponse.statusCode, xml);
						//xml parase
						try{
							OssError ossError = OssErrorXmlParse.parse(xml);
							if(ossError != null){
								result = ossError;
								failReason = null;//help gc
							}else{
								result = failReason;
							}
						}catch(Exception e){
							e.printStackTrace();
							result = failReason;
						}
					}
				}catch(Exception e){
					MediaLog.e(TAG, "performRequest  error:"+e.getMessage());
					result = new FailReason(e.getMessage());
					MediaLog.printStack(e);
				}
				
				return result;
			}
			
			
			private void onLoadingComplete(ImageInfo imageInfo) {
				MediaLog.i(TAG, "onLoadingComplete");
				// Assigned before posting, so the callback can read the result through
				// getImageInfo.
				mImageInfo = imageInfo;
				MainThreadDelivery.run(new Runnable() {
					
					@Override
					public void run() {
						mListener.onLoadingComplete(ImageLoaderTaskImple.this);
					}
				});
				
			}

			public void onLoadingFailed(Object object) {
				String error = null;
				if(null != object){
					// The listener receives this toString text; a null result gives a null error
					// string.
					error = object.toString();
				}
				MediaLog.e(TAG, "onLoadingFailed  error:"+error+" url:"+mUri);
				final String fail = error;
				MainThreadDelivery.run(new Runnable() {
					
					@Override
					public void run() {
						mListener.onLoadingFailed(ImageLoaderTaskImple.this,fail);
					}
				});
				
			}

			@Override
			public String getUri() {
				return mUri;
			}

			@Override
			public Object getTag() {
				// mLoaderOptions is non-null here because the loader substitutes its default
				// options for null.
				return mLoaderOptions.mTag;
			}

			@Override
			public ImageInfo getImageInfo() {
				return mImageInfo;
			}
			
		}
	
	String getUri();
	Object getTag();
	ImageInfo getImageInfo();	
}
