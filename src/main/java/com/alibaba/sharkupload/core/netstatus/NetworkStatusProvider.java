/*
 * Works out the device's connection class (no network, Wi-Fi, or a mobile generation) and an
 * identifier for the network it is on, caches both in static fields, and notifies registered
 * listeners when it changes. onChange recomputes the status through getAPNType and then calls
 * every listener; getNetworkStatus computes it lazily on first use only. getAPNType is also what
 * writes currentNetworkUniqueId, so getNetworkUniqueId reflects whichever getAPNType call ran last
 * and returns NONET_UNIQUE_ID before any has run.
 */
package com.alibaba.sharkupload.core.netstatus;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.alibaba.anynetwork.log.LogProxy;
import com.alibaba.sharkupload.core.util.AppUtil;

import java.util.ArrayList;

/**
 * 记录与网络状态相关的数据，并对外提供
 * 
 */
public class NetworkStatusProvider {
    private static final String TAG = "NetworkStatusProvider";
    /**
     * 当前网络状态
     * */
    public enum NetworkStatus {
        STATUS_NONET, STATUS_WIFI, STATUS_4G, STATUS_3G, STATUS_2G
    }

    /**
     * 缓存当前网络状态的具体数值
     * */
    private static NetworkStatus currentNetworkStatus = null;

    /**
     * Identifier used whenever there is no active network or its type is neither Wi-Fi nor mobile.
     */
    public static final String NONET_UNIQUE_ID = "UPLOAD_NO_NET_ID";
    /**
     * 与当前网络状态相关的唯一id，wifi为SSID，移动网络为 mcc:mnc:lac:cid（CDMA 为 mcc:mnc:NetworkId:BaseStationId）
     * */
    private static String currentNetworkUniqueId = NONET_UNIQUE_ID;

    /**
     * 网络回调变化监听器
     * */
    private static ArrayList<NetworkStatusChangedReceiver.NetworkStatusChangedListener> listeners = new ArrayList<NetworkStatusChangedReceiver.NetworkStatusChangedListener>();

    /**
     * 注册网络回调变化监听器
     * 
     * @param listener
     */
    public static void registerNetworkStatusChangedListener(
            NetworkStatusChangedReceiver.NetworkStatusChangedListener listener) {
        // Null listeners are dropped; a listener registered twice is stored twice and so is
        // notified twice per change.
        if (null != listener) {
            listeners.add(listener);
        }
    }

    /**
     * 销毁网络回调变化监听器
     * 
     * @param listener
     */
    public static void unRegisterNetworkStatusChangedListener(
            NetworkStatusChangedReceiver.NetworkStatusChangedListener listener) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice needs
        // two unregister calls.
        if (null != listener) {
            listeners.remove(listener);
        }
    }

    /**
     * 网络变化回调接口
     * 
     * @param context
     * @param intent
     */
    public static void onChange(Context context, Intent intent) {
        // The status is recomputed before any listener runs, so a listener calling
        // getNetworkStatus or getNetworkUniqueId already sees the new values.
        NetworkStatusProvider.currentNetworkStatus = NetworkStatusProvider
                .getAPNType(context);
        LogProxy.getInstance().i(
                TAG,
                "网络状态发送变化 当前为="
                        + currentNetworkStatus);
        // 通知网络回调变化监听器
        for (NetworkStatusChangedReceiver.NetworkStatusChangedListener listener : listeners) {
            if (null != listener) {
                listener.onNetStatusChange();
            }
        }
    }

    /**
     * 获取当前的网络状态
     * 
     * @return 当前网络状态值
     */
    public static NetworkStatus getNetworkStatus() {
        // Only the first call queries the system, using the application context; later calls
        // return the cached value until onChange replaces it.
        if (currentNetworkStatus == null) {
            currentNetworkStatus = NetworkStatusProvider.getAPNType(AppUtil
                    .getApplication());
            LogProxy.getInstance().i(
                    TAG,
                    "网络状态当前为="
                            + currentNetworkStatus);
            return currentNetworkStatus;
        }
        return currentNetworkStatus;
    }

    /**
     * 获取当前的唯一ID，wifi为SSID，移动网络为基站信息，如无网络，为NONET_UNIQUE_ID
     */
    public static String getNetworkUniqueId() {
        return currentNetworkUniqueId;
    }

    /**
     * 获取当前的唯一网络状态类型
     * 
     * @param context
     * @return 枚举值{@link NetworkStatus}
     */
    public static NetworkStatus getAPNType(Context context) {
        // Besides returning the status, every branch below overwrites currentNetworkUniqueId as a
        // side effect.
        NetworkStatus netWorkStatus;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // 无网，直接返回
        if (networkInfo == null) {
            currentNetworkUniqueId = NONET_UNIQUE_ID;
            netWorkStatus = NetworkStatus.STATUS_NONET;
        }
        // 网络信息类型判断，WiFi还是mobile，若mobile继续判断是2G、3G还是4G
        else {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                currentNetworkUniqueId = getSSID();// 获取wifi唯一ID
                netWorkStatus = NetworkStatus.STATUS_WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                currentNetworkUniqueId = getBaseStationInfo();// 获取基站信息
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // LTE counts as 4G only when not roaming; roaming LTE fails the later tests and
                // lands in the final 2G branch. Likewise EVDO_0 is 3G and CDMA is 2G only off
                // roaming, while UMTS, HSDPA, GPRS and EDGE ignore roaming.
                if ((subType == TelephonyManager.NETWORK_TYPE_LTE)
                        && !telephonyManager.isNetworkRoaming()) {
                    netWorkStatus = NetworkStatus.STATUS_4G;
                } else if ((subType == TelephonyManager.NETWORK_TYPE_UMTS)
                        || (subType == TelephonyManager.NETWORK_TYPE_HSDPA)
                        || ((subType == TelephonyManager.NETWORK_TYPE_EVDO_0) && !telephonyManager
                                .isNetworkRoaming())) {
                    netWorkStatus = NetworkStatus.STATUS_3G;
                } else if ((subType == TelephonyManager.NETWORK_TYPE_GPRS)
                        || (subType == TelephonyManager.NETWORK_TYPE_EDGE)
                        || (((subType == TelephonyManager.NETWORK_TYPE_CDMA)) && !telephonyManager
                                .isNetworkRoaming())) {
                    netWorkStatus = NetworkStatus.STATUS_2G;
                } else {
                    // Any mobile subtype not listed above is reported as 2G.
                    netWorkStatus = NetworkStatus.STATUS_2G;
                }
            } else {
                // 无效的网络环境
                currentNetworkUniqueId = NONET_UNIQUE_ID;
                netWorkStatus = NetworkStatus.STATUS_NONET;
            }
        }

        return netWorkStatus;
    }

    /*
     * 获取当前SSID
     */
    private static String getSSID() {
        // Returned unchanged if the Wi-Fi service or its connection info cannot be read, since
        // every Throwable below is swallowed.
        String ssid = "emptyssid";
        try {
            WifiManager wifiManager = (WifiManager) AppUtil.getApplication()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            LogProxy.getInstance().i(
                    TAG,
                    "wifi ssid:bssid " + info.getSSID() + ":"
                            + info.getBSSID());
            ssid = info.getSSID();
        } catch (Throwable e) {
        }
        return ssid;
    }

    /*
     * 获取基站信息
     */
    private static String getBaseStationInfo() {

        // Each part defaults to 0, so a failure in either try block still yields a colon-separated
        // string such as 0:0:0:0 instead of an exception.
        int mobileNetworkType = 0;
        int networkMnc = 0;
        int SystemId = 0;
        int BaseStationId = 0;
        TelephonyManager telManager = null;
        try {
            telManager = (TelephonyManager) AppUtil.getApplication()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String operator = telManager.getNetworkOperator();
            // The operator string is split as a three-character MCC followed by the rest as MNC;
            // for example "12345" gives mcc 123 and mnc 45. A string shorter than three characters
            // or with non-numeric parts throws and leaves both at 0.
            mobileNetworkType = Integer.parseInt(operator.substring(0, 3));
            networkMnc = Integer.parseInt(operator.substring(3));

        } catch (Throwable e) {
        }

        try {

            // An MNC of 2 reads the location as CDMA (network id and base station id); any other
            // value, including the 0 left by a failed parse, reads it as GSM (LAC and CID). A
            // location of the other type makes the cast throw, leaving both ids at 0.
            if (networkMnc == 2) {
                CdmaCellLocation location = (CdmaCellLocation) telManager
                        .getCellLocation();
                SystemId = location.getNetworkId();
                BaseStationId = location.getBaseStationId();
            } else {
                GsmCellLocation location = (GsmCellLocation) telManager
                        .getCellLocation();
                SystemId = location.getLac();
                BaseStationId = location.getCid();
            }
        } catch (Throwable e) {

        }

        // Joined in that fixed order; with mcc 123, mnc 45, LAC 10 and CID 200 the result is
        // "123:45:10:200".
        StringBuffer buffer = new StringBuffer();
        buffer.append(mobileNetworkType).append(":").append(networkMnc)
                .append(":").append(SystemId).append(":")
                .append(BaseStationId);
        return buffer.toString();
    }

}
