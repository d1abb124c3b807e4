/*
 * Fills `${...}` placeholders in a Word document through Apache POI, both in body paragraphs and
 * in the paragraphs of table cells. Each placeholder takes the value stored under its name in a
 * params map. When no map is given, it takes the result of ExpressEngine.calc on its text instead.
 * A `${name===expr}` placeholder also stores its value in the shared static commonVarMap, so a
 * later `${name}` reuses it. Paragraphs wrapped in `$[...]` are repeated once per map of a list,
 * and each copy is filled from its own map. The check methods evaluate the same placeholders
 * without writing any text, and they return one error map per failing formula.
 */
package jes.beehive.tools;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jes.beehive.mvel.function.ExpressEngine;
import jes.utils.MapUtil;
import jes.utils.StringUtil;
import jes.utils.StringUtils;

import org.apache.log4j.Logger;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.apache.xmlbeans.XmlCursor;

public class Poi4WordUtil {

	private static final Logger logger = Logger.getLogger(Poi4WordUtil.class);

	/**
	 * Holds variables defined by `${name===expr}`, keyed by the trimmed name. The document-level
	 * paragraph methods and replaceInPara4Each clear it before and after their pass. The table
	 * methods leave it as they find it, so definitions made in table cells stay until the next
	 * clearing call.
	 */
	private static Map<String, String> commonVarMap = new HashMap<String, String>();

	public static void replaceInPara(XWPFDocument document) {
		replaceInPara(document, null);
	}

	/**
	 * Visits body paragraphs in document order, so a `${name}` resolves from commonVarMap only if
	 * its definition came earlier. Paragraphs inside tables are not reached here; replaceInTable
	 * covers those.
	 */
	public static synchronized void replaceInPara(XWPFDocument document,
			Map<String, Object> params) {
		Iterator<XWPFParagraph> paragraph = document.getParagraphsIterator();
		XWPFParagraph para = null;
		commonVarMap.clear();
		while (paragraph.hasNext()) {
			para = paragraph.next();
			if (params == null) {
				replaceInPara(para);
			} else {
				replaceInPara(para, params);
			}
		}
		commonVarMap.clear();
	}

	/**
	 * Even though no placeholder text is replaced, the per-paragraph walk still merges runs of the
	 * same style. The document's run structure therefore changes.
	 */
	public static synchronized List<Map<String, Object>> checkInPara(XWPFDocument document, String fileName) {
		Iterator<XWPFParagraph> paragraph = document.getParagraphsIterator();
		XWPFParagraph para = null;
		commonVarMap.clear();
		List<Map<String, Object>> errInfoList = new LinkedList<Map<String, Object>>();
		while (paragraph.hasNext()) {
			para = paragraph.next();
			checkInPara(para, errInfoList, fileName);
		}
		commonVarMap.clear();
		return errInfoList;
	}
	
	/**
	 * Checks every paragraph of every cell of every body table. Tables nested inside cells are not
	 * visited, and commonVarMap is not cleared here.
	 */
	public static synchronized List<Map<String, Object>> checkInTable(XWPFDocument document, String fileName) {
		Iterator<XWPFTable> table = document.getTablesIterator();
		XWPFTable tab = null;
		List<XWPFTableRow> rows;
		List<XWPFTableCell> cells;
		List<XWPFParagraph> paras;
		List<Map<String, Object>> errInfoList = new LinkedList<Map<String, Object>>();
		while (table.hasNext()) {
			tab = table.next();
			rows = tab.getRows();
			for (XWPFTableRow row : rows) {
				cells = row.getTableCells();
				for (XWPFTableCell cell : cells) {
					paras = cell.getParagraphs();
					for (XWPFParagraph p : paras) {
						checkInPara(p, errInfoList, fileName);
					}
				}
			}
		}
		return errInfoList;
	}
	
	public static synchronized void replaceInTable(XWPFDocument document, Map<String, Object> params){
		Iterator<XWPFTable> table = document.getTablesIterator();
		XWPFTable tab = null;
		List<XWPFTableRow> rows;
		List<XWPFTableCell> cells;
		List<XWPFParagraph> paras;
		while (table.hasNext()) {
			tab = table.next();
			rows = tab.getRows();
			for (XWPFTableRow row : rows) {
				cells = row.getTableCells();
				for (XWPFTableCell cell : cells) {
					paras = cell.getParagraphs();
					for (XWPFParagraph p : paras) {
						if (params == null) {
							replaceInPara(p);
						} else {
							replaceInPara(p, params);
						}
					}
				}
			}
		}
	}
	
	public static void replaceInTable(XWPFDocument document){
		replaceInTable(document, null);
	}
	
	/**
	 * The n-th marked paragraph uses listParams.get(n), so listParams needs at least as many
	 * entries as there are marked paragraphs. Each copy is filled from its own map, and then the
	 * template is removed. An empty entry removes the template and inserts nothing.
	 */
	public static synchronized void replaceInPara4Each(XWPFDocument document, Map<String, Object> params, List<List<Map<String, Object>>> listParams){
		List<XWPFParagraph> paras = document.getParagraphs();
		int size = paras.size();
		commonVarMap.clear();
		int eachIdx = 0;
		for (int i = 0; i < size; i++) {
			XWPFParagraph p = paras.get(i);
			if(matcherEach(p.getParagraphText()).find()){
				removeEachMark(p);
				List<Map<String, Object>> listParam = listParams.get(eachIdx);
				for (Map<String, Object> param : listParam) {
					// The cursor sits at the start of the template's XML, so insertNewParagraph
					// places each copy just before the template and the copies keep the order of
					// listParam.
					XmlCursor cursor = p.getCTP().newCursor();
					XWPFParagraph newPragragh = document.insertNewParagraph(cursor);
					cursor.dispose();
					copyXWPFParagraph(p, newPragragh);//复制段落
					replaceInPara(newPragragh, param);
					// Each insertion shifts the template one place later, so i follows it. For
					// example, with the template at 3 and two maps, the copies land at 3 and 4 and
					// i ends at 5.
					i++;
					size++;
				}
				// Steps back before the removal. In the example, i becomes 4 and the paragraph
				// after the template moves to 5, so the loop's increment visits it next.
				i--;
				size--;
				removeXWPFParagraph(p);
				eachIdx++;
			}
		}
		// This call clears commonVarMap first, so variables defined inside the expanded copies are
		// not seen by the remaining text.
		replaceInPara(document, params);//替换文档中剩余的文本域
		commonVarMap.clear();
	}

	/**
	 * Runs are merged first, so a placeholder split across runs with identical formatting becomes
	 * one piece of text. Matching then works per run, so a placeholder that still spans
	 * differently formatted runs is left unchanged.
	 */
	private static void replaceInPara(XWPFParagraph para, Map<String, Object> params) {
		Matcher matcher = null;
		XWPFRun run = null;
		String text = "";
		String expression = "";
		if(matcher(para.getParagraphText()).find()){
			List<XWPFRun> runs = walkInParaConvert2Run(para);
			
			for (int i = 0; i < runs.size(); i++) {
				run = runs.get(i);
				text = run.getText(0);
				if (text == null) {
					continue;
				}
				matcher = matcher(text);
				// Matching runs on the run's original text while replacements go into text, so a
				// substituted value is never scanned again for placeholders.
				while (matcher.find()) {
					expression = StringUtil.toSemiangle(matcher.group(1));
					try {
						// The part after === supplies the value and the trimmed part before it is
						// the variable name. For example, with null params, `${t===1+1}` writes
						// the result of calc on `1+1` and stores it under t.
						if (hashVar(expression)) {
							String[] ss = expression.split("===");
							String value = params == null 
									? ExpressEngine.calc(ss[1]).toString() 
									: (params.get(ss[1]) == null ? expression : params.get(ss[1]).toString());
							text = StringUtils.replace(text, matcher.group(0), value);
							commonVarMap.put(ss[0].trim(), value);
						} else if (commonVarMap.containsKey(expression)) {
							text = StringUtils.replace(text,
									matcher.group(0),
									commonVarMap.get(expression));
							continue;
						} else {
							// A plain placeholder is looked up by its whole text. If the key is
							// missing, that text itself is written, so `${KEY}` becomes KEY.
							String value = params == null 
										?ExpressEngine.calc(expression).toString()
										:(params.get(expression) == null ? expression : params.get(expression).toString());
							text = StringUtils.replace(text, matcher.group(0), value);
						}
					} catch (Exception e) {
						logger.warn("公式解析失败:" + expression, e);
					}
				}
				run.setText(text, 0);
			}
		}
	}
	
	private static void replaceInPara(XWPFParagraph para) {
		replaceInPara(para, null);
	}

	/**
	 * Mirrors the replacement logic but always evaluates with calc. Definitions are still stored
	 * so that later uses of the name are skipped, and each exception adds a map with templateId,
	 * formula and errorInfo to errInfoList.
	 */
	private static void checkInPara(XWPFParagraph para, List<Map<String, Object>> errInfoList, String fileName){

		Matcher matcher = null;
		XWPFRun run = null;
		String text = "";
		String expression = "";
		if(matcher(para.getParagraphText()).find()){
			List<XWPFRun> runs = walkInParaConvert2Run(para);
			for (int i = 0; i < runs.size(); i++) {
				run = runs.get(i);
				text = run.getText(0);
				if (text == null) {
					continue;
				}
				matcher = matcher(text);
				while (matcher.find()) {
					expression = StringUtil.toSemiangle(matcher.group(1));
					try {
						if (hashVar(expression)) {
							String[] ss = expression.split("===");
							String value = ExpressEngine.calc(ss[1]).toString();
							commonVarMap.put(ss[0].trim(), value);
						} else if (commonVarMap.containsKey(expression)) {
							continue;
						} else {
							ExpressEngine.calc(expression).toString();
						}
					} catch (Exception e) {
						logger.warn("公式解析失败", e);
						errInfoList.add(MapUtil.mapAnything("templateId", fileName, "formula", expression, "errorInfo", e.getMessage()));
					}
				}
			}
		}
	
	}
	
	/**
	 * Appends each run's text to the run that opened the current streak of identical style, then
	 * removes the runs left with empty text. For example, runs `${na` and `me}` in the same font
	 * become one run `${name}`. Runs whose text is null are kept.
	 */
	private static List<XWPFRun> walkInParaConvert2Run(XWPFParagraph para) {
		XWPFRun lastRun = null;
		List<XWPFRun> runs = para.getRuns();
		for (int j = 0; j < runs.size(); j++) {
			XWPFRun run = runs.get(j);
			String runStyle = getStyle(lastRun);
			String curRunStyle = getStyle(run);

			// The first run only opens a streak, because lastRun is still null.
			if (
					j > 0
					&& (curRunStyle.equals(runStyle))
			) {
				lastRun.setText((lastRun.getText(0) == null ? "" : lastRun.getText(0))
						+ (run.getText(0) == null ? "" : run.getText(0)), 0);
				run.setText("", 0);
			} else {
				lastRun = runs.get(j);
			}
		}

		// Removes runs from the end so that the lower indexes stay valid after each removeRun.
		for (int j = runs.size() - 1; j > -1; j--) {
			if ("".equals(runs.get(j).getText(0))) {
				para.removeRun(j);
			}
		}

		return runs;
	}

	/**
	 * Builds a key from font family, size, color, underline and subscript. Runs that differ only
	 * in other formatting, such as bold, are merged and take the first run's formatting.
	 */
	private static String getStyle(XWPFRun run) {
		if ( run == null ) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(run.getFontFamily()).append("*").append(run.getFontSize())
				.append("*").append(run.getColor()).append("*")
				.append(run.getUnderline()).append("*")
				.append(run.getSubscript());
		return sb.toString();
	}

	/**
	 * The match is non-greedy, so `${a}${b}` gives two matches with group 1 `a` and `b`. `${}`
	 * does not match because the body needs at least one character.
	 */
	private static Matcher matcher(String paraText) {
		Pattern pattern = Pattern.compile("\\$\\{(.+?)\\}", Pattern.CASE_INSENSITIVE);
		return pattern.matcher(paraText);
	}
	
	private static Matcher matcherEach(String paraText) {
		Pattern pattern = Pattern.compile("\\$\\[(.+?)\\]", Pattern.CASE_INSENSITIVE);
		return pattern.matcher(paraText);
	}

	private static boolean hashVar(String paraText) {
		Pattern pattern = Pattern.compile("\\={3}", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(paraText);
		return matcher.find();
	}
	
	public static void main(String[] args){
		Matcher matcher = Poi4WordUtil.matcher("AAAAgdsaf$[2+2]kjds${2+2}ajdsahdsa${1+1}safdghdsa");
		while(matcher.find()){
			System.out.println(matcher.group(0));
			System.out.println(matcher.group(1));
		}
		// With nested markers, the match starts at the outer `$[` and ends at the first `]`, so
		// group 1 keeps the inner `$[`.
		matcher = Poi4WordUtil.matcherEach("$[$[被执行人（或其他法律地位）${KHZH}在我行××××账户内的存款已被冻结，已冻结可用金额人民币（或其他币种）××元，额度冻结金额人民币（或其他币种）××元，冻结期限自×年×月×日*时*分至×年×月×日*时*分.]]");
		while(matcher.find()){
			System.out.println(matcher.group(0));
			System.out.println(matcher.group(1));
		}
		matcher = Pattern.compile("\\={3}", Pattern.CASE_INSENSITIVE).matcher(" AAAgdsaf$[2+2]====${2+2}ajdsahdsa${1+1}safdghdsa");
		matcher.find();
	}
	
	/**
	 * 删除each标记开头的$[与结尾的]
	 */
	private static void removeEachMark(XWPFParagraph paragraph){
		// Accumulates the text of the leading non-empty runs until it contains `$[`. Runs before
		// that point are removed, and their text moves into the run that completes the marker,
		// with `$[` deleted. For example, runs `$` and `[Name` leave a single run `Name`.
		String prefix = "";
		String text = "";
		List<XWPFRun> runs = paragraph.getRuns();
		int size = runs.size();
		XWPFRun run = null;
		for (int i = 0; i < size; i++) {
			run = runs.get(i);
			text = run.getText(0);
			if (!StringUtil.isEmpty(text)) {
				prefix += text;
				if (prefix.contains("$[")) {
					run.setText(prefix.replace("$[", ""), 0);
					break;
				} else {
					paragraph.removeRun(i);
					i--;
					size--;
				}
			}
		}
		
		// The last run must hold text. A run that is exactly `]` is removed; otherwise one
		// trailing `]` is cut from it.
		runs = paragraph.getRuns();
		size = runs.size();
		run = runs.get(size - 1);
		text = run.getText(0);
		if(text.endsWith("]")){
			if (text.equals("]")) {
				paragraph.removeRun(size - 1);
			} else {
				int idx = text.length() - 1;
				run.setText(text.substring(0, idx), 0);
			}
		}
	}
	
	/**
	 * Copies the paragraph properties, then adds one run per source run holding a copy of that
	 * run's XML.
	 */
	private static void copyXWPFParagraph(XWPFParagraph p1, XWPFParagraph p2){
		List<XWPFRun> runs = p1.getRuns();
		p2.getCTP().addNewPPr().set(p1.getCTP().getPPr());
		for (XWPFRun xwpfRun : runs) {
			XWPFRun createRun = p2.createRun();
			createRun.getCTR().set(xwpfRun.getCTR().copy());
		}
	}
	
	private static void removeXWPFParagraph(XWPFParagraph p1){
		XWPFDocument document = p1.getDocument();
		document.removeBodyElement(document.getPosOfParagraph(p1));
	}
	
	public static void main2(String[] args){
		FileInputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			inputStream = new FileInputStream("E:\\test\\冻结、轮候冻结存款.docx");
			outputStream = new FileOutputStream("E:\\test\\冻结、轮候冻结存款12.docx");
			XWPFDocument document = new XWPFDocument(inputStream);
			List<XWPFParagraph> paras = document.getParagraphs();
			int size = paras.size();
			XWPFParagraph p = null;
			for (int i = 0; i <= size; i++) {
				p = paras.get(i);
				if(matcherEach(paras.get(i).getParagraphText()).find()){
					removeEachMark(p);
					XmlCursor cursor = p.getCTP().newCursor();
					XWPFParagraph newPragragh = document.insertNewParagraph(cursor);
					// Sets the template's whole paragraph XML into the inserted paragraph at once,
					// instead of copying run by run.
					newPragragh.getCTP().set(p.getCTP());
					cursor.dispose();
					i++;
				}
			}
			removeXWPFParagraph(paras.get(6));
			document.write(outputStream);
			document.close();
		} catch (Exception e) {
		} finally{
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
