/* Stand-in for the absent in-house framework (jes.subsystem.s): the scheduler; runs the tasks of every SchedulerTaskContainer bean for their current data date, on a timer and on demand. */
package jes.subsystem.s;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PreDestroy;

import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.ScheduledTaskResult;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.tools.frequence.Frequence;

import org.apache.log4j.Logger;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Service;

/**
 * Each run asks every SchedulerTaskContainer bean for its tasks. A task whose start time (HH:mm) has come
 * gets its data date: the last period end (of its frequency) on or before today minus its offset days.
 * Then checkRunned (true: skip), checkErrorInfo (pass "false": skip), runTask and wirteLogger are called.
 * The timer runs every scheduler.intervalSeconds when scheduler.enabled is true (classpath beehive.properties).
 */
@Service
public class SchedulerTaskRunner implements ApplicationContextAware, ApplicationListener<ContextRefreshedEvent> {
    private static final Logger logger = Logger.getLogger(SchedulerTaskRunner.class);

    private static final String SETTINGS = "beehive.properties";
    private static final long DEFAULT_INTERVAL_SECONDS = 300;
    private static final Pattern TIME = Pattern.compile("(\\d{1,2}):(\\d{2})");

    private ApplicationContext applicationContext;
    private ScheduledExecutorService timer;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Starts the timer once this context is ready, if the settings enable it. */
    @Override
    public synchronized void onApplicationEvent(ContextRefreshedEvent event) {
        if (event.getApplicationContext() != applicationContext || timer != null) {
            return;
        }
        Properties settings = new Properties();
        try {
            settings = PropertiesLoaderUtils.loadProperties(new ClassPathResource(SETTINGS));
        } catch (IOException e) {
            logger.warn(SETTINGS + " not readable, scheduler stays off", e);
        }
        if (!"true".equalsIgnoreCase(settings.getProperty("scheduler.enabled", "false").trim())) {
            logger.info("scheduler is off");
            return;
        }
        long interval = DEFAULT_INTERVAL_SECONDS;
        try {
            interval = Long.parseLong(settings.getProperty("scheduler.intervalSeconds", "").trim());
        } catch (NumberFormatException e) {
            logger.warn("scheduler.intervalSeconds is not a number, using " + interval);
        }
        timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "jes-scheduler");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleWithFixedDelay(this::runOnce, interval, Math.max(1, interval), TimeUnit.SECONDS);
        logger.info("scheduler runs every " + interval + " seconds");
    }

    @PreDestroy
    public synchronized void stop() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    /** One run of every scheduled task, now. */
    public void runOnce() {
        runOnce(new Date());
    }

    /** One run of every scheduled task as at the given moment. */
    public synchronized void runOnce(Date now) {
        for (SchedulerTaskContainer container : applicationContext.getBeansOfType(SchedulerTaskContainer.class).values()) {
            List<AbstractScheduledTask> tasks;
            try {
                tasks = container.list();
            } catch (RuntimeException e) {
                logger.error("tasks of " + container.getClass().getName() + " not listed", e);
                continue;
            }
            for (AbstractScheduledTask task : tasks) {
                run(task, now);
            }
        }
    }

    private void run(AbstractScheduledTask task, Date now) {
        if (task.getFrequenceType() == null) {
            logger.warn("task " + task.getTaskId() + " has no known frequency, not run");
            return;
        }
        if (!started(task.getStartTime(), now)) {
            return;
        }
        String dataDate = dataDate(task, now);
        try {
            if (task.checkRunned(dataDate)) {
                return;
            }
            Map<String, String> errors = task.checkErrorInfo(dataDate);
            if (errors != null && "false".equals(errors.get("pass"))) {
                logger.warn("task " + task.getTaskId() + " [" + dataDate + "] not run: " + errors.get("errorInfo"));
                return;
            }
            logger.info("task " + task.getTaskId() + " runs for " + dataDate);
            ScheduledTaskResult result = task.runTask(dataDate);
            task.wirteLogger(dataDate, result);
        } catch (Throwable t) {
            logger.error("task " + task.getTaskId() + " [" + dataDate + "] failed", t);
        }
    }

    /** True when there is no start time, it cannot be read, or it has come on the day of now. */
    private static boolean started(String startTime, Date now) {
        if (startTime == null) {
            return true;
        }
        Matcher time = TIME.matcher(startTime);
        if (!time.find()) {
            return true;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        return minutes >= Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2));
    }

    /** The last period end of the task's frequency on or before (day of now - offset days), as yyyy-MM-dd. */
    private static String dataDate(AbstractScheduledTask task, Date now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.DAY_OF_MONTH, -task.getOffsetDay());
        String base = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        Frequence period = Frequence.getInstance(base, task.getFrequenceType());
        String dataDate = period.getDataDate();
        if (dataDate.compareTo(base) > 0) {
            dataDate = period.prev().getDataDate();
        }
        return dataDate;
    }
}
