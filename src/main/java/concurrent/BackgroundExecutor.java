/*
 * Hands each submitted task to one shared cached thread pool that reuses idle threads and starts
 * new ones as needed, so tasks may run at the same time and in any order.
 */
package concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SDK work (network, storage) off the main thread.
 */
public class BackgroundExecutor {

    private static final BackgroundExecutor instance = new BackgroundExecutor();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static BackgroundExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
