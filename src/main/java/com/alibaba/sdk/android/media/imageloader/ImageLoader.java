/*
 * Defines the public loading API and its single implementation. One lazily created shared instance
 * owns a fixed thread pool and a default LoaderOptions. Each load call becomes an ImageLoaderTask
 * submitted to that pool. Processing URLs are built by appending the ImageOptions suffix to a base
 * URI. Results reach the caller only through the LoadingListener passed to the load call.
 */
package com.alibaba.sdk.android.media.imageloader;

import com.alibaba.sdk.android.media.core.Config;
import com.alibaba.sdk.android.media.utils.ExecutorFactory;
import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.sdk.android.media.utils.StringUtils;

import java.util.concurrent.ExecutorService;

@SuppressWarnings("unused")
public interface ImageLoader {
	void loadImage(String uri, LoaderOptions options, LoadingListener listener);

	void loadImage(String uri, LoadingListener listener);

	String getImageUri(String uri, ImageOptions options);

	// 双重检查的懒加载单例
	final class ImageLoaderImpl implements ImageLoader {
		private static final String TAG = "ImageLoaderImple";
		final ExecutorService mService = ExecutorFactory.createExecutor(
				Config.IMAGELOADER_POOL_SIZE,
				Config.IMAGELOADER_THREAD_PRIORITY);
		final LoaderOptions mDefaultOptions = LoaderOptions.createSimple();
		/**
		 * volatile so the unsynchronized first check in getInstance sees a fully constructed
		 * instance.
		 */
		private static volatile ImageLoaderImpl mLoaderImple = null;

		private ImageLoaderImpl() {
		}

		public static ImageLoaderImpl getInstance() {
			if (mLoaderImple == null) {
				synchronized (ImageLoaderImpl.class) {
					if (mLoaderImple == null) {
						mLoaderImple = new ImageLoaderImpl();
					}
				}
			}
			return mLoaderImple;
		}

		@Override
		public String getImageUri(String uri, ImageOptions options) {

			return (StringUtils.isBlank(uri) || options == null) ? uri
					: new StringBuilder(uri).append(options.builderStr())
							.toString();
		}

		@Override
		public void loadImage(String uri, LoadingListener listener) {
			loadImage(uri, null, listener);
		}

		@Override
		public void loadImage(String uri, LoaderOptions options,
				LoadingListener listener) {

			if (options == null) {
				options = mDefaultOptions;
			}

			// With no listener no task is submitted, because results are delivered only through
			// the listener.
			if (listener == null) {
				MediaLog.e(TAG, "listener == null");
			} else {

				mService.submit(new ImageLoaderTask.ImageLoaderTaskImple(uri,
						options, listener));
			}

		}

	}

}
