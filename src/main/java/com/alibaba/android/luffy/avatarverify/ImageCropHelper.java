/*
 * Launches the system crop action for an image, asking for a square 720x720 JPEG written to a
 * caller-chosen file path. On API 23 and below the output is a file Uri; on newer versions it is a
 * FileProvider content Uri, with read and write access granted to every activity that handles the
 * crop intent. getImageCropUri builds the same Uri so the caller can read the result. The context
 * must be an Activity to launch the crop.
 */
package com.alibaba.android.luffy.avatarverify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.alibaba.android.RBApplication;

import java.io.File;
import java.util.List;

public class ImageCropHelper {

    private Context context;

    /**
     * The authority must match a FileProvider declared by the app, otherwise getUriForFile throws.
     */
    private static String AUTHORITY = "com.alibaba.android.luffy.fileprovider";

    public ImageCropHelper(Context context){
        this.context = context;
    }

    public void getCropImage(Uri imageUri, String imagePath, int requestCodeCrop) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");

        Uri cropUri;
        // Newer versions reject file Uris passed to other apps, hence the content Uri branch.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            cropUri = Uri.parse("file://" + imagePath);
        } else {
            File file = new File(imagePath);
            cropUri = FileProvider.getUriForFile(context,AUTHORITY,file); //通过FileProvider创建一个content类型的Uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 添加这一句表示对目标应用临时授权该Uri所代表的文件
            // Every matching activity is granted write access so whichever crop app runs can store
            // its output at cropUri.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 720);
        intent.putExtra("outputY", 720);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // With return-data false, the crop result is written to EXTRA_OUTPUT instead of being
        // returned as a bitmap extra.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            //是否存在可处理该Intent的应用
            PackageManager pm = RBApplication.getInstance().getPackageManager();
            // When no app can handle the intent, nothing is launched and no result arrives; a
            // non-Activity context throws on the cast and is caught.
            if(intent.resolveActivity(pm) != null){
                ((Activity)context).startActivityForResult(intent, requestCodeCrop);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pass the same imagePath given to getCropImage to get the Uri of the crop output.
     */
    public Uri getImageCropUri(String imagePath){
        Uri corpImageUri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            corpImageUri = Uri.parse("file://"+imagePath);
        }else{
            File file = new File(imagePath);
            corpImageUri = FileProvider.getUriForFile(context,AUTHORITY,file);
        }
        return corpImageUri;
    }
}
