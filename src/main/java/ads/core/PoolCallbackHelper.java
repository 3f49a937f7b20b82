package ads.core;

/**
 * Ties a ManagedThreadPool to the factory that created it.
 */
public class PoolCallbackHelper implements ManagedThreadPool.ThreadPoolCallback {
    public final ExecutorFactory factory;

    public PoolCallbackHelper(ExecutorFactory factory) {
        this.factory = factory;
    }
}
