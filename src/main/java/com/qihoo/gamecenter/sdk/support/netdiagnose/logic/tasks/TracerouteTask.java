package com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task.NetDiagnosisTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 路由跟踪任务: one ping per hop with a growing TTL, which the system's ping allows without root.
 * Each hop's router answers "from <ip>"; the host itself ends the trace.
 */
public class TracerouteTask extends NetDiagnosisTask {

    private static final int MAX_HOPS = 16;
    /**
     * This captures an IPv4 or IPv6 address after "from". The match must end in a hex digit, so a
     * trailing colon or dot is dropped.
     */
    private static final Pattern FROM = Pattern.compile("(?i)from ([0-9a-f.:]*[0-9a-f])");

    private String host;

    public TracerouteTask(String host) {
        this.host = host;
    }

    @Override
    protected Result diagnose() {
        Result result = new Result();
        publish(ALL_FLAGS, "", "路由跟踪 HOST: ", host, "\n");
        // The trace covers at most 16 hops, each waiting up to 1 s (-W 1).
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            String output = runCommand("ping -c 1 -W 1 -t " + ttl + " " + host);
            Matcher m = FROM.matcher(output);
            // "*" means no router answered this hop.
            String hop = m.find() ? m.group(1) : "*";
            publish(ALL_FLAGS, "", ReportFormatter.indent(ttl + "  " + hop + "\n", 1));
            // Exit code 0 means the host itself answered at this TTL, so the trace is done.
            if (output.contains("退出码: 0\n")) {
                result.success = true;
                break;
            }
            if (!output.contains("退出码: 1\n")) {
                // Not "no answer" but an error (no such host, no ping): the output says why.
                publish(ALL_FLAGS, "", ReportFormatter.indent(output + "\n", 1));
                break;
            }
        }
        return result;
    }
}
