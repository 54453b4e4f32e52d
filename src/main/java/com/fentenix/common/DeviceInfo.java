/*
 * Collects device, hardware, network and location facts from Android system services,
 * `/proc/cpuinfo`, storage statistics and build constants, and serves them through one
 * process-wide instance. `init` must run first: it stores the application context that nearly
 * every other method reads, marks the object ready and starts a new session id. Values that do not
 * change while the process runs (IMEI, resolution, CPU string, disk space, model, manufacturer, OS
 * version, device hash) are computed on first request and cached in fields. Network facts, scan
 * results and locations are read fresh on each call. Preferences record when the software list was
 * last handled.
 */
package com.fentenix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.fentenix.alpha.utils.HashUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    /**
     * Created lazily by getInstance and shared by every caller in the process.
     */
    private static DeviceInfo instance = null;
    /**
     * Cache for getCpuInfo; once set, even to an empty string after a read failure, /proc/cpuinfo
     * is not read again.
     */
    private String cpuInfo;
    /**
     * Cache for getDiskSpace, so the reported free space is measured once per process.
     */
    private JSONObject diskSpace;
    private String logTag = "Global";
    private Context context = null;
    private boolean debug = false;
    /**
     * Stays null until init runs; each init call replaces it with a new random UUID.
     */
    private String sessionId = null;
    private boolean ready = false;

    /**
     * These fields stay null until their getter first computes them, and each getter then returns
     * the cached value.
     */
    private String resolution;
    private String imei;
    private String model;
    private String manufacturer;
    private String osVersion;
    private String deviceHash;

    /**
     * The method is synchronized, so concurrent first calls cannot create two instances; the inner
     * check is reached only while the field is still null.
     */
    public static synchronized DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (null == instance) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    /**
     * setContext runs before ready is set, so a caller that sees isReady() true can rely on the
     * context being stored.
     */
    public void init(Context context) {
        setContext(context);
        setReady(true);
        sessionId = UUID.randomUUID().toString();
    }

    public Context getContext() {
        if (context == null) {
            Log.e(logTag, "Global's Context is NULL");
        }
        return context;
    }

    /**
     * Keeps the application context rather than the passed one, so holding it in this singleton
     * does not keep an Activity alive.
     */
    public void setContext(Context context) {
        this.context = context.getApplicationContext();
        try {
            ApplicationInfo applicationInfo = this.context
                    .getApplicationInfo();
            // Bit value 2 is ApplicationInfo.FLAG_DEBUGGABLE, so debug is true only for builds
            // marked debuggable.
            debug = (applicationInfo.flags & 2) != 0;
            if (debug) {
                Log.w("Global", "HEY MAN!! DEBUG is ON");
            }
        } catch (Exception e) {
            debug = false;
        }
    }

    /**
     * Stores the current wall-clock time in milliseconds; the preferences file and the key share
     * the same name, and nothing is written before init.
     */
    public void saveSoftListTime() {
        if (context != null) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("statistics_soft_list_time", 4);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("statistics_soft_list_time", System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Returns 0 both when no time was ever saved and when init has not supplied a context.
     */
    public long getSoftListTime() {
        if (context != null) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("statistics_soft_list_time", 4);
            long timeStamp = sharedPreferences.getLong("statistics_soft_list_time", 0);
            return Long.valueOf(timeStamp);
        }
        return 0L;
    }

    /**
     * These delegates return null instead of failing when init has not run, so callers must handle
     * null.
     */
    public Looper getMainLooper() {
        if (context != null) {
            return context.getMainLooper();
        }
        return null;
    }

    public String getPackageName() {
        if (context != null) {
            return context.getPackageName();
        }
        return null;
    }

    public File getFilesDir() {
        if (context != null) {
            return context.getFilesDir();
        }
        return null;
    }

    public Object getSystemService(String name) {
        if (context != null) {
            return context.getSystemService(name);
        }
        return null;
    }

    /**
     * Survives between calls, so getLastLocation can return the previous fix when permission is
     * missing or a lookup throws.
     */
    private Location lastLocation;

    public String getSessionId() {
        return sessionId;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * A null from getDeviceId is not cached, so the lookup repeats on the next call; a thrown
     * exception caches "N/A" for the rest of the process.
     */
    public String getImei() {
        if (imei != null) {
            return imei;
        }
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String result = null;
        try {
            result = manager.getDeviceId();
        } catch (Exception e) {
            result = "N/A";
        }
        imei = result;
        return imei;
    }

    /**
     * Walks the network interfaces in enumeration order and returns the first one that has a
     * non-empty hardware address, or "" if none has one or enumeration fails.
     */
    public String getMacAddress() {
        try {
            Enumeration nifs = NetworkInterface.getNetworkInterfaces();
            while (nifs.hasMoreElements()) {
                NetworkInterface nif = (NetworkInterface) nifs.nextElement();
                // 兼容低版本
                byte[] macBytes = new byte[0];
                // getHardwareAddress needs API level 9; on older systems the array stays empty and
                // every interface is skipped.
                if (Build.VERSION.SDK_INT >= 9) {
                    macBytes = nif.getHardwareAddress();
                }
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Formatting a byte with %02X prints it unsigned, so 0x0A and 0xAB become
                    // "0A:AB:" before the trailing colon is removed.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }

        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Built as width*height in pixels from the default display, for example 1080 wide and 1920
     * high gives "1080*1920", and cached after the first call.
     */
    public String getResolution() {
        if (resolution != null) {
            return resolution;
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        resolution = dm.widthPixels + "*" + dm.heightPixels;
        return resolution;
    }

    public String getNetworkType() {
        return NetworkInfoProvider.getInstance().getType()
                .getName();
    }

    /**
     * Returns "" when there is no connectivity service, no active network, or any exception or
     * Error during the lookup.
     */
    public String getNetworkSubtype() {
        String networkSubtype = "";
        DeviceInfo deviceInfo = getInstance();
        try {
            ConnectivityManager manager = (ConnectivityManager) deviceInfo
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return "";
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                return "";
            }
            networkSubtype = info.getSubtypeName();
        } catch (Error | Exception e) {
            networkSubtype = "";
        }
        return networkSubtype;
    }

    /**
     * Each scan result becomes an object with bssid, rssi (the signal level) and ssid; a null scan
     * list yields null rather than an empty array.
     */
    public JSONArray getWifiScanResults() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifi.getScanResults();
        if (scanResults != null) {
            JSONArray scans = new JSONArray();
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult item = scanResults.get(i);
                JSONObject netInfo = new JSONObject();
                try {
                    netInfo.put("bssid", item.BSSID);
                    netInfo.put("rssi", item.level);
                    netInfo.put("ssid", item.SSID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                scans.put(netInfo);
            }
            return scans;
        }
        return null;
    }

    public String getSerial() {
        String serial = NetworkInfoProvider.getSerialNumber();
        if (serial == null) {
            serial = "";
        }
        return serial;
    }

    /**
     * Only the first line's model text is returned; the third token of the second line goes into
     * cpuInfo[1], which is neither cached nor returned.
     */
    public String getCpuInfo() {
        if (cpuInfo != null) {
            return cpuInfo;
        }
        String[] cpuInfo = {"", ""};
        String[] arrayOfString;
        String name = "/proc/cpuinfo";
        FileReader fr = null;
        BufferedReader localBufferedReader = null;
        try {
            fr = new FileReader(name);
            localBufferedReader = new BufferedReader(fr, 8192);
            String temp = localBufferedReader.readLine();
            // The first line has the form "label : value words", so tokens from index 2 onward are
            // the value; "Processor : ARMv7 rev 0" gives "ARMv7 rev 0 " with a trailing space.
            arrayOfString = temp.split("\\s+");
            for (int i = 2; i < arrayOfString.length; i++) {
                cpuInfo[0] = cpuInfo[0] + arrayOfString[i] + " ";
            }
            temp = localBufferedReader.readLine();
            arrayOfString = temp.split("\\s+");
            cpuInfo[1] += arrayOfString[2];
            localBufferedReader.close();
        } catch (IOException e) {
            Log.e(logTag, "getCpuInfo fail");
        }
        // Reached after a caught IOException too, so a failed read caches an empty string for the
        // rest of the process.
        this.cpuInfo = cpuInfo[0];
        return this.cpuInfo;
    }

    /**
     * Reports free bytes as {"external": n, "innernal": m}; external is 0 when storage is neither
     * mounted nor mounted read-only.
     */
    public JSONObject getDiskSpace() {
        try {
            if (diskSpace != null) {
                return diskSpace;
            }
            diskSpace = new JSONObject();
            long externalSpace = 0;
            if (isExternalStorageMounted()) {
                externalSpace = getAvailableBytes(Environment.getExternalStorageDirectory());
            }
            // Internal space is measured on the app's files directory, so it depends on init
            // having supplied a context.
            long internalSpace = getAvailableBytes(getInstance().getFilesDir());
            diskSpace.put("external", externalSpace);
            diskSpace.put("innernal", internalSpace);
            return diskSpace;
        } catch (Exception e) {
            Log.e(logTag, "get disk space fail");
        }
        return null;
    }

    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(status) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(status);
    }

    /**
     * Free space is block size times available blocks; 4096-byte blocks with 1000 available give
     * 4,096,000 bytes.
     */
    private long getAvailableBytes(File localFile) {
        StatFs localStatFs = new StatFs(localFile.getAbsolutePath());
        long blockSize = localStatFs.getBlockSize();
        long blockCount = localStatFs.getBlockCount();
        return blockSize * localStatFs.getAvailableBlocks();
    }

    /**
     * The model, manufacturer and OS version getters copy constants from Build once and then
     * return the cached copy.
     */
    public String getModel() {
        if (model != null) {
            return model;
        }
        model = Build.MODEL;
        return model;
    }

    public String getManufacturer() {
        if (manufacturer != null) {
            return manufacturer;
        }
        manufacturer = Build.MANUFACTURER;
        return manufacturer;
    }


    public String getOsVersion() {
        if (osVersion != null) {
            return osVersion;
        }
        // Prefixes the release string, so release "9" is reported as "Android 9".
        osVersion = "Android " + Build.VERSION.RELEASE;
        return osVersion;
    }

    public String getBuildDisplay() {
        return Build.DISPLAY;
    }

    /**
     * Uses the short standard-time name of the default zone; daylight time is never reflected
     * because the first argument is false.
     */
    public String getTimeZoneName() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * Computed once per process, so a later change in any input, such as the IMEI moving from null
     * to a value, does not change the hash.
     */
    public String getDeviceHash() {
        if (deviceHash != null) {
            return deviceHash;
        }

        //由imei+AndroidId+DeviceIdentity 拼接起来，生成唯一设备的标识
        deviceHash = HashUtil.hash(getImei() + getAndroidId() + DeviceIdentity.getId(), "UTF-8");
        return deviceHash;
    }

    /**
     * Returns "" instead of null when there is no context or the setting is absent, so string
     * concatenation never yields "null".
     */
    public String getAndroidId() {
        String androidId;
        if (context != null) {
            androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (androidId == null) {
                androidId = "";
            }
        } else {
            androidId = "";
        }
        return androidId;
    }

    public String getDeviceType() {
        // Any screen whose size class is LARGE or bigger counts as "pad"; NORMAL and SMALL screens
        // count as "phone".
        boolean pad = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return pad ? "pad" : "phone";
    }

    /**
     * Requires both fine and coarse location permission; if either is missing the result is null.
     */
    public GsmCellLocation getCellLocation2() {
        GsmCellLocation location = null;
        try {
            PackageManager pm = context.getPackageManager();
            boolean accessFineLocation = pm.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName());
            boolean accessCoarseLocation = pm.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", getPackageName());
            if (accessFineLocation == true && accessCoarseLocation == true) {

                TelephonyManager tm = (TelephonyManager)
                        getSystemService(Context.TELEPHONY_SERVICE);
                // On a phone that reports a non-GSM cell location this cast throws, and the catch
                // turns that into null.
                location = (GsmCellLocation) tm.getCellLocation();
            }

        } catch (Exception e) {
            return null;
        }


        return location;
    }

    /**
     * With both location permissions granted, it asks the best enabled provider for its last known
     * fix; otherwise it returns whatever fix an earlier call stored.
     */
    public Location getLastLocation() {
        try {
            PackageManager pm = context.getPackageManager();
            boolean accessFineLocation = pm.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName());
            boolean accessCoarseLocation = pm.PERMISSION_GRANTED == pm.checkPermission("android.permission.ACCESS_COARSE_LOCATION", getPackageName());
            if (accessFineLocation == true && accessCoarseLocation == true) {
                LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                // An empty Criteria sets no requirements, and the true argument limits the choice
                // to enabled providers.
                String provider = mLocationManager.getBestProvider(criteria, true);
                lastLocation = mLocationManager.getLastKnownLocation(provider);
            }
        } catch (Exception e) {
            return lastLocation;
        }
        return lastLocation;
    }
}
