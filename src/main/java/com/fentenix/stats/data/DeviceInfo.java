package com.fentenix.stats.data;

import android.location.Location;
import android.telephony.gsm.GsmCellLocation;

import org.json.JSONObject;

/**
 * The "DeviceInfo" part of the head log, read through com.fentenix.common.DeviceInfo.
 */
public class DeviceInfo {

  private static final DeviceInfo instance = new DeviceInfo();
  private static boolean collectEnabled = true;

  public static DeviceInfo getInstance() {
    return instance;
  }

  /** Whether the device is read at all; when off, toJson gives an empty object. */
  public static void setCollectEnabled(boolean enabled) {
    collectEnabled = enabled;
  }

  /** A reading that fails leaves it and the later ones out. */
  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    if (!collectEnabled) {
      return json;
    }
    com.fentenix.common.DeviceInfo device = com.fentenix.common.DeviceInfo.getInstance();
    try {
      json.put("DeviceHash", device.getDeviceHash());
      json.put("Imei", device.getImei());
      json.put("AndroidId", device.getAndroidId());
      json.put("Mac", device.getMacAddress());
      json.put("Serial", device.getSerial());
      json.put("Model", device.getModel());
      json.put("Manufacturer", device.getManufacturer());
      json.put("OsVersion", device.getOsVersion());
      json.put("BuildDisplay", device.getBuildDisplay());
      json.put("DeviceType", device.getDeviceType());
      json.put("Resolution", device.getResolution());
      json.put("TimeZone", device.getTimeZoneName());
      json.put("NetworkType", device.getNetworkType());
      json.put("NetworkSubtype", device.getNetworkSubtype());
      json.put("DiskSpace", device.getDiskSpace());
      json.put("Wifi", device.getWifiScanResults());
      GsmCellLocation cell = device.getCellLocation2();
      if (cell != null) {
        json.put("Cell", cell.getLac() + "," + cell.getCid());
      }
      Location location = device.getLastLocation();
      if (location != null) {
        json.put("Location", location.getLatitude() + "," + location.getLongitude());
      }
      json.put("Cpu", device.getCpuInfo());
    } catch (Exception e) {
    }
    return json;
  }
}
