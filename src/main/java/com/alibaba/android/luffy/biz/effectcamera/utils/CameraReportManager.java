/*
 * Collects one device's camera capabilities and measured performance into a single
 * CameraReportBean, keeps it in preferences and posts it as JSON to the report API. The
 * constructor reads the app version and calls loadCachedReport, which either uploads a complete
 * cached report or starts a fresh bean from build and system info. Camera code then fills the bean
 * through the public setters, which keep first-seen size lists, halving fps averages, maximum
 * durations and last-selected sizes; saveCameraBean persists it for the next start. The uploaded
 * flag and its preference stop a report from being sent again once the server accepts it.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.bean.CameraReportBean;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.InfoReportApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.aliyun.common.utils.Size;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton; the front flag passed to the first getInstance call fixes the camera API
 * code for as long as the instance lives.
 */
public class CameraReportManager {
    private static CameraReportManager instance = null;
    private final String LOG_TAG = "CameraReportManager";
    private final String CAMERA_CACHE_KEY = "CameraReportManager_camera";
    private final String UPLOADED_KEY = "CameraReportManager_uploaded";

    private final int CAMERA_API_0 = 0;
    private final int CAMERA_API_1 = 1;

    private boolean front;

    /**
     * Every public setter and saveCameraBean return at once while this is false.
     */
    private boolean reportEnabled = true;
    private String appVersionName;
    private int appVersionCode;

    private CameraReportBean cameraReport;
    /**
     * Loaded from UPLOADED_KEY at start and cleared by resetReport; canReport refuses while it is
     * true.
     */
    private volatile boolean uploaded = false;

    private CameraReportManager(boolean front) {
        this.front = front;

        appVersionName = SystemUtils.getVersionName(RBApplication.getInstance());
        appVersionCode = SystemUtils.getVersionCode(RBApplication.getInstance());

        loadCachedReport();
    }

    /**
     * Decides whether a cached report should be sent: never once uploaded or when null, at once if
     * the SDK level or a non-empty app version name differs, and otherwise only when every
     * declared field of the bean is filled in.
     */
    private boolean canReport(CameraReportBean cameraReportBean) {
        if (uploaded) {
            return false;
        }
        if (cameraReportBean == null) {
            return false;
        }
        if (cameraReportBean.getAndroidSdk() != android.os.Build.VERSION.SDK_INT) {
            return true;
        }
        if (!TextUtils.isEmpty(appVersionName) &&
                !appVersionName.equals(cameraReportBean.getAppVersionName())) {
            return true;
        }


        // Reflection walks all fields of the bean, so a field added to CameraReportBean joins the
        // completeness check without changes here.
        Field[] fields = CameraReportBean.class.getDeclaredFields();
        if (fields == null) {
            return false;
        }

        for (int i = 0; i < fields.length; i++) {
            try {
                Field f = fields[i];
                f.setAccessible(true);

                Object value = f.get(cameraReportBean);
                String type = f.getGenericType().toString();

                LogUtils.i(LOG_TAG, type + ", " + value);
                // Generic type strings read like "class java.lang.String" for plain classes and
                // "java.util.List<java.lang.String>" for lists, while primitives print as "int" or
                // "long"; object and list fields must be non-null, int and long fields non-zero,
                // and fields of any other type are not checked.
                if (type.startsWith("class")) {
                    if (value == null) {
                        return false;
                    }
                } else if (type.startsWith("java.util.List")) {
                    if (value == null) {
                        return false;
                    }
                } else if (type.equals("int")) {
                    // A zero int, such as an fps or duration never measured, marks the report as
                    // incomplete.
                    if ((Integer) value == 0) {
                        return false;
                    }
                } else if (type.equals("long")) {
                    if ((Long) value == 0) {
                        return false;
                    }
                }
            } catch (Exception e) {
                // A field that cannot be read is logged and skipped rather than failing the whole
                // check.
                e.printStackTrace();
                LogUtils.i(LOG_TAG, e.toString());
            }
        }
        return true;
    }

    /**
     * Builds a new bean holding only device and app facts; the measured fields keep their defaults
     * until the setters fill them.
     */
    private CameraReportBean crtInfo(int cameraApi) {
        CameraReportBean cameraReportBean = new CameraReportBean();
        cameraReportBean.setBrand(android.os.Build.BRAND);
        cameraReportBean.setModel(android.os.Build.MODEL);
        cameraReportBean.setAndroidSdk(android.os.Build.VERSION.SDK_INT);
        cameraReportBean.setCameraApi(cameraApi);

        cameraReportBean.setAppVersionName(appVersionName);
        cameraReportBean.setAppVersionCode(appVersionCode);

        cameraReportBean.setPlatform(CameraParamsManager.getInstance().getCpuPlatform());
        cameraReportBean.setOpenglVersion(getGlEsVersion());

        // maxMemory is the heap limit of this VM in bytes, not the device's total RAM.
        cameraReportBean.setMemorySize(Runtime.getRuntime().maxMemory());
        return cameraReportBean;
    }

    /**
     * reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower, so
     * 0x00030001 comes out as "30001" for OpenGL ES 3.1.
     */
    private String getGlEsVersion() {
        ActivityManager activityManager = (ActivityManager) RBApplication
                .getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo deviceConfigurationInfo = activityManager
                .getDeviceConfigurationInfo();
        final int reqGlEsVersion = deviceConfigurationInfo.reqGlEsVersion;

        return Long.toHexString(reqGlEsVersion);
    }

    /**
     * Order matters: the uploaded flag and the cached bean are read first, and the camera API, app
     * version code and completeness are then checked against them.
     */
    private void loadCachedReport() {
        uploaded = PreferenceUtils.getInstance().getBoolean(UPLOADED_KEY, false);

        String reportStr = PreferenceUtils.getInstance().getString(CAMERA_CACHE_KEY, null);
        try {
            if (!TextUtils.isEmpty(reportStr)) {
                cameraReport = JSON.parseObject(reportStr, CameraReportBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        int cameraApi;
        // A front camera maps to API code 1 and a back camera to 0.
        if (front) {
            cameraApi = CAMERA_API_1;
        } else {
            cameraApi = CAMERA_API_0;
        }

        // With no usable cache a fresh bean is started and nothing is uploaded.
        if (cameraReport == null) {
            resetReport(false, cameraApi);
        } else if (cameraReport.getCameraApi() != cameraApi) {
            resetReport(true, cameraApi);
        } else if (appVersionCode != cameraReport.getAppVersionCode()) {
            resetReport(true, cameraApi);
        } else {
            // Same API and version: the cached report is sent only if complete, and clearCache is
            // false so a server success marks it uploaded.
            boolean canCache = canReport(cameraReport);
            if (canCache) {
                uploadReport(false);
            }
        }
    }

    /**
     * When save is true the old bean is serialized inside uploadReport before cameraReport is
     * replaced, so the stale data is what goes out; the flag is then reset so the new report can
     * be sent later.
     */
    private void resetReport(boolean save, int cameraApi) {
        if (save) {
            uploadReport(true);
        }
        cameraReport = crtInfo(cameraApi);
        uploaded = false;
        PreferenceUtils.getInstance().putBoolean(UPLOADED_KEY, false);
    }

    private void uploadReport(final boolean clearCache) {
        // The bean is serialized on the calling thread, so setter changes or a reset after this
        // point do not alter what is sent.
        final String json = JSON.toJSONString(cameraReport);
        if (clearCache) {
            // An empty string is treated as no cache by loadCachedReport at the next start.
            PreferenceUtils.getInstance().putString(CAMERA_CACHE_KEY, "");
        }

        // The request runs on an io thread and the result is handled on the main thread.
        rx.Observable.fromCallable(new Callable<BoolDataVO>() {
            @Override
            public BoolDataVO call() throws Exception {
                Map<String, String> params = new HashMap<String, String>();
                params.put("platform", "android");
                params.put("reportType", "camera");
                params.put("info", json);
                LogUtils.i(LOG_TAG, "json " + json);

                InfoReportApi infoReportApi = new InfoReportApi();
                return (BoolDataVO) ApiRequestProxy.acquireVO(infoReportApi, params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BoolDataVO>() {
                    @Override
                    public void call(BoolDataVO vo) {
                        // Only a non-clearing upload that the server accepts sets UPLOADED_KEY;
                        // the in-memory uploaded field is left unchanged, so the flag takes effect
                        // at the next load.
                        if (!clearCache && BaseVO.isVOSuccess(vo) && vo.isSuccess()) {
                            PreferenceUtils.getInstance().putBoolean(UPLOADED_KEY, true);
                        }
                    }
                });

    }

    /**
     * Later calls return the existing instance and ignore their front argument.
     */
    public static synchronized CameraReportManager getInstance(boolean front) {
        if (instance == null) {
            instance = new CameraReportManager(front);
        }
        return instance;
    }

    /**
     * Stores the current bean under CAMERA_CACHE_KEY; this is the path by which collected
     * measurements reach loadCachedReport on a later start.
     */
    public void saveCameraBean() {
        if (!reportEnabled) {
            return;
        }
        final String json = JSON.toJSONString(cameraReport);
        PreferenceUtils.getInstance().putString(CAMERA_CACHE_KEY, json);
    }

    /**
     * Keeps the longest detect duration seen, replacing only on a strictly larger value.
     */
    public void setDetectDuration(int detectDuration) {
        if (!reportEnabled) {
            return;
        }
        if (detectDuration > cameraReport.getDetectDuration()) {
            cameraReport.setDetectDuration(detectDuration);
        }
    }

    // ratioMode: 2 is 16:9, 0 is 4:3, anything else 1:1
    public void setPictureSizes(boolean front, int ratioMode, List<Size> sizes) {
        if (!reportEnabled) {
            return;
        }
        if (sizes == null || sizes.size() == 0) {
            return;
        }

        // Each size list is recorded once per camera and ratio; here any ratioMode other than 2,
        // including 1:1, uses the 4:3 lists.
        if (front) {
            if (ratioMode == 2) {
                if (cameraReport.getFrontPictureSizes169() != null) {
                    return;
                }
            }else if (cameraReport.getFrontPictureSizes43() != null) {
                return;
            }
        } else {
            if (ratioMode == 2) {
                if (cameraReport.getBackPictureSizes169() != null) {
                    return;
                }
            }else if (cameraReport.getBackPictureSizes43() != null) {
                return;
            }
        }

        List<String> pictureSizeStr = new ArrayList<>();
        for (int i = 0; i < sizes.size(); i++) {
            Size size = sizes.get(i);
            // Each size becomes a width-height string, so 1920x1080 is stored as "1920-1080".
            pictureSizeStr.add(size.getWidth() + "-" + size.getHeight());
        }

        if (front) {
            if (ratioMode == 2) {
                cameraReport.setFrontPictureSizes169(pictureSizeStr);
            } else {
                cameraReport.setFrontPictureSizes43(pictureSizeStr);
            }
        } else {
            if (ratioMode == 2) {
                cameraReport.setBackPictureSizes169(pictureSizeStr);
            } else {
                cameraReport.setBackPictureSizes43(pictureSizeStr);
            }
        }
    }

    /**
     * Non-positive fps is ignored; the first sample is stored as is, and each later one is
     * averaged with the stored value using integer division, so 30 then 25 gives 27, and a further
     * 10 gives 18.
     */
    public synchronized void setPreviewFps(boolean front, int ratioMode, int fps) {
        if (!reportEnabled) {
            return;
        }
        if (fps <= 0) {
            return;
        }


        int old = 0;
        if (front) {
            if (ratioMode == 2) {
                old = cameraReport.getFrontPreview169Fps();
                if (old <= 0) {
                    cameraReport.setFrontPreview169Fps(fps);
                } else {
                    cameraReport.setFrontPreview169Fps((old + fps) / 2);
                }
            } else if (ratioMode == 0) {
                old = cameraReport.getFrontPreview43Fps();
                if (old <= 0) {
                    cameraReport.setFrontPreview43Fps(fps);
                } else {
                    cameraReport.setFrontPreview43Fps((old + fps) / 2);
                }
            } else {
                old = cameraReport.getFrontPreview11Fps();
                if (old <= 0) {
                    cameraReport.setFrontPreview11Fps(fps);
                } else {
                    cameraReport.setFrontPreview11Fps((old + fps) / 2);
                }
            }
        } else {
            if (ratioMode == 2) {
                old = cameraReport.getBackPreview169Fps();
                if (old <= 0) {
                    cameraReport.setBackPreview169Fps(fps);
                } else {
                    cameraReport.setBackPreview169Fps((old + fps) / 2);
                }
            } else if (ratioMode == 0) {
                old = cameraReport.getBackPreview43Fps();
                if (old <= 0) {
                    cameraReport.setBackPreview43Fps(fps);
                } else {
                    cameraReport.setBackPreview43Fps((old + fps) / 2);
                }
            } else {
                old = cameraReport.getBackPreview11Fps();
                if (old <= 0) {
                    cameraReport.setBackPreview11Fps(fps);
                } else {
                    cameraReport.setBackPreview11Fps((old + fps) / 2);
                }
            }
        }
    }

    /**
     * Preview sizes are not split by ratio; the first non-empty list for each camera is kept and
     * later ones are ignored.
     */
    public void setPreviewSizes(boolean front, List<Size> sizes) {
        if (!reportEnabled) {
            return;
        }
        if (sizes == null || sizes.size() == 0) {
            return;
        }

        if (front) {
            if (cameraReport.getFrontPreviewSizes() != null) {
                return;
            }
        } else {
            if (cameraReport.getBackPreviewSizes() != null) {
                return;
            }
        }


        List<String> previewSizeString = new ArrayList<>();
        for (int i = 0; i < sizes.size(); i++) {
            Size size = sizes.get(i);
            previewSizeString.add(size.getWidth() + "-" + size.getHeight());
        }

        if (front) {
            cameraReport.setFrontPreviewSizes(previewSizeString);
        } else {
            cameraReport.setBackPreviewSizes(previewSizeString);
        }
    }

    /**
     * Same halving average as setPreviewFps, kept in the record fps fields for each camera and
     * ratio.
     */
    public synchronized void setRecordFps(boolean front, int ratioMode, int fps) {
        if (!reportEnabled) {
            return;
        }
        if (fps <= 0) {
            return;
        }


        int old = 0;
        if (front) {
            if (ratioMode == 2) {
                old = cameraReport.getFrontRecord169Fps();
                if (old <= 0) {
                    cameraReport.setFrontRecord169Fps(fps);
                } else {
                    cameraReport.setFrontRecord169Fps((old + fps) / 2);
                }
            } else if (ratioMode == 0) {
                old = cameraReport.getFrontRecord43Fps();
                if (old <= 0) {
                    cameraReport.setFrontRecord43Fps(fps);
                } else {
                    cameraReport.setFrontRecord43Fps((old + fps) / 2);
                }
            } else {
                old = cameraReport.getFrontRecord11Fps();
                if (old <= 0) {
                    cameraReport.setFrontRecord11Fps(fps);
                } else {
                    cameraReport.setFrontRecord11Fps((old + fps) / 2);
                }
            }
        } else {
            if (ratioMode == 2) {
                old = cameraReport.getBackRecord169Fps();
                if (old <= 0) {
                    cameraReport.setBackRecord169Fps(fps);
                } else {
                    cameraReport.setBackRecord169Fps((old + fps) / 2);
                }
            } else if (ratioMode == 0) {
                old = cameraReport.getBackRecord43Fps();
                if (old <= 0) {
                    cameraReport.setBackRecord43Fps(fps);
                } else {
                    cameraReport.setBackRecord43Fps((old + fps) / 2);
                }
            } else {
                old = cameraReport.getBackRecord11Fps();
                if (old <= 0) {
                    cameraReport.setBackRecord11Fps(fps);
                } else {
                    cameraReport.setBackRecord11Fps((old + fps) / 2);
                }
            }
        }
    }

    /**
     * Keeps the longest render duration per camera and ratio; any ratioMode other than 2 goes to
     * the 4:3 field.
     */
    public void setRenderDuration(boolean front, int ratioMode, int renderDuration) {
        if (!reportEnabled) {
            return;
        }

        if (front) {
            if (ratioMode == 2) {
                if (renderDuration > cameraReport.getFront169RenderDuration()) {
                    cameraReport.setFront169RenderDuration(renderDuration);
                }
            } else {
                if (renderDuration > cameraReport.getFront43RenderDuration()) {
                    cameraReport.setFront43RenderDuration(renderDuration);
                }
            }
        } else {
            if (ratioMode == 2) {
                if (renderDuration > cameraReport.getBack169RenderDuration()) {
                    cameraReport.setBack169RenderDuration(renderDuration);
                }
            } else {
                if (renderDuration > cameraReport.getBack43RenderDuration()) {
                    cameraReport.setBack43RenderDuration(renderDuration);
                }
            }
        }
    }

    /**
     * The selected size is overwritten on every call, so the last selection wins; any ratioMode
     * other than 2 goes to the 4:3 field.
     */
    public void setSelPictureSize(boolean front, int ratioMode, Size size) {
        if (!reportEnabled) {
            return;
        }
        if (size == null) {
            return;
        }

        final String sizeStr = size.getWidth() + "-" + size.getHeight();
        if (front) {
            if (ratioMode == 2) {
                cameraReport.setSelFrontPictureSize169(sizeStr);
            } else {
                cameraReport.setSelFrontPictureSize43(sizeStr);
            }
        } else {
            if (ratioMode == 2) {
                cameraReport.setSelBackPictureSize169(sizeStr);
            } else {
                cameraReport.setSelBackPictureSize43(sizeStr);
            }
        }
    }

    /**
     * Same last-wins rule as setSelPictureSize, for the preview size fields.
     */
    public void setSelPreviewSize(boolean front, int ratioMode, Size size) {
        if (!reportEnabled) {
            return;
        }

        if (size == null) {
            return;
        }

        final String sizeStr = size.getWidth() + "-" + size.getHeight();
        if (front) {
            if (ratioMode == 2) {
                cameraReport.setSelFrontPreviewSize169(sizeStr);
            } else {
                cameraReport.setSelFrontPreviewSize43(sizeStr);
            }
        } else {
            if (ratioMode == 2) {
                cameraReport.setSelBackPreviewSize169(sizeStr);
            } else {
                cameraReport.setSelBackPreviewSize43(sizeStr);
            }
        }
    }
}
