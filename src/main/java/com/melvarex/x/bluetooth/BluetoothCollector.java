/*
 * Gathers Bluetooth scan results from a Scanner and publishes them as one collection result.
 * createSource builds the scanner once, from a ResultHolder kept in the CollectStore under
 * getStoreKey() or from a fresh one, and registers this object as its listener. onStartCollect
 * then starts the scan with that holder. Each timed batch is reduced to one entry per device
 * address and sorted by signal strength. The sorted list is handed to setResults, and the
 * collection is finished. A scan failure finishes with null results instead.
 */
package com.melvarex.x.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import androidx.annotation.NonNull;

import com.melvarex.x.bluetoothcollecter.CollectResult;
import com.melvarex.x.bluetoothcollecter.Scanner;
import com.melvarex.x.collect.CollectManager;
import com.melvarex.x.collect.CollectStore;
import com.melvarex.x.collect.Collecter;
import com.melvarex.x.log.SWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BluetoothCollector <T extends CollectResult> extends Collecter<T,Scanner,Object> implements Scanner.ResultListener<T>{

    private Context appContext;
    private Scanner scanner;

    /**
     * Holder passed to both createScanner and startScan. It is set on the first createSource call
     * and kept after releaseResource, so a later scanner is built from the same holder.
     */
    private Scanner.ResultHolder<T> timestampRHolder;

    //按设备地址保存一批扫描结果, 同一设备只保留最新的一条
    private Map<String,T> mapResults;

    public BluetoothCollector(@NonNull Context context,@NonNull final String id) {
        super(id, CollectManager.getInstance().getWorkHandler());
        appContext = context;

        initResultMap();
    }

    @Override
    protected Scanner createSource(CollectStore storage) {
        // The scanner is built only once. Later calls return the same instance until
        // releaseResource clears it.
        if (scanner == null){

            Scanner.ResultHolder<T> holder =
                    (Scanner.ResultHolder<T>) storage.get(getStoreKey());
            if (holder == null){
                holder = new Scanner.ResultHolder<>();
            }

            if (timestampRHolder == null){
                timestampRHolder = holder;
            }

            scanner = timestampRHolder.setListener(this).createScanner();
            setSource(scanner);
        }

        return scanner;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a result whose device address is null
     * throws on put. The batch loop catches that and skips the result.
     */
    void initResultMap(){
        mapResults = new ConcurrentHashMap<>();
    }


    /**
     * Single results are ignored; only the timed batches reach the map.
     */
    @Override
    public void onScanResult(T result) {
    }

    @Override
    protected void onStartCollect(CollectStore storage,Scanner locator) {
        locator.startScan(timestampRHolder, appContext);
    }

    @Override
    public void onScanFail(String errorMsg) {
        try {
            if (mapResults != null){
                mapResults.clear();
            }
        }catch (Exception e){
            SWLog.tag("e").w(e,"onScanFail fail");
        }

        // The cast selects the List overload of setResults, so a failed scan publishes null rather
        // than an empty list.
        setResults((List<T>) null);

        finishCollect();
    }

    @Override
    public void onTimesUpBatchScanResults(List<T> results) {

        if (mapResults == null){
            initResultMap();
        }

        if (results != null){
            for (int i = 0; i < results.size(); i++) {
                try {
                    T result = results.get(i);
                    // A null result or device throws here. The exception is logged and only that
                    // entry is skipped, so the rest of the batch is still stored.
                    mapResults.put(result.getDevice().getAddress(),result);
                }catch (Exception e){
                    SWLog.tag("e").w(e,"onTimesUpBatchScanResults fail 1");
                }
            }
        }

        List<T> listResults = new ArrayList<T>();
        Iterator<Map.Entry<String,T>> iter = mapResults.entrySet().iterator();
        try {
            while(iter.hasNext()){
                Map.Entry<String, T> handler= iter.next();
                listResults.add(handler.getValue());
            }

            // The map is cleared after copying, so each batch starts empty and devices from an
            // earlier batch do not carry over.
            mapResults.clear();
        }catch (Exception e){
            SWLog.tag("e").w(e,"onTimesUpBatchScanResults fail 2");
        }

        //按信号强度从大到小排序
        Collections.sort(listResults, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                // Subtracting o1 from o2 gives descending order. For example, with o1 at -70 and
                // o2 at -40 the result is 30, so the -40 device comes first.
                return o2.getRssi() - o1.getRssi();
            }
        });

        setResults(listResults);
        finishCollect();

        // The scanner is told the batch is done only after the results are published and the
        // collection is finished.
        if (scanner != null){
            scanner.finishBatch();
        }
    }

    @Override
    public boolean checkAvailable() {

        StringBuilder sb = new StringBuilder();

        boolean bleOpen = isBleEnabled(appContext);

        if(bleOpen){
            sb.append("蓝牙开关已开启.\n");
        } else {
            sb.append("蓝牙开关未开启.\n");
        }

        setCheckMessage(sb.toString());
        return bleOpen;
    }

    /**
     * Returns true only when the context is non-null, the device has the BLE feature, a default
     * adapter exists and the adapter is enabled. Any exception is logged and gives false.
     */
    public boolean isBleEnabled(Context context) {
        try {
            BluetoothAdapter adapter = null;
            if (context != null
                    && context.getPackageManager().hasSystemFeature(
                    "android.hardware.bluetooth_le")) {
                // 获取默认的蓝牙设备
                adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    return false;
                }
                // 判断是否开启蓝牙
                return adapter.isEnabled();
            }
            return false;
        }catch (Exception e){
            SWLog.tag("e").w(e,"isBleOpen fail");
        }

        return false;
    }


    @Override
    public String[] getPermissions(){
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};
    }

    /**
     * Clearing the scanner reference makes the next createSource build a new scanner from the
     * retained holder.
     */
    @Override
    protected void releaseResource() {
        try {
            if (mapResults != null){
                mapResults.clear();
            }
        }catch (Exception e){
            SWLog.tag("e").w(e,"releaseResource fail");
        }

        if (scanner != null){
            scanner = null;
        }
    }

}
