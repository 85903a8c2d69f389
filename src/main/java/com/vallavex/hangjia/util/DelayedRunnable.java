/*
 * Runs a subclass's run() once after a fixed delay, using a fresh java.util.Timer for each
 * booking. scheduleRun() and cancelRun() share the single mTimer field, so at most one booking is
 * pending: booking again cancels the old timer and restarts the delay. The inner task calls run()
 * on the timer's own thread, then clears mTimer.
 */
package com.vallavex.hangjia.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用来延迟调用另一个方法的辅助类。有些时候我们需要等待一段时间（而不是等待某个事件）后再执行某个方法，
 * 这个类帮助你来做这件事，而不需要每次自己写 Timer.schedule 。
 * 
 * 使用方法：
 * 1. 新建自己DelayedRunnable的子类，在其中写上run()方法：
 * 
 *     class YourClass {
 *         private DelayedRunnable delayRemoveOldQueue;
 *     
 *         public YourClass() {
 *             delayRemoveOldQueue = new DelayedRunnable(1500) {
 *                 public void run() {
 *                     removeOldQueue();
 *                 }
 *             };
 *         }
 *         ...
 *     }
 * 
 * 2. 在触发延时前调用 scheduleRun() 进行预约，run() 会在指定时间后被调用。
 * 3. 如果需要取消预约，可以使用 cancelRun()。
 * 4. 多次调用 scheduleRun() 的结果为：之前预约的延时会被取消，下一个预约会生效。
 * 
 * 在例子中，假定在onResume()里使用scheduleRun()预约removeOldQueue()的执行，则会在
 * 1.5s后执行；如果在1.5s内onResume()被再次调用，那么会自动取消前面预定好的预约，重新从
 * 当前时间开始计时。
 * 
 */
public abstract class DelayedRunnable {
    /**
     * Non-null only while a booking may still be pending; both scheduleRun() and cancelRun()
     * cancel it first.
     */
    private Timer mTimer;
    private long mDelay;

    /**
     * 构造一个延迟调用对象。
     * @param delay 延迟的时间，毫秒值。
     */
    public DelayedRunnable(long delay) {
        mDelay = delay;
    }

    /**
     * 需要重载的方法。每次scheduleRun()逾期了会调用这个方法。
     */
    public abstract void run();

    /**
     * 取消之前预约好的操作。 
     */
    public void cancelRun() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 预约这个延时调用。
     * 如果成功预约，等待mDelay时间后，这个DelayedRunnable对象的run()就会被调用。
     * 如果在这个过程中再次调用了本方法，之前的预约就会被取消，然后重新计时。
     */
    public void scheduleRun() {
        // Cancelling the previous timer keeps a second scheduleRun() from firing run() twice.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // A new Timer is made every time, because a cancelled java.util.Timer cannot accept new
        // tasks.
        mTimer = new Timer();
        mTimer.schedule(new DelayedTimerTask(), mDelay);
    }

    private class DelayedTimerTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer's background thread, not on the thread that called
            // scheduleRun().
            DelayedRunnable.this.run();
            // Clearing the field after run() returns makes a later cancelRun() skip the
            // already-finished timer.
            mTimer = null;
        }
    }
}
