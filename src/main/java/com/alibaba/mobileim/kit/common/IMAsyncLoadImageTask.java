/*
 * Decodes an image for a load task, from a file on disk, an app resource or downloaded bytes, then
 * can turn it into a rounded-corner or circular bitmap and stores the result in the supplied
 * IMBitmapCache. The two decode overloads are the entry points, overriding IMAsyncLoadFileTask;
 * both pass the raw bitmap through getShapeBitmap. The bytes path also runs the overridable
 * necessaryProcess hook and saves the original bytes to the head directory. Shape, corner radius,
 * padding, radius rate and compression limits are set by the constructor or the chained setters
 * before the task runs.
 */
package com.alibaba.mobileim.kit.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMFileTools;
import com.alibaba.mobileim.utility.IMImageUtils;
import com.alibaba.mobileim.utility.IMThumbnailUtils;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;

/**
 * @brief 图片的加载任务
 *
 * 负责图片的解码，可按需压缩，并可转换为圆角图或圆形图
 */
public class IMAsyncLoadImageTask extends IMAsyncLoadFileTask<Bitmap> {

	/**文件最大读取的像素**/
	private int maxPixels;
	/**A minimum length. **/
	private int minSideLength;
	/**是否需要压缩**/
	private boolean needCompress;
	/**bitmap缓存对象**/
	protected IMBitmapCache bitmapCache;

	/**平常模式，即不做任何形状转换**/
	public static final int SHAPE_NORMAL = 0;
	/**圆角图模式**/
	public static final int SHAPE_ROUNDED = 1;
	/**圆形图模式**/
	public static final int SHAPE_CIRCLE = 2;

	/**表示当前是何种图形模式**/
	private int shape;

	/**圆角半径（像素）**/
	private int roundPixels;
	/**
	 * Inset passed to getCircleBitmap; it is read only in SHAPE_CIRCLE mode.
	 */
	private int padding;
	/**
	 * Divisor for the circle radius: a width of 120 with the default 2 gives radius 60. It must be
	 * nonzero, since 0 makes the integer division throw ArithmeticException.
	 */
	private int radiusRate = 2;
	

	/**
	 * 默认使用平常的显示模式，即没有任何转换的形式显示图片
	 * @param bitmapCache
	 * @param url
	 */
	public IMAsyncLoadImageTask(IMBitmapCache bitmapCache, String url) {
		// Leaves shape at 0, i.e. SHAPE_NORMAL, with compression off.
		super(url);
		this.bitmapCache = bitmapCache;
	}
	
public IMAsyncLoadImageTask(IMBitmapCache bitmapCache, String url, int shape) {
	super(url);
	this.bitmapCache = bitmapCache;
	this.shape = shape;
	}
  /* 指定形状，padding 用于圆形图的裁剪 */
public IMAsyncLoadImageTask(IMBitmapCache bitmapCache, String url, int shape,
		 int padding) {
		super(url);
		this.bitmapCache = bitmapCache;
		this.shape=shape;
		this.padding = padding;
	}
	/**
	 * 圆形头像，半径为原始图宽度的1/radiusRate
	 *
	 * @param bitmapCache
	 * @param url
	 * @param shape
	 * @param padding
	 * @param radiusRate
	 */
	public IMAsyncLoadImageTask(IMBitmapCache bitmapCache, String url, int shape,
			 int padding, int radiusRate) {
			super(url);
			this.bitmapCache = bitmapCache;
			this.shape=shape;
			this.padding = padding;
			this.radiusRate=radiusRate;
		}
	/**
	 * 用来实现圆角图显示
	 * @param bitmapCache
	 * @param url
	 * @param rounded 是否需要圆角
	 * @param roundPixels 圆角半径
	 */
	public IMAsyncLoadImageTask(IMBitmapCache bitmapCache, String url, boolean rounded, int roundPixels) {
		super(url);
		this.bitmapCache = bitmapCache;
		// When rounded is false, shape stays SHAPE_NORMAL, so roundPixels is stored but never
		// applied.
		if(rounded) {
			this.shape = SHAPE_ROUNDED;
		}
		this.roundPixels = roundPixels;
	}
	/**
	 * 开启压缩的加载方式
	 * @param bitmapCache
	 * @param url
	 * @param needCompress
	 * @param mixSide
	 * @param maxPixels
	 */
	public IMAsyncLoadImageTask(IMBitmapCache bitmapCache, String url, 
			boolean needCompress, int mixSide, int maxPixels) {
		super(url);
		this.bitmapCache = bitmapCache;
		this.needCompress = true;
		// maxPixels and minSideLength take effect only when both are above zero; see the checks in
		// decode.
		this.maxPixels = maxPixels;
		this.minSideLength = mixSide;
	}

	@Override
	protected Bitmap decode(String urlName, String headName) {
		Bitmap bitmap = null;
		if(!TextUtils.isEmpty(urlName) && !TextUtils.isEmpty(headName)) {
			// Looks first for a copy named headName inside the storage file directory, and falls
			// back to treating urlName itself as a file path.
			String downPicPath = StorageConstant.getFilePath() + File.separator+ headName;
			File file = new File(downPicPath);
			if(!file.exists()){
				file = new File(urlName);
				downPicPath = urlName;
			}
			Bitmap rawBitmap = null;
			// The source is chosen by the base task's url. All digits means a resource id. A digit
			// string too long for an int throws NumberFormatException and falls back to decoding
			// the file. Any other Throwable is logged and leaves rawBitmap null.
			if (TextUtils.isDigitsOnly(url)){
				try {
					rawBitmap = BitmapFactory.decodeResource(YWChannel.getResources(), Integer.valueOf(url));
				} catch (NumberFormatException ne){
					ne.printStackTrace();
					rawBitmap = IMFileTools.decodeBitmap(downPicPath);
				} catch (Throwable error) {
					WxLog.e("Throwable",error.getMessage(),error);
				}
			}else {
				// Names beginning with pic_1_ are looked up as drawable resources by name instead
				// of being read from disk.
				if (url.startsWith("pic_1_")) {	// 默认头像
					rawBitmap = BitmapFactory.decodeResource(YWChannel.getResources(), YWChannel.getIdByName("drawable", url));
				} else if (file.exists()) {
					// Compressed decoding happens only when it is enabled and both limits are
					// positive; otherwise the image is decoded at full size.
					if(needCompress && maxPixels > 0 && minSideLength > 0) {					
						BitmapFactory.Options options = IMThumbnailUtils.generateBitmapOptionsSmartly(downPicPath, maxPixels, minSideLength);
						rawBitmap = IMFileTools.decodeBitmap(downPicPath, options);
					} else {
						rawBitmap = IMFileTools.decodeBitmap(downPicPath);
					}
				}
			}
			// getShapeBitmap recycles rawBitmap when it reshapes, so only the returned bitmap may
			// be used or cached. A null raw bitmap passes through as null and nothing is cached.
			bitmap = getShapeBitmap(rawBitmap); 
			//缓存成功加载的列表头像
			if(bitmap != null) { 
				WxLog.i("IMAsyncLoadImageTask", "bitmap isRecycle:" + bitmap.isRecycled());
				if(bitmapCache != null) {
					// Cached under urlName, not headName, so later lookups must use the URL as the
					// key.
					bitmapCache.save(urlName, bitmap);
				}
			}
		}
		return bitmap;
	}

	@Override
	protected Bitmap decode(String picUrl, byte[] picdata) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(picUrl) && picdata != null) {
			Bitmap rawBitmap = null;
			if (needCompress && maxPixels > 0 && minSideLength > 0) {
                BitmapFactory.Options options = IMThumbnailUtils
                        .generateBitmapOptionsSmartly(picdata, maxPixels,
                                minSideLength);
                rawBitmap = IMFileTools.decodeBitmap(picdata, options);

			} else {
				rawBitmap = IMFileTools.decodeBitmap(picdata);
			}
			
			bitmap = getShapeBitmap(rawBitmap);
			// necessaryProcess runs after shaping, so it receives the shaped bitmap together with
			// the original bytes.
			bitmap  = necessaryProcess(bitmap,picdata);

			if(bitmap != null) {
				if (bitmapCache != null) {
					bitmapCache.save(picUrl, bitmap);
				}
				// The undecoded bytes are written only after a successful decode, using the base
				// task's md5Name as the file name in the head directory.
				IMFileTools.writeFile(StorageConstant.getHeadPath(), md5Name, picdata);//缓存原图片
				WxLog.i("IMAsyncLoadImageTask", "bitmap isRecycle:" + bitmap.isRecycled());
			}
		}
		return bitmap;
	}

	/**
	 * Hook for subclasses to post-process the shaped bitmap; here it returns its input unchanged.
	 */
	protected Bitmap necessaryProcess(Bitmap bitmap,byte[] picdata){
		return bitmap;
	}

	private Bitmap getShapeBitmap(Bitmap bitmap) {
		WxLog.d("shape", "shape:" + shape);
		if (bitmap != null) {
			if (shape == SHAPE_ROUNDED) {//圆角图
				Bitmap dstBitmap;
				// A zero roundPixels selects the getRoundBitmap overload without an explicit
				// radius.
				if (roundPixels != 0) {
					dstBitmap = IMImageUtils.getRoundBitmap(bitmap,
							bitmap.getWidth(), roundPixels);
				} else {
					dstBitmap = IMImageUtils.getRoundBitmap(bitmap,
							bitmap.getWidth());
				}
				// The source is recycled once the new bitmap exists, so callers must not touch the
				// input afterwards.
				bitmap.recycle();
				bitmap = dstBitmap;
			} else if(shape == SHAPE_CIRCLE) {//圆形图
				Bitmap dstBitmap = IMImageUtils.getCircleBitmap(bitmap, bitmap.getWidth() / radiusRate, padding);

				bitmap.recycle();
				bitmap = dstBitmap;
			}
		}
		return bitmap;
	}

	/**
	 * 设置是否需要压缩
	 * @param needCompress
	 * @return
	 */
	public IMAsyncLoadImageTask setNeedCompress(boolean needCompress) {
		// Each setter returns this so calls can be chained after construction, before the task
		// runs.
		this.needCompress = needCompress;
		return this;
	}

	public IMAsyncLoadImageTask setMinSideLength(int minSideLength) {
		this.minSideLength = minSideLength;
		return this;
	}

	public IMAsyncLoadImageTask setMaxPixels(int maxPixels) {
		this.maxPixels = maxPixels;
		return this;
	}

	public IMAsyncLoadImageTask setRoundRadius(int radius) {
		this.roundPixels = radius;
		return this;
	}
}
