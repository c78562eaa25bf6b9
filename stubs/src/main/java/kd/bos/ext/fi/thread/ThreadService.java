// Stand-in for the finance platform extension (thread pool): only the members this module calls.
package kd.bos.ext.fi.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;

/** Runs tasks on one shared pool of daemon threads. */
public class ThreadService {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors(), task -> {
                Thread thread = new Thread(task, "fi-thread-service");
                thread.setDaemon(true);
                return thread;
            });

    public static <T> Future<T> submit(Callable<T> task, TaskType taskType, RequestContext context) {
        return POOL.submit(task);
    }
}
