package com.fentetix.mapapi;

/* 执行任务, 出错时打印异常 */
final class JsBridge$1 implements Runnable {
    final  JsBridge bridge;
    private final ThrowingTask task;
    private final Object argument;

    JsBridge$1(final JsBridge bridge, final ThrowingTask task, final Object argument) {
        super();

        this.bridge = bridge;
        this.task = task;
        this.argument = argument;
    }

    /**
     * Exceptions from the task are printed and swallowed, so they never reach the thread running
     * this Runnable.
     */
    public final void run() {
        try {
            this.task.run(this.argument);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
