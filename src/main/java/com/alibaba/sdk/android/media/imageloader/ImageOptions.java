/*
 * Builds the image-processing suffix that is appended to an image URI. A Builder collects clamped
 * settings, build wraps it, and builderStr serializes them in a fixed order. The suffix is "@",
 * then "_<value><letter>" for each set number or true flag, then an optional advanced crop
 * segment, then "." and the output format. Watermark parameters come last, after an encoded "|".
 * Zero numbers and false flags are left out, so defaults add nothing.
 */
package com.alibaba.sdk.android.media.imageloader;

import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.media.core.Constants;
import com.alibaba.sdk.android.media.utils.EncodeUtil;
import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.sdk.android.media.utils.StringUtils;

@SuppressWarnings("unused")
public class ImageOptions {

	private static final String TAG = "ImageOptions";

	private final Builder builder;

	private ImageOptions(Builder builder) {
		this.builder = builder;
	}

	public String builderStr() {
		String result = null;
		if (builder != null) {
			// 处理先后顺序
			StringBuilder sb = new StringBuilder("@");
			// 长 短边
			appendPrm(sb, "w", builder.width);
			appendPrm(sb, "h", builder.height);
			// 质量
			appendPrm(sb, "Q", builder.quality);
			// 倍数缩放
			appendPrm(sb, "x", builder.multiple);
			// 旋转
			appendPrm(sb, "r", builder.rotate);
			// 亮度
			appendPrm(sb, "b", builder.brightness);
			// 对比度
			appendPrm(sb, "d", builder.contrast);
			// 高斯模糊
			appendPrm(sb, "i", builder.immobilize);
			// 裁剪
			appendPrm(sb, "c", builder.cut);
			// 锐化
			appendPrm(sb, "e", builder.edge);
			// 自动适应
			appendPrm(sb, "o", builder.orientation);

			appendPrm(sb, "l", builder.limit);

			// Emitted only when cutX or cutY is nonzero; advanceCut(10, 20, 100, 50) appends
			// "_10-20-100-50a", while a crop starting at 0,0 adds nothing.
			if(builder.cutX != 0 || builder.cutY != 0){
				sb.append("_"+builder.cutX+"-"+builder.cutY+"-"
						+builder.cutWidth+"-"+builder.cutHeight+"a");
			}

			// Builders made here always have a format, since the field starts with a default and
			// format(null) keeps it.
			if (builder.format != null) {
				sb.append("." + builder.format.getFileTypeEnum().getFormat());
			}

			if (builder.waterMark != null) {

				WaterMark wm = builder.waterMark;
				sb.append(EncodeUtil.encodeURL("|"));
				sb.append("watermark=" + wm.mode);
				// appendMark skips zero integers and empty strings, so distances and transparency
				// appear only after their setters, which clamp them to at least 1.
				appendMark(sb, "p", wm.position.getFormat());
				appendMark(sb, "x", wm.distanceX);
				appendMark(sb, "y", wm.distanceY);
				appendMark(sb, "t", wm.transparency);

				// Image mode sends the Base64 logo path. Font mode sends Base64 text and font
				// type, the size, and a Base64 color only when one is set.
				if (1 == wm.mode) {
					appendMark(sb, "object", EncodeUtil.encodeBase64(wm.logoPath));
				} else if (2 == wm.mode) {
					appendMark(sb, "text", EncodeUtil.encodeBase64(wm.fontText));
					appendMark(sb, "type", EncodeUtil.encodeBase64(wm.fontType.getFormat()));
					appendMark(sb, "size", wm.fontSize);
					if (!StringUtils.isBlank(wm.fontColor)) {
						appendMark(sb, "color", EncodeUtil.encodeBase64(wm.fontColor));
					}

				}

			}
			result = sb.toString();
			MediaLog.i(TAG, "builderStr:"+result);
		}
		return result;
	}

	/**
	 * An integer appends "_<value><prefix>" unless it is zero, so brightness -20 gives "_-20b" and
	 * rotate 0 is omitted. true appends "_1<prefix>", and false appends nothing.
	 */
	private void appendPrm(StringBuilder sb, String prefix, Object num) {
		if (num != null) {
			if ((num instanceof Integer) && ((Integer) num != 0)) {
				sb.append("_" + num + prefix);
			} else if ((num instanceof Boolean) && (Boolean) num == true) {
				sb.append("_1" + prefix);
			}
		}

	}

	/**
	 * Appends "&<prefix>=<value>" for nonempty strings and nonzero integers, e.g. "&x=10".
	 */
	private void appendMark(StringBuilder sb, String prefix, Object mark) {
		if (mark != null) {
			if ((mark instanceof String && !TextUtils.isEmpty((String) mark))
					|| (mark instanceof Integer && (Integer) mark != 0)) {
				sb.append("&" + prefix + "=" + mark);
			}
		}

	}

	public static ImageOptions createSimple() {
		return new ImageOptions.Builder().build();
	}

	@SuppressWarnings("unused")
	public static class Builder {
		private int width;
		private int height;
		private int quality;
		private boolean edge;
		private int multiple;
		private boolean immobilize;
		private boolean cut;
		private boolean orientation;
		private int rotate;
		private boolean limit;
		private int brightness;
		private int contrast;
		/**
		 * The default format is chosen when the Builder is created, from the device API level
		 * compared with 14.
		 */
		private Constants.ImageLoader.ImageFormat format = Build.VERSION.SDK_INT >= 14 ? Constants.ImageLoader.ImageFormat.WEBP
				: Constants.ImageLoader.ImageFormat.JPG;
		private WaterMark waterMark;
		
		private int cutX;
		private int cutY;
		private int cutWidth;
		private int cutHeight;


		public Builder() {

		}

		// 最小为 1
		public Builder width(int width) {
			this.width = Math.max(1, width);
			return this;
		}

		// 最小为 1
		public Builder height(int height) {
			this.height = Math.max(1, height);
			return this;
		}

		// 边缓锐化
		public Builder edge(boolean edge) {
			this.edge = edge;
			return this;
		}

		// 1-100
		public Builder quality(int quality) {
			this.quality = Math.min(Math.max(1, quality), 100);
			return this;
		}

		// 最小为 1
		public Builder multiple(int multiple) {
			this.multiple = Math.max(1, multiple);
			return this;
		}

		// 高斯模糊
		public Builder immobilize(boolean noise) {
			this.immobilize = noise;
			return this;
		}

		// 是否裁剪
		public Builder cut(boolean cut) {
			this.cut = cut;
			return this;
		}

		// 自适应方向
		public Builder orientation(boolean orientation) {
			this.orientation = orientation;
			return this;
		}

		// 取绝对值后对 360 取模
		public Builder rotate(int rotate) {
			// For example, -450 becomes 90, and 360 becomes 0 and is then left out of the suffix.
			this.rotate = Math.abs(rotate) % 360;
			return this;
		}

		// 小于原图限定最终大小
		public Builder limit(boolean limit_in_size) {
			this.limit = limit_in_size;
			return this;
		}

		// 亮度 -100-100
		public Builder brightness(int brightness) {
			// For example, 150 becomes 100 and -250 becomes -100; 0 is left out of the suffix.
			this.brightness = Math.max(-100, Math.min(100, brightness));
			return this;
		}

		// 对比度 -100-100
		public Builder contrast(int contrast) {
			this.contrast = Math.max(-100, Math.min(100, contrast));
			return this;
		}

		// 格式
		public Builder format(Constants.ImageLoader.ImageFormat format) {
			if (format != null)
				this.format = format;
			return this;
		}


		/**
		 * 高级裁剪
		 */
		public Builder advanceCut(int x ,int y , int w, int h){
			// Offsets are clamped to at least 0, while width and height are kept exactly as given.
			this.cutX = Math.max(0, x);
			this.cutY = Math.max(0, y);
			this.cutWidth = w;
			this.cutHeight = h;
			return this;
		}

		public Builder waterMark(WaterMark waterMark) {
			this.waterMark = waterMark;
			return this;
		}

		public ImageOptions build() {
			return new ImageOptions(this);
		}

	}

	public static class WaterMark {
		// 1  图片 2字体
		private static final int  MODE_IMAGE = 1;
		private static final int  MODE_FONT = 2;

		private String logoPath;// 拼接时 base64 编码
		private int distanceX;// 距水平
		private int distanceY;// 距垂直
		private int transparency;// 1-100 透明度

		private int fontSize;// 字体大小
		private String fontColor;// rgb:FFFFFF 拼接时 base64 编码

		private String fontText;

		/**
		 * Fixed by whichever constructor is used; builderStr picks the watermark fields from it.
		 */
		private int mode;
		private Constants.ImageLoader.WatermarkPosition position = Constants.ImageLoader.WatermarkPosition.RIGHT_BOTTOM; // 水印的位置
		private Constants.ImageLoader.FontType fontType = Constants.ImageLoader.FontType.ZHENHEI;

		public WaterMark(String logoPath) {
			super();
			this.mode = MODE_IMAGE;
			this.logoPath = logoPath;
		}

		public WaterMark(String waterText, Constants.ImageLoader.FontType fontType) {
			super();
			this.mode = MODE_FONT;
			this.fontText = waterText;
			if (null != fontType)
				this.fontType = fontType;
		}

		public void setFontColor(String fontColor) {
			this.fontColor = fontColor;
		}

		public void setFontSize(int inFontSize) {
			// Clamped to 1..1000, e.g. 0 becomes 1 and 1200 becomes 1000.
			this.fontSize = Math.max(1, Math.min(inFontSize, 1000));
		}

		public void setDistanceY(int distanceY) {
			// Clamped to 1..4096, so any value set here is nonzero and gets emitted.
			this.distanceY = Math.min(4096, Math.max(distanceY, 1));
		}

		public void setDistanceX(int distanceX) {
			this.distanceX = Math.min(4096, Math.max(distanceX, 1));
		}

		public void setTransparency(int inTransparency) {
			this.transparency = Math.min(100, Math.max(inTransparency, 1));
		}

		public void setPosition(Constants.ImageLoader.WatermarkPosition position) {
			if (null != position)
				this.position = position;
		}

	}

}
