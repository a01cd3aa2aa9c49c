/*
 * Detects faces in one picture file on the calling thread, crops each kept face to an album temp
 * file, uploads every crop and reports through UploadListener2. detectPicture loads the bitmap
 * using its EXIF orientation at width 900, detectFacesInBitmap filters the detections,
 * cropAndUploadFaces writes the crops and uploadFaceCrops starts the uploads. The returned boolean
 * says only whether any crop was written. Upload results arrive later through the listener, and
 * each uploaded crop file is renamed after its server id.
 */
package com.alibaba.android.luffy.facedetect;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraAccelerometer;
import com.alibaba.android.luffy.biz.scanphoto.SmartAlbumImageBean;
import com.alibaba.android.luffy.face.FaceRectDrawer;
import com.alibaba.android.luffy.avatarverify.FaceVerifyHelper;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.net.FaceDetectionNet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureScanner {
    private int minFaceSize;
    /**
     * Width passed to ImageUtil.getBitmapWithWidth when loading the picture.
     */
    private final int maxPictureSize = 900;
    public PictureScanner() {
        this(50);
    }

    public PictureScanner(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    /**
     * 图片识别
     *
     * @param uploadListener 图片上传结果接口
     */
    private boolean detectFacesInBitmap(@NonNull Bitmap bitmap, int index, String filePath, int orientation, UploadListener2 uploadListener) {
        boolean hasFaces = false;
        byte[] data = ImageUtil.translateBitmapToByte(bitmap);
        FaceDetectionReport[] faces = FaceVerifyHelper.getInstance().faceDetect(data,
                FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_RGBA8888, bitmap.getWidth(), bitmap.getHeight());
        if (faces != null && faces.length > 0) {
            // Filtering here passes 0.8 and two true flags. No sort follows, so crops keep the
            // filter's order.
            FaceDetectionReport[] filteredFaces = FaceRectDrawer.getInstance().filterFace(faces, 0.8f, minFaceSize, true, true);
            if (filteredFaces != null && filteredFaces.length > 0) {
                hasFaces = cropAndUploadFaces(bitmap, filteredFaces, index, filePath, uploadListener);
            }
        }

        return hasFaces;
    }

    /**
     * 截取图片后并上传
     */
    private boolean cropAndUploadFaces(Bitmap bgBitmap, FaceDetectionReport[] faces, int index, String filePath, UploadListener2 listener) {
        boolean hasFaces = false;
        int N = faces.length;
        // The scale is 2 for a single kept face and 1.5 for several, counted after filtering.
        float times = N == 1 ? 2.f : 1.5f;
        Rect[] rects = FaceRectDrawer.getInstance().getRectFromFace(faces);
        if (rects == null || rects.length == 0) {
            return false;
        }
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < N; i++) {
            //裁剪图片
            String tmpFilePath = RainbowFileUtil.getAIAlbumPath(filePath);
            String urlPath = ImageUtil.cutBitmapByRect(bgBitmap,tmpFilePath,
                    rects[i].left, rects[i].top, rects[i].right, rects[i].bottom,
                    times, CameraAccelerometer.CLOCKWISE_ANGLE.Deg90.getValue(), filePath);
            if (!TextUtils.isEmpty(urlPath)) {
                urls.add(urlPath);
            }
        }
        // Uploads are only started here, and the method returns true as soon as one crop exists.
        uploadFaceCrops(urls, index, listener);

        if (urls.size() > 0) {
            hasFaces = true;
        }

        return hasFaces;
    }

    /**
     * Moves a crop file to the album file named by its server id. Empty arguments or a missing
     * file leave it in place, and the result of renameTo is ignored.
     */
    private void renameToAlbumFile(String filePath, String filename){
        if (TextUtils.isEmpty(filePath) ||TextUtils.isEmpty(filename)){
            return;
        }
        File newFile = new File(RainbowFileUtil.getAIAlbumFilePath(filename));
        File currFile = new File(filePath);
        if (currFile.exists()){
            currFile.renameTo(newFile);
        }
    }

    /**
     * 上传裁剪的图片
     */
    private void uploadFaceCrops(List<String> urlPaths, int index, UploadListener2 listener) {
        if (urlPaths == null || urlPaths.size() == 0) {
            return;
        }
        // length counts the uploads; the shared beans list collects one entry per processed URL
        // across all of them.
        final int length = urlPaths.size();
        int pathType = 2;
        // Develop mode 2 selects path type 1 and every other mode selects 2.
        if (RBApplication.getInstance().getDevelopMode() == 2) {
            pathType = 1;
        } else {
            pathType = 2;
        }
        final List<SmartAlbumImageBean> beans = new ArrayList<>();
        AusUtil.UploadCBAdapter uploadResultListener = new AusUtil.UploadCBAdapter(pathType) {
            @Override
            public void onCancel(IUploaderTask call) {
                LogUtils.i("ScanP", "onCancel");
                super.onCancel(call);
            }

            @Override
            public void onFailure(IUploaderTask call, TaskError ex) {
                // Each failed crop reports onUploadFailed. onUploadEnd can then never fire,
                // because beans never reaches length.
                super.onFailure(call, ex);
                LogUtils.i("ScanP", "onFailure " + ex);
                if (listener != null) {
                    listener.onUploadFailed();
                }
            }

            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
            }

            @Override
            public void onSuccess(IUploaderTask call, ITaskResult obj) {
                super.onSuccess(call, obj);
            }

            @Override
            public void onProcessUrl(String filePath, String url) {
                super.onProcessUrl(filePath, url);
                LogUtils.i("ScanP", "onProcessUrl");
                // The id is the last path segment without its extension, so ".../abc123.jpeg"
                // gives "abc123". A URL ending in a slash counts as a failure.
                int pos = url.lastIndexOf("/") + 1;
                if (pos >= url.length()) {
                    LogUtils.i("ScanP", "onProcessUrl " + pos + ", " + url);
                    if (listener != null) {
                        listener.onUploadFailed();
                    }
                } else {
                    String id = url.substring(pos);
                    int dot = id.lastIndexOf(".");
                    if (dot < id.length()) {
                        id = id.substring(0, dot);
                    }
                    renameToAlbumFile(filePath, id);
                    SmartAlbumImageBean albumImageBean = new SmartAlbumImageBean(id, url);
                    beans.add(albumImageBean);
                    LogUtils.i("ScanP", "length " + length + ", " + beans.size());
                    // onUploadEnd fires once, when the last URL of the batch arrives, with the
                    // picture's index.
                    if (length == beans.size() && listener != null) {
                        listener.onUploadEnd(beans, index);
                    }
                }
            }
        };
        for (int i = 0; i < length; i++) {
            // One adapter instance serves every upload in the batch, which is what lets it count
            // completions.
            AusUtil.getInstance().doUpload(urlPaths.get(i), ".jpeg", pathType, uploadResultListener);
        }
    }

    /**
     * 图片检测入口
     */
    public boolean detectPicture(@NonNull String filePath, int index, UploadListener2 listener) {
        boolean hasFaces = false;
        // EXIF orientation is applied while loading. result[0] receives the path that the crops
        // are derived from, and it replaces the caller's path.
        int orientation = ImageUtil.getExifOrientation(filePath);
        String[] result = new String[1];
        Bitmap bitmap = ImageUtil.getBitmapWithWidth(filePath, orientation, maxPictureSize, result);
        if (bitmap == null) {
            return hasFaces;
        }
        filePath = result[0];
        hasFaces = detectFacesInBitmap(bitmap, index, filePath, orientation, listener);
        // The bitmap is recycled once crops are written, whether or not any face was found.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return hasFaces;
    }
}
