package com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks;

import android.os.SystemClock;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task.NetDiagnosisTask;

import java.net.InetAddress;

/**
 * DNS解析任务: the addresses the host resolves to, and how long that took.
 */
public class DnsLookupTask extends NetDiagnosisTask {

    private String host;

    public DnsLookupTask(String host) {
        this.host = host;
    }

    @Override
    protected Result diagnose() {
        Result result = new Result();
        publish(ALL_FLAGS, "", "DNS解析 HOST: ", host, "\n");
        // elapsedRealtime does not jump with wall-clock changes. The time is read after the
        // addresses are published.
        long begin = SystemClock.elapsedRealtime();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            for (InetAddress address : addresses) {
                publish(ALL_FLAGS, "", ReportFormatter.indent("IP: " + address.getHostAddress() + "\n", 1));
            }
            publish(ALL_FLAGS, "", ReportFormatter.indent("耗时: " + (SystemClock.elapsedRealtime() - begin) + " ms\n", 1));
            result.success = true;
        } catch (Throwable e) {
            publish(ALL_FLAGS, "ERROR_DnsLookupTask", "dns lookup error: ", e, "\n");
        }
        return result;
    }
}
