/*
 * Runs submitted Runnables one at a time on a single worker thread. addRunnable enqueues a task,
 * trims the queue back to three tasks, and wakes the worker through the shared lock. run polls and
 * executes tasks, and waits on the lock for up to mSleepTime ms when the queue is empty. release
 * sets the stop flag once, empties the queue and wakes the worker so its loop exits. Queued tasks
 * run only after start() has been called.
 */
package com.alratia.robot.utils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义队列线程
 */
public class MyThread extends Thread {
    /**
     * 标记当前线程是否已经销毁
     */
    private final AtomicBoolean isStop = new AtomicBoolean(false);
    /**
     * 线程休眠时间（单位：ms）
     */
    private final int mSleepTime;
    /**
     * 线程安全的任务队列
     */
    private final ConcurrentLinkedQueue<Runnable> mListRunnable = new ConcurrentLinkedQueue<Runnable>();

    /**
     * Mirrors the queue length for the three-task cap; run decrements it when it takes a task.
     */
    private final AtomicInteger taskCount = new AtomicInteger(0);
    /**
     * Monitor that the worker waits on and that producers notify; it guards only the wait, not the
     * queue.
     */
    private final Object lock = new Object();

    public MyThread(int sleepTime) {
        mSleepTime = sleepTime;
        this.setName("MyThread-Worker");
    }

    /**
     * 停止当前线程
     */
    public void release() {
        // The compareAndSet lets only the first release call proceed, so later calls do nothing.
        if (!isStop.compareAndSet(false, true)) {
            return;
        }
        mListRunnable.clear();
        taskCount.set(0);
        interrupt();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * 添加操作，队列中超过3个任务时丢弃最早的任务
     */
    public void addRunnable(Runnable runnable) {
        if (runnable == null || isStop.get()) {
            return;
        }
        mListRunnable.add(runnable);
        int count = taskCount.incrementAndGet();
        // Example: with three tasks queued, adding a fourth raises count to 4, the oldest is
        // polled, and count drops back to 3.
        while (count > 3) {
            Runnable polled = mListRunnable.poll();
            // If another thread has emptied the queue in the meantime, the counter is reset and
            // trimming stops.
            if (polled == null) {
                taskCount.set(0);
                break;
            }
            count = taskCount.decrementAndGet();
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        while (!isStop.get()) {
            Runnable runnable = mListRunnable.poll();
            if (runnable != null) {
                taskCount.decrementAndGet();
                try {
                    runnable.run();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                continue;
            }

            try {
                synchronized (lock) {
                    // The check is repeated under the lock so a task or stop that arrives after
                    // the poll skips the wait; a sleep time of 0 makes wait block until notified.
                    if (mListRunnable.peek() == null && !isStop.get()) {
                        lock.wait(mSleepTime);
                    }
                }
            } catch (InterruptedException e) {
                // 被中断时重新检查停止标记
            }
        }
    }
}
