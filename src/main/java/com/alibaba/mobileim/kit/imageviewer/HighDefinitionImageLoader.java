/*
 * Loads chat images for a big-image viewer off the UI thread and hands each result back to a
 * weakly held ILoadBigImageView. Callers bind one request per message id: bind puts it at the head
 * of a queue, and flushRequests starts ImageTask instances while fewer than three are active. Each
 * task runs ImageRequest.execute, which looks for a cached file, then a local path, then downloads
 * into the storage directory, and can decode the file into a screen-sized bitmap or raw GIF bytes.
 * The task then classifies undecoded files as GIF, oversized or rotated, publishes the result and
 * pulls the next queued request. The singleton shares the queue, the active count and two task
 * collections with the AsyncTask callbacks that update them.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomQianniuMultiImageUIAdvice;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.kit.chat.view.ILoadBigImageView;
import com.alibaba.mobileim.utility.IMFileTools;
import com.alibaba.mobileim.utility.IMImageUtils;
import com.alibaba.mobileim.utility.IMThumbnailUtils;
import com.alibaba.mobileim.utility.OriginalImageRelatedProcesser;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Process-wide loader reached through getInstance. Requests wait in mRequests and run on at most
 * mMaxTaskCount concurrent AsyncTasks.
 */
public class HighDefinitionImageLoader {

	private static HighDefinitionImageLoader mHighDefinitionImageLoader;
	private static final String TAG = "HighDefinitionImageLoader";

	/**
	 * Pending requests not yet started. Index 0 is the next one to run, and bind always inserts
	 * there, so the most recently bound image is loaded first.
	 */
	private final ArrayList<ImageRequest> mRequests;
	/**
	 * Incremented in onPreExecute and decremented when a task finishes or is cancelled.
	 * flushRequests compares it with mMaxTaskCount to decide whether another task may start.
	 */
	private int mActiveTaskCount = 0;
	private final int mMaxTaskCount = 3;
	/**
	 * Started tasks that have not yet finished or been cancelled. recycle() iterates this list.
	 */
	private List<AsyncTask<ImageRequest, ImageRequest, ImageRequest>> mImageTaskList = new ArrayList<AsyncTask<ImageRequest, ImageRequest, ImageRequest>>();
	/**
	 * Message id to its latest task, so cancelTask can find it. Binding the same id again
	 * overwrites the entry with the newer task.
	 */
	private HashMap<Long, AsyncTask<ImageRequest, ImageRequest, ImageRequest>> mImageTaskMap = new HashMap<Long, AsyncTask<ImageRequest, ImageRequest, ImageRequest>>();

	/**
	 * The two advice objects are only used for the Qianniu Taopan image types, and only when they
	 * implement CustomQianniuMultiImageUIAdvice. They then replace the default HTTP download.
	 */
	private BaseAdvice baseAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, null);
	private BaseAdvice uiAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, null);
	/**
	 * Screen size in pixels, read once at construction. It is the target passed to
	 * findBestSampleSize, so decoded bitmaps are not sampled below screen resolution.
	 */
	private int screenWidth;
	private int screenHeight;

	private HighDefinitionImageLoader() {
		mRequests = new ArrayList<ImageRequest>();
		DisplayMetrics metrics = new DisplayMetrics();
		metrics = IMChannel.getApplication().getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}

	/**
	 * Creates the loader on the first call and returns that same instance afterwards. The first
	 * call needs IMChannel.getApplication() to be available, because the constructor reads display
	 * metrics from it.
	 */
	public final static HighDefinitionImageLoader getInstance() {
		if (mHighDefinitionImageLoader == null) {
			mHighDefinitionImageLoader = new HighDefinitionImageLoader();
		}
		return mHighDefinitionImageLoader;
	}

	/**
	 * Starts queued requests until three tasks are active or the queue is empty. The loop ends
	 * because execute() runs onPreExecute synchronously, which bumps mActiveTaskCount before the
	 * condition is checked again.
	 */
	private void flushRequests() {
		while (mActiveTaskCount < mMaxTaskCount && !mRequests.isEmpty()) {
			ImageRequest r=null;
			try {
				r = mRequests.remove(0);
				// Prefers the parallel thread-pool executor so up to three downloads overlap.
				// Reflection failures surface as RuntimeException and land in the catch below.
				AsyncTask<ImageRequest, ImageRequest, ImageRequest> imageTask = new ImageTask().executeOnThreadPool(r);
				mImageTaskList.add(imageTask);
				mImageTaskMap.put(r.id, imageTask);
			} catch (Exception e) {
				// Fallback path: takes the request now at the head of the queue and starts it with
				// plain execute().
				r = mRequests.remove(0);
				AsyncTask<ImageRequest, ImageRequest, ImageRequest> imageTask = new ImageTask().execute(r);
				mImageTaskList.add(imageTask);
				mImageTaskMap.put(r.id, imageTask);
			}
		}
	}

	/**
	 * Returns null and queues nothing when the view is null, msgId is 0 or url is empty. Otherwise
	 * the new request goes ahead of everything pending and flushRequests may start it at once.
	 * With needDecode false, the view receives only a file path and no bitmap.
	 */
	public ImageRequest bind(ILoadBigImageView thumbView, long msgId, String url, int type,String longUserId,boolean needDecode) {
		ImageRequest ret = null;
		if (thumbView != null && msgId != 0 && !TextUtils.isEmpty(url)) {
			ImageRequest r = new ImageRequest(thumbView, msgId, url, type,longUserId,needDecode);
			ret = r;
			insertRequestAtFrontOfQueue(r);
		}
		return ret;
	}
	
	public ImageRequest bind(ILoadBigImageView thumbView, long msgId, String url, int type,String longUserId) {
		return bind(thumbView, msgId, url, type, longUserId, true);
	}
	
	/**
	 * Drops at most one still-queued request with the same id, then puts the new one first.
	 * Example: queue [A, B], binding B' gives [B', A]. A request that is already running is not
	 * affected.
	 */
	private void insertRequestAtFrontOfQueue(ImageRequest request) {
		int size = mRequests.isEmpty() ? -1 : mRequests.size() - 1;
		for (int j = size; j >= 0; j--) {
			ImageRequest r = mRequests.get(j);
			if (r.id == request.id) {
				mRequests.remove(r);
				break;
			}
		}
		mRequests.add(0, request);
		flushRequests();
	}

	/**
	 * Request types. THUMBNAIL_IMAGE is also the default type of an ImageRequest. dealOversizeType
	 * can change a thumbnail into OVERSIZE_IMAGE before it is published.
	 */
	public static final int THUMBNAIL_IMAGE = 2;// 缩略图
	public static final int BIG_IMAGE = 0;// 大图
	public static final int ORIGINAL_IMAGE = 1;// 原图
	public static final int QIANNIU_TAOPAN_THUMBNAIL_IMAGE = 3;// 千牛淘盘缩略图
	public static final int QIANNIU_TAOPAN_BIG_IMAGE = 4;// 千牛淘盘大图
	public static final int OVERSIZE_IMAGE = 5;// 原图超过手机能够显示的最大值
	public static final int NO_IMAGE = -1;// 无图
	/**
	 * Values for ImageRequest.isGif, computed by dealIsGif only for undecoded files. UNKOWN means
	 * the GIF check itself threw.
	 */
	public static final int ISGIF = 1;// Gif
	public static final int NOGIF = 2;// 非Gif
	public static final int UNKOWN = 3;// 不知道Gif

	/**
	 * One load job for one message. It carries the input (url, type, needDecode) and the output
	 * fields (bitmap, data, cacheName, isGif, rotated) that publishResult hands to the view.
	 */
	public class ImageRequest {
		String cacheName;
		String pathName;
		/**
		 * Raw file bytes, set only when the file is a GIF. publishResult prefers it over bitmap.
		 */
		byte[] data;

		List<GifFrame> gifFrames;// maybe null
		String md5Name;
		private boolean needDecode = true;
		int progress = 0; // 获取远程图片进度
		public long id = 0;
		Bitmap bitmap = null;
		String url = null;
		int type = THUMBNAIL_IMAGE;
		/**
		 * Held weakly so a pending load does not keep a closed viewer alive. Progress and results
		 * are dropped once the view is gone.
		 */
		WeakReference<ILoadBigImageView> view;
		private final String longUserId;
		private boolean rotated = false;
		/**
		 * 1:gif;2:不是gif 是原图；3：不知道 ；表示自己解析
		 */
		private int isGif = NOGIF;

		public ImageRequest(ILoadBigImageView thumbView, long msgId, String url, int type,String longUserId, boolean needDecode) {
			id = msgId;
			view = new WeakReference<ILoadBigImageView>(thumbView);
			this.url = url;
			this.type = type;
			this.longUserId = longUserId;
			this.needDecode = needDecode;
		}
		
		public ImageRequest(ILoadBigImageView thumbView, long msgId, String url, int type,String longUserId) {
			this(thumbView,msgId,url,type,longUserId, true);
		}


		/**
		 * Resolves the image in this order: a cached file named after the url (or after its MD5
		 * name), the url as a local path, then a download to the storage directory under the MD5
		 * name. Local hits are skipped when OriginalImageRelatedProcesser says an original is
		 * wanted but not stored. The return value starts true, so it is still true after a failed
		 * download or without an SD card. doInBackground ignores it, and publishResult reports
		 * failure from empty bitmap and data instead.
		 */
		boolean execute(IWxCallback callback) {
			boolean result = true;
			String fileName = WXUtil.getFileName(url);
			md5Name = WXUtil.getMD5FileName(url);// Md5
			WxLog.d("HighDefinitionImageLoader@originalPic","md5Name = "+md5Name);
			logURL(type, url);
			boolean isOriginalNoLocalFile = OriginalImageRelatedProcesser.isNeedOriginalButNoLocalOne(md5Name,url);
			if (WXFileTools.isSdCardAvailable()) {
				// Falls back to the MD5 name when no file carries the url's plain file name.
				// Downloads are saved under the MD5 name, so that is where they are found later.
				if (!new File(StorageConstant.getFilePath(), fileName).exists()) {
					fileName = md5Name;
				}
				File imageFile = new File(StorageConstant.getFilePath(), fileName);
				if (imageFile.exists() && imageFile.isFile()&&!isOriginalNoLocalFile) {
					try {
						if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "命中缓存,缓存名称： " + fileName); }
						if (needDecode) {
							result = decode(url, fileName, callback);
						} else {
							cacheName = imageFile.getAbsolutePath();
						}
						if (result == true) {
							return true;
						} else {
							return false;
						}
					} catch (OutOfMemoryError e) {
						System.gc();
						gifFrames = null;
						bitmap = null;
						data = null;
					}

					return false;
				}
				File imageFile2 = new File(url);
				if (imageFile2.exists() && imageFile2.isFile()&&!isOriginalNoLocalFile) {
					try {
						if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "命中本地文件,文件路径： " + url); }
						if (needDecode) {
							result = decode(url, callback);
						} else {
							cacheName = imageFile2.getAbsolutePath();
						}
						if (result == true) {
							return true;
						} else {
							return false;
						}
					} catch (OutOfMemoryError e) {
						System.gc();
						gifFrames = null;
						bitmap = null;
						data = null;
					}
					return false;
				}
			}
			// Downloading requires either a valid URL or IMChannel.sAppId equal to 1. Otherwise
			// nothing is loaded and false is returned.
			if (IMChannel.sAppId == 1 || URLUtil.isValidUrl(url)) {
				// 网络获取大图,缩略图，原图
				if (WXFileTools.isSdCardAvailable()) {
					String picPath = new StringBuilder(StorageConstant.getFilePath()).append(File.separator).append(md5Name).toString();
					try {
						boolean isDownload = false;
						if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "［未命中］本地缓存,网络获取，访问URL： " + url); }
						boolean flag = false;
						// If both advice objects implement the Qianniu interface, both are called
						// and the second one's result decides isDownload. flag ensures the HTTP
						// download runs only when no advice handled the request.
						if (type == QIANNIU_TAOPAN_BIG_IMAGE||type == QIANNIU_TAOPAN_THUMBNAIL_IMAGE) {
							if (baseAdvice instanceof CustomQianniuMultiImageUIAdvice) {
								CustomQianniuMultiImageUIAdvice customImpl = ((CustomQianniuMultiImageUIAdvice) baseAdvice);
								isDownload = customImpl.downloadAndSaveDeviceImageMsgImage(url, picPath, type, callback, longUserId);
								flag = true;
							}
							if (uiAdvice instanceof CustomQianniuMultiImageUIAdvice) {
								CustomQianniuMultiImageUIAdvice customImpl = ((CustomQianniuMultiImageUIAdvice) uiAdvice);
								isDownload = customImpl.downloadAndSaveDeviceImageMsgImage(url, picPath, type, callback, longUserId);
								flag = true;
							}
						}
						if (flag == false) {
							// The download callback is the task's callback, so its onProgress
							// calls reach the view through publishProgress.
							isDownload = HttpChannel.getInstance().downloadBigFileForISV(null, url, picPath, "ISV",callback );
						}
						if (isDownload) {
							WxLog.d("HighDefinitionImageLoader@OriginalPic", "网络下载成功，从本地图片解析Bitmap,URL:  " + url);
							if (needDecode) {
								// Decodes the freshly saved file under md5Name. The inline
								// callback ignores every event because decoding reports nothing
								// through it.
								result = decode(url, md5Name, new IWxCallback() {
									@Override
									public void onSuccess(Object... result) {

									}

									@Override
									public void onError(int code, String info) {
									}

									@Override
									public void onProgress(int progress) {

									}
								});
							} else {
								// Without decoding, only the saved path is published and the view
								// loads the file itself.
								cacheName = picPath;
							}
						}
					} catch (OutOfMemoryError e) {
						System.gc();
						gifFrames = null;
						bitmap = null;
						data = null;
					}
				}
			} else {
				return false;
			}
			return result;
		}

		private void logURL(int tempTag, String url) {
			if (tempTag == BIG_IMAGE) {
				if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "正在尝试载入［大图］，URL： " + url); }
			} else if (tempTag == THUMBNAIL_IMAGE) {
				if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "正在尝试载入［缩略图］，URL： " + url); }
			} else if (tempTag == ORIGINAL_IMAGE) {
				if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "正在尝试载入［原图］，URL： " + url); }
			} else if (tempTag == QIANNIU_TAOPAN_THUMBNAIL_IMAGE) {
				if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "正在尝试载入［千牛淘盘］［缩略图］，URL： " + url); }
			} else if (tempTag == QIANNIU_TAOPAN_BIG_IMAGE) {
				if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "正在尝试载入［千牛淘盘］［大图］，URL： " + url); }
			}
		}

		public void notfiyProgress(int progress, String url) {
			ILoadBigImageView imgView = view.get();
			if (imgView != null) {
				imgView.notfiyProgress(progress, url);
			}
		}

		/**
		 * Reads the whole file into memory in 256-byte chunks. The callback is never used. Returns
		 * null if the file is missing, unreadable or too large for memory, because every such
		 * error is caught here.
		 */
		private byte[] readFileByProgress(String filename, IWxCallback callback) {
			byte[] buffer = null;
			File file = new File(filename);
			FileInputStream fis = null;
			ByteArrayOutputStream outstr = new ByteArrayOutputStream();
			try {
				fis = new FileInputStream(file);
				byte[] tempByte = new byte[256];// 256个字节为1组取出来
				int i = 0;
				while ((i = fis.read(tempByte)) != -1) {
					outstr.write(tempByte, 0, i);
				}
				buffer = outstr.toByteArray();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null)
						fis.close();
					if (outstr != null)
						outstr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return buffer;
		}

		/**
		 * Decodes the file stored under md5Name in the storage directory, then applies its EXIF
		 * orientation. cacheName is set to the first argument, which execute passes as the url.
		 */
		protected boolean decode(String filename, String md5Name, IWxCallback callback) {
			this.cacheName = filename;
			pathName = new StringBuilder(StorageConstant.getFilePath()).append(File.separator).append(md5Name).toString();
			boolean decodeResult = decodeImage(pathName);
			if (decodeResult == true) {
				int orientation = IMImageUtils.getOrientation(pathName, null, null);
				// When rotation yields a new bitmap, the unrotated one is recycled at once to free
				// its pixels, and recycle errors are only logged.
				Bitmap newBitmap = IMThumbnailUtils.rotateBitmap(bitmap, orientation);
				if (newBitmap != null && bitmap != newBitmap) {
					WxLog.d("HighDefinitionImageLoader@originalPic", "旋转图片并创造了新的图片");
					try {
						bitmap.recycle();
					} catch (Exception e) {
						if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "bitmap.recycle(); Exception: " + e.toString()); }
					} catch (Error e) {
						if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "bitmap.recycle(); Error: " + e.toString()); }
					}
					bitmap = newBitmap;
				}
			}
			return decodeResult;
		}

		/**
		 * Same as the other decode but reads the given path directly and leaves cacheName
		 * unchanged. Out-of-memory while rotating keeps the unrotated bitmap, and the result stays
		 * true.
		 */
		protected boolean decode(String filename, IWxCallback callback) {
			boolean decodeResult = decodeImage(filename);
			if (decodeResult == true) {
				try {
					int orientation = IMImageUtils.getOrientation(filename, null, null);
					Bitmap newBitmap = IMThumbnailUtils.rotateBitmap(bitmap, orientation);
					if (newBitmap != null && bitmap != newBitmap) {
						WxLog.d("HighDefinitionImageLoader@originalPic", "旋转图片并创造了新的图片");
						try {
							bitmap.recycle();
						} catch (Exception e) {
							if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "bitmap.recycle(); Exception: " + e.toString()); }
						} catch (Error e) {
							if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "bitmap.recycle(); Error: " + e.toString()); }
						}
						bitmap = newBitmap;
					}
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			return decodeResult;
		}

		/**
		 * Fills either data (GIF bytes) or bitmap (a downsampled decode) and returns whether one
		 * was produced. An existing but empty file returns false immediately.
		 */
		private boolean decodeImage(String filename) {
			boolean decoded = false;
			byte[] buffer = null;
			File file = new File(filename);
			if (file.exists() && file.isFile()) {
				if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "实际本地文件大小: " + WXFileTools.bytes2KOrM(file.length()) + "(" + file.length() + ")"); }
				if (url != null) {
					if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "对应URL: " + url); }
					// When the url is a file under the storage root and is larger than the file
					// being decoded, the url's file is decoded instead, so the bigger copy wins.
					if (url.startsWith(StorageConstant.getRootPath())) {
						File originalFile = new File(url);
						if (file.length() < originalFile.length()) {
							filename = url;
						}
					}
				}
				if (file.length() < 1) {
					return false;
				}
			} else {
				if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "本地文件不存在，file: " + filename); }
			}
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = true;
			// Bounds-only pass: reads size and MIME type without allocating pixels. These values
			// choose between the GIF path and the sample size below.
			BitmapFactory.decodeFile(filename, decodeOptions);
			int outHeight = decodeOptions.outHeight;
			int outWidth = decodeOptions.outWidth;
			if (decodeOptions != null) {
				if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", decodeOptions.outMimeType); }
				if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "decodeOptions.outWidth: " + decodeOptions.outWidth); }
				if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "decodeOptions.outHeight: " + decodeOptions.outHeight); }
				if (IMChannel.DEBUG){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "outWidth * outHeight*4 =  " + decodeOptions.outWidth * decodeOptions.outHeight * 4); }
			}
			// GIFs are kept as raw bytes rather than decoded, so the view can animate them.
			if (decodeOptions != null && !TextUtils.isEmpty(decodeOptions.outMimeType)
					&& (decodeOptions.outMimeType.contains("gif") || decodeOptions.outMimeType.contains("GIF"))) {
				try {
					buffer = readFileByProgress(filename, null);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
				if (buffer != null) {
					new ByteArrayInputStream(buffer);
					data = buffer;
					decoded = true;
				}
			} else {
				decodeOptions.inJustDecodeBounds = false;
				decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// Example with a 1080x1920 screen: an 8000x6000 image has halves 4000 and 3000,
				// both above the target, so n becomes 2. The next check (3000>1920 && 1500>1080
				// for n=2) fails, so sampling is 2.
				decodeOptions.inSampleSize = findBestSampleSize(outWidth, outHeight, screenWidth, screenHeight);
				bitmap = IMFileTools.decodeBitmap(filename, decodeOptions);
				if (bitmap != null) {
					if (IMChannel.DEBUG && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1 && bitmap != null){ WxLog.d("HighDefinitionImageLoader@OriginalPic", "fileio decode成功, bitmap.getByteCount(): " + bitmap.getByteCount()); }
					// A bitmap larger than the GL maximum texture size cannot be drawn by a
					// hardware-accelerated view. Its longer side is scaled down to that limit. If
					// scaling runs out of memory, the unscaled bitmap is kept.
					if (IMImageUtils.getGLMaxTextureSize() > 0) {
						if (bitmap.getWidth() > IMImageUtils.getGLMaxTextureSize() || bitmap.getHeight() > IMImageUtils.getGLMaxTextureSize()) {
							try {
								Bitmap original = bitmap;
								Bitmap scaled = createScaledBitmap(IMImageUtils.getGLMaxTextureSize(), bitmap);
								if (scaled != null) {
									bitmap = scaled;
									original.recycle();
								}
							} catch (OutOfMemoryError e1) {
								WxLog.d("HighDefinitionImageLoaderOriginalPic", "scaledBitmap GLMaxTextureSize fail");
							}
						}
					}
					decoded = true;
				}
			}
			return decoded;
		}

		/**
		 * Keeps the aspect ratio and makes the longer side equal to size. Example: 8000x3000 with
		 * size 4096 becomes 4096x1536. Square sources take the width branch.
		 */
		private Bitmap createScaledBitmap(int size, Bitmap source) {
			if (source.getHeight() > source.getWidth()) {
				int scaledWidth = (int) (source.getWidth() * ((float) size / (float) source.getHeight()));
				return Bitmap.createScaledBitmap(source, scaledWidth, size, true);
			} else {
				int scaledHeight = (int) (source.getHeight() * ((float) size / (float) source.getWidth()));
				return Bitmap.createScaledBitmap(source, size, scaledHeight, true);
			}
		}

		/**
		 * Doubles n while both half-dimensions divided by n still exceed the target, so the result
		 * is a power of two. An image within the target on both sides keeps 1.
		 */
		private int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
			int n = 1;
			if (actualHeight > desiredHeight || actualWidth > desiredWidth) {
				int halfHeight = actualHeight / 2;
				int halfWidth = actualWidth / 2;
				// 按2的倍数增大采样率，直到宽或高的一半不再大于目标尺寸
				while (halfHeight / n > desiredHeight && halfWidth / n > desiredWidth) {
					n *= 2;
				}
			}
			return n;
		}

		/**
		 * Called on the UI thread. Without decoding, it passes the path in cacheName with the GIF
		 * and rotation flags. With decoding, it sends an error, a GIF or a bitmap. The references
		 * are then cleared so the request no longer holds the pixels.
		 */
		void publishResult() {
			if (view != null) {
				ILoadBigImageView imgView = view.get();
				if (imgView != null) {
					if (!needDecode) {
						imgView.onLoadImage(bitmap, cacheName, type,rotated,isGif);
					} else {
						if (data == null&&bitmap==null) {
							imgView.notifyError(url,type);
							bitmap=null;
							data=null;
						} else {
							if (data != null) {
								imgView.onLoadGif(gifFrames, data, cacheName, type);
								bitmap=null;
							} else {
								imgView.onLoadImage(bitmap, cacheName, type,rotated,isGif);
							}
							data = null;
							bitmap=null;
						}
					}
				}
			}
		}
	}

	/**
	 * Runs one ImageRequest per task. The background step loads and classifies it, and the
	 * UI-thread callbacks publish results and keep the loader's counters and task collections
	 * current.
	 */
	private class ImageTask extends AsyncTask<ImageRequest, ImageRequest, ImageRequest> {



		@SuppressWarnings("unchecked")
		public final AsyncTask<ImageRequest, ImageRequest, ImageRequest> executeOnThreadPool(ImageRequest... r) {
			final AsyncTask<ImageRequest, ImageRequest, ImageRequest> ret;

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
				ret = this.execute(r);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ret = this.execute(r);
			} else {
				try {
					Method method = AsyncTask.class.getMethod("executeOnExecutor", Executor.class, Object[].class);
					Field field = AsyncTask.class.getField("THREAD_POOL_EXECUTOR");
					Object executor = field.get(null);
					method.invoke(this, executor, r);
					return this;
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

			return ret;
		}
		
		@Override
		protected ImageRequest doInBackground(ImageRequest... requests) {
			final ImageRequest request;
			if (requests != null) {
				if (requests.length != 1) {
					request = null;
				} else {
					request = requests[0];
					request.execute(new IWxCallback() {
						@Override
						public void onSuccess(Object... result) {

						}

						@Override
						public void onProgress(int progress) {
							// Runs on the worker thread. publishProgress moves the update to
							// onProgressUpdate on the UI thread.
							request.progress = progress;
							publishProgress(request);
						}

						@Override
						public void onError(int code, String info) {
						}
					});
					// 上面是加载缩略图或者大图，现在要进行是否是gif解析
					dealIsGif(request);// 是否进行Gif处理
					dealOversizeType(request);
					dealRotatePic(request);
				}
			} else {
				request = null;
			}
			return request;
		}

		/**
		 * 解析是否是Gif
		 * 
		 * @param request
		 */
		private void dealIsGif(ImageRequest request) {
			// Only undecoded requests whose cacheName is an existing local file are inspected.
			// Everything else counts as not GIF.
			if (URLUtil.isNetworkUrl(request.cacheName) || request.needDecode || TextUtils.isEmpty(request.cacheName)) {
				request.isGif = NOGIF;
				return;
			}
			File f = new File(request.cacheName);
			if (!f.exists()) {
				request.isGif = NOGIF;
				return;
			}
			request.isGif = isGifFile(f);
		}

		/**
		 * Uses the decoder's MIME type first, then falls back to the header bytes "GIF8" and a
		 * last byte of ';', the GIF trailer. Any exception yields UNKOWN.
		 */
		private int isGifFile(File f) {
			try {
				int isGif[] = new int[5];
				BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
				decodeOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getAbsolutePath(), decodeOptions);
				if (decodeOptions != null && !TextUtils.isEmpty(decodeOptions.outMimeType)
						&& (decodeOptions.outMimeType.contains("gif") || decodeOptions.outMimeType.contains("GIF"))) {
					return ISGIF;
				} else {
					// 根据文件头“GIF8”和结尾字节判断是否是Gif
					FileInputStream is = new FileInputStream(f);
					isGif[0] = (char) is.read();
					isGif[1] = (char) is.read();
					isGif[2] = (char) is.read();
					isGif[3] = (char) is.read();
					// 读到最后一个字节，判断是否是；
					is.skip(is.available() - 1);
					isGif[4] = (char) is.read();
					is.close();
					if (isGif[0] == 'G' && isGif[1] == 'I' && isGif[2] == 'F' && isGif[3] == '8' && isGif[4] == ';') {
						return ISGIF;
					} else {
						// 不处理
						return NOGIF;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return UNKOWN;
			} catch (IOException e) {
				e.printStackTrace();
				return UNKOWN;
			} catch (Exception e) {
				e.printStackTrace();
				return UNKOWN;
			}
		}

		/**
		 * Applies only to undecoded, non-GIF thumbnails with an existing file. A file wider or
		 * taller than the GL maximum texture size is retyped as OVERSIZE_IMAGE so the view can
		 * handle it differently.
		 */
		private void dealOversizeType(ImageRequest request) {
			Bitmap bitmap = null;
			try {
				if (request.type != THUMBNAIL_IMAGE) {
					return;
				}
				if (request.needDecode) {
					return;
				}
				if (request.isGif == ISGIF) {
					return;
				}
				if (TextUtils.isEmpty(request.cacheName)){
					return;
				}
				File file = new File(request.cacheName);
				if (!file.exists()) {
					return;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeFile(request.cacheName, opts);
				if (IMImageUtils.getGLMaxTextureSize() > 0) {
					if (opts.outWidth > IMImageUtils.getGLMaxTextureSize() || opts.outHeight > IMImageUtils.getGLMaxTextureSize()) {
						request.type = OVERSIZE_IMAGE;
					}
				}
				WxLog.d("HighDefinitionImageLoader", "dealOversizeType" + " url=" + request.cacheName);
				if (bitmap == null) {
					return;
				}
			} catch (Exception e) {
				WxLog.d("HighDefinitionImageLoaderOriginalPic", "dealOversizeType GLMaxTextureSize fail" + " e=" + e.toString());
			} catch (OutOfMemoryError e) {
				WxLog.d("HighDefinitionImageLoaderOriginalPic", "dealOversizeType GLMaxTextureSize oom" + " e=" + e.toString());
			} finally {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}
		
		/**
		 * Sets rotated when the EXIF orientation is anything other than 0 or 180, which means
		 * width and height are swapped on screen. Thumbnails, NO_IMAGE, decoded requests and GIFs
		 * are left with rotated false.
		 */
		private void dealRotatePic(ImageRequest request) {
			Bitmap bitmap = null;
			try {
				if (request.type == -1) {
					return;
				}
				if (request.type == THUMBNAIL_IMAGE) {
					return;
				}
				if (request.needDecode) {
					return;
				}
				if (request.isGif == ISGIF) {
					return;
				}
				if (TextUtils.isEmpty(request.cacheName))
					return;
				File file = new File(request.cacheName);
				if (!file.exists()) {
					return;
				}
				int orientation = IMImageUtils.getOrientation(request.cacheName, null, null);
				if (orientation == 0 || orientation == 180) {
					request.rotated = false;
				} else {
					request.rotated = true;
				}
			} catch (Exception e) {
				WxLog.d("HighDefinitionImageLoaderOriginalPic", "dealRotatePic fail" + " e=" + e.toString());
			} finally {
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the calling thread inside execute(), before flushRequests checks the count
			// again.
			++mActiveTaskCount;
		}

		@Override
		protected void onPostExecute(ImageRequest result) {
			if (result != null) {
				result.publishResult();
				mImageTaskList.remove(this);
				mImageTaskMap.values().remove(this);
				--mActiveTaskCount;
				flushRequests();
			}
		}

		@Override
		protected void onProgressUpdate(ImageRequest... r) {
			if (r != null) {
				if (r.length != 1) {
					return;
				}
				ImageRequest request = r[0];
				request.notfiyProgress(request.progress, request.url);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mImageTaskList.remove(this);
			mImageTaskMap.values().remove(this);
			--mActiveTaskCount;
			flushRequests();
		}
	}

	/**
	 * Empties both task collections. Queued requests and mActiveTaskCount are left as they are, so
	 * tasks still running finish and publish normally.
	 */
	public void recycle() {
		if (!mImageTaskList.isEmpty()) {
			for (AsyncTask<ImageRequest, ImageRequest, ImageRequest> task : mImageTaskList) {
				if (task.isCancelled()) {
					task.cancel(true);
				}

			}
		}
		mImageTaskMap.clear();
		mImageTaskList.clear();
	}

	/**
	 * Looks up the latest task bound for this message id and interrupts it. The map entry and
	 * active count are cleared later in onCancelled.
	 */
	public void cancelTask(long currentItem) {
		AsyncTask<ImageRequest, ImageRequest, ImageRequest> imageTask = mImageTaskMap.get(currentItem);
		if (imageTask != null) {
			imageTask.cancel(true);
			mImageTaskList.remove(imageTask);
		}
	}
}
