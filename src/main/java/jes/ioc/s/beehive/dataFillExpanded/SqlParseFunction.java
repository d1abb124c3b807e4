/*
 * Evaluates MVEL expressions whose functions, sqlValue and selects, turn SQL templates into
 * concrete statements for one bank and data date. execute puts the bank id and date into an
 * MvelContext, installs it with MvelContextManager, and compiles the content against
 * PARSER_CONTEXT. During evaluation the functions read that installed context back to substitute
 * $banks, $bank and $date.
 */
package jes.ioc.s.beehive.dataFillExpanded;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import jes.pub.annotation.JesFunction;
import jes.utils.StringUtil;

import org.mvel2.MVEL;
import org.mvel2.MvelContext;
import org.mvel2.MvelContextManager;
import org.mvel2.ParserContext;

public class SqlParseFunction {
	
	
	private static final ParserContext PARSER_CONTEXT = new ParserContext();
	
	// expose every public method of this class as a function inside MVEL expressions
	static{
		Method[] methods = SqlParseFunction.class.getMethods();
		for(int i = 0 ; i < methods.length ; i++){
			PARSER_CONTEXT.addImport(methods[i].getName(), methods[i]);
		}
	}
	
	
	public static Object execute(String content, String bankId,String dataDate){
		MvelContext context = new MvelContext();
		// bankIds and bankId both hold the same single bank id, so $banks and $bank expand to the
		// same quoted value.
		context.putValue("bankIds", bankId);
		context.putValue("bankId", bankId);
		context.putValue("date", dataDate); 
		MvelContextManager.setContext(context);
		// The expression is compiled again on every call, and the context must be installed before
		// this line because the functions read it while the expression runs.
		return MVEL.executeExpression(MVEL.compileExpression(content, PARSER_CONTEXT));
	}

	
	@JesFunction(type = "init", 
			name = "sqlValue", 
			usingTypes = { "init" }, 
			description = "多sql批量取数(...);批量取出:${all}的值",
			usage = "sqlValue(\"SELECT BANK_ID,VALUE FROM xxx WHERE BANK_ID IN ($banks) AND DATA_DATE=$date\","
							+ "\"SELECT BANK_ID,VALUE FROM xxx WHERE BANK_ID IN ($banks) AND DATA_DATE=$date\",...)" ) 
	public static List<String> sqlValue(String... sqls){
		// The result keeps the order of the input SQL strings; sqlValue and selects produce
		// identical output.
		List<String> result = new LinkedList<>();
		for(String sql : sqls){ 
			result.add(replaceSql(sql, MvelContextManager.getContext()));
		} 
		return result;
	}
	
	@JesFunction(type = "trace", 
			name = "selects", 
			usingTypes = { "trace" }, 
			description = "分号分开的SQL-SELECT语句",
			usage = "" ) 
	public static List<String> selects(String... sqls){
		List<String> result = new LinkedList<>();
		for(String sql : sqls){ 
			result.add(replaceSql(sql, MvelContextManager.getContext()));
		} 
		return result;
	}

	// "$banks" must be replaced before "$bank", which is its prefix
	private static String replaceSql(String sql, MvelContext<String, Object> context) {
		sql = StringUtil.replace(sql, "$banks", quote(context.get("bankIds")));
		sql = StringUtil.replace(sql, "$bank", quote(context.get("bankId")));
		sql = StringUtil.replace(sql, "$date", quote(context.get("date")));
		return sql;
	}

	// renders a value as an SQL string literal, doubling embedded single quotes
	private static String quote(Object value) {
		// For example O'K becomes 'O''K', and a null value becomes 'null' through String.valueOf.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
}
