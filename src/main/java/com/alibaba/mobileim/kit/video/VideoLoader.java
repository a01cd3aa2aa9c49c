/*
 * Loads short videos from URLs into local cache files, with at most three downloads running at a
 * time and the rest held in a queue. Callers pass an ILoadVideo callback to bind, which puts a
 * VideoRequest at the front of the queue. flushRequests then starts a VideoTask for each queued
 * request while the running count is below three. Each task downloads in the background and
 * reports progress and the result back through the request's callback. When a task finishes or is
 * cancelled, it decrements the count and calls flushRequests again, so the queue keeps draining.
 */
package com.alibaba.mobileim.kit.video;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class VideoLoader {

	private String TAG = "VideoLoader";
	private static VideoLoader sVideoLoader;
	/**
	 * Raised in onPreExecute and lowered when a task finishes with a result or is cancelled;
	 * flushRequests compares it with mMaxTaskCount.
	 */
	private int mActiveTaskCount = 0;
	private final int mMaxTaskCount = 3;
	/**
	 * Started tasks, kept so recycle can cancel them; a task removes itself when it finishes or is
	 * cancelled.
	 */
	private List<AsyncTask<VideoRequest, VideoRequest, VideoRequest>> mVideoTaskList = new ArrayList<AsyncTask<VideoRequest, VideoRequest, VideoRequest>>();
	/**
	 * Pending requests; index 0 starts next, and bind inserts there, so the newest request runs
	 * first.
	 */
	private final ArrayList<VideoRequest> mRequests = new ArrayList<VideoRequest>();

	private VideoLoader() {
	}

	public final static VideoLoader getInstance() {
		// Lazily creates one shared loader; later calls return the same instance.
		if (sVideoLoader == null) {
			sVideoLoader = new VideoLoader();
		}
		return sVideoLoader;
	}

	/**
	 * Starts queued requests until three tasks are active. The loop ends because execute runs
	 * onPreExecute synchronously on the calling thread, which raises mActiveTaskCount before the
	 * next check. For example, with one active task and four queued, two start and two wait.
	 */
	private void flushRequests() {
		while (mActiveTaskCount < mMaxTaskCount && !mRequests.isEmpty()) {
			try {
				VideoTask vt = new VideoTask();
				mVideoTaskList.add(vt.executeOnThreadPool(mRequests.remove(0)));
			} catch (Exception e) {
				VideoTask vt = new VideoTask();
				mVideoTaskList.add(vt.execute(mRequests.remove(0)));
			}
		}
	}

	private class VideoRequest {

		int progress = 0;
		long id = 0;
		ILoadVideo ILoadVideoImpl;
		int code;
		String info;
		String videoPath = null;
		String url = null;
		String cacheName;
		String md5Name;

		public VideoRequest(ILoadVideo loadVideo, long id, String url) {
			this.id = id;
			this.ILoadVideoImpl = loadVideo;
			this.url = url;
		}

		/**
		 * Downloads url into the storage directory under its MD5 name and sets videoPath only on
		 * success. The result of WXUtil.getFileName is not used. An invalid URL returns false with
		 * videoPath still null. Without an SD card it returns true and videoPath stays null, so
		 * publishResult reports an error.
		 */
		boolean execute(IWxCallback callback) {
			WXUtil.getFileName(url);
			md5Name = WXUtil.getMD5Value(url);
			WxLog.d(TAG + "@ShortVideo","md5Name = "+ md5Name);
			logURL(url);

			if (!URLUtil.isValidUrl(url)) {
				return false;
			}

			/** 如果SD卡可用 读写SD卡 **/
			if (WXFileTools.isSdCardAvailable()) {
				File file = new File(StorageConstant.getFilePath());
				if (!file.exists()) {
					file.mkdirs();
				}
				// The MD5 of the URL is the cache file name, so the same URL always maps to the
				// same path.
				String savePath = StorageConstant.getFilePath() + File.separator + md5Name;
				
				boolean isDownloadSucc = false;
				try {
					if (IMChannel.DEBUG) {
						WxLog.d(TAG + "@ShortVideo", "［未命中］本地缓存,网络获取，访问URL： " + url);
					}
					isDownloadSucc = HttpChannel.getInstance()
							.downloadBigFileForISV(null, url, savePath, "ISV", callback);
				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError isDownloadSucc stays false, so the block below reports
					// failure.
					System.gc();
					videoPath = null;
				}
				try {
					if (isDownloadSucc) {
						WxLog.d(TAG + "@ShortVideo", "网络下载成功，URL:  " + url);
						videoPath = savePath;
					} else {
						WxLog.d(TAG + "@ShortVideo", "网络下载失败，URL:  " + url);
						videoPath = null;
					}
					return isDownloadSucc;
				} catch (OutOfMemoryError e) {
					System.gc();
					videoPath = null;
				}
			}
			return true;
		}

		private void logURL(String url) {
			if (IMChannel.DEBUG) {
				WxLog.d(TAG + "@ShortVideo", "正在尝试载入［视频］，URL： " + url);
			}
		}

		public void notfiyProgress(int progress, String url) {
			if (ILoadVideoImpl != null) {
				ILoadVideoImpl.notfiyProgress(progress, url);
			}
		}

		/**
		 * Sends a success callback when videoPath is set and an error callback otherwise, then
		 * drops the callback so it fires at most once for this request.
		 */
		void publishResult(int responceCode, String message) {
			if (ILoadVideoImpl != null) {
				if (videoPath != null) {
					ILoadVideoImpl.onLoadVideo(videoPath, cacheName);
					videoPath = null;
					ILoadVideoImpl = null;
				} else {
					ILoadVideoImpl.notifyError(responceCode, message, url);
					videoPath = null;
					ILoadVideoImpl = null;
				}
			} else {
				if (SysUtil.isDebug()) {
					WxLog.d(TAG + "@sv", "publishResult: ILoadVideoImpl == null");
				}

			}
		}
	}

	private class VideoTask extends AsyncTask<VideoRequest, VideoRequest, VideoRequest> {

		/**
		 * On API 11 and above, calls executeOnExecutor with THREAD_POOL_EXECUTOR through
		 * reflection, so tasks run in parallel instead of one after another on AsyncTask's default
		 * serial executor. Below that it uses plain execute. Any reflection failure becomes a
		 * RuntimeException, which flushRequests catches.
		 */
		public final AsyncTask<VideoRequest, VideoRequest, VideoRequest> executeOnThreadPool(VideoRequest... params) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
				return execute(params);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				return execute(params);
			} else {
				try {
					Method executeOnExecutorMethod;
					executeOnExecutorMethod = AsyncTask.class.getMethod("executeOnExecutor", new Class[] {
							Executor.class, Object[].class });
					Field threadPoolExecutorField = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
					Object threadPoolExecutor = threadPoolExecutorField.get(null);
					return (AsyncTask<VideoRequest, VideoRequest, VideoRequest>) executeOnExecutorMethod.invoke(this,
							new Object[] { threadPoolExecutor, params });
				} catch (NoSuchMethodException e) {
					throw new RuntimeException("Unexpected NoSuchMethodException", e);
				} catch (NoSuchFieldException e) {
					throw new RuntimeException("Unexpected NoSuchFieldException", e);
				} catch (IllegalAccessException e) {
					throw new RuntimeException("Unexpected IllegalAccessException", e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException("Unexpected InvocationTargetException", e);
				}
			}
		}

		@Override
		protected VideoRequest doInBackground(VideoRequest... params) {
			// Only a single request is handled. It is returned even after a failed download, so
			// onPostExecute still publishes an error and frees the slot.
			if (params != null && params.length == 1) {
				final VideoRequest request = params[0];
				request.execute(new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						// Code 200 marks success. Error callbacks instead store the failing code
						// and info, which publishResult passes on when no videoPath was set.
						request.code = 200;
					}

					@Override
					public void onProgress(int progress) {
						request.progress = progress;
						// Sends the request back to the UI thread, where onProgressUpdate forwards
						// progress to the callback.
						publishProgress(request);
					}

					@Override
					public void onError(int code, String info) {
						request.code = code;
						request.info = info;
					}
				});
				return request;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			mActiveTaskCount++;
		}

		@Override
		protected void onPostExecute(VideoRequest result) {
			// A null result does not decrement mActiveTaskCount or remove the task.
			if (result != null) {
				result.publishResult(result.code, result.info);
				mVideoTaskList.remove(this);
				mActiveTaskCount--;
				flushRequests();
			} else {
				if (SysUtil.isDebug()) {
					WxLog.d(TAG + "@sv", "onPostExecute: result == null");
				}

			}
		}

		@Override
		protected void onProgressUpdate(VideoRequest... values) {
			if (values != null && values.length == 1) {
				final VideoRequest request = values[0];
				request.notfiyProgress(request.progress, request.url);
			}
		}

		@Override
		protected void onCancelled() {
			// AsyncTask calls this instead of onPostExecute after cancel, so the slot is released
			// here as well.
			super.onCancelled();
			mVideoTaskList.remove(this);
			mActiveTaskCount--;
			flushRequests();
		};

	};

	/** Insert request at front of the queue */
	private void insertRequestAtFrontOfQueue(VideoRequest request) {
		// Scans from the end and removes the first queued request with the same id, so an id is
		// queued at most once. The new request then goes to the front. For example, with a queue
		// of [id 1, id 2], binding id 1 gives [new id 1, id 2].
		int currentIndex = mRequests.isEmpty() ? -1 : mRequests.size() - 1;
		for (int i = currentIndex; i >= 0; i--) {
			VideoRequest currentRequest = mRequests.get(i);
			if (currentRequest.id == request.id) {
				mRequests.remove(currentRequest);
				break;
			}
		}
		mRequests.add(0, request);
		flushRequests();
	}

	public boolean bind(ILoadVideo loadVideo, long id, String path) {
		// A null callback, an id of zero or an empty URL is rejected with false, and nothing is
		// queued.
		if (loadVideo == null || id == 0 || TextUtils.isEmpty(path)) {
			return false;
		} else {
			insertRequestAtFrontOfQueue(new VideoRequest(loadVideo, id, path));
			return true;
		}
	}

	public void recycle() {
		// Cancels every started task with interruption; requests still waiting in mRequests stay
		// queued.
		if (!mVideoTaskList.isEmpty()) {
			for (AsyncTask<VideoRequest, VideoRequest, VideoRequest> netTask : mVideoTaskList) {
				if (!netTask.isCancelled()) {
					netTask.cancel(true);
				}
			}
		}
		mVideoTaskList.clear();
	}
}
