/*
 * Returns an online log for one worker thread and the current user to a polling client. For auto
 * or hand windows, or when no logTime is sent, the whole log is fetched; otherwise the query is
 * filtered by the client's logTime. The reply holds the HTML-encoded lines and the latest logTime,
 * which the client sends back on its next poll.
 */
package jes.ioc.web.c.beehive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jes.pub.entity.OnlineLog;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.OnlineLogService;
import jes.utils.HtmlEncoder;
import jes.utils.StringUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class OnlineLogController {
	
	@Autowired
	private OnlineLogService onlineLogService;
	
	/**获取报表填报在线刷新日志
	 * @param logTime 缓存在客户端刷新时间
	 * @param ssId 子系统编号
	 * @return
	 */
	@RequestMapping(value="refreshOnlineLog.ajax",params={"f=*.R0101.onlineLog"})
	@ResponseBody
	public HashMap<String,String> refreshOnlineLog(@RequestParam("winType") String winType,@RequestParam("logTime") String logTime,@RequestParam("threadId") String threadId,@RequestParam("ssId") String ssId){
		//获取指定thread的日志，返回刷新后的日志
		OnlineLog onlineLog=new OnlineLog();
		onlineLog.setThreadId(threadId);
		onlineLog.setUserId(LoginManager.getUserId());
		List<OnlineLog> onlineLogList=new ArrayList<OnlineLog>();
		HashMap<String,String> hashMap=new HashMap<String,String>();
		StringBuffer buf=new StringBuffer();
		
		// These window types always discard the client time, so they get the full log on every
		// call.
		if("auto".equals(winType)||"hand".equals(winType)){
			logTime="";
		}
		//客户端执行每个计划任务刷新一次，服务端需要从数据库查询所有的记录
		if(StringUtil.isEmpty(logTime)){
			onlineLogList=onlineLogService.getonlineLogList(onlineLog);
		}else{
			onlineLog.setLogTime(logTime);
			hashMap.remove("logTime");
			// If the time-filtered query returns no rows, this echoed client time is what the
			// client keeps.
			hashMap.put("logTime",logTime);
			onlineLogList=onlineLogService.getonlineLogListByLogTime(onlineLog);	//客户端再次执行计划任务刷新时，服务端需要从数据库查询同步客户端时间的数据
		}
		if(onlineLogList!=null&&onlineLogList.size()>0){
			// Each row overwrites logTime, so the last row's time is returned; each line reads
			// "time:  info" followed by a newline.
			for(int i=0;i<onlineLogList.size();i++){
				hashMap.remove("logTime");
				hashMap.put("logTime",onlineLogList.get(i).getLogTime());	//刷新完数据以后服务端更新客户端时间值
				buf.append(onlineLogList.get(i).getLogTime()).append(":  ").append(onlineLogList.get(i).getLogInfo()).append("\n");
			}
		}
		// The html key is always present, as an empty string when no rows were found.
		hashMap.put("html",HtmlEncoder.encode(buf.toString()));
		return hashMap;
	}
	
	
	
	
}
