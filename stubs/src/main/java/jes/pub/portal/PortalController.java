/* Stand-in for the absent in-house framework's portal (jes.pub.portal): the home page that shows the signed-in user's
 * to-do tabs, one grid per tab from MyTasksServiceModel.getMyTasksContent (script under "gridMap"), and the counts of
 * getMyTaskTotalInfo. A to-do row's action opens its report (the script of getReport.do / getReportLook.do) as a tab. */
package jes.pub.portal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

import jes.pub.model.MyTasksServiceModel;
import jes.pub.runtime.Login;
import jes.pub.runtime.LoginManager;
import jes.utils.StringUtil;

@Controller
public class PortalController {

    @Autowired
    private MyTasksServiceModel myTasksService;

    @RequestMapping("portal.do")
    public String portal(ModelMap model, @RequestParam(value = "ssId", defaultValue = "BEEHIVE") String ssId,
            @RequestParam(value = "pageSize", defaultValue = "10") String pageSize) {
        Login login = LoginManager.getLogin();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ssId", ssId);
        params.put("pageSize", pageSize);
        params.put("userId", login.getUserId());
        params.put("instId", login.getInstId());
        List<Map<String, Object>> tabs = myTasksService.getMyTasksContent(params);
        StringBuilder grids = new StringBuilder();
        for (Map<String, Object> tab : tabs) {
            grids.append(grids.length() == 0 ? "" : ",\n").append(tab.get("gridMap"));
        }
        Map<String, String> countParams = new HashMap<String, String>();
        countParams.put("userId", login.getUserId());
        countParams.put("instId", login.getInstId());
        String counts = StringUtil.jsonFromObject(myTasksService.getMyTaskTotalInfo(countParams));
        model.put("content", "var me = { viewDataFill: function (target, title, ssId, url, icon) {\n"
                + "  Ext.Ajax.request({ url: url, success: function (resp) {\n"
                + "    var panel = eval(resp.responseText), tabs = Ext.ComponentQuery.query(target)[0];\n"
                + "    if (panel && panel.isComponent) { panel.closable = true; tabs.setActiveTab(tabs.add(panel)); }\n"
                + "  } });\n"
                + "} };\n"
                + "Ext.onReady(function () {\n"
                + "  var counts = " + counts + ";\n"
                + "  Ext.create('Ext.container.Viewport', { layout: 'border', items: [\n"
                + "    { region: 'north', xtype: 'grid', title: '待办统计', height: 150, store: Ext.create('Ext.data.Store', { fields: counts.length ? Ext.Object.getKeys(counts[0]) : [], data: counts }),\n"
                + "      columns: Ext.Array.map(counts.length ? Ext.Object.getKeys(counts[0]) : [], function (k) { return { text: k, dataIndex: k, flex: 1 }; }) },\n"
                + "    { region: 'center', xtype: 'tabpanel', id: 'main_report_Tasks', title: '我的待办', items: [\n" + grids + "\n    ] }\n"
                + "  ] });\n"
                + "});");
        return "nojsp";
    }
}
