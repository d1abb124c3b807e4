/*
 * Looks up a short Excel colour index for one of three colour names; main prints the lookup of a
 * key that is not in the map.
 */
package jes.beehive.tools;

import java.util.HashMap;
import java.util.Map;

public class ExcelCellStyleColor {
    public final static Map<String, Short> colortHashMap = new HashMap<String, Short>();
    static {
        colortHashMap.put("red",(short)10);
        colortHashMap.put("pink",(short)14);
        colortHashMap.put("blue",(short)12);
    }
    public static short getCellColor(String key) {
        return colortHashMap.get(key);
    }
    public static void main(String[] args) {
        System.out.println(colortHashMap.get("report1Id"));
    }
}
