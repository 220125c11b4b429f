/*
 * Repeats a Runnable by having the Handler re-send MSG_TICK to itself: each tick posts the task
 * and, while enabled, queues the next tick interval milliseconds later, and stop only clears the
 * flags.
 */
package com.caldato.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class DynamicTimer {
    /**
     * The no-argument Handler binds to the looper of the thread that creates the timer, so ticks
     * and the task run there.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == MSG_TICK)
            {
                if(null != task)
                {
                    Log.i("DynamicTimer", "runnable");
                    timerHandler.post(task);
                }
                // After stop, a tick that is already queued still runs the task once above but
                // schedules nothing further.
                if(enabled)
                {
                    Log.i("DynamicTimer", "send msg");
                    timerHandler.sendEmptyMessageDelayed(MSG_TICK, interval);
                }
            }
        }
    };

    private Runnable task = null;
    private long interval = -1;
    private long initialDelay = -1;
    public static final int MSG_TICK = 1;
    private boolean enabled = true;
    private boolean started = false;

    public void start(Runnable toRun, long tickInterval)
    {
        task = toRun;
        interval = tickInterval;
        // A second start while running only swaps the task and the interval, which the next tick
        // picks up.
        if(!started)
        {
            // a tick still pending from before a stop would run a second chain beside the new one
            timerHandler.removeMessages(MSG_TICK);
            // initialDelay keeps the value from the last startWithDelay, so a later plain start
            // also waits that long before the first tick.
            if(initialDelay > 0)
            {
                timerHandler.sendEmptyMessageDelayed(MSG_TICK, initialDelay);
            }
            else
            {
                timerHandler.sendEmptyMessage(MSG_TICK);
            }
            enabled = true;
            started = true;
        }
    }

    public void startWithDelay(Runnable toRun, long delay, long tickInterval)
    {
        initialDelay = delay;
        start(toRun, tickInterval);
    }

    public void setInterval(long tickInterval)
    {
        interval = tickInterval;
    }

    public void stop()
    {
        enabled = false;
        started = false;
    }
}
