package com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task.NetDiagnosisTask;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络信息任务: whether a network is up, the active network, and the device's addresses.
 */
public class NetworkInfoTask extends NetDiagnosisTask {

    @Override
    protected Result diagnose() {
        Result result = new Result();
        try {
            publish(ALL_FLAGS, "", "网络可用: ", isNetAvailable(), "\n");
            publish(ALL_FLAGS, "", "WIFI网络: ", isWifiNetwork(), "\n");
            ConnectivityManager conn = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no connectivity service or no active network, the current-network lines are
            // left out.
            NetworkInfo info = null == conn ? null : conn.getActiveNetworkInfo();
            if (null != info) {
                publish(ALL_FLAGS, "", "当前网络: ", info.getTypeName(), " ", info.getSubtypeName(), " ", info.getState(), "\n");
                publish(ALL_FLAGS, "", "APN: ", info.getExtraInfo(), "\n");
            }
            // Every address of every interface is listed, loopback and IPv6 included.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    publish(ALL_FLAGS, "", "本机地址: ", ni.getName(), " ", address.getHostAddress(), "\n");
                }
            }
            result.success = true;
        } catch (Throwable e) {
            publish(ALL_FLAGS, "ERROR_NetworkInfoTask", "exec error: ", e, "\n");
        }
        return result;
    }
}
