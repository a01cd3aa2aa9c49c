/*
 * Runs face detection on the cached copy of an image when the face_detect_trigger child is
 * clicked, and hands the faces and the matched users to the PictureFaceView base class.
 * setImageInfo must supply the path and face limit before a click. onFinishInflate wires the
 * trigger and onClick calls detectFaces. In the detector's callback, the face result is stored in
 * faceInfos, and later user results are filled into that stored list.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.facedetect.FaceDetectionCallback;
import com.alibaba.android.luffy.facedetect.PictureDetectUtil;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureFaceLayout extends PictureFaceView implements View.OnClickListener {

    private PictureDetectUtil detector;
    private String imagePath;
    private View triggerView;
    private int maxFaces;
    private List<PicScanFaceBean> faceInfos;

    public PictureFaceLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void detectFaces() {
        // The detector is created on the first click and reused afterwards; if Fresco holds no
        // cached file for imagePath, detection is skipped.
        if (detector == null) {
            detector = new PictureDetectUtil();
        }
        File imageFileCache = FrescoUtils.getImageFileCache(imagePath);
        if (imageFileCache == null) {
            return;
        }
        detector.detectPicture(UserManager.getInstance().getUid(), imageFileCache.getPath(),
                maxFaces, true, new FaceDetectionCallback() {
                    @Override
                    public void faceRectResult(FaceDetectionReport[] faceDetectionReports, int srcImageWidth,
                                               int srcImageHeight) {
                        // With no faces, the stored list is cleared, which also makes any later
                        // user result for it be ignored.
                        if (faceDetectionReports == null || faceDetectionReports.length == 0) {
                            setFaceInfos(null);
                            return;
                        }
                        List<PicScanFaceBean> picBeanList = convertPicScanFaceList(faceDetectionReports, srcImageWidth, srcImageHeight);
                        // Stored before being shown, so userInfoResult can fill matched users into
                        // these same beans.
                        setFaceInfos(picBeanList);
                        setPicScanFaceBean(picBeanList, true);
                    }

                    @Override
                    public void userInfoResult(List<UserFaceSearchBean> usersList, String uid, String taskId, int searchFaceId) {
                        List<PicScanFaceBean> list = getFaceInfos();
                        if (list == null) {
                            return;
                        }
                        // A null search result becomes one empty bean, so the face still gets an
                        // entry filled in.
                        if (usersList == null) {
                            usersList = new ArrayList<>();
                            usersList.add(new UserFaceSearchBean());
                        }
                        fillUserInfoToList(list, usersList, searchFaceId);
                        addUserFaceSearchBeans(usersList, uid, taskId, searchFaceId);
                    }

                    @Override
                    public void allInfoResult(List<PicScanFaceBean> list) {

                    }
                });
    }

    private List<PicScanFaceBean> getFaceInfos() {
        return faceInfos;
    }

    private void setFaceInfos(List<PicScanFaceBean> faceInfos) {
        this.faceInfos = faceInfos;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.face_detect_trigger) {
            //进行检测
            detectFaces();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        triggerView = findViewById(R.id.face_detect_trigger);
        triggerView.setOnClickListener(this);
    }

    /**
     * Only stores the values; they are read when the trigger is clicked.
     */
    public void setImageInfo(String absolutePath, int maxFaces) {
        this.imagePath = absolutePath;
        this.maxFaces = maxFaces;
    }
}
