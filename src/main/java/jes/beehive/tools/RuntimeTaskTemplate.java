/*
 * Scheduled task that issues one task template's work for a data date. A per-system configuration
 * flag, which defaults to N, chooses between sending a distributed job through ClusterService and
 * deploying directly through TaskManagerService. The template, services and user id must be set
 * before any task method is called.
 */
package jes.beehive.tools;

import java.util.Map;

import jes.beehive.entity.DeploryTaskParameter;
import jes.beehive.entity.TaskInstance;
import jes.beehive.entity.TaskInstanceKey;
import jes.beehive.entity.TaskTemplate;
import jes.ioc.s.beehive.TaskManagerService;
import jes.pub.runtime.AbstractScheduledTask;
import jes.pub.runtime.JesConfig;
import jes.pub.runtime.ScheduledTaskResult;
import jes.subsystem.s.ClusterService;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;

public class RuntimeTaskTemplate extends AbstractScheduledTask {

	private static final Logger logger = Logger.getLogger(RuntimeTaskTemplate.class);

	private TaskManagerService taskManagerService;

	private ClusterService clusterService;

	private TaskTemplate taskTemplate;

	private String longinUserId;

	public String getLonginUserId() {
		return longinUserId;
	}

	public void setLonginUserId(String longinUserId) {
		this.longinUserId = longinUserId;
	}

	public TaskTemplate getTaskTemplate() {
		return taskTemplate;
	}

	public void setTaskTemplate(TaskTemplate taskTemplate) {
		this.taskTemplate = taskTemplate;
	}

	public TaskManagerService getTaskManagerService() {
		return taskManagerService;
	}

	public void setTaskManagerService(TaskManagerService taskManagerService) {
		this.taskManagerService = taskManagerService;
	}

	public ClusterService getClusterService() {
		return clusterService;
	}

	public void setClusterService(ClusterService clusterService) {
		this.clusterService = clusterService;
	}

	/**
	 * Returns true when work for this date already exists. With the job flag on, an existing
	 * DEPLORY_TASK_<ssId> job for this template counts. In either mode, a stored instance keyed by
	 * system, template and date also counts. Errors are logged and then rethrown.
	 */
	public boolean checkRunned(String dataDate) throws Throwable {
		try {
			String ssId = this.taskTemplate.getSsId();
			if ("Y".equals(JesConfig.getConfigValue(ssId + "." + ssId + "_" + "DEPLORY_TASK" + "_DJOB", "N"))) {
				if (this.taskManagerService.isExistDjob("DEPLORY_TASK" + "_" + ssId,
						dataDate, this.taskTemplate.getTaskTemplateId())) {
					logger.info("=============任务下发失败：[" + this.taskTemplate.getTaskTemplateId() + "][" + dataDate
							+ "]DJOB实例已存在！");
					return true;
				}
			}
			TaskInstanceKey key = new TaskInstanceKey();
			key.setSsId(ssId);
			key.setTaskTemplateId(this.taskTemplate.getTaskTemplateId());
			key.setDataDate(dataDate);
			TaskInstance instance = this.taskManagerService.selectByPrimaryKey(key);
			if (instance != null) {
				logger.info("=============任务下发失败：[" + this.taskTemplate.getTaskTemplateId() + "][" + dataDate
						+ "]任务实例已存在！");
				return true;
			}
			return false;
		} catch (Throwable t) {
			logger.error("checkRunned(String)", t);
			throw t;
		}
	}

	/**
	 * Delegates the batch and frequency check for this template and date to the task manager.
	 */
	public Map<String, String> checkErrorInfo(String dataDate) throws Throwable {
		return this.taskManagerService.checkByBatchAndFrequence(this.taskTemplate.getSsId(),
				this.taskTemplate.getTaskTemplateId(), dataDate, this.taskTemplate.getTaskBatch(),
				this.taskTemplate.getTaskFrequence());
	}

	public ScheduledTaskResult runTask(String dataDate) throws Throwable {
		String ssId = this.taskTemplate.getSsId();
		String taskTemplateId = this.taskTemplate.getTaskTemplateId();
		String initAuto = this.taskTemplate.getInitAuto();
		String etlJobId = this.taskTemplate.getEtlJobId();
		// A need-ready flag of Y selects REDAY; any other value selects INPUT.
		String inputType = "Y".equals(this.taskTemplate.getNeedReday()) ? "REDAY" : "INPUT";
		DeploryTaskParameter parameter = new DeploryTaskParameter(ssId, taskTemplateId, dataDate, initAuto, etlJobId,
				inputType, this.longinUserId);
		boolean result = false;
		// Uses the same flag as checkRunned. Y sends the parameters as JSON in a distributed job;
		// otherwise the task is deployed here, and the boolean becomes the success flag.
		if ("Y".equals(JesConfig.getConfigValue(ssId + "." + ssId + "_" + "DEPLORY_TASK" + "_DJOB", "N"))) {
			result = clusterService.issuedDjob("DEPLORY_TASK" + "_" + ssId, dataDate,
					StringUtil.jsonFromObject(parameter));
		} else {
			result = this.taskManagerService.deploryTask(parameter);
		}
		return new ScheduledTaskResult().setSuccess(result);
	}

	public void wirteLogger(String dataDate, ScheduledTaskResult result) throws Throwable {
	}
}
