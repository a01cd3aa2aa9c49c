/*
 * Singleton that runs a Bluetooth LE scan and keeps a list of beacons parsed from advertisement
 * records, strongest signal first. init must run before startScan or stopScan, because both use
 * the adapter it obtains. startScan empties the list and registers this object as the scan
 * callback. Each onLeScan result goes through fromScanData; a recognized record replaces the entry
 * with the same address or is appended, then the list is re-sorted and every listener gets the
 * same live list. A listener also receives the current list as soon as it is added.
 */
package com.alibaba.android.map;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IBeaconScanner implements BluetoothAdapter.LeScanCallback {
  /**
   * Major and minor each come from two bytes, so they range from 0 to 65535.
   */
  public static class BeaconDevice {
    public String name;
    public String address;
    public String uuid;
    public int major;
    public int minor;
    public int txPower;
    public int rssi;
  }

  private final String TAG = "IBeaconScanner";

  private BluetoothAdapter bluetoothAdapter;
  private BluetoothManager bluetoothManager;

  /**
   * The same list object goes to listeners and to getLeDevices, so holders see every later change
   * and re-sort.
   */
  private ArrayList<BeaconDevice> devices = new ArrayList<>();
  private static IBeaconScanner instance;
  private AtomicBoolean scanning = new AtomicBoolean(false);
  private AtomicBoolean initialized = new AtomicBoolean(false);

  public interface DevicesUpdateListener {
    void onDevicesUpdated(List<BeaconDevice> devices);
  }

  private List<DevicesUpdateListener> listeners = new ArrayList<DevicesUpdateListener>();


  /**
   * Lazily created under the class lock, so concurrent first calls share one instance.
   */
  public static synchronized IBeaconScanner getInstance() {
    if (instance == null) {
      instance = new IBeaconScanner();
    }
    return instance;
  }

  /**
   * Calls back at once with the current list; adding the same listener twice makes it get each
   * update twice.
   */
  public void addDevicesUpdateListener(DevicesUpdateListener listener) {
    if (listener != null) {
      listeners.add(listener);
      listener.onDevicesUpdated(devices);
    }
  }

  public ArrayList<BeaconDevice> getLeDevices() {
    return devices;
  }

  private IBeaconScanner() {

  }

  /**
   * Only the first call runs; contexts passed to later calls are ignored.
   */
  public void init(Context context) {
    if (!initialized.getAndSet(true)) {
      bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
      bluetoothAdapter = bluetoothManager.getAdapter();
    }
  }

  @Override
  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    BeaconDevice beacon = fromScanData(device, rssi, scanRecord);
    if (beacon == null) {
      return;
    }
    updateDevice(beacon);
  }


  private void updateDevice(BeaconDevice device) {
    if (device == null) {
      LogUtils.i(TAG, "device==null ");
      return;
    }

    boolean existing = false;
    for (int i = 0; i < devices.size(); i++) {
      // TextUtils.equals treats two null addresses as equal, so beacons parsed without a device
      // replace one another instead of piling up.
      if (TextUtils.equals(devices.get(i).address, device.address)) {
        devices.set(i, device);
        existing = true;
        break;
      }
    }

    if (!existing) {
      devices.add(device);
    }

    Collections.sort(devices, new Comparator<BeaconDevice>() {
      @Override
      public int compare(BeaconDevice o1, BeaconDevice o2) {
        if (o1 == null && o2 == null) {
          return 0;
        } else if (o1 == null) {
          return 1;
        } else if (o2 == null) {
          return -1;
        } else {
          // Sorts by descending rssi, e.g. -50 comes before -70 because -50 - (-70) is positive
          // for the pair (-70, -50); beacons left at rssi 0 sort ahead of typical negative
          // readings.
          return o2.rssi - o1.rssi;
        }
      }
    });

    for (int i = 0; i < listeners.size(); i++) {
      listeners.get(i).onDevicesUpdated(devices);
    }
  }

  /**
   * Two lowercase hex digits per byte, padding single digits, e.g. 0x0A → "0a"; null or empty
   * input returns null.
   */
  public static String bytesToHexString(byte[] src) {
    StringBuilder stringBuilder = new StringBuilder("");
    if (src == null || src.length <= 0) {
      return null;
    }
    for (int i = 0; i < src.length; i++) {
      int v = src[i] & 0xFF;
      String hv = Integer.toHexString(v);
      if (hv.length() < 2) {
        stringBuilder.append(0);
      }
      stringBuilder.append(hv);
    }
    return stringBuilder.toString();
  }

  /**
   * Tries offsets 2 to 5 for a known byte pattern; for the prefix pattern the UUID, major, minor
   * and power are read at fixed offsets after it, and the other patterns return a beacon with
   * fixed fields and no address or rssi.
   */
  public static BeaconDevice fromScanData(BluetoothDevice device, int rssi, byte[] sr) {
    if (sr == null) {
      return null;
    }
    int startKey = 2;
    boolean patternFound = false;
    // Keeps startKey+3 inside the array before any byte is read.
    while (startKey <= 5 && startKey + 3 < sr.length) {
      // iBeacon prefix 0x02 0x15
      if ((sr[startKey + 2] & 0xff) == 0x02 && (sr[startKey + 3] & 0xff) == 0x15) {
        patternFound = true;
        break;
      } else if (((sr[startKey] & 0xff) == 0x2d && (sr[startKey + 1] & 0xff) == 0x24 && (sr[startKey + 2] & 0xff) == 0xbf && (sr[startKey + 3] & 0xff) == 0x16)) {

        BeaconDevice beaconDevice = new BeaconDevice();
        beaconDevice.major = 0;
        beaconDevice.minor = 0;
        beaconDevice.uuid = "00000000-0000-0000-0000-000000000000";
        beaconDevice.txPower = -55;
        return beaconDevice;
      } else if (((sr[startKey] & 0xff) == 0xad && (sr[startKey + 1] & 0xff) == 0x77 && (sr[startKey + 2] & 0xff) == 0x00 && (sr[startKey + 3] & 0xff) == 0xc6)) {
        BeaconDevice beaconDevice = new BeaconDevice();
        beaconDevice.major = 0;
        beaconDevice.minor = 0;
        beaconDevice.uuid = "00000000-0000-0000-0000-000000000000";
        beaconDevice.txPower = -55;
        return beaconDevice;
      }
      startKey++;
    }

    if (!patternFound) {
      // This is not a beacon
      return null;
    }
    int startByte = startKey;
    // The power byte at startByte+24 must exist; e.g. a match at offset 5 needs at least 30 bytes.
    if (startByte + 24 >= sr.length) {
      return null;
    }

    BeaconDevice beacon = new BeaconDevice();
    // Big-endian, e.g. bytes 0x01 0x02 give 258.
    beacon.major = (sr[startByte + 20] & 0xff) * 0x100 + (sr[startByte + 21] & 0xff);
    beacon.minor = (sr[startByte + 22] & 0xff) * 0x100 + (sr[startByte + 23] & 0xff);
    // The cast keeps the byte's sign, so 0xC5 becomes -59.
    beacon.txPower = (int) sr[startByte + 24];
    beacon.rssi = rssi;
    byte[] proximityUuidBytes = new byte[16];
    // The 16 UUID bytes are startByte+4 through startByte+19, just after the two prefix bytes.
    System.arraycopy(sr, startByte + 4, proximityUuidBytes, 0, 16);
    String hexString = bytesToHexString(proximityUuidBytes);
    // Splits the 32 hex characters into groups of 8-4-4-4-12.
    StringBuilder sb = new StringBuilder();
    sb.append(hexString.substring(0, 8));
    sb.append("-");
    sb.append(hexString.substring(8, 12));
    sb.append("-");
    sb.append(hexString.substring(12, 16));
    sb.append("-");
    sb.append(hexString.substring(16, 20));
    sb.append("-");
    sb.append(hexString.substring(20, 32));
    beacon.uuid = sb.toString();
    if (device != null) {
      beacon.address = device.getAddress();
      beacon.name = device.getName();
    }
    return beacon;
  }

  public void removeDevicesUpdateListener(DevicesUpdateListener listener) {
    listeners.remove(listener);
  }

  /**
   * Only the first call while idle clears the list and starts scanning; init must already have set
   * bluetoothAdapter.
   */
  public synchronized void startScan() {
    if (!scanning.getAndSet(true)) {
      devices.clear();
      bluetoothAdapter.startLeScan(IBeaconScanner.this);
    }
  }

  /**
   * Always calls stopLeScan, even when no scan is running, then allows startScan again.
   */
  public synchronized void stopScan() {
    bluetoothAdapter.stopLeScan(IBeaconScanner.this);
    scanning.set(false);
  }
}
