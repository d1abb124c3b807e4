package jes.ioc.web.c.beehive;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Task templates, their deployment and task instances (TaskManagerController). */
public class TaskManagerTest extends WebTestBase {

    /** J83: deploryTask.html makes the instance for the month end with the template's banks, each visible to its users. */
    @Test
    public void deploysAnInstanceWithItsBanks() throws Exception {
        deployTask("TM_DEPLOY", "2024-03-15");
        assertEquals("INPUT", jdbc.queryForObject("select TASK_STATUS from beehive_task_instance where TASK_TEMPLATE_ID='TM_DEPLOY' and DATA_DATE='2024-03-31'", String.class));
        assertEquals("[10000, 11000, 12000]", jdbc.queryForList("select BANK_ID from beehive_ti_banks where TASK_TEMPLATE_ID='TM_DEPLOY' order by BANK_ID", String.class).toString());
        assertEquals("[11000]", jdbc.queryForList("select INST_ID from beehive_task_inst where TASK_TEMPLATE_ID='TM_DEPLOY' and USER_ID='user1'", String.class).toString());
    }
}
