package blackboard.util;

import blackboard.platform.log.LogServiceFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shutdown an {@link ExecutorService} instance gracefully. Invoke shutdown and wait for
 * pending tasks to terminate.
 */
public class ExecutorUtil
{
    /** The timeout in seconds before the threads are forcefully shutdown. */
    private static final int SHUTDOWN_TIMEOUT = 10;

    /**
     * Shutdown an {@link ExecutorService} instance gracefully. Invoke shutdown and wait for
     * pending tasks to terminate. If all the tasks do not terminate in the timeout interval,
     * shutdownNow is called on the thread pool. If the pending tasks do not terminate even after
     * calling a forceful shutdown, a warning is logged.
     * <p>
     * The method blocks until all the threads have finished.
     * 
     * @param executor
     *            The {@link ExecutorService} instance to shutdown
     */
    public static void shutdown(final ExecutorService executor)
    {
        // An executor that is already shut down returns at once, without waiting for tasks that
        // may still be running.
        if (executor.isShutdown())
        {
            return;
        }

        executor.shutdown();
        try
        {
            // In the worst case this blocks for about 20 seconds: 10 for a graceful finish, then
            // 10 more after shutdownNow.
            if (!executor.awaitTermination(ExecutorUtil.SHUTDOWN_TIMEOUT, TimeUnit.SECONDS))
            {
                executor.shutdownNow();
                if (!executor.awaitTermination(ExecutorUtil.SHUTDOWN_TIMEOUT, TimeUnit.SECONDS))
                {
                    LogServiceFactory.getInstance().logWarning("Executor pool did not terminate");
                }
            }
        }
        catch (final InterruptedException e)
        {
            LogServiceFactory.getInstance().logWarning("Thread interrupted! Shutting down pool now.", e);
            executor.shutdownNow();
            // Restores the interrupt flag so callers up the stack still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
