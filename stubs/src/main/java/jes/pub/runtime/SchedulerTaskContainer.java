/* Stand-in for the absent in-house framework (jes.pub.runtime): a bean that supplies scheduled tasks to the scheduler. */
package jes.pub.runtime;

import java.util.List;

public interface SchedulerTaskContainer {

    /** The tasks to schedule, built afresh on each call. */
    List<AbstractScheduledTask> list();
}
