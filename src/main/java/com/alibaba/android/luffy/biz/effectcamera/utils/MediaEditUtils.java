/*
 * Adds watermarks to captured videos and photos, rewrites a video's creation time or rotation, and
 * gates work on storage permission. Video watermarking goes through the Aliyun editor when a live
 * top activity exists, which composes a logo-and-text strip onto the bottom of the frame;
 * otherwise it runs an FFmpeg command. Both video paths return the output path at once and report
 * through CompletionCallback when done. Photo watermarking decodes, composites and saves on a new
 * thread. calcOutputSize, calcScale and drawWatermarkText supply the shared geometry, and
 * successful watermark runs copy their output into the system gallery before reporting it.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.emotion.EmotionManager;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.FFmpegCmd;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.tools.FFmpegCommands;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.aliyun.qupai.editor.AliyunIEditor;
import com.aliyun.qupai.editor.impl.AliyunEditorFactory;
import com.aliyun.qupai.import_core.AliyunIImport;
import com.aliyun.qupai.import_core.AliyunImportCreator;
import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaEditUtils {
    private static final String LOG_TAG = "MediaEditUtils";
    private static final boolean ENABLED = true;
    private static final float WATERMARK_RATIO = 0.1f;
    /**
     * Request code handed to AndPermission when ensureStoragePermissionThenExecute has to ask for
     * storage access.
     */
    public static final int STORAGE_REQUEST_CODE = 32;

    /**
     * Reports the final media path. duplicated is true where the source is handed back unchanged
     * (watermark off, missing files, compose error) and in the reset-time and rotation results. It
     * is false after a new watermarked file is saved, when no editor could be built, and on
     * empty-path or decode failures.
     */
    public interface CompletionCallback {
        void onCompleted(String path, boolean duplicated);
    }

    /**
     * Used when no live activity can host the Aliyun editor. It returns the output path before
     * FFmpeg finishes, and onEnd copies that file to the gallery whatever resultCode is. If the
     * watermark is off and not forced, or either file is missing, the callback runs synchronously
     * and the gallery copy or the source path is returned.
     */
    private static String addWaterMarkWithFfmpeg(@NonNull Uri sourceUri, final int height, final int width, final CompletionCallback callback, final boolean forceLargeWatermark, final boolean forceChristmasWatermark) {
        if (!forceChristmasWatermark && !PreferenceUtils.getInstance().isVideoMarkEnabled()) {
            String path = FileUtils.saveMediaToSystemGallery(new File(sourceUri.getPath()), "video/mp4");
            if (callback != null) {
                callback.onCompleted(path, true);
            }
            return path;
        }

        // Here the watermark asset ignores the style preference: the third argument is always
        // false.
        String watermarkPath = RainbowFileUtil.getWaterMarkLocalPath(RBApplication.getInstance(), forceLargeWatermark, false);
        File watermarkFile = new File(watermarkPath);
        String videoPath = sourceUri.getPath();
        if (!watermarkFile.exists()) {
            if (callback != null) {
                callback.onCompleted(videoPath, true);
            }
            return videoPath;
        }
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            if (callback != null) {
                callback.onCompleted(videoPath, true);
            }
            return videoPath;
        }

        final String savedFile = RainbowFileUtil.getCameraVideoPath();

        // inJustDecodeBounds reads only the watermark's pixel size into outWidth and outHeight,
        // without allocating a bitmap.
        BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
        sizeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(watermarkPath, sizeOptions);

        int[] outputSize = calcOutputSize(width, height);
        int outputWidth = outputSize[0];
        int outputHeight = outputSize[1];
        int[] markSize = new int[2];
        // A non-positive requested size falls back to the snapped output size when sizing the
        // mark.
        calcScale(width <= 0 ? outputWidth : width, height <= 0 ? outputHeight : height, sizeOptions.outWidth, sizeOptions.outHeight, markSize);
        int markWidth = markSize[0];
        int markHeight = markSize[1];
        // The command gets both the mark size and the snapped output size, and FFmpeg writes the
        // result to savedFile.
        String[] cmd = FFmpegCommands.addWaterMark(videoPath, watermarkPath, savedFile, markWidth, markHeight, outputWidth, outputHeight);
        executeFfmpeg(cmd, new FFmpegCmd.Callback2() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onEnd(int resultCode) {
                String path = FileUtils.saveMediaToSystemGallery(new File(savedFile), "video/mp4");
                if (callback != null) {
                    callback.onCompleted(path, false);
                }
            }
        });
        return savedFile;
    }

    /**
     * Convenience entry for photos with no effect background and a normal-size mark. It uses the
     * current user's name and, only when the current AOI id is valid, the city AOI name as the
     * place text.
     */
    public static void addWaterMarkToImage(@NonNull final String sourcePath, CompletionCallback callback) {
        final String userName = UserManager.getInstance().getUserName();
        String poiName = null;
        if (AMapManager.isValidAoiID(AMapManager.getInstance().getAoiID())) {
            poiName = AMapManager.getInstance().getCityAoiName();
        }
        addWaterMarkToImage(sourcePath, null, false, userName, poiName, callback);
    }

    /**
     * These overloads fill in forceChristmasWatermark and portrait as false and delegate to the
     * nine-argument form.
     */
    public static String addWaterMarkToVideo(@NonNull final Uri sourceUri, final int outHeight, final int outWidth, final CompletionCallback callback, final boolean forceLargeWatermark,
                                             final String userName, final String poiName) {
        return addWaterMarkToVideo(sourceUri, outHeight, outWidth, callback, forceLargeWatermark, false, userName, poiName);
    }

    public static String addWaterMarkToVideo(@NonNull final Uri sourceUri, final int outHeight, final int outWidth, final CompletionCallback callback, final boolean forceLargeWatermark, final boolean forceChristmasWatermark,
                                             final String userName, final String poiName) {
        return addWaterMarkToVideo(sourceUri, outHeight, outWidth, callback, forceLargeWatermark, forceChristmasWatermark, false, userName, poiName);
    }

    public static String addWaterMarkToVideo(@NonNull final Uri sourceUri, final int outHeight, final int outWidth, final CompletionCallback callback, final boolean forceLargeWatermark, final boolean forceChristmasWatermark,
                                             final boolean portrait, final String userName, final String poiName) {
        // The Aliyun editor needs an Activity to host its SurfaceView, so a missing or finishing
        // top activity sends the job to FFmpeg instead.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            return addWaterMarkToVideoWithAliyun(activity, sourceUri, outHeight, outWidth, callback, forceLargeWatermark, forceChristmasWatermark, portrait, userName, poiName);
        }
        return addWaterMarkWithFfmpeg(sourceUri, outHeight, outWidth, callback, forceLargeWatermark, forceChristmasWatermark);
    }

    /**
     * Builds a strip outWidth by markHeight pixels, with the logo at its left edge and the text
     * right-aligned, and saves it as a PNG. It then asks the editor to compose the strip over the
     * video. The returned path is where the composed video will be written; ComposeCallback
     * reports completion on the main thread and destroys the editor.
     */
    public static String addWaterMarkToVideoWithAliyun(Activity activity, @NonNull final Uri sourceUri, final int outHeight, final int outWidth, final CompletionCallback callback, final boolean forceLargeWatermark, final boolean forceChristmasWatermark,
                                                       boolean portrait, final String userName, final String poiName) {
        // With the watermark off and not forced, the source is copied to the gallery unchanged and
        // reported synchronously with duplicated true.
        if (!forceChristmasWatermark && !PreferenceUtils.getInstance().isVideoMarkEnabled()) {
            String path = FileUtils.saveMediaToSystemGallery(new File(sourceUri.getPath()), "video/mp4");
            if (callback != null) {
                callback.onCompleted(path, true);
            }
            return path;
        }
        String videoPath = sourceUri.getPath();

        // Style 0 draws text only, because the logo draw below is skipped. Style 2 selects the
        // other watermark asset, and an unset preference reads as 1.
        int watermarkStyle = PreferenceUtils.getInstance().getInt("key_watermark_style_RbFileUtil", 1);
        String watermarkPath = RainbowFileUtil.getWaterMarkLocalPath(RBApplication.getInstance(), forceLargeWatermark, watermarkStyle == 2);
        if (isMissingFile(watermarkPath, videoPath)) {
            if (callback != null) {
                callback.onCompleted(videoPath, true);
            }
            return videoPath;
        }

        BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
        sizeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(watermarkPath, sizeOptions);

        int[] outputSize = calcOutputSize(outWidth, outHeight);
        int outputWidth = outputSize[0];
        int outputHeight = outputSize[1];
        int[] markSize = new int[2];
        // Example: outWidth 1080, outHeight 1920 and a 400x100 watermark take the portrait fit,
        // giving a mark 216 wide by 54 high.
        calcScale(outWidth > 0 ? outWidth : outputWidth, outHeight > 0 ? outHeight : outputHeight, sizeOptions.outWidth, sizeOptions.outHeight, markSize);
        int markWidth = markSize[0];
        int markHeight = markSize[1];
        // Bitmap.createBitmap throws IllegalArgumentException for a zero or negative size, so
        // outWidth and markHeight must be positive here.
        Bitmap mOutBitmap = Bitmap.createBitmap(outWidth, markHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mOutBitmap);
        Bitmap originBitmap = BitmapFactory.decodeFile(watermarkPath);
        Bitmap markBitmap = EmotionManager.resizeBitmap(originBitmap, markWidth, markHeight);
        if (watermarkStyle != 0) {
            mCanvas.drawBitmap(markBitmap, 0, 0, null);
        }
        // The canvas is only markHeight tall, so markHeight is passed both as the bottom edge and
        // as the text-sizing base, which places the text lines against the bottom of the strip.
        drawWatermarkText(mCanvas, outWidth, markHeight, markHeight, userName, poiName, forceLargeWatermark);
        // The file name is fixed, so each call overwrites the strip written by the previous one.
        String out = FileUtils.getFilePath(RBApplication.getInstance(), "text_watermark.png");
        FileUtils.saveBitmapToFile(mOutBitmap, out, true, Bitmap.CompressFormat.PNG);
        // The composed video goes to a path derived from the source file.
        String savedFile = RainbowFileUtil.getWaterVideoPath(new File(videoPath));
        AliyunVideoParam videoParam = buildVideoParam(outHeight, outWidth);
        AliyunIEditor editor = createEditor(activity, videoPath, videoParam);
        // A null editor means the import produced no project config; the original video is copied
        // to the gallery and reported instead.
        if (editor == null) {
            String path = FileUtils.saveMediaToSystemGallery(new File(videoPath), "video/mp4");
            if (callback != null) {
                callback.onCompleted(path, false);
            }
            return path;
        }
        // Watermark strip spans the full width and sits at the bottom of the frame
        editor.applyWaterMark(out, 1f * outWidth / outWidth, 1f * markHeight / outHeight, outWidth * 0.5f / outWidth, (outHeight - markHeight * 0.5f) / outHeight);
        // compose runs asynchronously, so the returned savedFile does not yet hold the video when
        // this method returns.
        editor.compose(videoParam, savedFile, new ComposeCallback(editor, callback, sourceUri, savedFile));
        return savedFile;
    }

    /**
     * Returns true when either the watermark file or the video file is absent; the watermark is
     * checked first.
     */
    private static boolean isMissingFile(String watermarkPath, String videoPath) {
        File watermarkFile = new File(watermarkPath);
        if (!watermarkFile.exists()) {
            return true;
        }
        File videoFile = new File(videoPath);
        return !videoFile.exists();
    }

    /**
     * Assembles an argv array: the input video, then optionally the watermark as a second input
     * with an overlay filter, then a fixed 1080*1920 output size, then the output path.
     */
    private static final String[] buildFfmpegCommand(String inPath, String watermark, String outPath) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-i");
        command.add(inPath);
        String cmd = "";
        if (!watermark.equals("")) {
            //添加水印
            if (!watermark.equals("")) {
                command.add("-i");
                command.add(watermark);
            }
            command.add("-filter_complex");
            //水印显示的动画
            String picAnim = "overlay=x='if(lte(t,3),(main_w-overlay_w)/2,NAN )':(main_h-overlay_h)/2";
            command.add(picAnim);
        }
        //输出文件的分辨率
        command.add("-s");
        command.add("1080*1920");
        //输出文件路径
        command.add(outPath);

        //ffmpeg命令行支持的格式
        int length = command.size();
        String[] com = new String[length];
        // Copies each argument into the array and concatenates them with no separator for the
        // first debug log; the second log joins them with spaces.
        for (int i = 0; i < command.size(); i++) {
            com[i] = command.get(i);
            cmd += com[i];
        }

        android.util.Log.d("LOGCAT", "ffmpeg command:" + cmd + length);
        StringBuilder log = new StringBuilder();
        for (int i = 0; i < length; i++) {
            log.append(com[i]);
            log.append(" ");
        }
        Log.i("jdoe", log.toString());
        //返回命令行参数
        return com;
    }

    /**
     * Draws the nickname line, the place line or both, right-aligned against the bottom edge given
     * by outHeight. Returns early when both preference toggles are off or both strings are empty.
     */
    private static void drawWatermarkText(Canvas mCanvas, int outWidth, int outHeight, int markHeight, String userName, String poiName, boolean forceChristmasWatermark) {
        boolean isShowNickName = PreferenceUtils.getInstance().getBoolean("key_show_nick_in_watermark_RbFileUtil", false);
        boolean isShowPoiName = PreferenceUtils.getInstance().getBoolean("key_show_fence_in_watermark_RbFileUtil", false);
        if (!isShowPoiName && !isShowNickName) {
            return;
        }
        if (TextUtils.isEmpty(userName) && TextUtils.isEmpty(poiName)) {
            return;
        }
        String userStr = RBApplication.getInstance().getString(R.string.photo_by, userName);
        // An empty place name falls back to the unknown-area string, so the place line is drawn
        // whenever its toggle is on.
        String poiDrawName = RBApplication.getInstance().getString(R.string.unknown_area);
        if (!TextUtils.isEmpty(poiName)) {
            poiDrawName = poiName;
        }
        TextPaint paintForPoi = new TextPaint();
        // Text size scales with the mark: a markHeight of 120 gives 26 px (truncated from 26.67).
        // The same value serves as the right margin and the icon size.
        int txtSize = (int) (markHeight / 4.5f);
        paintForPoi.setTextSize(txtSize);
        // When the last flag is set, the text is black at alpha 85 and uses the alternate location
        // icon; otherwise it is white at alpha 204.
        paintForPoi.setColor(forceChristmasWatermark ? Color.BLACK : Color.WHITE);
        paintForPoi.setLetterSpacing(0.01f);
        // Widths are measured so each line can be right-aligned at x = outWidth - width - txtSize.
        int poiWidth = StringUtils.measureTextSafely(paintForPoi, userStr);
        int nameWidthForPoi = StringUtils.measureTextSafely(paintForPoi, poiDrawName);
        paintForPoi.setAntiAlias(true);
        paintForPoi.setFakeBoldText(true);
        paintForPoi.setAlpha(forceChristmasWatermark ? 85 : 204);
        int location_icon_res = forceChristmasWatermark ? R.drawable.ico_watermark_location_animoj : R.drawable.ico_watermark_location;
        if (isShowNickName && isShowPoiName) {
            Bitmap locationBmp = BitmapFactory.decodeResource(RBApplication.getInstance().getResources(), location_icon_res);
            locationBmp = EmotionManager.resizeBitmap(locationBmp, txtSize);
            // With txtSize 26, the name baseline sits 67.6 px and the place baseline 31.2 px above
            // outHeight. The icon's top is 53.3 px above outHeight, and its left edge is 1.2
            // txtSize left of where the place text starts.
            mCanvas.drawText(userStr, outWidth - poiWidth - txtSize, outHeight - 2.6f * txtSize, paintForPoi);
            mCanvas.drawText(poiDrawName, outWidth - nameWidthForPoi - txtSize, outHeight - 1.2f * txtSize, paintForPoi);
            // If the resized icon is null, the text is still drawn without it.
            if (locationBmp != null) {
                mCanvas.drawBitmap(locationBmp, outWidth - nameWidthForPoi - 2.2f * txtSize, outHeight - 2.05f * txtSize, new Paint());
            }
        } else if (isShowNickName) {
            // A nickname on its own uses a single baseline one txtSize above the bottom.
            mCanvas.drawText(userStr, outWidth - poiWidth - txtSize, outHeight - txtSize, paintForPoi);
        } else {
            // A place on its own uses the same position and icon as the lower line of the two-line
            // layout.
            Bitmap locationBmp = BitmapFactory.decodeResource(RBApplication.getInstance().getResources(), location_icon_res);
            locationBmp = EmotionManager.resizeBitmap(locationBmp, txtSize);
            mCanvas.drawText(poiDrawName, outWidth - nameWidthForPoi - txtSize, outHeight - 1.2f * txtSize, paintForPoi);
            if (locationBmp != null) {
                mCanvas.drawBitmap(locationBmp, outWidth - nameWidthForPoi - 2.2f * txtSize, outHeight - 2.05f * txtSize, new Paint());
            }
        }
    }

    /**
     * A null command returns without invoking the callback, so the caller's CompletionCallback
     * never fires in that case.
     */
    private static void executeFfmpeg(String[] cmd, FFmpegCmd.Callback2 callback) {
        if (cmd == null) {
            return;
        }
        FFmpegCmd.execute(cmd, callback);
    }

    /**
     * Storage gate with a default failure handler. If the storage permissions were permanently
     * denied, it offers a dialog that opens the permission settings; otherwise it shows a long
     * toast.
     */
    public static boolean ensureStoragePermissionThenExecute(final Runnable runnable, final Activity activity) {
        return ensureStoragePermissionThenExecute(runnable, () -> {
            List<String> permissions = new ArrayList<>();
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            if (AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
                CommonAlertDialog dialog = (CommonAlertDialog) new CommonAlertDialog.Builder(activity)
                        .setMessage(R.string.storage_request_tips)
                        .setPositiveButton(R.string.goto_setting, v -> SettingActivity.toPermissionSetting(activity))
                        .setNegativeButton(R.string.ignore, null)
                        .build();
                dialog.show();
            } else {
                ToastUtils.show(activity, R.string.permission_title_permission_failed, Toast.LENGTH_LONG);
            }
        }, activity);
    }

    /**
     * When read and write storage are already granted, runs runnable at once and returns false.
     * Otherwise it starts an AndPermission request and returns true, running runnable on success
     * or failCallback on denial later.
     */
    public static boolean ensureStoragePermissionThenExecute(final Runnable runnable, final Runnable failCallback, final Activity activity) {
        boolean granted = MediaEditUtils.isStoragePermissionGranted(activity);
        if (granted) {
            if (runnable != null) {
                runnable.run();
            }
            return false;
        }
        AndPermission.with(activity).requestCode(STORAGE_REQUEST_CODE).permission(Permission.STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                if (failCallback != null) {
                    failCallback.run();
                }
            }
        }).rationale((requestCode, rationale) -> {
            // The rationale is resumed only while the activity is alive; otherwise the request is
            // left without resuming.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            rationale.resume();
        }).start();
        return true;
    }

    /**
     * Imports the single video with the given params, turns the generated project config into an
     * editor and binds it to a new SurfaceView on the activity. Returns null when no config is
     * produced. The caller must destroy a returned editor, as ComposeCallback and ComposeErrorTask
     * do.
     */
    private static AliyunIEditor createEditor(final Activity activity, final String videoPath, final AliyunVideoParam videoParam) {
        AliyunIImport mImport = AliyunImportCreator.getImportInstance(RBApplication.getInstance());
        mImport.setVideoParam(videoParam);
        mImport.addVideo(videoPath, null, AliyunDisplayMode.DEFAULT);
        String config = mImport.generateProjectConfigure();
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        AliyunIEditor editor = AliyunEditorFactory.creatAliyunEditor(Uri.parse(config), null);
        editor.init(new SurfaceView(activity), activity);
        return editor;
    }

    /**
     * Fixed encoder settings: SSD quality, FILL scaling, 25 fps, GOP 30, bitrate 5000, CRF 0 and
     * hardware H.264. Only the output size comes from the caller.
     */
    private static AliyunVideoParam buildVideoParam(final int height, final int width) {
        AliyunVideoParam param = new AliyunVideoParam();
        param.setVideoQuality(VideoQuality.SSD);
        param.setScaleMode(VideoDisplayMode.FILL);
        param.setOutputHeight(height);
        param.setOutputWidth(width);
        param.setFrameRate(25);
        param.setGop(30);
        param.setBitrate(5000);
        param.setCrf(0);
        param.setVideoCodec(VideoCodecs.H264_HARDWARE);
        return param;
    }

    /**
     * Returns the centred region of overlayBitmap that matches baseBitmap's aspect ratio. It
     * returns null when either bitmap is null or the ratios are equal, and then Canvas.drawBitmap
     * uses the whole overlay.
     */
    private static Rect calcCropRect(Bitmap baseBitmap, Bitmap overlayBitmap) {
        if (baseBitmap != null && overlayBitmap != null) {
            float ratio1 = (float) baseBitmap.getWidth() / (float) baseBitmap.getHeight();
            float ratio2 = (float) overlayBitmap.getWidth() / (float) overlayBitmap.getHeight();
            if (Float.compare(ratio1, ratio2) == 0) {
                return null;
            } else if (ratio1 < ratio2) {
                // The overlay is wider than the base, so its sides are trimmed. For a 1080x1920
                // base and a 1080x1080 overlay: ratio1 is 0.5625, newWidth 607 and icrop 236,
                // giving (236, 0, 844, 1080).
                int newWidth = (int) ((float) overlayBitmap.getHeight() * ratio1);
                int icrop = (overlayBitmap.getWidth() - newWidth) / 2;
                return new Rect(icrop, 0, overlayBitmap.getWidth() - icrop, overlayBitmap.getHeight());
            } else {
                // The overlay is taller than the base, so top and bottom are trimmed by the same
                // amount.
                int newHeight = (int) ((float) overlayBitmap.getWidth() / ratio1);
                int icrop = (overlayBitmap.getHeight() - newHeight) / 2;
                return new Rect(0, icrop, overlayBitmap.getWidth(), overlayBitmap.getHeight() - icrop);
            }
        } else {
            return null;
        }
    }

    // Fits the watermark to a sixth of the height (landscape) or a fifth of the width (portrait) and returns the scale factor
    private static float calcScale(int width, int height, int bitmapWidth, int bitmapHeight, int[] outWidthHeight) {
        float scaleWidth;
        float scaleHeight;
        float scale;
        // A square frame takes the portrait branch. The size is written as truncated ints only
        // when outWidthHeight is a two-element array; the photo path passes null and uses just the
        // returned factor.
        if (width > height) {
            scaleHeight = height / 6F;
            scale = scaleHeight / bitmapHeight;
            scaleWidth = scale * bitmapWidth;
        } else {
            scaleWidth = width / 5F;
            scale = scaleWidth / bitmapWidth;
            scaleHeight = scale * bitmapHeight;
        }
        if (outWidthHeight != null && outWidthHeight.length == 2) {
            outWidthHeight[0] = (int) scaleWidth;
            outWidthHeight[1] = (int) scaleHeight;
        }
        return scale;
    }

    public static boolean isStoragePermissionGranted(Context context) {
        // Both WRITE and READ external storage must be granted.
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Snaps the width down to 1080, 720 or 540, and widths under 540 map to 1080; the height keeps
     * the aspect ratio. For example, 1440x2560 gives 1080x1920 and 480x854 gives 1080x1921. An
     * outWidth of 0 makes the division throw ArithmeticException.
     */
    private static int[] calcOutputSize(int outWidth, int outHeight) {
        int[] outputSize = new int[2];
        if (outWidth >= 1080) {
            outputSize[0] = 1080;
        } else if (outWidth >= 720) {
            outputSize[0] = 720;
        } else if (outWidth >= 540) {
            outputSize[0] = 540;
        } else {
            outputSize[0] = 1080;
        }
        outputSize[1] = (outputSize[0] * outHeight) / outWidth;
        return outputSize;
    }

    /**
     * Writes a copy whose creation time is set to resetMS, formatted in the default time zone as
     * the date, a 'T', then the time. Once FFmpeg ends it reports newSaveFile with duplicated
     * true, whatever the result code; an empty path reports null at once.
     */
    public static void resetVideoCreateTime(@NonNull final String sourcePath, long resetMS, CompletionCallback callback) {
        if (TextUtils.isEmpty(sourcePath)) {
            if (callback != null) {
                callback.onCompleted(null, false);
            }
            return;
        }
        final String newSaveFile = RainbowFileUtil.getCameraVideoPath();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(resetMS);
        Date time = new Date(resetMS);
        String reset = simpleDateFormat.format(date) + "T" + simpleTimeFormat.format(time);
        String[] command = FFmpegCommands.resetVideoCreateTime(sourcePath, newSaveFile, reset);
        executeFfmpeg(command, new FFmpegCmd.Callback2() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onEnd(int resultCode) {
                if (callback != null) {
                    callback.onCompleted(newSaveFile, true);
                }
            }
        });
    }

    /**
     * Writes a copy with the given rotation through FFmpeg and reports the new path with
     * duplicated true when it ends, whatever the result code. An empty source path reports null at
     * once.
     */
    public static void rotationVideoFile(@NonNull Uri sourceUri, int rotation, CompletionCallback callback) {
        if (TextUtils.isEmpty(sourceUri.getPath())) {
            if (callback != null) {
                callback.onCompleted(null, false);
            }
            return;
        }
        final String savedFile = RainbowFileUtil.getCameraVideoPath();
        String sourcePath = sourceUri.getPath();
        String[] command = FFmpegCommands.resetRotationToVideo(sourcePath, savedFile, rotation);
        executeFfmpeg(command, new FFmpegCmd.Callback2() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onEnd(int resultCode) {
                if (callback != null) {
                    callback.onCompleted(savedFile, true);
                }
            }
        });
    }

    /**
     * Composites the photo, an optional effect overlay, the logo and the text into a new file and
     * copies it to the gallery. The callback runs on the worker thread, not the main thread.
     * effectBackground is recycled on every exit except the unchanged-copy shortcut, where it is
     * null.
     */
    public static void addWaterMarkToImage(@NonNull final String sourcePath, final Bitmap effectBackground, final boolean forceLargeWatermark, final String userName, final String poiName, final CompletionCallback callback) {
        String saveFileName = RainbowFileUtil.getAddWaterPicturePath(new File(sourcePath));
        if (TextUtils.isEmpty(sourcePath)) {
            if (callback != null) {
                callback.onCompleted("", false);
            }
            ImageUtil.recycleBitmap(effectBackground);
            return;
        }
        boolean videoMarkEnabled = PreferenceUtils.getInstance().isVideoMarkEnabled();
        // With no forced mark, marks disabled and no overlay there is nothing to draw, so the
        // original is copied to the gallery and reported as duplicated.
        if (!forceLargeWatermark && !videoMarkEnabled && effectBackground == null) {
            String path = FileUtils.saveMediaToSystemGallery(new File(sourcePath), "image/jpeg");
            if (callback != null) {
                callback.onCompleted(path, true);
            }
            return;
        }
        new Thread(() -> {
            Bitmap bgSourceBitmap = BitmapFactory.decodeFile(sourcePath);
            if (bgSourceBitmap == null) {
                if (callback != null) {
                    callback.onCompleted("", false);
                }
                ImageUtil.recycleBitmap(effectBackground);
                return;
            }

            PreferenceUtils preference = PreferenceUtils.getInstance();
            int watermarkStyle = preference.getInt("key_watermark_style_RbFileUtil", 1);
            Bitmap watermarkSourceBitmap = null;
            // The logo is decoded only when forced or enabled; without it, only the photo and
            // overlay are drawn and no text is added.
            if (forceLargeWatermark || videoMarkEnabled) {
                watermarkSourceBitmap = BitmapFactory.decodeFile(RainbowFileUtil.getWaterMarkLocalPath(RBApplication.getInstance(), false, watermarkStyle == 2));
                if (watermarkSourceBitmap == null) {
                    bgSourceBitmap.recycle();
                    if (callback != null) {
                        callback.onCompleted("", false);
                    }
                    ImageUtil.recycleBitmap(effectBackground);
                    return;
                }

                // Scales the logo relative to the photo: a 3000x4000 photo and a 400x100 logo give
                // scale 1.5, a 600x150 logo.
                float scale = calcScale(bgSourceBitmap.getWidth(), bgSourceBitmap.getHeight(), watermarkSourceBitmap.getWidth(), watermarkSourceBitmap.getHeight(), null);
                if (scale != 1.0f) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap scaledBitmap = Bitmap.createBitmap(watermarkSourceBitmap, 0, 0, watermarkSourceBitmap.getWidth(), watermarkSourceBitmap.getHeight(), matrix, true);
                    // createBitmap can return the source itself, so the source is recycled only
                    // when a new bitmap was made.
                    if (watermarkSourceBitmap != scaledBitmap) {
                        watermarkSourceBitmap.recycle();
                    }
                    watermarkSourceBitmap = scaledBitmap;
                }

            }
            final int picWidth = bgSourceBitmap.getWidth();
            final int picHeight = bgSourceBitmap.getHeight();
            Bitmap mOutBitmap = Bitmap.createBitmap(picWidth, picHeight, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mOutBitmap);
            mCanvas.drawBitmap(bgSourceBitmap, 0, 0, null);
            if (effectBackground != null) {
                Rect src = new Rect(0, 0, bgSourceBitmap.getWidth(), bgSourceBitmap.getHeight());
                Rect rect = calcCropRect(bgSourceBitmap, effectBackground);
                // The overlay is cropped to the photo's aspect ratio and stretched over the whole
                // photo.
                mCanvas.drawBitmap(effectBackground, rect, src, null);
            }
            if (watermarkSourceBitmap != null) {
                // The logo's height doubles as the text-sizing base, and the logo sits in the
                // bottom-left corner.
                int textSize = watermarkSourceBitmap.getHeight();
                if (watermarkStyle != 0) {
                    mCanvas.drawBitmap(watermarkSourceBitmap, 0, picHeight - textSize, null);
                }
                drawWatermarkText(mCanvas, picWidth, picHeight, textSize, userName, poiName, false);
            }
            mCanvas.save();
            mCanvas.restore();
            FileUtils.saveWaterBitmapToFile(mOutBitmap, saveFileName, false);
            // All bitmaps are released before the gallery copy, which works from the saved file.
            ImageUtil.recycleBitmap(bgSourceBitmap);
            ImageUtil.recycleBitmap(watermarkSourceBitmap);
            ImageUtil.recycleBitmap(mOutBitmap);
            ImageUtil.recycleBitmap(effectBackground);
            String path = FileUtils.saveMediaToSystemGallery(new File(saveFileName), "image/jpeg");
            if (callback != null) {
                callback.onCompleted(path, false);
            }
        }).start();
    }
}
