/*
 * Wraps a ThreadPoolExecutor and adds an overflow queue. A task that the executor rejects is
 * parked in taskQueue. One shared scheduler runs PoolMonitor every 1.5 seconds; for each pool
 * registered in the static pools map, it resubmits one parked task.
 */
package ads.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ManagedThreadPool {
    public static final TimeUnit keepAliveUnit;
    public static final HashMap<String, ManagedThreadPool> pools;
    public static ScheduledExecutorService scheduler;
    public static PoolMonitor monitor;
    public ThreadPoolExecutor executor;
    public Queue<Runnable> taskQueue;
    public RejectedExecutionHandler rejectHandler;
    public final Object lock;

    /**
     * Rejected tasks are queued under the per-pool lock, which PoolMonitor also holds while
     * polling, so offer and poll never interleave.
     */
    public final void setupRejectHandler() {
        this.rejectHandler = new RejectedExecutionHandler() {
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                synchronized(lock) {
                    taskQueue.offer(r);
                }
            }
        };
    }

    public ManagedThreadPool() {
        this(4, 4, 0L, keepAliveUnit, false, null);
    }

    public ManagedThreadPool(int corePoolSize, int maxPoolSize, long timeoutSeconds, TimeUnit timeUnit, boolean usePriority, final ThreadPoolCallback callback) {
        this.lock = new Object();
        this.taskQueue = new ConcurrentLinkedQueue<>();
        // The first pool constructed starts the shared monitor and scheduler with no initial
        // delay; later pools reuse them.
        if (monitor == null) {
            monitor = new PoolMonitor();
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleAtFixedRate(monitor, 0L, 1500L, TimeUnit.MILLISECONDS);
        }
        this.setupRejectHandler();
        BlockingQueue<Runnable> workQueue;
        // PriorityBlockingQueue's 16 is only an initial capacity, and it needs Comparable tasks.
        // The linked queue holds at most 16 tasks, and once it and all threads are full, new tasks
        // overflow to the reject handler.
        if (usePriority) {
            workQueue = new PriorityBlockingQueue<Runnable>(16);
        } else {
            workQueue = new LinkedBlockingQueue<Runnable>(16);
        }
        if (callback == null) {
            this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, timeoutSeconds, timeUnit, workQueue, this.rejectHandler);
        } else {
            // With a callback, the subclassed executor drops a thread to minimum priority before
            // it runs a PriorityTask.
            this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, timeoutSeconds, timeUnit, workQueue, this.rejectHandler) {
                @Override
                public void afterExecute(Runnable r, Throwable t) {
                }
                @Override
                public void beforeExecute(Thread t, Runnable r) {
                    if (r instanceof ExecutorFactory.PriorityTask) {
                        t.setPriority(Thread.MIN_PRIORITY);
                    }
                }
            };
        }
    }

    static {
        keepAliveUnit = TimeUnit.SECONDS;
        pools = new HashMap<>();

        scheduler = null;
        monitor = null;
    }

    public static class PoolMonitor implements Runnable {
        public PoolMonitor() {
        }

        public void run() {
            // Holding the pools lock stops the map from changing during iteration.
            synchronized(ManagedThreadPool.pools) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Collection<ManagedThreadPool> values = ManagedThreadPool.pools.values();
                if (values != null && values.size() > 0) {
                    for (ManagedThreadPool t : values) {
                        synchronized(t.lock) {
                            if (!t.taskQueue.isEmpty()) {
                                // At most one parked task per pool is resubmitted per tick, e.g.
                                // ten overflowed tasks take about 15 seconds to be handed back. A
                                // task rejected again goes back to the tail of the queue.
                                Runnable task = t.taskQueue.poll();
                                if (task != null) {
                                    t.executor.execute(task);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    public interface ThreadPoolCallback {
    }
}
