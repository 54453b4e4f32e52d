/*
 * Turns an Android NetworkInfo into a small snapshot of connection state, APN name, access point
 * and network type. It also drives a step-by-step search for a reachable statistics upload
 * address. Each nextProbe call increments a shared attempt counter and starts the next step. The
 * steps are saved IP-based URLs, then system DNS, then an HTTP DNS query, and finally a direct
 * reachability check. The two listener classes send probe successes to applyProbeResult or
 * probeDirectHost, and send failures back to nextProbe. Any success stores the IP-based URL in
 * preferences, sets StatisticsUploader.primaryUrl and calls StatisticsManager.scheduleUpload(0).
 */
package com.fentenix.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentenix.stats.request.ProbeListener;
import com.fentenix.stats.request.ProbeResult;
import com.fentenix.stats.request.ProbeRunner;
import com.fentenix.stats.trace.StatisticsManager;
import com.fentenix.stats.trace.StatisticsUploader;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class NetworkState {

    /**
     * Returned for a null NetworkInfo, so every such caller shares this one disconnected instance.
     */
    private final static NetworkState EMPTY = new NetworkState(false, null,
            AccessPoint.NONE, NetworkType.NONE);

    private boolean connected = false;
    private String apnName = null;
    private NetworkType type = NetworkType.NONE;
    private AccessPoint accessPoint = AccessPoint.NONE;
    //原始状态
    private NetworkInfo info;

    //fallback优化
    private HostProbeListener hostListener = new HostProbeListener(this);
    /**
     * The two listeners are created with the instance and reused for every probe it starts.
     */
    private DnsProbeListener dnsListener = new DnsProbeListener(this);
    /**
     * Counts nextProbe calls and selects the next fallback step; it only grows, so after six calls
     * every later call goes straight to the final reachability check.
     */
    private int attempt = 0;

    private NetworkState(boolean connected, String apnName, AccessPoint ap,
                         NetworkType type) {
        setConnected(connected);
        setApnName(apnName);
        setAccessPoint(ap);
        setType(type);
    }

    private NetworkState() {
    }

    /**
     * parse the info and get what we cared.
     */
    public NetworkState fromNetworkInfo(NetworkInfo info) {
        if (info == null) {
            return EMPTY;
        }

        // Builds a fresh object and leaves the receiver unchanged, so this works on any instance,
        // including the singleton.
        NetworkState network = new NetworkState();
        network.setConnected(info.isConnected());

        /*
         * apnName(like 'cmnet' etc.) of the connection.
         */
        network.setApnName(info.getExtraInfo());

        /*
         * determine the access point (ap) according to the apn name.
         */
        network.setAccessPoint(AccessPoint.fromApnName(network.getApnName()));
        // All five mobile connection types are classified by radio subtype; for example
        // TYPE_MOBILE with NETWORK_TYPE_LTE becomes MOBILE_4G.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                network.setType(mobileGeneration(info.getSubtype()));
                break;

            case ConnectivityManager.TYPE_WIFI:
                network.setType(NetworkType.WIFI);
                break;

            default:
                network.setType(NetworkType.OTHERS);
                break;
        }
        network.setInfo(info);
        return network;
    }

    /**
     * Holds its owner weakly so a pending probe does not keep the state object alive; if the owner
     * is gone, the callback does nothing and the fallback chain stops.
     */
    private static class HostProbeListener extends ProbeListener {

        private WeakReference owner;

        public HostProbeListener(NetworkState owner) {
            this.owner = new WeakReference(owner);
        }

        @Override
        public void onSuccess(ProbeResult result) {
            NetworkState owner = (NetworkState) this.owner.get();
            if (owner == null) {
                return;
            }
            // A host probe that succeeds ends the chain, because applyProbeResult installs the new
            // address.
            owner.applyProbeResult(result);
        }

        @Override
        public void onFailure(ProbeResult result) {
            NetworkState owner = (NetworkState) this.owner.get();
            if (owner == null) {
                return;
            }
            owner.nextProbe();
        }
    }

    private static class DnsProbeListener extends ProbeListener {

        private WeakReference owner;

        public DnsProbeListener(NetworkState owner) {
            this.owner = new WeakReference(owner);
        }

        @Override
        public void onSuccess(ProbeResult result) {
            NetworkState owner = (NetworkState) this.owner.get();
            if (owner == null) {
                return;
            }
            // A successful HTTP DNS lookup leads to a host probe on the returned address instead
            // of ending the chain.
            owner.probeDirectHost(result);
        }

        @Override
        public void onFailure(ProbeResult result) {
            NetworkState owner = (NetworkState) this.owner.get();
            if (owner == null) {
                return;
            }
            owner.nextProbe();
        }
    }

    /**
     * Lazily creates the shared instance that owns the attempt counter; the method is
     * synchronized, so only one instance is made.
     */
    public static synchronized NetworkState getInstance() {
        if (instance == null) {
            synchronized (NetworkState.class) {
                if (null == instance) {
                    instance = new NetworkState();
                }
            }
        }
        return instance;
    }

    private static NetworkState instance = null;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof NetworkState) {
            // Compares only connection state, type and APN name; access point and raw info are
            // ignored, and getApnName maps null to "", so a null APN equals an empty one.
            return ((NetworkState) o).isConnected() == this.isConnected()
                    && ((NetworkState) o).getType().equals(this.getType())
                    && ((NetworkState) o).getApnName().equals(this.getApnName());
        } else {
            return false;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public String getApnName() {
        if (apnName == null) {
            return "";
        }
        return apnName;
    }

    public void setApnName(String apnName) {
        this.apnName = apnName;
    }

    public NetworkType getType() {
        return type;
    }

    public void setType(NetworkType type) {
        this.type = type;
    }

    public void setAccessPoint(AccessPoint accessPoint) {
        this.accessPoint = accessPoint;
    }

    /**
     * Get current network generation by 'android.telephony.TelephonyManager'.
     */
    private static NetworkType mobileGeneration(int networkType) {
        // Groups radio technologies by generation; for example HSPAP counts as 3G, and any
        // unlisted value, including unknown, becomes OTHERS.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_CDMA: // short through
            case TelephonyManager.NETWORK_TYPE_EDGE: // short through
            case TelephonyManager.NETWORK_TYPE_IDEN: // short through
            case TelephonyManager.NETWORK_TYPE_GPRS: // short through
            case TelephonyManager.NETWORK_TYPE_1xRTT: // short through
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0: // short through
            case TelephonyManager.NETWORK_TYPE_EVDO_A: // short through
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // short through
            case TelephonyManager.NETWORK_TYPE_EHRPD: // short through
            case TelephonyManager.NETWORK_TYPE_HSDPA: // short through
            case TelephonyManager.NETWORK_TYPE_HSPA: // short through
            case TelephonyManager.NETWORK_TYPE_HSPAP: // short through
            case TelephonyManager.NETWORK_TYPE_HSUPA: // short through
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.OTHERS;
        }
    }

    public void setInfo(NetworkInfo info) {
        this.info = info;
    }

    /**
     * Counts the URL as reachable only if fetching its content raises no exception; this runs on
     * the calling thread.
     */
    private boolean isReachable(String urlString) {
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.getContent();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The key is the original upload URL and the value is the same URL with its host replaced by
     * an IP; probeSavedUrl later reads it back by that key.
     */
    private void saveUrl(String uploadUrl, String key) {
        Context context = DeviceInfo.getInstance().getContext();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "statistics_preference", 4);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, uploadUrl);
            editor.commit();
        }
    }

    // key 是 fallbackUrl或者backupUrl
    private void probeSavedUrl(String key) {
        Context context = DeviceInfo.getInstance().getContext();
        String saveUrl = "";
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(
                    "statistics_preference", 4);
            saveUrl = sp.getString(key, "");
            if (!TextUtils.isEmpty(saveUrl)) {
                URL newUrl = null;
                try {
                    newUrl = new URL(saveUrl);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    nextProbe();
                }
                // The host name of the saved IP-based URL is probed, and the original URL is
                // passed along as the key, which comes back as result.getUrl().
                ProbeRunner.probeHost(DeviceInfo.getInstance().getContext(), newUrl.getHost(), key, hostListener);
            } else {
                nextProbe();
            }
        } else {
            nextProbe();
        }
    }

    // key是fallbackUrl或者backupUrl
    private void probeResolvedIp(String key) {
        // InetAddress.getByName blocks on DNS, which is why nextProbe starts steps 3 and 4 on new
        // threads.
        try {
            URL url = new URL(key);
            String hostName = url.getHost();
            String resolvedIp = null;
            if (!TextUtils.isEmpty(hostName)) {
                InetAddress address = InetAddress.getByName(hostName);
                if (address != null) {
                    resolvedIp = address.getHostAddress();
                }
            }
            // An empty host name or an address with no text leads to the next step instead of a
            // probe.
            if (!TextUtils.isEmpty(resolvedIp)) {
                ProbeRunner.probeHost(DeviceInfo.getInstance().getContext(), resolvedIp, key, hostListener);
            } else {
                nextProbe();
            }
        } catch (UnknownHostException | MalformedURLException ignored) {
            nextProbe();
        }
    }

    private void probeDnsOverHttp(String key) {
        try {
            URL url = new URL(key);
            String hostName = url.getHost();
            // HTTP DNS query to a public resolver (the setting fentenix.httpdns names another one);
            // the result is passed to probeDirectHost through dnsListener.
            String query = "http://" + System.getProperty("fentenix.httpdns", "119.29.29.29") + "/d?dn=" + hostName + ".&ip=1.1.1.1";
            // The original URL goes along as the key, so probeDirectHost and applyProbeResult can
            // rebuild it around the resolved IP.
            ProbeRunner.fetchDns(DeviceInfo.getInstance().getContext(), query, key, dnsListener);
        } catch (MalformedURLException ignored) {
            nextProbe();
        }
    }

    public String toString() {
        return "NetworkState [connected=" + connected + ", apnName=" + apnName
                + ", type=" + type + ", accessPoint=" + accessPoint + "]";
    }

    private void applyProbeResult(ProbeResult result) {
        // The IP list is comma separated; only its first entry is used.
        String ip = result.getIpList();
        // 用返回的第一个ip替换原地址的host
        try {
            URL u = new URL(result.getUrl());
            // Splitting an empty list gives one empty string, so the emptiness check below, not
            // the length check, sends that case to nextProbe.
            String[] ips = ip.split(",");
            if (ips.length >= 1) {
                String resolvedIp = ips[0];
                if (!TextUtils.isEmpty(resolvedIp)) {
                    // Keeps protocol, port and path with query, and swaps only the host; a URL
                    // with no explicit port keeps -1, so the default port still applies.
                    URL newUrl = new URL(u.getProtocol(), resolvedIp, u.getPort(), u.getFile());
                    // 保存真实的ip
                    saveUrl(newUrl.toString(), result.getUrl());
                    StatisticsUploader.primaryUrl = newUrl.toString();
                    StatisticsManager.scheduleUpload(0);
                } else {
                    nextProbe();
                }
            } else {
                nextProbe();
            }
        } catch (MalformedURLException ignored) {
            nextProbe();
        }

    }

    private void probeDirectHost(ProbeResult result) {
        // An empty DNS answer moves to the next step instead of probing.
        String host = result.getDnsResult();
        if (!TextUtils.isEmpty(host)) {
            ProbeRunner.probeHost(DeviceInfo.getInstance().getContext(), host, result.getUrl(), hostListener);
        } else {
            nextProbe();
        }

    }

    public void nextProbe() {
        attempt++;
        // Steps 1 and 2 try the saved IP-based URL for the fallback and then the backup address.
        // Steps 3 and 4 resolve them with system DNS, and steps 5 and 6 use HTTP DNS.
        if (attempt == 1) {
            probeSavedUrl(StatisticsUploader.fallbackUrl);
        } else if (attempt == 2) {
            probeSavedUrl(StatisticsUploader.backupUrl);
        } else if (attempt == 3) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    probeResolvedIp(StatisticsUploader.fallbackUrl);
                }
            }).start();
        } else if (attempt == 4) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    probeResolvedIp(StatisticsUploader.backupUrl);
                }
            }).start();
        } else if (attempt == 5) {
            probeDnsOverHttp(StatisticsUploader.fallbackUrl);
        } else if (attempt == 6) {
            probeDnsOverHttp(StatisticsUploader.backupUrl);
        } else {
            // Final step: use the fallback URL if it answers directly, otherwise the backup URL,
            // and schedule the upload either way.
            if (isReachable(StatisticsUploader.fallbackUrl)) {
                StatisticsUploader.primaryUrl = StatisticsUploader.fallbackUrl;
            } else {
                StatisticsUploader.primaryUrl = StatisticsUploader.backupUrl;
            }
            StatisticsManager.scheduleUpload(0);
        }
    }
}
