/*
 * Wraps a video crop instance: it fills crop settings from a MediaBean, attaches the caller's
 * callback and starts cropping. destroy detaches the callback and disposes the instance, and
 * startVideoCrop builds a new one if it was destroyed.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.graphics.Rect;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.aliyun.crop.AliyunCropCreator;
import com.aliyun.crop.struct.CropParam;
import com.aliyun.crop.supply.AliyunICrop;
import com.aliyun.crop.supply.CropCallback;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;

public class VideoCropper {

    private AliyunICrop cropper ;

    public VideoCropper(){
        cropper = AliyunCropCreator.createCropInstance(RBApplication.getInstance());
    }

    public void destroy(){
        try {
            if (cropper != null){
                cropper.setCropCallback(null);
                cropper.dispose();
                cropper = null ;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public int startVideoCrop(String savePath, MediaBean bean, CropCallback callback){
        CropParam cropParam = new CropParam();
        cropParam.setInputPath(bean.getPath());
        cropParam.setOutputPath(savePath);
        cropParam.setStartTime(bean.getVideoCutStart()*1000);
        cropParam.setEndTime(bean.getVideoCutEnd()*1000);
        cropParam.setOutputWidth(bean.getWidth());
        cropParam.setOutputHeight(bean.getHeight());
        // The crop rectangle covers the whole output size, starting at the origin.
        cropParam.setCropRect(new Rect(0, 0, bean.getWidth(), bean.getHeight()));
        int height;
        // ratio 2 is 16:9, anything else is treated as 4:3
        if (bean.getRatio() == 2){
            // This height feeds only the bitrate estimate; output height still comes from the
            // bean. Example: width 720 gives 1280 for ratio 2, otherwise 960.
            height = bean.getWidth() * 16 / 9 ;
        }else {
            height = bean.getWidth() * 4 / 3;
        }
        int bitrate = CameraParamsManager.getInstance().calculateVideoBitrateByQuality(bean.getWidth(),height, VideoQuality.HD.ordinal()) ;
        cropParam.setVideoBitrate(bitrate);
        cropParam.setQuality(VideoQuality.HD);
        // Lets the cropper be used again after destroy() has cleared the instance.
        if (cropper == null){
            cropper = AliyunCropCreator.createCropInstance(RBApplication.getInstance());
        }
        cropper.setCropParam(cropParam);
        cropper.setCropCallback(callback);
        // Returns the start result exactly as startCrop gives it.
        return cropper.startCrop();
    }
}
