/*
 * A plugin interface with one method that takes a report id and a bank id and returns a string.
 */
package jes.beehive.entity;

import jes.pub.annotation.PluginDesc;

@PluginDesc(name = "BeforeSubmitCheck", desc = "报表提交前检查")
public interface BeforeSubmitCheck {
	
	@PluginDesc( name = "beforeSubmit", desc = "报表提交前检查，提示报表依赖的本期的其他报表是否已经填报完成")  
	String beforeSubmit( String reportId, String bankId) ; 
	
	
}
