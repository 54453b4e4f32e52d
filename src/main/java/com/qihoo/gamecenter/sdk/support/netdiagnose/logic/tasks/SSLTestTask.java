/*
 * Probes a host on port 443 once per protocol, each time with a fresh SSLContext and a socket
 * limited to that one protocol. Each probe reports the negotiated protocol; if it matches the
 * requested one, the probe also lists each peer certificate's type and X.509 fields, with the
 * Base64 body for X.509 certificates. Failures are caught inside testSslProtocol, so the remaining
 * protocols are still tried and diagnose still sets success.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks;

import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.support.netdiagnose.task.NetDiagnosisTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import java.net.InetSocketAddress;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLTestTask extends NetDiagnosisTask {

    // 需要测试的SSL协议
    private final static String[] PROTOCOLS = {"SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2"};

    private String host;
    private X509TrustManager trustManager = new X509TrustManager() {

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }
    };


    public SSLTestTask(String host) {
        this.host = host;
    }

    @Override
    protected Result diagnose() {
        Result result = new Result();
        // An empty host or no network returns a message with success unset, before any probe
        // output is published.
        if (TextUtils.isEmpty(this.host)) {
            result.message = "未指定host";
            return result;
        }
        if (!isNetAvailable()) {
            result.message = "没有可用的网络链接";
            return result;
        }

        try {
            for (String p : PROTOCOLS) {
                testSslProtocol(p, this.host, 443);
            }
            result.success = true;
        } catch (Throwable e) {
            e.printStackTrace();
            SupportLog.error("SSLTestTask", "exec error: ", e);
            publish(ALL_FLAGS, "ERROR_SSLTestTask", "exec error: ", e, "\n");
        }
        return result;
    }

    private void testSslProtocol(final String protocol, String host, int port) {
        publish(ALL_FLAGS, "", "SSL测试协议: ", protocol, " HOST: ", host, " :\n");
        SSLSocket socket = null;
        try {
            SSLContext sslContext = SSLContext.getInstance(protocol);
            sslContext.init(null, new TrustManager[]{trustManager}, null);

            socket = (SSLSocket) sslContext.getSocketFactory().createSocket();
            socket.setEnabledProtocols(new String[]{protocol});
            // 15,000 ms connect timeout; the handshake itself runs when getSession is called.
            socket.connect(new InetSocketAddress(host, port), 15000);
            SSLSession session = socket.getSession();

            publish(ALL_FLAGS, "", "会话使用协议: " + session.getProtocol(), "\n");

            // Compared case-insensitively; on a mismatch, certificates are not listed for this
            // protocol.
            if(! protocol.equalsIgnoreCase(session.getProtocol())) {
                publish(ALL_FLAGS, "", "不支持协议 ", protocol, "！\n");
                return;
            }

            Certificate[] crts = session.getPeerCertificates();
            // Certificates are numbered from 1 in the order the peer sent them.
            int i = 1;
            for(Certificate c : crts) {
                publish(ALL_FLAGS, "", "证书", i++, ":\n    类型: ", c.getType(), "\n");
                if(c instanceof X509Certificate) {
                    X509Certificate xc = (X509Certificate) c;
                    publish(ALL_FLAGS, "", ReportFormatter.indent("subject: "+xc.getSubjectDN()+"\n", 1));
                    publish(ALL_FLAGS, "", ReportFormatter.indent("Issuer: "+xc.getIssuerDN()+"\n", 1));
                    publish(ALL_FLAGS, "", ReportFormatter.indent("SigAlg: "+xc.getSigAlgName()+"\n", 1));
                    publish(ALL_FLAGS, "", ReportFormatter.indent("NotBefore: "+xc.getNotBefore()+"\n", 1));
                    publish(ALL_FLAGS, "", ReportFormatter.indent("NotAfter: "+xc.getNotAfter()+"\n", 1));
                    publish(ALL_FLAGS, "", ReportFormatter.indent("SigAlgOID: "+xc.getSigAlgOID()+"\n", 1));
                    byte[] b = xc.getEncoded();
                    if(b != null && b.length > 0) {
                        // This PEM-style block is published with STREAM_FLAG, unlike the other
                        // lines. Base64.DEFAULT wraps its output and ends it with a newline, so
                        // the END line stands on its own.
                        publish(STREAM_FLAG, "", "证书内容: \n");
                        publish(STREAM_FLAG, "", "-----BEGIN CERTIFICATE-----\n");
                        publish(STREAM_FLAG, "", new String(Base64.encode(b, Base64.DEFAULT)));
                        publish(STREAM_FLAG, "", "-----END CERTIFICATE-----\n");
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            SupportLog.error("SSLTestTask", "ssl test error: ", e);
            publish(ALL_FLAGS, "ERROR_SSLTestTask", "ssl test error: ", e, "\n");
        } finally {
            // Runs on every path, including the early return on a protocol mismatch.
            IoUtils.close(socket);
        }
    }
}
