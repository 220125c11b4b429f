/*
 * Pairs a task with a delay in milliseconds for a caller to schedule; running it runs the task and
 * swallows any throwable.
 */
package com.umeng;

/**
 * a runnable which will be delayed to run
 */
public class DelayedRunnable implements Runnable {

    public long delayMillis;
    private Runnable task;

    public DelayedRunnable(Runnable task, long delayMS) {
        this.task = task;
        delayMillis = delayMS;
    }

    @Override
    public void run() {
        try {
            if (task != null) {
                task.run();

                // Cleared only after a normal return, so a later run does nothing; a task that
                // throws stays set.
                task = null;
            }
        } catch (Throwable e) {
            // NoClassDefFoundError 不打印
            if (!(e instanceof NoClassDefFoundError)) {
                e.printStackTrace();
            }
        }
    }
}
