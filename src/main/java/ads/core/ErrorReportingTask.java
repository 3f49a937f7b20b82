/*
 * Runs work and then always calls onDone once, whether work succeeds or throws. On any Throwable
 * it reports the error to the SDK, calls onError, and calls onDone from a finally block, so onDone
 * still runs if the report or onError fails.
 */
package ads.core;

import java.io.IOException;

public abstract class ErrorReportingTask implements Runnable {
    public abstract void work() throws IOException;

    public abstract void onDone();

    public abstract void onError(Throwable exc);

    @Override
    public final void run() {
        try {
            work();
        } catch (Throwable exc) {
            try {
                AdSdk.getInstance().warn(exc);
                onError(exc);
            } finally {
                onDone();
            }
            return;
        }
        onDone();
    }
}
