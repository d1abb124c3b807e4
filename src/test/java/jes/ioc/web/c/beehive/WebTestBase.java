package jes.ioc.web.c.beehive;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.CharacterEncodingFilter;

import jes.pub.runtime.LoginFilter;

/** The program's own Spring configuration (the XML files web.xml names) with a MockMvc over its DispatcherServlet. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration(locations = { "file:src/main/webapp/WEB-INF/applicationContext.xml",
        "file:src/main/webapp/WEB-INF/beehive-servlet.xml" })
public abstract class WebTestBase {

    @Autowired
    protected WebApplicationContext context;

    protected MockMvc mvc;

    /** The templates deployTaskOnce has deployed in this run (the Spring context and its database live as long). */
    private static final Set<String> DEPLOYED = new HashSet<String>();

    /** The program's database (one in-memory H2 database for every test class of a run). */
    protected JdbcTemplate jdbc;

    @Autowired
    private DataSource dataSource;

    @Before
    public void setUpMvc() throws Exception {
        LoginFilter loginFilter = new LoginFilter();
        loginFilter.init(new MockFilterConfig());
        mvc = MockMvcBuilders.webAppContextSetup(context)
                .addFilters(new CharacterEncodingFilter("UTF-8", true), loginFilter).build();
        jdbc = new JdbcTemplate(dataSource);
    }

    /**
     * Makes task template ttId (monthly, MANUAL, summary type S01, reports R01 and R02, banks 10000, 11000, 12000,
     * and the roles/authorities the fill pages need) through the task manager's own handlers, and deploys its
     * instance for dataDate through deploryTask.html, synchronously; the reports end in INPUT.
     * <p>
     * ttId must be new to the database (all test classes of a run share one database), e.g. named after the test, and
     * dataDate should be one that no other test class deploys on: a report status is keyed by report, bank and date
     * whatever the template, so a second template's init finds the first one's rows and makes none of its own.
     * Pass dataDate as a month end "yyyy-MM-dd", e.g. "2024-03-31": the instance is keyed by the month's last day
     * (any day of the month deploys that instance), and the handlers that read the instance take that date.
     * <p>
     * Made: the template (ssId BEEHIVE, frequency M, needReview/needAuditSelf/needAuditSup Y, no batch, no work
     * calendar); its reports R01 (order 1) and R02 (order 2); its banks 10000, 11000, 12000 with deadline "0 12:30";
     * roles R_INPUT, R_REVIEW and R_AUDIT granted on it (saveRoleResOfTaskTpl.ajax), which give admin, user1 and user2,
     * their members, the TASK_TPL authority on it. Deployed with isInitAuto=Y: the instance (TASK_STATUS INPUT), its three banks and the
     * reports with a caliber for the date, then every operation of the seed's operation list (init first) over
     * them (init, calc, total, verify, warning on the seed), so each of the 3 banks x 2 reports has a report status
     * INPUT (VERIFY_STATUS and WARNING_STATUS PASS on the seed's data, TOTAL_VERIFT_STATUS NOTRUN).
     * Users see the instance's banks through their institution authority (admin all three, user1 11000, user2 12000).
     */
    protected void deployTask(String ttId, String dataDate) throws Exception {
        String ss = "BEEHIVE";
        mvc.perform(post("/insertTaskTemplate.ajax").param("f", "*.R0102.insertTaskTemplate").param("ssId", ss)
                .param("taskTemplateId", ttId).param("taskTemplateName", ttId + " 月报任务").param("taskFrequence", "M")
                .param("startMode", "MANUAL").param("summaryTypeId", "S01").param("bankBySumType", "N")
                .param("needReview", "Y").param("needAuditSelf", "Y").param("needAuditSup", "Y")
                .param("needFourEyes", "N").param("needSubmitCheck", "N").param("systemDeadline", "5 18:00")
                .param("systemAudDeadline", "10 18:00")).andExpect(status().isOk());
        postJson("/saveTaskTemplateReports.ajax", "saveTaskTemplateReports", "[" + ttRow(ss, ttId, "reportId", "R01", ",\"runOrder\":1")
                + "," + ttRow(ss, ttId, "reportId", "R02", ",\"runOrder\":2") + "]");
        StringBuilder banks = new StringBuilder();
        for (String bank : new String[] { "10000", "11000", "12000" }) {
            banks.append(banks.length() == 0 ? "[" : ",").append(ttRow(ss, ttId, "bankId", bank, ",\"innerLastOffset\":\"0 12:30\""));
        }
        postJson("/saveTaskTemplateBanks.ajax", "saveTaskTemplateBanks", banks.append("]").toString());
        StringBuilder roles = new StringBuilder();
        for (String role : new String[] { "R_INPUT", "R_REVIEW", "R_AUDIT" }) {
            roles.append(roles.length() == 0 ? "[" : ",").append("{\"resId\":\"TASK_TPL\",\"roleId\":\"" + role
                    + "\",\"resImpId\":\"" + ttId + "\",\"resImpName\":\"" + ttId + "\",\"ssId\":\"" + ss + "\"}");
        }
        postJson("/saveRoleResOfTaskTpl.ajax", "saveRoleResOfTaskTpl", roles.append("]").toString());
        String answer = mvc.perform(get("/deploryTask.html").param("ssId", ss).param("taskTemplateId", ttId)
                .param("dataDate", dataDate).param("isInitAuto", "Y")).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString();
        assertEquals("deploryTask.html for " + ttId + " " + dataDate, "{\"success\":1}", answer);
    }

    /** deployTask once a run for each template, for a test class to call from its @Before. */
    protected void deployTaskOnce(String ttId, String dataDate) throws Exception {
        if (!DEPLOYED.contains(ttId)) {
            deployTask(ttId, dataDate);
            DEPLOYED.add(ttId);
        }
    }

    private static String ttRow(String ss, String ttId, String key, String value, String more) {
        return "{\"ssId\":\"" + ss + "\",\"taskTemplateId\":\"" + ttId + "\",\"" + key + "\":\"" + value + "\"" + more + "}";
    }

    private void postJson(String url, String name, String json) throws Exception {
        mvc.perform(post(url).param("f", "*.R0102." + name).contentType(MediaType.APPLICATION_JSON).content(json))
                .andExpect(status().isOk());
    }
}
