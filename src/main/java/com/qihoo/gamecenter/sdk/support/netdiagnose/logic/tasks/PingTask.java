package com.qihoo.gamecenter.sdk.support.netdiagnose.logic.tasks;

import com.qihoo.gamecenter.sdk.support.netdiagnose.task.NetDiagnosisTask;

/**
 * Ping任务: the system's ping, four packets, each answered within 2 s or lost.
 */
public class PingTask extends NetDiagnosisTask {

    private String host;

    public PingTask(String host) {
        this.host = host;
    }

    @Override
    protected Result diagnose() {
        Result result = new Result();
        publish(ALL_FLAGS, "", "Ping HOST: ", host, "\n");
        // -c 4 sends four packets, and -W 2 waits up to 2 s for each.
        String output = runCommand("ping -c 4 -W 2 " + host);
        publish(ALL_FLAGS, "", ReportFormatter.indent(output + "\n", 1));
        // Success needs exit code 0 in runCommand's output, which ping gives when at least one
        // reply came back.
        result.success = output.contains("退出码: 0\n");
        return result;
    }
}
