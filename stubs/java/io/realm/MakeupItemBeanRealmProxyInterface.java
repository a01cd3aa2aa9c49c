// Stand-in for the proxy interface Realm's annotation processor generates for MakeupItemBean (see Realm.java).
package io.realm;

import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;

/**
 * Declares one realmGet$ and one realmSet$ method for each stored field of a makeup item,
 * including a linked FodderItemBean object.
 */
public interface MakeupItemBeanRealmProxyInterface {
    String realmGet$appVersion();
    String realmGet$fileUrl();
    FodderItemBean realmGet$fodderInfo();
    String realmGet$fodderRef();
    String realmGet$icon();
    long realmGet$id();
    int realmGet$intensity();
    int realmGet$intensityMax();
    int realmGet$intensityMin();
    String realmGet$localPath();
    String realmGet$name();
    String realmGet$nameBgcolor();
    int realmGet$orderNum();
    int realmGet$preDownload();
    int realmGet$status();
    void realmSet$appVersion(String appVersion);
    void realmSet$fileUrl(String fileUrl);
    void realmSet$fodderInfo(FodderItemBean fodderInfo);
    void realmSet$fodderRef(String fodderRef);
    void realmSet$icon(String icon);
    void realmSet$id(long id);
    void realmSet$intensity(int intensity);
    void realmSet$intensityMax(int intensityMax);
    void realmSet$intensityMin(int intensityMin);
    void realmSet$localPath(String localPath);
    void realmSet$name(String name);
    void realmSet$nameBgcolor(String nameBgcolor);
    void realmSet$orderNum(int orderNum);
    void realmSet$preDownload(int preDownload);
    void realmSet$status(int status);
}
