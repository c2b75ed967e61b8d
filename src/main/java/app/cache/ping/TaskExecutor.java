/*
 * Process-wide thread pool reached through getInstance, which creates it on the first call under
 * the class lock. Because its queue is unbounded, the pool grows to four threads and the
 * ten-thread maximum is never used.
 */
package app.cache.ping;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    public static TaskExecutor instance;
    public ExecutorService executor;

    public TaskExecutor() {
        executor = new ThreadPoolExecutor(4, 10, 60, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    }

    public static TaskExecutor getInstance() {
        // Lazy singleton created under the class lock.
        synchronized (TaskExecutor.class) {

            if (null == instance) {
                instance = new TaskExecutor();
            }

            return instance;
        }
    }

    public void execute(Runnable r) {
        // submit wraps the task in a Future that is discarded, so an exception thrown by the task
        // is held there rather than printed.
        executor.submit(r);
    }

    public void shutdown() {
        executor.shutdown();
    }
}
