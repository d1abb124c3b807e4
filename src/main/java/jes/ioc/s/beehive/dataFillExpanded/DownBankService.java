/*
 * Supplies a tree panel, shown in the south region and starting collapsed, that lists the
 * subordinate banks of a report with their input and verification status. initModel registers the
 * service under "downBank" and fills the shared map with the field and column definitions.
 * getExpandedPage merges that map into the treeExpanded.js template. getExpandedDatas turns the
 * status rows from TaskManagerService into tree nodes, and each node id feeds the edit handler of
 * the action column.
 */
package jes.ioc.s.beehive.dataFillExpanded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import jes.beehive.factory.DataFillExpandedFactory;
import jes.ioc.s.beehive.ReportStatusService;
import jes.ioc.s.beehive.TaskManagerService;
import jes.pub.entity.Inst;
import jes.pub.model.ReportStatusTreeNodeMode;
import jes.pub.model.TreeModel;
import jes.pub.runtime.Login;
import jes.subsystem.dao.InstMapper;
import jes.tools.EasyMap;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DownBankService extends DataFillExpandedFactory{ 
	
	@Autowired
	private TaskManagerService taskManagerService;
	
	@Autowired
	private InstMapper instMapper;
	
	/**
	 * Template model built once in initModel and read by every getExpandedPage call; it holds
	 * fields, expanded, text, name and columns.
	 */
	private Map<String,Object> map = new HashMap<String,Object>();
	
	@PostConstruct
	private void initModel(){
		register("downBank",this);
		setText("下级机构状态");
		setIconCls("download-orange-icon");
		setRegion(REGION.south.name());
		setEventType(EVENT_TYPE.expButton.name()); 
		setDefPage("treeExpanded.js");
		
		List<String> fieldList = new ArrayList<String>();
		fieldList.add("id");
		fieldList.add("inputStatus");
		fieldList.add("text");
		fieldList.add("verifyStatus");
		
		map.put("fields", fieldList);
		map.put("expanded", false);  
		// setText must run before this line, because the panel title is read back here through
		// getText().
		map.put("text",this.getText());  
		map.put("name",this.getType());  
		
		List<Object> columnList = new ArrayList<Object>();
		
		columnList.add(new EasyMap().putValue("xtype", "treecolumn").putValue("text","下级机构").putValue("flex",2).putValue("dataIndex","text"));
		columnList.add(new EasyMap().putValue("text","报表状态").putValue("flex",1).putValue("dataIndex","inputStatus"));
		columnList.add(new EasyMap().putValue("text","校验状态").putValue("flex",1).putValue("dataIndex","verifyStatus"));
		// The handler finds the tree panel whose name equals the same getType() value stored under
		// "name", then opens the report for the clicked row, passing record.get('id'), which
		// getExpandedDatas sets to the bank id.
		columnList.add(new EasyMap().putValue("xtype","actioncolumn").putValue("text","修改数据").putValue("flex",1).putValue("iconCls","edit-icon").putValue("handler",
				"function(tree, rowIndex, colIndex, item, e, record, row){ var owner = tree.up('treepanel[name="+this.getType()+"]').owner; owner.openNew(owner.ssId, owner.taskTemplateId, owner.reportId, record.get('id'), owner.dataDate, owner.editable , owner.reportStatus);}"));
		map.put("columns", columnList);
		
	}

	@Override
	public String getExpandedPage() {
		return TextTemplateUtil.mergingByClassPath("jes/beehive/vm/"+this.getDefPage(), map); 
	}

	@Override
	public TreeModel getExpandedDatas(Map<String, String> paramsMap) { 
		List<Map<String, Object>> dataList = (List)this.taskManagerService.getSubBanksOfReportStatus(paramsMap);
		Map<String, Inst> bankMap = Login.getCachedBank(this.instMapper);
		TreeModel treeModel = new TreeModel();
		for(Map<String, Object> data : dataList){
			ReportStatusTreeNodeMode model = new ReportStatusTreeNodeMode();
			String bankId = (String)data.get("BANK_ID");
			model.setId(bankId);
			model.setText(StringUtil.idNameText(bankId,bankMap.get(bankId).getInstName()));
			model.setIconCls("star-full-icon");
			// The raw INPUT_STATUS and VERIFY_STATUS codes are translated through
			// ReportStatusService.statusContext and verifyStatusContext before being shown.
			model.setInputStatus(ReportStatusService.statusContext.get(data.get("INPUT_STATUS")));
			model.setVerifyStatus(ReportStatusService.verifyStatusContext.get(data.get("VERIFY_STATUS")));
			// Every node is marked non-leaf and added at the top level with a null parent, so the
			// tree has no nesting.
			model.setLeaf(false);
			
			treeModel.addNode(model, null);
		}
		return treeModel;
	} 

	@Override
	public Map<String, Object> getExpandedClickCells(Map<String, Object> params) { 
		return null;
	}
	
}
