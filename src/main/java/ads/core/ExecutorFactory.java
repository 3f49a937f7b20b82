package ads.core;

/**
 * Creates its thread pool on the first task and runs every task on it.
 */
public abstract class ExecutorFactory {
    public ManagedThreadPool pool;

    public abstract ManagedThreadPool createExecutor();

    public void execute(Runnable task) {
        synchronized (this) {
            if (pool == null) {
                pool = createExecutor();
            }
        }
        pool.executor.execute(task);
    }

    /**
     * A task that runs at the lowest thread priority.
     */
    public interface PriorityTask extends Runnable {
    }
}
