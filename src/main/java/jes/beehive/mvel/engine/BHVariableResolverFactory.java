/*
 * Extends MVEL variable lookup so formulas can name report values without declaring them.
 * isResolveable claims names starting with R, C or $ as well as a fixed set of built-ins. For any
 * name the backing map cannot resolve, getVariableResolver builds a resolver that computes the
 * value from the current CalcContext each time it is read, and registers it.
 */
package jes.beehive.mvel.engine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jes.beehive.entity.design.Col;
import jes.beehive.entity.design.Formula;
import jes.beehive.entity.design.Row;
import jes.beehive.model.report.Report;
import jes.beehive.model.report.ReportDefine;
import jes.beehive.mvel.context.CalcContext;
import jes.beehive.mvel.function.Function;

import org.mvel2.MvelContextManager;
import org.mvel2.UnresolveablePropertyException;
import org.mvel2.integration.VariableResolver;
import org.mvel2.integration.impl.CachingMapVariableResolverFactory;

public class BHVariableResolverFactory extends CachingMapVariableResolverFactory {

	private static final long serialVersionUID = -478491698190961591L;

	private static final Set<String> BH_MVEL_FIXED_FIELD = new HashSet< >();

	static {
		BH_MVEL_FIXED_FIELD.add("$date");
		BH_MVEL_FIXED_FIELD.add("$bank");
		BH_MVEL_FIXED_FIELD.add("$bankId");
		BH_MVEL_FIXED_FIELD.add("$freq");
		BH_MVEL_FIXED_FIELD.add("$p1");
		BH_MVEL_FIXED_FIELD.add("$p2");
		BH_MVEL_FIXED_FIELD.add("$P1");
		BH_MVEL_FIXED_FIELD.add("$P2");
		BH_MVEL_FIXED_FIELD.add("$report");
		BH_MVEL_FIXED_FIELD.add("$rowId");
		BH_MVEL_FIXED_FIELD.add("$colId");
	}

	public BHVariableResolverFactory() {
		super(new HashMap< >());
	}

	public BHVariableResolverFactory(Map vars) {
		super(vars);
	}

	@Override
	public VariableResolver getVariableResolver(String name) {
		VariableResolver vr = null;
		try {
			// Names held by the backing map or registered earlier resolve here; only a failure
			// falls through to the computing resolver.
			vr = super.getVariableResolver(name);
		} catch (UnresolveablePropertyException e) {
			vr = new VariableResolver() {

				private static final long serialVersionUID = 3222068772211610141L;

				private Object value;

				public void setValue(Object value) {
					this.value = value;
				}

				public void setStaticType(Class type) {

				}

				public Object getValue() {

					// resolved values are not cached; only an explicitly set value is returned as-is
					Object result = value;

					if (null != value) {
						return value;
					}

					// All of these are read before the name is examined, so a formula must be set
					// on the current context even for names like $date; Engine.calc sets it before
					// evaluating.
					CalcContext cc = (CalcContext) MvelContextManager.getContext();
					Report report = cc.getReport();
					ReportDefine rd = report.getReportDefine();
					Formula formula = cc.getFormula();
					String curRptId = cc.getReportId();
					String curBankId = cc.getBankId();
					String curDataDate = cc.getDataDate();
					String curRowId = formula.getRowId();
					String curColId = formula.getColId();

					// Name comparisons ignore case, except $p1/$p2, which are told apart from $P1/$P2.
					if ("$date".equalsIgnoreCase(name)) {
						result = curDataDate;
					} else if ("$bank".equalsIgnoreCase(name)) {
						result = curBankId;
					} else if ("$bankId".equalsIgnoreCase(name)) {
						result = curBankId;
					} else if ("$freq".equalsIgnoreCase(name)) {
						result = cc.getFrequence().getTypeString();
					} else if ("$p1".equals(name)) {
						result = report.getBrPara1();
					} else if ("$p2".equals(name)) {
						result = report.getBrPara2();
					} else if ("$P1".equalsIgnoreCase(name)) {
						result = report.getP1();
					} else if ("$P2".equalsIgnoreCase(name)) {
						result = report.getP2();
					} else if ("$report".equalsIgnoreCase(name)) {
						result = report.getReportId();
					} else if ("$rowId".equalsIgnoreCase(name)) {
						result = curRowId;
					} else if ("$colId".equalsIgnoreCase(name)) {
						result = curColId;
					} else if (0 == name.indexOf("$")) {
						// Splitting on $ keeps a leading empty element, so $A$B gives three parts
						// and calls v(A, B), and $A$B$C gives four and calls v(A, B, C); any other
						// count leaves the result null.
						String[] data = name.split("\\$");
						if (3 == data.length) {
							result = Function.v(data[1], data[2]);
						} else if (4 == data.length) {
							result = Function.v(data[1], data[2], data[3]);
						}

					} else if ("R".equals(name.substring(0, 1))) {
						// 这里R的含义不是行号，是元数据定义中的“行号/R显示列号”列的值
						result = Function.v(curRptId, rd.getCell(Integer.parseInt(name.substring(1, name.length())), ((Col) rd.getCols().get(curColId)).getRealColNum()).getRowId(), curColId);
					} else if ("C".equals(name.substring(0, 1))) {
						// A name such as C3 selects column 3. For row-length reports it reads the
						// current detail row via rv; otherwise it reads the column id of the cell
						// at the current row's real row number and that column. A suffix that is
						// not an integer makes parseInt throw.
						int cNum = Integer.parseInt(name.substring(1, name.length()));
						if (report.isRowLength())
							result = Function.rv(cc.getRowNum(), cNum);
						else
							result = Function.v(curRptId, curRowId, rd.getCell(((Row) rd.getRows().get(curRowId)).getRealRowNum(), cNum).getColId());
					} else {
						// Other names fall back to a context attribute and, failing that, evaluate
						// to their own text.
						if (cc.containsKey(name)) {
							result = cc.get(name);
						} else {
							result = name;
						}
					}

					return result;
				}

				public Class getType() {
					return null;
				}

				public String getName() {
					return name;
				}

				public int getFlags() {
					return 0;
				}

			};
			// The resolver is registered under this name. Because getValue reads the current
			// context on every call, reusing it for later formulas or contexts still yields
			// current values.
			addResolver(name, vr);
		}
		return vr;
	}

	@Override
	public boolean isResolveable(String name) {

		// Any name whose first character is R, C or $ is claimed, so a name like Rate that the
		// backing map lacks reaches the R branch of getValue; an empty name makes charAt throw.
		return super.isResolveable(name) || BH_MVEL_FIXED_FIELD.contains(name) || ('R' == name.charAt(0) || 'C' == name.charAt(0)) || '$' == name.charAt(0);
	}

}
