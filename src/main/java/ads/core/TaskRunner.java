/*
 * Lazily sets up shared execution targets: an I/O pool, one background HandlerThread whose Handler
 * runs tasks one at a time in post order, and a main-thread Handler. executeIo and executeWorker
 * call init before dispatching. postToMain needs only the main Handler and creates it on demand.
 */
package ads.core;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class TaskRunner {
    public static NetworkPool ioPool;
    public static HandlerThread workerThread;
    public static Handler mainHandler;
    public static Handler workerHandler;
    public static int poolSize = 1;
    public static volatile boolean initialized;

    public static void init() {
        if (!initialized) {
            synchronized(TaskRunner.class) {
                if (!initialized) {
                    // A value of -1 triggers measuring the processor count, which is then stored
                    // back for later readers.
                    int cpuCores = CpuInfo.coreCount;
                    if (cpuCores == -1) {
                        cpuCores = Runtime.getRuntime().availableProcessors();
                        CpuInfo.coreCount = cpuCores;
                    }
                    // One thread fewer than the core count, clamped to 1..6: 1 or 2 cores give 1,
                    // 4 give 3, and 8 give 6.
                    poolSize = cpuCores - 1;
                    if (poolSize < 1) {
                        poolSize = 1;
                    }

                    if (poolSize > 6) {
                        poolSize = 6;
                    }

                    ioPool = new NetworkPool();
                    workerThread = new HandlerThread("nm-single-async-thread");
                    workerThread.start();
                    workerHandler = new Handler(workerThread.getLooper());
                    mainHandler = new Handler(Looper.getMainLooper());
                    // Set last, after every field is assigned, so a thread that sees true through
                    // the volatile read also sees the handlers and the pool.
                    initialized = true;
                }
            }
        }

    }

    public static void executeIo(Runnable task) {
        init();
        ioPool.execute(task);
    }

    public static void executeWorker(Runnable task) {
        init();
        workerHandler.post(task);
    }

    public static void postToMain(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        mainHandler.post(task);
    }
    public static class NetworkPool extends ExecutorFactory {
        @Override
        public ManagedThreadPool createExecutor() {
            int corePoolSize = TaskRunner.poolSize;
            PoolCallbackHelper callback = new PoolCallbackHelper(this);
            ManagedThreadPool threadPool;
            if (corePoolSize >= 0 && 6 >= corePoolSize) {
                // Threads beyond poolSize, up to 6, start only once the 16-slot work queue is
                // full.
                threadPool = new ManagedThreadPool(corePoolSize, 6, 60L, TimeUnit.SECONDS, false, callback);
                // Registering the pool under nm_thread_pool lets PoolMonitor drain its overflow
                // queue.
                synchronized (ManagedThreadPool.pools) {
                    ManagedThreadPool.pools.put("nm_thread_pool", threadPool);
                }
            } else {
                threadPool = null;
            }
            // allowCoreThreadTimeOut needs API 9; with it on, idle core threads also exit after 60
            // seconds.
            if (Build.VERSION.SDK_INT > 8) {
                threadPool.executor.allowCoreThreadTimeOut(true);
            }
            return threadPool;
        }
    }
}
