/* Stand-in for the absent in-house framework (jes.subsystem.s): runs work in the background, with the caller's Login bound to the worker thread. */
package jes.subsystem.s;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PreDestroy;

import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class AsynRunner {
    private static final Logger logger = Logger.getLogger(AsynRunner.class);

    private final AtomicInteger threadCount = new AtomicInteger();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "jes-asyn-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    /** Starts task on a background thread and returns at once. */
    public void run(final Runnable task) {
        final Login login = LoginManager.getLogin();
        executor.execute(() -> {
            LoginManager.setLogin(login);
            try {
                task.run();
            } catch (Throwable t) {
                logger.error("background task failed", t);
            } finally {
                LoginManager.setLogin(null);
            }
        });
    }

    @PreDestroy
    public void shutdown() {
        executor.shutdown();
    }
}
