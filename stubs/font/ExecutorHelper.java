package font;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

/**
 * Stand-in for AndroidX core's RequestExecutor (not served here): a one-thread pool of the given
 * priority, a run whose result is posted back to the caller's looper (the main one where the caller
 * has none), and a submit that waits at most a timeout.
 */
final class ExecutorHelper {
    static ExecutorService createExecutor(final String name, final int priority, int keepAliveMs) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, keepAliveMs,
                TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(),
                runnable -> new Thread(() -> {
                    Process.setThreadPriority(priority);
                    runnable.run();
                }, name));
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    static <T> void execute(Executor executor, final Callable<T> callable, final Consumer<T> reply) {
        final Handler handler = Looper.myLooper() == null
                ? new Handler(Looper.getMainLooper()) : new Handler(Looper.myLooper());
        executor.execute(() -> {
            T result;
            try {
                result = callable.call();
            } catch (Exception e) {
                result = null;
            }
            final T value = result;
            handler.post(() -> reply.accept(value));
        });
    }

    static <T> T submitAndWait(ExecutorService executor, Callable<T> callable, int timeoutMs)
            throws InterruptedException {
        Future<T> future = executor.submit(callable);
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }
}
