/*
 * Turns a formula string into a readable description of its embedded functions. createDesc
 * repeatedly finds innermost function calls and stores each under a FUNCTION_n placeholder. It
 * then expands the placeholders from last to first, using templates from the map built by
 * getFunctionMap, keyed by function name plus argument count. replaceParam fills a template's
 * parameter names with the call's arguments, while calls to v go through getVfunctionDesc to the v
 * overloads, which read report, row and column names via the ReportService from TaskContext.
 * Finally || and && are rewritten as words.
 */
package jes.ioc.s.beehive;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jes.beehive.entity.design.Caliber;
import jes.beehive.model.report.Report;
import jes.beehive.mvel.context.TaskContext;
import jes.beehive.mvel.function.ExpressEngine;
import jes.beehive.mvel.function.ExpressModel;
import jes.tools.EasyMap;
import jes.tools.Entry;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

import org.apache.log4j.Logger;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;

/**
 * 将公式中的内嵌函数解析为文字说明
 */

@Service
public class FunctionParserService {

    private final static Logger logger = Logger.getLogger(FunctionParserService.class);
    
    /**
     * 
     * 对公式中的内嵌函数进行处理，按顺序扫描输出情况说明
     * @return 返回公式情况说明
     */
    public static String createDesc(
    		String formula, 
    		String reportDate, 
    		String reportKey) {
		String tempExp = "";
		// 匹配不含嵌套括号的括号块或函数调用
		String rexp2 = "\\([^\\(\\)]*\\)|\\w+\\([^\\(\\)]*\\)";
		// Holds placeholder-to-call pairs in the order found, so inner calls always get lower
		// numbers than the calls that contain them.
		List<Entry<String, String>> exlist = new LinkedList<Entry<String, String>>();
		// Filled by getFunctionMap with the names of variable-argument functions; such calls are
		// looked up with the suffix _all instead of an argument count.
		HashSet<String> restValue = new HashSet<String>();
		HashMap<String, ExpressModel> hashMap = getFunctionMap(restValue);
		String[] params;
		// 解析整个公式$formula，将其有效的部分按照序次号“FUNCTION_序次号”存储入exlist中
		Pattern pattern = Pattern.compile(rexp2);
		// The matcher is rebuilt after every replacement because formula has changed; the loop
		// ends only when no unnested bracket block or call remains. Example: min(sq(),125,36)+1
		// first yields sq() as FUNCTION_1, giving min(FUNCTION_1,125,36)+1, then the min call
		// becomes FUNCTION_2, leaving FUNCTION_2+1.
		for(Matcher matcher=pattern.matcher(formula);matcher.find();
				matcher=pattern.matcher(formula)){		
			tempExp=matcher.group();
			// 单独的括号块替换为全角括号，避免再次匹配
			if(tempExp.startsWith("(") && tempExp.endsWith(")")){
				// A bracket block with no name in front is rewritten with full-width brackets so
				// the pattern cannot find it again; without this the loop would match the same
				// block forever. Those full-width brackets stay in the returned text.
				formula=formula.substring(0, matcher.start())+tempExp.replace("(", "（").replace(")", "）")+formula.substring(matcher.end());
				continue;
			}
			tempExp = "FUNCTION_"+(exlist.size()+1);
			exlist.add(new Entry<String,String>(tempExp,matcher.group()));
			// 替换解析完毕的内容
			formula = StringUtils.replace(formula, matcher.group(), tempExp);
		}

		// 进一步解析$exlist，获取最小单元的函数
		for(int i=exlist.size()-1;i>=0;i--){
			params = null;
			// Walking backwards expands outer calls first, so the placeholders of inner calls that
			// appear in their arguments are still in the text and get replaced on a later pass.
			tempExp=exlist.get(i).getValue();
			int sz_index = tempExp.indexOf("(");
			// Each stored call has a name before its first bracket, so key is the function name
			// and the text between the outer brackets is the argument list.
			String key = tempExp.substring(0, sz_index);
			tempExp = tempExp.substring(
					(sz_index + 1), (tempExp.length() - 1)).trim();
			params = tempExp.split(",");
			// An empty argument list looks up name_0 with null params, a variable-argument
			// function looks up name_all, otherwise the comma count decides:
			// min(FUNCTION_1,125,36) looks up min_3.
			if("".equals(tempExp)){
				tempExp="0";
				params = null;
			}else if(restValue.contains(key)){
				tempExp="all";
			}else{
				tempExp=params.length+"";
			}

			// A missing map entry throws NullPointerException, which replaces the whole result
			// with a fixed message and stops expanding; any other exception is only logged and
			// leaves that placeholder in the text.
			try {
				formula = formula.replaceAll(exlist.get(i).getKey(),
						replaceParam(hashMap.get((key + "_" + tempExp)).getDescription(), params, key, reportDate, reportKey));
			} catch (NullPointerException e) {// 定义中不存在的函数或者是数据库待执行的语句
				logger.warn("有未定义的函数或者没有符合条件的数据", e);
				formula = "公式中包含未定义的函数,请确认公式的正确性;注：sql取数不能进行公式解释.";
				break;
			} catch (Exception e) {
				logger.error("公式转换错误", e);
			}
		}
		
		// 判断是否存在逻辑函数“||”
		if(formula.indexOf("||") != -1) {
			formula = formula.replace("||","或者");
		}
		// 判断是否存在逻辑函数“&&”
		if(formula.indexOf("&&") != -1) {
			formula = formula.replace("&&","并且");
		}
		return formula;
	}
	
	
	/**
	 * 函数参数描述替换
	 * @param des
	 * @param params
	 * @param functionName
	 * @param reportDate 
	 * @param reportKey
	 */
	public static String replaceParam(String des,String[] params,String functionName, String reportDate, String reportKey){
		// A description is a signature such as name(a,b), a semicolon, then a text template; with
		// no arguments only the template is returned, or the whole description if it has no
		// semicolon.
		String[] completionDescription = des.split(";");
		String rest = "";
		HashMap<String,String> hashMapValue=null;
		if(params==null){
			// 没有参数
			if(des.indexOf(";")!=-1){
				des = completionDescription[1];
			}
			return des;
		}else{
			// Calls to v skip the template and are described from report metadata instead.
			if("v".equalsIgnoreCase(functionName)){// 特殊处理v()函数
				return getVfunctionDesc(reportKey, reportDate, params, params.length);
				
			}
			
			if(completionDescription[0].indexOf("...")!=-1){
				
				// 可变参数：将全部参数拼接后作为all替换
				for(int i = 0 ; i < params.length ; i ++){
					rest += params[i]+",";
				}
				// Drops the trailing comma; params holds at least one element here because the
				// empty-argument case returned above.
				rest = rest.substring(0,rest.length()-1);
				hashMapValue = new EasyMap().putValue("all", rest);
				
			}else{
				// Signature names are paired with arguments by position.
				hashMapValue = replaceMapping(completionDescription[0],params);
			}
		}
		// The template and the name-to-argument map are passed to StringUtil.makeTruthString to
		// build the final text.
		return StringUtil.makeTruthString(completionDescription[1], hashMapValue);
	}
	
	/**
	 * Dispatches on argument count: one gives a date sentence, two mean row and column, three add
	 * a report key, four add a date or institution, and five or more use only the first five,
	 * adding an institution number.
	 */
	public static String getVfunctionDesc(String reportKey,String reportDate, String[] params, int length){
		String result = "";
		if(length==1)
			result = v(params[0]);
		else if(length==2)
		result = v(
				params[0],
				params[1],
				reportDate,
				reportKey);
		else if(length==3)
		result = v(
				params[0],
				params[1],
				params[2],
				reportDate,
				reportKey);
		else if(length==4)
		result = v(
				params[0],
				params[1],
				params[2],
				params[3],
				reportDate,
				reportKey);
		else
		result = v(
				params[0],
				params[1],
				params[2],
				params[3],
				params[4],
				reportDate,
				reportKey);
		return result;
	}
	/**
	 * Names are taken between the first ( and ) of the signature and the j-th name gets params[j],
	 * so fewer arguments than names throws ArrayIndexOutOfBoundsException and extra arguments are
	 * ignored.
	 */
	private static HashMap<String,String> replaceMapping(String formatObject,String[] params){
		HashMap<String,String> hashMapValue = new LinkedHashMap<String, String>();
		String letterValue[] = formatObject.substring((formatObject.indexOf("(")+1),formatObject.indexOf(")")).trim().split(",");
		for(int j=0;j<letterValue.length;j++)
			hashMapValue.put(letterValue[j],params[j]);
		return hashMapValue;
	}
	
	/**
	 * Keys each ExpressEngine function as name_count using getParamNum; two functions with the
	 * same name and count keep only the later one.
	 */
	public static HashMap<String, ExpressModel> getFunctionMap(HashSet<String> restValue){
		String param = "0";
		List<ExpressModel> list = ExpressEngine.getFunctionList();
		HashMap<String, ExpressModel> hashMap = new HashMap<String, ExpressModel>();
		for(int i=0;i<list.size();i++){
			param = getParamNum(list.get(i).getDescription());
			hashMap.put((list.get(i).getName()+"_"+param),list.get(i));
			if(list.get(i).getDescription().indexOf("...")!=-1)
				restValue.add(list.get(i).getName());
		}
		return hashMap;
	}
	
	/**
	 * Returns all if the description contains that word anywhere, otherwise the number of $
	 * characters: a template using $a and $b gives 2.
	 */
	public static String getParamNum(String description){
		int paramIndex = -1;
		int num = 0;
		if(description.indexOf("all")!=-1) return "all";
		
		while(description.indexOf("$",(paramIndex+1))!=-1){
			paramIndex = description.indexOf("$",(paramIndex+1));
			num ++;
		}
		return num+"";
	}
	
	/**
	 * The one-argument form only wraps the argument in a fixed sentence and does no report lookup.
	 */
	private static String v(String row){
		return "本单元格数据日期为:"+row+"的值";
	}
	 
	/**
	 * The shorter overloads pass null for the leading fields they lack; the full form treats a
	 * null report key as the current report and leaves null date and institution out of the text.
	 */
	private static String v(String row,String col, String reportDate, String reportKey){
		return v(null,row,col, reportDate, reportKey);
	}
	private static String v(String reportKey,String row,String col, String reportDate, String reportKey1){
		return v(reportKey,null,row,col, reportDate, reportKey1);
	}
	private static String v(String reportKey,String month,String row,String col, String reportDate, String reportKey1){
		return v(reportKey,month,null,row,col, reportDate, reportKey1);
	}
	/**
	 * Always loads the current report from the part of reportKey1 before @ at reportDate. With an
	 * explicit report key it loads that report across the current report's caliber start and end
	 * dates and opens the text with the quoted key and report name, or the key alone for a
	 * placeholder.
	 */
	private static String v(String reportKey,String month,String bankId,String row,String col, String reportDate, String reportKey1){
		ReportService reportService = TaskContext.getReportService();
		String desc = "",rowText = "",colText = "";
		String report = row.replaceAll("\"", "");
		String rw = report;
		String cl = col.replaceAll("\"", "");
		boolean temp = reportKey==null;
		
			Report info = reportService.getReport(reportKey1.split("@")[0], reportDate);
			if(!temp){
				reportKey = reportKey.replaceAll("\"", "");
				Caliber cal = info.getReportDefine().getCaliber();
		
				info = reportService.getReport(reportKey, cal.getStartDate(),cal.getEndDate());
				
				String temp1 = "";

				if(!reportKey.startsWith("FUNCTION")){
					temp1 = reportKey + info.getReportName();
				}else{
					temp1 = reportKey;
				}
				
				desc += "\""+ temp1 + "\"" +",";
			}else{
				desc = " ";
			}
		
		if(month!=null){
			// A value shaped like yyyy-m-d, or a placeholder, is described as a data date;
			// anything else as an institution number.
			if(month.trim().matches("^\\d{4}-\\d{1,2}-\\d{1,2}") || 
					month.startsWith("FUNCTION"))
				desc += "数据日期为:\"" + month + "\",";
			else 
				desc += "机构号为:\"" + month + "\",";
		}
		
		if(bankId!=null)
			desc += "机构号为:\"" + bankId + "\",";
		
		if(rw!=null){
			// Placeholder arguments stay as FUNCTION_n text, because createDesc expands them on a
			// later pass.
			if(!rw.startsWith("FUNCTION")){
				// For subsystem JRTJ the row code is prefixed to the row name; a failed lookup
				// leaves the name empty instead of aborting the description.
				try {
					if("JRTJ".equals(info.getSsId())){
						rowText = rw+info.getReportDefine().getRow(rw).getRowName();
					}else{
						rowText = info.getReportDefine().getRow(rw).getRowName();
					}
				} catch (EmptyResultDataAccessException e) {
					logger.warn("没有符合条件的数据", e);
					rowText = "";
				}catch(Exception e){
					logger.error("行指标转换错误", e);
					rowText = "";
				}
				
			}else{
				rowText = rw;
			}
			desc += "行:\""+rowText+"\",";
		}
		if(cl!=null){
			if(!cl.startsWith("FUNCTION")){
				try {
					colText = info.getReportDefine().getCol(cl).getColName();
				} catch (EmptyResultDataAccessException e) {
					logger.warn("没有符合条件的数据", e);
					colText = "";
				}catch(Exception e){
					logger.error("列指标转换错误", e);
					colText = "";
				}
				
			}else{
				colText = cl;
			}
			desc += "列:\""+colText+"\"的值 ";
		}
		return desc;
	}
	
	
	/**
	 * Demonstration entry point: describes a sample formula with empty report date and key and
	 * prints the result.
	 */
	public static void main(String args[]){
		String formula = "min(sq(),125,36)+1";
		formula =  "IF(tq()>sq(),25,36)+min(sq(),125,36)+1-level(20,[0~100],[100~200],[200~300])";
		
		String desc = createDesc(formula, "", "");
		System.out.println(desc);
	}
	
}
