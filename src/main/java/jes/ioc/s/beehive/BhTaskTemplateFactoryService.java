/*
 * Supplies the scheduler container with runtime tasks built from stored task templates. list reads
 * every template, and registerTaskTemplate wraps each AUTO-mode one in a RuntimeTaskTemplate. That
 * wrapper holds the task and cluster services, a composed task id, the frequency type, the day
 * offset and the start time.
 */
package jes.ioc.s.beehive;

import java.util.LinkedList;
import java.util.List;

import jes.beehive.entity.TaskTemplate;
import jes.beehive.tools.RuntimeTaskTemplate;
import jes.ioc.dao.beehive.TaskTemplateMapper;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.SchedulerTaskContainer;
import jes.subsystem.s.ClusterService;
import jes.subsystem.s.SchedulerTaskRunner;
import jes.tools.frequence.FrequenceType;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务调度服务
 * */

@Service
public class BhTaskTemplateFactoryService implements SchedulerTaskContainer {
	private static final Logger logger = Logger.getLogger(BhTaskTemplateFactoryService.class);
	@Autowired
	private SchedulerTaskRunner schedulerTaskRunner;
	
	@Autowired
	private TaskManagerService taskManagerService;
	@Autowired
	private TaskTemplateMapper taskTemplateMapper;
	@Autowired
	private ClusterService clusterService;
	
	
	private RuntimeTaskTemplate registerTaskTemplate(TaskTemplate template) {
		RuntimeTaskTemplate rtt = new RuntimeTaskTemplate();
		rtt.setTaskTemplate(template);
		rtt.setTaskManagerService(taskManagerService);
		rtt.setClusterService(clusterService);
		// For example, ssId S1 and template 7 give "S1(BEEHIVE)-TASK:7".
		rtt.setTaskId(template.getSsId()+"(BEEHIVE)-TASK:"+template.getTaskTemplateId());
		rtt.setFrequenceType(FrequenceType.getTypeByString(template.getTaskFrequence()));
		// The offset is narrowed to short, so a null offsetDays throws NullPointerException.
		rtt.setOffsetDay((template.getOffsetDays().shortValue()));
		rtt.setStartTime(template.getStartTime());
		// When no login is bound, the user id defaults to "admin".
		rtt.setLonginUserId(null==LoginManager.getLogin()?"admin":LoginManager.getLogin().getUserId());
		return rtt;
	}

	public List<AbstractScheduledTask> list() {
		List<AbstractScheduledTask> rtts = new LinkedList<AbstractScheduledTask>();
		// 抽取需要注册的模板
		for (TaskTemplate template : taskTemplateMapper.getAllTaskTemplate()) {
			// 只有自动加载任务才注册
			if ("AUTO".equals(template.getStartMode()))
				rtts.add(registerTaskTemplate(template));
		}
		// Templates with any start mode other than AUTO are left out.
		return rtts;
	}
}
