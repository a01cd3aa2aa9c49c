/*
 * Describes one makeup effect item stored in Realm under a long id. Alongside the id it keeps
 * several strings, a group of int settings and a reference to a FodderItemBean. The public getters
 * and setters, the full constructor and toString all go through the realmGet$/realmSet$ methods. A
 * Realm proxy that overrides those methods therefore reads and writes the stored row, while a
 * plain instance uses its own fields. The class implements Serializable, so an unmanaged copy can
 * be handed around through Java serialization.
 */
package com.alibaba.android.rainbow_infrastructure.realm.bean;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.MakeupItemBeanRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class MakeupItemBean extends RealmObject implements Serializable, MakeupItemBeanRealmProxyInterface {


    /**
     * 下载状态，0表示手动下载，1表示自动下载
     */
    public static final int STATUS_HAND_DOWNLOAD = 0;
    /**
     * setStatus stores any int; nothing in this class restricts status to STATUS_HAND_DOWNLOAD or
     * STATUS_AUTO_DOWNLOAD.
     */
    public static final int STATUS_AUTO_DOWNLOAD = 1;
    /**
     * id is the primary key, so copying two beans with equal ids through copyToRealmOrUpdate
     * leaves one row holding the later bean's values.
     */
    @PrimaryKey
    private long id;

    private String icon;
    private String name;
    private String fileUrl;
    private String fodderRef;
    private String nameBgcolor;
    /**
     * Nothing here keeps intensity between intensityMin and intensityMax, or keeps intensityMin at
     * or below intensityMax; each setter stores its argument as given, so with intensityMax 100,
     * setIntensity(150) is kept as 150 and any clamping is up to the caller.
     */
    private int intensityMin;
    private int intensityMax;
    private int intensity;
    private int orderNum;
    private int preDownload;
    /**
     * Java serialization of this bean also writes fodderInfo, so when the field is non-null the
     * FodderItemBean class must itself be Serializable or writing fails with
     * NotSerializableException.
     */
    private FodderItemBean fodderInfo;
    private String appVersion;
    private String localPath;
    private int status;

    public String getAppVersion() {
        return realmGet$appVersion();
    }

    public void setAppVersion(String appVersion) {
        realmSet$appVersion(appVersion);
    }

    public String getFileUrl() {
        return realmGet$fileUrl();
    }

    public void setFileUrl(String fileUrl) {
        realmSet$fileUrl(fileUrl);
    }

    public FodderItemBean getFodderInfo() {
        return realmGet$fodderInfo();
    }

    public void setFodderInfo(FodderItemBean fodderInfo) {
        realmSet$fodderInfo(fodderInfo);
    }

    public String getFodderRef() {
        return realmGet$fodderRef();
    }

    public void setFodderRef(String fodderRef) {
        realmSet$fodderRef(fodderRef);
    }

    public String getIcon() {
        return realmGet$icon();
    }

    public void setIcon(String icon) {
        realmSet$icon(icon);
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public int getIntensity() {
        return realmGet$intensity();
    }

    public void setIntensity(int intensity) {
        realmSet$intensity(intensity);
    }

    public int getIntensityMax() {
        return realmGet$intensityMax();
    }

    public void setIntensityMax(int intensityMax) {
        realmSet$intensityMax(intensityMax);
    }

    public int getIntensityMin() {
        return realmGet$intensityMin();
    }

    public void setIntensityMin(int intensityMin) {
        realmSet$intensityMin(intensityMin);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getNameBgcolor() {
        return realmGet$nameBgcolor();
    }

    public void setNameBgcolor(String nameBgcolor) {
        realmSet$nameBgcolor(nameBgcolor);
    }

    public int getOrderNum() {
        return realmGet$orderNum();
    }

    public void setOrderNum(int orderNum) {
        realmSet$orderNum(orderNum);
    }

    public int getPreDownload() {
        return realmGet$preDownload();
    }

    public void setPreDownload(int preDownload) {
        realmSet$preDownload(preDownload);
    }

    public String getLocalPath() {
        return realmGet$localPath();
    }

    public void setLocalPath(String localPath) {
        realmSet$localPath(localPath);
    }

    public int getStatus() {
        return realmGet$status();
    }

    public void setStatus(int status) {
        realmSet$status(status);
    }

    /**
     * Reads through realmGet$ rather than the fields, so a managed proxy prints its stored values.
     * fodderInfo is appended through its own toString, or as null when unset, and string values
     * are wrapped in single quotes without escaping.
     */
    @Override
    public String toString() {
        return "MakeupItemBean{" +
                "id=" + realmGet$id() +
                ", icon='" + realmGet$icon() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", fileUrl='" + realmGet$fileUrl() + '\'' +
                ", fodderRef='" + realmGet$fodderRef() + '\'' +
                ", nameBgcolor='" + realmGet$nameBgcolor() + '\'' +
                ", intensityMin=" + realmGet$intensityMin() +
                ", intensityMax=" + realmGet$intensityMax() +
                ", intensity=" + realmGet$intensity() +
                ", orderNum=" + realmGet$orderNum() +
                ", preDownload=" + realmGet$preDownload() +
                ", fodderInfo=" + realmGet$fodderInfo() +
                ", appVersion='" + realmGet$appVersion() + '\'' +
                ", localPath='" + realmGet$localPath() + '\'' +
                ", status=" + realmGet$status() +
                '}';
    }

    /**
     * Realm needs this public no-argument constructor to build instances; for a proxy the Realm
     * context is injected before any accessor runs.
     */
    public MakeupItemBean() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The parameter order differs from the field order: fodderInfo comes before fodderRef, and
     * appVersion, localPath and status come last. intensityMin, intensityMax, intensity, orderNum
     * and preDownload are adjacent ints, so passing them in the wrong order compiles without
     * complaint; for example, swapping the first two gives an item whose min is above its max.
     */
    public MakeupItemBean(long id, String icon, String name, String fileUrl, FodderItemBean fodderInfo, String fodderRef, String nameBgcolor, int intensityMin, int intensityMax, int intensity, int orderNum, int preDownload, String appVersion, String localPath, int status) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // The context is injected first so that these realmSet$ calls, on a proxy, write the row
        // rather than plain fields.
        this.realmSet$id(id);
        this.realmSet$icon(icon);
        this.realmSet$name(name);
        this.realmSet$fileUrl(fileUrl);
        this.realmSet$fodderInfo(fodderInfo);
        this.realmSet$fodderRef(fodderRef);
        this.realmSet$nameBgcolor(nameBgcolor);
        this.realmSet$intensityMin(intensityMin);
        this.realmSet$intensityMax(intensityMax);
        this.realmSet$intensity(intensity);
        this.realmSet$orderNum(orderNum);
        this.realmSet$preDownload(preDownload);
        this.realmSet$appVersion(appVersion);
        this.realmSet$localPath(localPath);
        this.realmSet$status(status);
    }


    @Override
    public String realmGet$appVersion() {
        return this.appVersion;
    }

    @Override
    public String realmGet$fileUrl() {
        return this.fileUrl;
    }

    /**
     * On an unmanaged bean this returns the very object held in the field, or null when no fodder
     * was set, so callers must check for null before using it.
     */
    @Override
    public FodderItemBean realmGet$fodderInfo() {
        return this.fodderInfo;
    }

    @Override
    public String realmGet$fodderRef() {
        return this.fodderRef;
    }

    @Override
    public String realmGet$icon() {
        return this.icon;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public int realmGet$intensity() {
        return this.intensity;
    }

    @Override
    public int realmGet$intensityMax() {
        return this.intensityMax;
    }

    @Override
    public int realmGet$intensityMin() {
        return this.intensityMin;
    }

    @Override
    public String realmGet$localPath() {
        return this.localPath;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$nameBgcolor() {
        return this.nameBgcolor;
    }

    @Override
    public int realmGet$orderNum() {
        return this.orderNum;
    }

    @Override
    public int realmGet$preDownload() {
        return this.preDownload;
    }

    @Override
    public int realmGet$status() {
        return this.status;
    }

    @Override
    public void realmSet$appVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public void realmSet$fileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Stores the given reference itself, so while both objects are unmanaged, later changes made
     * to that FodderItemBean show through this bean as well.
     */
    @Override
    public void realmSet$fodderInfo(FodderItemBean fodderInfo) {
        this.fodderInfo = fodderInfo;
    }

    @Override
    public void realmSet$fodderRef(String fodderRef) {
        this.fodderRef = fodderRef;
    }

    @Override
    public void realmSet$icon(String icon) {
        this.icon = icon;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$intensity(int intensity) {
        this.intensity = intensity;
    }

    @Override
    public void realmSet$intensityMax(int intensityMax) {
        this.intensityMax = intensityMax;
    }

    @Override
    public void realmSet$intensityMin(int intensityMin) {
        this.intensityMin = intensityMin;
    }

    @Override
    public void realmSet$localPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$nameBgcolor(String nameBgcolor) {
        this.nameBgcolor = nameBgcolor;
    }

    @Override
    public void realmSet$orderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    @Override
    public void realmSet$preDownload(int preDownload) {
        this.preDownload = preDownload;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }
}
