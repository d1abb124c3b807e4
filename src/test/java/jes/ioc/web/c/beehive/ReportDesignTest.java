/*
 * Checks that the seeded report designs load: ReportService chooses R01's caliber for a 2024 date,
 * and getCheckReport returns R01 and R02 in that order.
 */
package jes.ioc.web.c.beehive;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.fasterxml.jackson.databind.ObjectMapper;

import jes.ioc.s.beehive.ReportService;

public class ReportDesignTest extends WebTestBase {

    @Autowired
    private ReportService reportService;

    /** The seed's report designs load: R01's caliber covers 2024, and the task manager lists R01 and R02. */
    @Test
    public void seedDesignsLoad() throws Exception {
        // For the date 2024-06-30, the caliber chosen for R01 is R01_2020.
        assertEquals("R01_2020", reportService.getCaliber("R01", "2024-06-30").getCaliberId());
        String json = mvc.perform(get("/getCheckReport.ajax").param("f", "*.R0102.getCheckReport").param("ssId", "BEEHIVE"))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
        List<String> reportIds = new ArrayList<String>();
        // The body is a JSON array of objects. REPORT_ID is collected in array order, so the
        // assertion also checks the order.
        for (Map<?, ?> report : new ObjectMapper().readValue(json, Map[].class)) {
            reportIds.add((String) report.get("REPORT_ID"));
        }
        assertEquals(Arrays.asList("R01", "R02"), reportIds);
    }
}
