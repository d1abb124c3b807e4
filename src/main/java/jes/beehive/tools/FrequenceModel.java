/*
 * Builds frequency lists for selectors, each entry a map with an id and a Chinese name. getFreqs
 * and getFreqsAndPrevDate read the distinct non-empty report frequencies of one subsystem from
 * beehive_report, while getAllFreqs walks every FrequenceType. The last two also add prevDate, the
 * data date of the period before the one holding today. For the subsystems JRTJ and BIFROST, an
 * extra carry-over entry with id RH* is appended.
 */
package jes.beehive.tools;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.subsystem.s.JdbcSupportDAO;
import jes.tools.EasyMap;
import jes.tools.frequence.Frequence;
import jes.tools.frequence.FrequenceType;
import jes.utils.DateUtil;
import jes.utils.FuncJdbcUtil;
import jes.utils.StringUtil;

public class FrequenceModel {
    /**
     * 系统所有有报表的频率
     * @param ssId
     */
    public static List<Map<String,String>>  getFreqs(String ssId){
        //获取当前系统有报表的频率
        List<String> freqs = JdbcSupportDAO.getJdbcTemplate().queryForList("select " +
        		" distinct report_freqence from beehive_report where "+FuncJdbcUtil.length("report_freqence")+">0" +
        		" and ss_id=? " +
        		" order by report_freqence",String.class,ssId);
        
        // LinkedList keeps the frequency order from the ORDER BY clause.
        List<Map<String,String>> freqList = new LinkedList<Map<String,String>>();
        for(String freq : freqs){
            // The name is left empty when StringUtil.isEmpty judges the looked-up FrequenceType
            // empty.
            freqList.add(new EasyMap().putValue("id", freq).putValue("name", StringUtil.isEmpty(FrequenceType.getTypeByString(freq))?"":FrequenceType.getTypeByString(freq).getCnName()));
        }
        //结转替换成“结转频率”
        if("JRTJ".equals(ssId)||"BIFROST".equals(ssId)){
            // Appended after the sorted query rows, so it always comes last.
            freqList.add(new EasyMap().putValue("id", "RH*").putValue("name","结转频率"));
        }
        return freqList;
    }
    /**
     * 系统所有频率
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<Map<String,String>>  getAllFreqs(){
        List<Map<String,String>> freqList = new LinkedList<Map<String,String>>();
        for(FrequenceType freqenceType : (List<FrequenceType>) (List) FrequenceType.getAll()){
            // prevDate comes from the period containing today, stepped back one with prev().
            freqList.add(new EasyMap().putValue("id", freqenceType.getValueString()).putValue("name", freqenceType.getCnName()).putValue("prevDate", Frequence.getInstance(DateUtil.getToday(), FrequenceType.getTypeByString(freqenceType.getValueString())).prev().getDataDate()));
        }
        return freqList;
    }
    public static List<Map<String,String>>  getFreqsAndPrevDate(String ssId){
        //获取当前系统有报表的频率
        List<String> freqs = JdbcSupportDAO.getJdbcTemplate().queryForList("select " +
                " distinct report_freqence from beehive_report where "+FuncJdbcUtil.length("report_freqence")+">0 and ss_id=? " +
                " order by report_freqence",String.class,ssId);
        
        List<Map<String,String>> freqList = new LinkedList<Map<String,String>>();
        for(String freq : freqs){
            // Unlike getFreqs, this also computes prevDate for each code, looking up the type by
            // its code string.
            freqList.add(new EasyMap().putValue("id", freq).putValue("name", StringUtil.isEmpty(FrequenceType.getTypeByString(freq))?"":FrequenceType.getTypeByString(freq).getCnName()).putValue("prevDate", Frequence.getInstance(DateUtil.getToday(), FrequenceType.getTypeByString(freq)).prev().getDataDate()));
        }
        //结转替换成“结转频率”
        if("JRTJ".equals(ssId)||"BIFROST".equals(ssId)){
            freqList.add(new EasyMap().putValue("id", "RH*").putValue("name","结转频率").putValue("prevDate", Frequence.getInstance(DateUtil.getToday(), FrequenceType.getTypeByString("RH*")).prev().getDataDate()));
        }
        return freqList;
    }
}
