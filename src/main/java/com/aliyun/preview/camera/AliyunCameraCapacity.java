/*
 * Holds the camera capabilities that the constructor records: the highest Camera2 hardware level,
 * the widest back lens angle and its camera id, a characteristics map keyed by camera type, and a
 * map from camera API version to supported camera types. The constructor builds the version map
 * from one list. The Camera2 entry keeps the whole list, and the Camera1 entry keeps only its BACK
 * and FRONT types. The setters later overwrite single fields and re-derive nothing.
 */
package com.aliyun.preview.camera;

import com.aliyun.Visible;
import com.aliyun.preview.utils.CameraVersion;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存储相机相关信息
 * 其中支持相机类型存储分类:
 * || Camera2: CameraType[] 支持所有的CameraType类型
 * || Camera1: CameraType[] 支持 CameraType.BACK ||  CameraType.FRONT
 */

@Visible
public class AliyunCameraCapacity {

    /**
     * Returns the field's map itself, so anything the caller puts in it changes this object's view
     * too.
     */
    public final Map<CameraVersion.Version, List<CameraType>> getSupportCameraTypeMap() {
        return supportCameraTypeMap;
    }

    /**
     * Camera2相机的最高硬件级别
     */
    private int highestCamera2HardLevel = 0;

    private float maxBackLensAngle = 0f;
    private int maxBackLensAngleCameraID = -1;
    /**
     * 由于Camera1/camera2 的数据实现不同。因此需要分别保存。
     */
    private Map<CameraVersion.Version, List<CameraType>> supportCameraTypeMap = new HashMap<>();
    /**
     * Camera版本参数集
     */
    private HashMap<CameraType, CameraVersion.AliyunCameraCharacters> cameraTypeCharactersMap = new HashMap<>();


    /**
     * Passing a null supportCameraTypeList throws a NullPointerException in the loop below. The
     * characteristics map is stored as the same reference the caller passed.
     */
    public AliyunCameraCapacity(int highestCamera2HardLevel, float maxBackLensAngle, int maxBackLensAngleCameraID,
                                List<CameraType> supportCameraTypeList, HashMap<CameraType, CameraVersion.AliyunCameraCharacters> cameraTypeSupportMap) {
        this.highestCamera2HardLevel = highestCamera2HardLevel;
        this.maxBackLensAngle = maxBackLensAngle;
        this.maxBackLensAngleCameraID = maxBackLensAngleCameraID;
        this.cameraTypeCharactersMap = cameraTypeSupportMap;

        //整理参数，Camera1 只有前后摄像头

        List<CameraType> camera1SupportList = new ArrayList<>();
        // For example, [BACK, FRONT, X] gives a Camera1 list of [BACK, FRONT] in the original
        // order, while Camera2 keeps all three.
        for (CameraType type : supportCameraTypeList) {
            if (CameraType.BACK.equals(type) || CameraType.FRONT.equals(type)) {
                camera1SupportList.add(type);
            }
        }

        // Stores the caller's list reference, not a filtered copy, so later edits to that list
        // show up under CAMERA2.
        supportCameraTypeMap.put(CameraVersion.Version.CAMERA2, supportCameraTypeList);
        supportCameraTypeMap.put(CameraVersion.Version.CAMERA1, camera1SupportList);

    }

    /**
     * 获取相机类型对应的特性
     */
    public HashMap<CameraType, CameraVersion.AliyunCameraCharacters> getCameraTypeCharactersMap() {
        return cameraTypeCharactersMap;
    }

    /**
     * 获取相机的级别
     * @see android.hardware.camera2.CameraMetadata#INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED
     * @see android.hardware.camera2.CameraMetadata#INFO_SUPPORTED_HARDWARE_LEVEL_FULL
     * @see android.hardware.camera2.CameraMetadata#INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
     */
    public int getHighestCamera2HardLevel() {
        return highestCamera2HardLevel;
    }

    /**
     * 获取后置摄像头的最大的视角角度
     */
    public float getMaxBackLensAngle() {
        return maxBackLensAngle;
    }

    /**
     * 获得后置摄像头最大视角对应的相机id
     */
    public int getMaxBackLensAngleCameraID() {
        return maxBackLensAngleCameraID;
    }

    public void setHighestCamera2HardLevel(int highestCamera2HardLevel) {
        this.highestCamera2HardLevel = highestCamera2HardLevel;
    }

    public void setMaxBackLensAngle(float maxBackLensAngle) {
        this.maxBackLensAngle = maxBackLensAngle;
    }

    public void setMaxBackLensAngleCameraID(int maxBackLensAngleCameraID) {
        this.maxBackLensAngleCameraID = maxBackLensAngleCameraID;
    }

    /**
     * Replaces the whole map, so the BACK/FRONT filtering done in the constructor does not apply
     * to a map set here.
     */
    public void setSupportCameraTypeMap(Map supportCameraTypeMap) {
        this.supportCameraTypeMap = supportCameraTypeMap;
    }

}
