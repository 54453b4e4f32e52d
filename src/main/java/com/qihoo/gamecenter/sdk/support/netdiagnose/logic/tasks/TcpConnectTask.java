package com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks;

import android.os.SystemClock;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.NetDiagnosisTask;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP连接任务: a connection to the host's http and https ports, with the time it took.
 */
public class TcpConnectTask extends NetDiagnosisTask {

    private static final int[] PORTS = {80, 443};

    private String host;

    public TcpConnectTask(String host) {
        this.host = host;
    }

    @Override
    protected Result diagnose() {
        Result result = new Result();
        // Success starts true, and any port that fails makes the whole result false.
        result.success = true;
        for (int port : PORTS) {
            publish(ALL_FLAGS, "", "TCP连接 HOST: ", host, " PORT: ", port, "\n");
            Socket socket = new Socket();
            long begin = SystemClock.elapsedRealtime();
            try {
                // Each port has a 15000 ms timeout, so the task can take up to 30 s.
                socket.connect(new InetSocketAddress(host, port), 15000);
                publish(ALL_FLAGS, "", ReportFormatter.indent("连接成功 " + socket.getInetAddress().getHostAddress()
                        + " 耗时: " + (SystemClock.elapsedRealtime() - begin) + " ms\n", 1));
            } catch (Throwable e) {
                result.success = false;
                publish(ALL_FLAGS, "ERROR_TcpConnectTask", "tcp connect error: ", e, "\n");
            } finally {
                // The socket is closed on both paths. Each port gets a new socket.
                IoUtils.close(socket);
            }
        }
        return result;
    }
}
