/*
 * Tracks the device's active data network as a CommuType and notifies listeners when it changes.
 * init registers a CONNECTIVITY_ACTION receiver and records the starting type. Each broadcast
 * re-derives the type (wifi, or a mobile type from the APN name), notifies listeners if it differs
 * from the last one, and publishes the type code to SysUtil. While classifying, it also stores a
 * location string (the wifi SSID or an MCC:MNC:LAC:cell string) that getLocationId returns. A
 * notify pass that finds no listeners restarts TCMSService. All of this state lives in one shared
 * singleton.
 */
package com.alibaba.tcms.network;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.track.SdkBaseInfoHelper;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.SysUtil;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkManager {
    private Context context;
    private ConnectivityManager mConnectionManager;
    /**
     * recycle swaps in a new instance after unregistering; init registers whichever instance is
     * current at that time.
     */
    private DataNetworkReceiver mDataNetworkReceiver = new DataNetworkReceiver();

    /**
     * lastCommuType is the type listeners were last told about (or the one init found);
     * currentCommuType is the latest broadcast's result. Both start as COMMU_NULL.
     */
    private CommuType lastCommuType = CommuType.COMMU_NULL, currentCommuType = CommuType.COMMU_NULL;
    /**
     * Copy-on-write, so listeners can be added while notifyNetworkChanged is iterating without a
     * ConcurrentModificationException.
     */
    private List<NetworkChangedListener> networkChangedListeners = new CopyOnWriteArrayList<NetworkChangedListener>();
    /**
     * Written by fetchActiveDataNetworkType: "unknown" plus the type number for other networks,
     * the SSID for wifi, the base station string for mobile. It keeps its previous value when
     * there is no active network.
     */
    private String mLocationInfo = "";
    private static final String TAG = "NetworkManager";
    private static NetworkManager instance = new NetworkManager();

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * 初始化，注册网络监听回调
     */
    public void init(Context context) {
        // The application context is kept so that the singleton does not hold on to an activity or
        // service.
        this.context = context.getApplicationContext();
        try {
            mConnectionManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (NullPointerException e) {
            WxLog.e(TAG,e.getMessage());
        }

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(mDataNetworkReceiver, intentFilter);
        // Seeds lastCommuType so that a later broadcast notifies only when the type really differs
        // from the one at startup.
        lastCommuType = fetchActiveDataNetworkType();
        SysUtil.setDataNetworkTypeOfTcp(lastCommuType.getTypeCode());
    }


    public CommuType getLastCommuType() {
        return lastCommuType;
    }


    /**
     * Does nothing before init, because context is still null. Afterwards it unregisters the
     * receiver (errors such as double unregistering are swallowed) and drops all listeners.
     */
    public void recycle() {
        if (context != null) {
            try {
                context.unregisterReceiver(mDataNetworkReceiver);
            } catch (Throwable e) {
            }
            if (networkChangedListeners != null) {
                networkChangedListeners.clear();
            }
            mDataNetworkReceiver = new DataNetworkReceiver();
        }
    }


    public void addNetworkChangedListener(NetworkChangedListener listener) {
        networkChangedListeners.add(listener);
    }

    /**
     * 如果网络有改变，则通知相关listener
     */
    public void notifyNetworkChanged() {
        WxLog.d(TAG, "last commu Type:" + lastCommuType.getType() + "---current commu Type:" + currentCommuType.getType());
        // lastCommuType only advances here, so repeated broadcasts for the same type are silent.
        // Example: last WIFI, broadcast finds CMNET, so each listener gets CMNET and last becomes
        // CMNET; a second CMNET broadcast notifies nobody.
        if (networkChangedListeners != null && lastCommuType != currentCommuType) {
            for (int i = 0; i < networkChangedListeners.size(); i++) {
                networkChangedListeners.get(i).changeNetwork(currentCommuType);
            }
            lastCommuType = currentCommuType;
            SdkBaseInfoHelper.getInstance().setNetwork(currentCommuType);
        }

        //如果networkChangedListeners不存在或者是size为0，则重启TCMS Service
        if(networkChangedListeners == null || networkChangedListeners.size() == 0){
            WxLog.d(TAG,"networkChangedListeners is null!");
            AppMonitorWrapper.counterCommit("Tcms","Connection","networkChangedListeners is null",1);
            restartTCMSService();
        }
    }

    /**
     * 重启TCMS Service
     */
    private void restartTCMSService() {
        // Stopping first makes the service go through a fresh start instead of only receiving
        // another start command.
        Intent inner = new Intent(SysUtil.sApp, TCMSService.class);
        SysUtil.sApp.stopService(inner);
        SysUtil.sApp.startService(inner);
    }

    /**
     * 当前Active网络时，获取网络类型。
     */
    private CommuType fetchActiveDataNetworkType() {
        CommuType commuType = CommuType.COMMU_NULL;
        if (mConnectionManager == null) {
            // Falls back to the application held by SysUtil when init has not set the manager yet.
            mConnectionManager = (ConnectivityManager) SysUtil.sApp.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectionManager == null) {
                WxLog.d(TAG, "mConnectionManager fetchActiveDataNetworkType() is null!!!");
                return commuType;
            }
        }

        NetworkInfo networkInfo = null;
        try {
            networkInfo = mConnectionManager.getActiveNetworkInfo();
        } catch (Exception e) {
            WxLog.e(TAG,e.getMessage());
        }

        if (networkInfo != null) {
            int type = networkInfo.getType();

            // Any active network starts as COMMU_UNKNOWN with location "unknown" plus its numeric
            // type, e.g. type 9 gives "unknown9". Types other than wifi and mobile keep these
            // values.
            commuType = CommuType.COMMU_UNKNOWN;
            mLocationInfo = "unknown" + type;


            if (type == ConnectivityManager.TYPE_WIFI) {
                commuType = CommuType.COMMU_WIFI;
                mLocationInfo = getSSID();
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                String apn = networkInfo.getExtraInfo();
                // No APN name gives a generic COMMU_NET. Otherwise the lower-cased name picks a
                // specific type, and "#777" or any unrecognised name also falls back to COMMU_NET.
                // Example: extra info "CMWAP" becomes "cmwap" and gives COMMU_CMWAP.
                if (apn == null || "".equals(apn)) {
                    commuType = CommuType.COMMU_NET;
                } else {
                    String extrPath = apn.toLowerCase(Locale.getDefault());
                    WxLog.d(TAG, "extraInfo = " + extrPath);
                    if (extrPath.equals("cmwap")) {
                        commuType = CommuType.COMMU_CMWAP;
                    } else if (extrPath.equals("uniwap")) {
                        commuType = CommuType.COMMU_UNIWAP;
                    } else if (extrPath.equals("ctwap")) {
                        commuType = CommuType.COMMU_CTWAP;
                    } else if (extrPath.equals("3gwap")) {
                        commuType = CommuType.COMMU_3GWAP;
                    } else if (extrPath.equals("#777")) {
                        commuType = CommuType.COMMU_NET;
                    } else if (extrPath.equals("3gnet")) {
                        commuType = CommuType.COMMU_3GNET;
                    } else if (extrPath.equals("cmnet")) {
                        commuType = CommuType.COMMU_CMNET;
                    } else if (extrPath.equals("uninet")) {
                        commuType = CommuType.COMMU_UNINET;
                    } else {
                        commuType = CommuType.COMMU_NET;
                    }
                }

                // Every mobile network records the base station string in place of an SSID,
                // whichever APN type was chosen.
                mLocationInfo = getBaseStationInfo();
            }
        } else {
            WxLog.d(TAG, "networkInfo in fetchActiveDataNetworkType() is null!!!");
            commuType = CommuType.COMMU_NULL;
        }
        return commuType;
    }

    public String getLocationId() {
        return mLocationInfo;
    }

    private String getSSID() {
        // Returned when the wifi service is missing or reading the connection info throws.
        String ssid = "unknown-ssid";
        try {
            WifiManager wifiManger = (WifiManager) SysUtil.sApp.getSystemService(Context.WIFI_SERVICE);
            if (wifiManger != null) {
                WifiInfo wifiInfo = wifiManger.getConnectionInfo();
                WxLog.i(TAG, "wifi ssid:bssid " + wifiInfo.getSSID() + ":" + wifiInfo.getBSSID());
                ssid = wifiInfo.getSSID();
            }
        } catch (Throwable e) {
            //ignore the exceptions.
        }

        return ssid;
    }

    /**
     * 基站信息，格式为 国家码:网络码:区域码:基站ID
     */
    private String getBaseStationInfo() {
        TelephonyManager mTelNet = null;
        // These stay 0 when a lookup fails, so a failed read still yields a four-part string such
        // as "0:0:0:0".
        int lac = 0, cellid = 0, plmn = 0, sid = 0;
        try {
            mTelNet = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelNet != null) {
                String operator = mTelNet.getNetworkOperator();
                // The first three digits of the operator string become plmn and the rest become
                // sid; e.g. "46001" gives 460 and 1. A short or empty operator string throws and
                // leaves both at 0.
                plmn = Integer.parseInt(operator.substring(0, 3));    //国家码
                sid = Integer.parseInt(operator.substring(3));
            }
        } catch (Throwable e) {
            //ignore the exceptions.
        }

        try {
            // When sid parses to 2, the cell location is read as CDMA (network id and base station
            // id), but only if the permission check passes. Other values read the GSM LAC and cell
            // id. Cast or null failures are swallowed and leave the zeros.
            if (sid == 2)
            {
                if (checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    CdmaCellLocation cdmaLoc = (CdmaCellLocation) mTelNet.getCellLocation();
                    if (cdmaLoc != null) {
                        lac = cdmaLoc.getNetworkId();    //基站区域码
                        cellid = cdmaLoc.getBaseStationId();    //基站
                    }
                }
            } else if (mTelNet != null) {
                GsmCellLocation gsmLoc = (GsmCellLocation) mTelNet.getCellLocation();
                lac = gsmLoc.getLac();    //基站区域码
                cellid = gsmLoc.getCid();    //基站
            }
        } catch (Throwable e) {
            //ignore the exceptions.
        }

        // This local buffer shadows the field; fetchActiveDataNetworkType stores the returned
        // string, e.g. "460:1:4567:12345".
        StringBuffer mLocationInfo = new StringBuffer();
        mLocationInfo.append(plmn).append(":").append(sid).append(":").append(lac).append(":").append(cellid);
        return mLocationInfo.toString();
    }

    /**
     * 检测权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkPermission(String permission){
        // At API M and below this returns true without checking. Above M it asks the application
        // context for the runtime grant.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return true;
        }else{
            return SysUtil.sApp.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private class DataNetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connectivity broadcasts do work: classify, notify, then publish the new type
            // code to SysUtil, the same call init makes for the starting type.
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                currentCommuType = fetchActiveDataNetworkType();
                WxLog.d(TAG, "searchCommuType = " + currentCommuType);
                notifyNetworkChanged();
                SysUtil.setDataNetworkTypeOfTcp(currentCommuType.getTypeCode());
            }
        }
    }
}
