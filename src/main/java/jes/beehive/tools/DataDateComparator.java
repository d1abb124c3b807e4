/*
 * Orders row maps by comparing their DDATE strings lexically; both maps must hold a DDATE value.
 */
package jes.beehive.tools;

import java.util.Comparator;
import java.util.Map;

public class DataDateComparator implements Comparator<Map<String,String>>  {

    public int compare(Map<String, String> o1, Map<String, String> o2) {
        return o1.get("DDATE").compareTo(o2.get("DDATE"));
    }
    
    
}
