package jes.ioc.web.c.beehive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.Test;

/** Analysis models: their tree, designers, saving and the queries over them (AnalysisModelController). */
public class AnalysisTest extends WebTestBase {

    private String call(String url, String... params) throws Exception {
        org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder request = post("/" + url)
                .param("f", "*.AM0001").param("ssId", "BEEHIVE");
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /** J6: the home page offers every model type when no button hides one. */
    @Test
    public void homePageOffersEveryModelType() throws Exception {
        String page = (String) mvc.perform(get("/analysisModel.do").param("f", "*.AM0001").param("ssId", "BEEHIVE"))
                .andExpect(status().isOk()).andReturn().getModelAndView().getModel().get("content");
        assertTrue(page, page.contains("var showModel = 'jqzbsjxlgj';"));
    }

    /** J7: each designer chains its trees and grid into one script; the trees answer. */
    @Test
    public void designersChainTheirTrees() throws Exception {
        assertTrue(call("advancedDefine.do").contains("var dateTree = Ext.create"));
        assertTrue(call("proportionDefine.do").contains("'zb'"));
        assertTrue(call("timeSeriesDefine.do").contains("var bankTree = Ext.create"));
        assertTrue(call("dynamicDefine.do").contains("getDateYdTree.ajax"));
        assertTrue(call("getBankTree.ajax").contains("\"id\":\"lowerLevel\""));
        assertTrue(call("getDateYdTree.ajax").contains("\"id\":\"yd\""));
        assertTrue(call("getDateTree.ajax").contains("\"id\":\"multPeriod\""));
        assertEquals(2, call("getFreqsByPeriod.ajax", "extInfo", "multPeriod#M#2").split("dataIndex").length - 1);
    }

    /** J8: a saved model is listed under its owner's group of the tree, and gone once deleted. */
    @Test
    public void savedModelIsListedUnderItsGroupUntilDeleted() throws Exception {
        assertTrue(call("saveAnalysisModel.ajax", "modelName", "M_SAVE", "modelType", "gj", "modelRole", "dept",
                "modelConfig", "{}").contains("\"success\":true"));
        String id = jdbc.queryForObject("select MODEL_ID from beehive_analysis_model where MODEL_NAME='M_SAVE'", String.class);
        String tree = call("getAnalysisModelTree.ajax");
        assertTrue(tree, tree.contains("\"id\":\"dept\",\"text\":\"部门\""));
        assertTrue(tree, tree.matches(".*\"id\":\"dept\".*\"children\":\\[\\{\"id\":\"" + id + "\".*\"id\":\"pub\".*"));
        assertTrue(call("deleteAnalysisModel.ajax", "modelId", id).contains("\"success\":true"));
        assertFalse(call("getAnalysisModelTree.ajax").contains(id));
    }
}
