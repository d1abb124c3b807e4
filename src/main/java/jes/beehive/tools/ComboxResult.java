/*
 * Turns legal-person institutions into combo box data, either as a list of maps or as a
 * code-to-text map; a null list gives an empty result.
 */
package jes.beehive.tools;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jes.pub.entity.Inst;
import jes.tools.EasyMap;
import jes.utils.StringUtil;

public class ComboxResult {

    public static List<Map<String, String>> legalPerson(List<Inst> insts) {
        List<Map<String, String>> legalPersons = new LinkedList<Map<String, String>>();
        if (insts == null) {
            return legalPersons;
        }
        for (Inst inst : insts) {
            // Keeps the input order; each entry holds the code and the id-and-name text built by
            // StringUtil.idNameText.
            legalPersons.add(new EasyMap().putValue("legalPersonCode", inst.getLegalPersonCode()).putValue("InstIdAndName", StringUtil.idNameText(inst.getInstId(), inst.getInstName())));
        }
        return legalPersons;
    }

    public static Map<String, String> legalPersonMap(List<Inst> insts) {
        Map<String, String> returnMap = new HashMap<String, String>();
        if (insts == null) {
            return returnMap;
        }
        for (Inst inst : insts) {
            // When two institutions share a legal person code, the later one's text replaces the
            // earlier.
            returnMap.put(inst.getLegalPersonCode(), StringUtil.idNameText(inst.getInstId(), inst.getInstName()));
        }
        return returnMap;
    }

}
