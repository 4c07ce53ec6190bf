/*
 * Holds one lazily created ThreadPoolExecutor, sized from the CPU count, and forwards execute,
 * remove and shutdown calls to it. All three methods ignore a null runnable.
 */
package com.quamevex.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 自定义的线程池
 */
public class ThreadPoolUtil {

    //线程池单例
    private static ThreadPoolUtil sInstance;

    //创建一个ThreadPoolExecutor来开启多线程
    private static ThreadPoolExecutor threadPool;

    // 获取CPU核心数
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    //      核心线程数
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    // 线程池最大能容忍的线程数
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    //线程存活时间 秒
    private static final int KEEP_ALIVE = 10;

    /**
     * Numbers the pool's threads from 1 upward.
     */
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

    public static ThreadPoolUtil getsInstance() {

        if (sInstance == null) {

            synchronized (ThreadPoolUtil.class) {

                // Checked again inside the lock so concurrent first calls create only one
                // instance.
                if (sInstance == null) {

                    sInstance = new ThreadPoolUtil();
                }
            }

        }

        return sInstance;
    }

    /**
     * With 4 CPUs the pool has 5 core and 9 maximum threads. New tasks beyond the core threads
     * fill the 10-slot queue first, then extra threads are started, and once both are full the
     * default policy throws RejectedExecutionException.
     */
    private ThreadPoolUtil() {

        // 初始化threadPool
        /**
         *  poolSize 核心线程数大小
         *  maximumPoolSize 最大线程数
         *  keepAliveTime 线程池中超过corePoolSize数目的空闲线程最大存活时间
         *  TimeUnit keepAliveTime时间单位
         *  workQueue 阻塞任务队列
         *  threadFactory 新建线程工厂
         */

        // 如果存活数目大于核心数时，且该线程空闲时间超过了设置的时间此时会移除该线程
        threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
                TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {

                // Produces names such as "myThreadPool thread:1", "myThreadPool thread:2".
                return new Thread(r, "myThreadPool thread:" + POOL_NUMBER.getAndIncrement());

            }
        });
    }

    public void execute(Runnable r) {

        if (r != null && threadPool != null) {
            // After close(), further tasks are rejected by the executor.
            threadPool.execute(r);
        }
    }

    public void remove(Runnable r) {

        if (r != null && threadPool != null) {
            // Only removes a task still waiting in the queue. A task that is already running is
            // unaffected.
            threadPool.remove(r);
        }
    }

    public void close() {

        if (threadPool != null) {
            // Lets queued and running tasks finish. The singleton keeps the shut-down pool, so
            // later execute calls are rejected.
            threadPool.shutdown();
        }
    }
}
