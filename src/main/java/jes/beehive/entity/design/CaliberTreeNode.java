/*
 * Builds tree nodes for a report and its calibers: a report node shows the report's display text
 * and, through addCalibers, gets one child per caliber labelled with its date range.
 */
package jes.beehive.entity.design;

import java.util.List;

import jes.pub.model.TreeNodeModel;

public class CaliberTreeNode extends TreeNodeModel {
	
	
	public CaliberTreeNode(Report report){
		this.setId(report.getReportId());
		this.setText(report.getDisplay());
	}
	
	public CaliberTreeNode(Caliber caliber){
		this.setId(caliber.getCaliberId());
		this.setText(caliber.getDisplayPeriod());
	}
	
	public void addCalibers(List<Caliber> list){
		for(Caliber caliber:list){
			this.addChild(new CaliberTreeNode(caliber));
		}		
	}
	
}
