/*
 * Sends a batch of local picture and video files as chat messages from a Runnable, so decoding and
 * file I/O happen on whatever thread runs it. Each send is posted to the main looper. run() walks
 * the copied path list, skips empty, missing or directory paths, and routes each file by whether
 * PhotoChooseHelper knows it as a video item. Images get a compressed "_cmp" copy in the storage
 * directory, and EXIF data is copied onto it in one app case. Then a gif or normal image message
 * is built and handed to the MessageSender, or to a Qianniu advice for the "my computer"
 * conversation. Videos become an Intent passed to ShortVideoKitProcesser. The fluent setters are
 * meant to be called before run().
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomQianniuChattingUIAdvice;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.ui.multi.common.VideoItem;
import com.alibaba.mobileim.utility.IMImageUtils;
import com.alibaba.mobileim.utility.IMThumbnailUtils;
import com.alibaba.mobileim.utility.ShortVideoKitProcesser;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PicAndVideoSendThread implements Runnable {
    public static final String COMPRESS_MARK = "_cmp";
    public static final String ORIGIN_MARK = "_ori";
    protected static final String TAG = "PicSendThread";
    /**
     * Screen bounds for thumbnail compression are static and filled once, by the first instance
     * constructed; later instances reuse them even if the display metrics change.
     */
    private static int heightpixels;
    private static int widthpixels;
    private BaseAdvice baseAdvice;
    protected BaseAdvice baseAdviceUI;
    protected Context context;
    protected List<String> picPaths;
    private MessageSender messageSender;
    private NormalChattingDetailPresenter mPresenter;
    /**
     * Bound to the main looper so every UI-facing send runs on the main thread even though run()
     * may not.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True sends the compressed copy and marks the message BIG_IMAGE; false sends the original
     * file and marks it ORIGINAL_IMAGE.
     */
    protected boolean mNeedCompress = true;
    protected boolean mIsMyComputerConv = false;
    private String localMessageFromType = "";

    public interface MessageSender {
        void sendPicMessage(YWMessage message);
    }

    public PicAndVideoSendThread(List<String> paths, Context context, MessageSender messageSender, NormalChattingDetailPresenter presenter) {
        // Copying the paths means later changes to the caller's list do not affect a send already
        // queued.
        this.picPaths = new ArrayList<>(paths);
        this.context = context;
        this.messageSender = messageSender;
        this.mPresenter = presenter;
        if (widthpixels == 0) {
            widthpixels = context.getResources().getDisplayMetrics().widthPixels;
            // Height leaves out 32dp; for example a 2340px-tall screen at density 3.0 gives 2340 -
            // 96 = 2244.
            heightpixels = (int) (context.getResources().getDisplayMetrics().heightPixels - (32.0f * context.getResources().getDisplayMetrics().density));
        }
    }

    public PicAndVideoSendThread setLocalMessageFromType(String localMessageFromType) {
        this.localMessageFromType = localMessageFromType;
        return this;
    }

    public PicAndVideoSendThread setNeedCompress(boolean needCompress) {
        this.mNeedCompress = needCompress;
        return this;
    }

    public PicAndVideoSendThread setIsMyComputerConv(boolean isMyComputerConv) {
        this.mIsMyComputerConv = isMyComputerConv;
        return this;
    }

    public PicAndVideoSendThread setAdviceUI(BaseAdvice baseAdvice) {
        this.baseAdviceUI = baseAdvice;
        return this;
    }

    public PicAndVideoSendThread setAdvice(BaseAdvice baseAdvice) {
        this.baseAdvice = baseAdvice;
        return this;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.picPaths == null || this.picPaths.isEmpty()) {
            return;
        }
        // The storage directory must exist before getThumailFile writes "_cmp" files into it.
        new File(StorageConstant.getFilePath()).mkdirs();
        for (String path : this.picPaths) {
            if (TextUtils.isEmpty(path)) {
                WxLog.w(TAG, "pic:" + path + " 路径为空");
            } else {
                File file = new File(path);
                if (!file.exists() || file.isDirectory()) {
                    WxLog.w(TAG, "pic:" + path + " 文件不存在或者是文件夹");
                } else if (PhotoChooseHelper.getHelper().isVideoItem(path) == null) {
                    sendImageMessage(path);
                } else {
                    sendVideoMessage(path);
                }
            }
        }
    }

    protected void sendImageMessage(String path) {
        // The size starts as the original file's length and is replaced below only when a
        // different file is sent.
        int fileSize = (int) new File(path).length();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the MIME type and pixel size without allocating the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final String mimeType = getMimeType(options);
        String thumailFile = getThumailFile(path, IMImageUtils.getOrientation(path, IMChannel.getApplication(), null), options.outWidth, options.outHeight, mimeType);
        String sendPath;
        if (this.mNeedCompress) {
            sendPath = thumailFile;
        } else {
            sendPath = path;
        }
        if (!TextUtils.equals(sendPath, path)) {
            fileSize = (int) new File(sendPath).length();
        }
        // Options still has inJustDecodeBounds set, so this only refreshes the size to that of the
        // compressed copy; the reported width and height are the thumbnail's even when the
        // original file is sent.
        BitmapFactory.decodeFile(thumailFile, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // GIFs skip compression entirely because getThumailFile returns the original path for
        // them.
        if (TextUtils.equals("gif", mimeType)) {
            handleGifPic(sendPath, fileSize, width, height, mimeType);
        } else {
            handleNormalPic(thumailFile, sendPath, fileSize, width, height, mimeType);
        }
    }

    private String getMimeType(BitmapFactory.Options options) {
        if (options == null) {
            return "jpg";
        }
        if (TextUtils.isEmpty(options.outMimeType)) {
            return "jpg";
        }
        // Matching is by substring and in this order, so "image/gif" gives "gif", "image/png"
        // gives "png", and anything else, such as "image/webp", falls back to "jpg".
        return (options.outMimeType.contains("gif") || options.outMimeType.contains("GIF")) ? "gif" : (options.outMimeType.contains("png") || options.outMimeType.contains("PNG")) ? "png" : "jpg";
    }

    public boolean writeExifForFZ(String sourcePath, String targetPath) {
        // EXIF copying runs only when the app id is 100 and both files exist; a failure in
        // saveExif returns false instead of throwing.
        boolean copied = IMChannel.getAppId() == 100;
        if (copied && !new File(sourcePath).exists()) {
            copied = false;
        }
        if (copied && !new File(targetPath).exists()) {
            copied = false;
        }
        if (copied) {
            try {
                saveExif(sourcePath, targetPath);
                return true;
            } catch (Throwable th) {
                th.printStackTrace();
                return false;
            }
        }
        return copied;
    }

    public static void saveExif(String sourcePath, String targetPath) throws Exception {
        ExifInterface sourceExif = new ExifInterface(sourcePath);
        ExifInterface targetExif = new ExifInterface(targetPath);
        // Every public ExifInterface field whose name starts with "TAG" is read reflectively to
        // get a tag name, so the set of copied tags follows the platform's ExifInterface version.
        Field[] fields = ExifInterface.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            if (!TextUtils.isEmpty(name) && name.startsWith("TAG")) {
                String tag = fields[i].get(ExifInterface.class).toString();
                String attribute = sourceExif.getAttribute(tag);
                // Tags absent from the source are skipped rather than cleared on the target, and
                // all changes are written in a single saveAttributes call.
                if (attribute != null) {
                    targetExif.setAttribute(tag, attribute);
                }
            }
        }
        targetExif.saveAttributes();
    }

    private String getThumailFile(String path, int orientation, int width, int height, String mimeType) {
        if (TextUtils.equals(mimeType, "gif")) {
            return path;
        }
        // The compressed copy is named from the MD5 value of the path, so sending the same path
        // again reuses an existing "_cmp" file instead of recompressing.
        String md5Value = WXUtil.getMD5Value(path);
        if (TextUtils.isEmpty(md5Value)) {
            return path;
        }
        String thumbPath = StorageConstant.getFilePath() + File.separator + md5Value + "_cmp";
        if (new File(thumbPath).exists()) {
            return thumbPath;
        }
        FileOutputStream fileOutputStream = null;
        try {
            // The decoded bitmap is bounded by the screen size and rotated by the orientation, so
            // for 90 and 270 the width and height are swapped before the target thumbnail size is
            // computed.
            Bitmap bitmap = IMThumbnailUtils.compressFileAndRotateToBitmapThumb(path, widthpixels, heightpixels, orientation, thumbPath, true, false);
            int[] thumbSize;
            if (orientation != 90 && orientation != 270) {
                thumbSize = ImageMsgPacker.calculateThumailSize(width, height);
            } else {
                thumbSize = ImageMsgPacker.calculateThumailSize(height, width);
            }
            Bitmap scaledBitmap = getScaledBitmap(bitmap, thumbSize[0], thumbSize[1]);
            // The source bitmap is recycled only when scaling produced a new object; when sizes
            // already match, getScaledBitmap returns the same instance and it must stay usable.
            if (scaledBitmap != null && scaledBitmap != bitmap) {
                bitmap.recycle();
            }
            // Any failure here or below falls back to the original path, so the caller always gets
            // a file it can send.
            if (scaledBitmap == null) {
                return path;
            }
            fileOutputStream = new FileOutputStream(thumbPath);
            // Both formats are written at quality 100, and mimeType can only be "jpg" or "png"
            // here because GIFs returned earlier.
            if (TextUtils.equals(mimeType, "jpg")) {
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } else if (TextUtils.equals(mimeType, "png")) {
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            }
            scaledBitmap.recycle();
            if (TextUtils.equals(mimeType, "jpg")) {
                writeExifForFZ(path, thumbPath);
            }
            return thumbPath;
        } catch (FileNotFoundException e) {
            WxLog.w(TAG, "run", e);
            return path;
        } catch (Throwable th) {
            return path;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
        Bitmap scaledBitmap;
        // A null bitmap or a zero target dimension yields null, which makes getThumailFile return
        // the original path.
        if (bitmap == null || width == 0 || height == 0) {
            return null;
        }
        try {
            if (bitmap.getHeight() != height || bitmap.getWidth() != width) {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            } else {
                scaledBitmap = bitmap;
            }
            return scaledBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    protected void handleGifPic(String path, int size, int width, int height, String mimeType) {
        if (this.messageSender != null) {
            // The same path is passed as both image and preview, since GIFs get no separate
            // thumbnail.
            final YWMessage gifMessage = YWMessageChannel.createGifImageMessage(path, path, width, height, size);
            this.mHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    PicAndVideoSendThread.this.messageSender.sendPicMessage(gifMessage);
                }
            });
        }
    }

    protected void handleNormalPic(String thumbPath, String path, int size, int width, int height, String mimeType) {
        // For the "my computer" conversation the image is sent only through a
        // CustomQianniuChattingUIAdvice; with any other advice, or none, nothing is sent.
        if (this.mIsMyComputerConv) {
            if (this.baseAdvice instanceof CustomQianniuChattingUIAdvice) {
                ((CustomQianniuChattingUIAdvice) this.baseAdvice).uploadAndSendDeviceImageMessage(path, path, width, height, size, mimeType, this.mNeedCompress ? YWEnum.SendImageResolutionType.BIG_IMAGE : YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);
                return;
            }
            return;
        }
        if (this.messageSender != null) {
            // The message carries the path to send plus the compressed copy as its preview, with
            // the resolution type following mNeedCompress.
            final YWMessage imageMessage = YWMessageChannel.createImageMessage(path, thumbPath, width, height, size, mimeType, this.mNeedCompress ? YWEnum.SendImageResolutionType.BIG_IMAGE : YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);
            WxLog.i("imagecky", "PicSendThread sendImageMessage msg=" + imageMessage);
            // The cast to Message assumes createImageMessage returns that implementation; the tag
            // is set only when a non-empty type was supplied.
            if (!TextUtils.isEmpty(this.localMessageFromType)) {
                ((Message) imageMessage).setLocalMessageFromType(this.localMessageFromType);
            }
            this.mHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    PicAndVideoSendThread.this.messageSender.sendPicMessage(imageMessage);
                }
            });
        }
    }

    private void sendVideoMessage(String path) {
        WxLog.i("imagecky", "PicAndVideoSendThread sendImageMessage pic=" + path);
        // The VideoItem is looked up again by path; run() already checked that it is non-null.
        final VideoItem videoItem = PhotoChooseHelper.getHelper().isVideoItem(path);
        if (videoItem != null) {
            UTWrapper.controlClick(ChattingFragment.extraUtPageName, "Button_发送短视频");
            String videoPath = videoItem.getVideoPath();
            String imagePath = videoItem.getImagePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Only the frame image's bounds are decoded, to report its width and height in the
            // Intent.
            BitmapFactory.decodeFile(imagePath, options);
            final Intent intent = new Intent("com.alibaba.mobileim.uploadvideo");
            intent.putExtra("videoPath", videoPath);
            intent.putExtra("framePicPath", imagePath);
            // Duration is integer-divided by 1000, so 15300 becomes 15.
            intent.putExtra("videoDuration", videoItem.getDuration() / 1000);
            intent.putExtra("videoSize", (int) videoItem.getSize());
            intent.putExtra("framePicWidth", options.outWidth);
            intent.putExtra("framePicHeight", options.outHeight);
            // The Intent is not broadcast; it is handed straight to ShortVideoKitProcesser on the
            // main thread together with the presenter.
            this.mHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ShortVideoKitProcesser.dealWithShortVideoRecordResult(intent, null, PicAndVideoSendThread.this.mPresenter, true);
                }
            });
        }
    }
}
