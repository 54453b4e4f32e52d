/*
 * A main-thread runnable that starts the daemon service and then re-posts itself on
 * UpdateUtils.handler, spreading checkInterval runs evenly over one day.
 */
package com.lanbevan.update;

import android.content.Context;

import com.lanbevan.utils.ContextHolder;

/**
 * 周期性唤起守护服务
 *
 */
final class PeriodicCheckTask implements Runnable {
    @Override
    public void run() {
        Context context = ContextHolder.getContext();

        UpdateUtils.startDaemonService(context, 20031);
        long delay;
        if (UpdateUtils.checkInterval >= 0) {
            // The delay is one day in milliseconds divided by the run count. For example,
            // checkInterval 5 gives 86400000 / 5 = 17280000 ms, about 4.8 hours.
            delay = (60 * 60 * 24 * 1000) / UpdateUtils.checkInterval;
            UpdateUtils.handler.postDelayed(this, delay);
        }
    }
}
