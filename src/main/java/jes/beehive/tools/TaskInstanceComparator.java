/*
 * Orders maps by their dataDate value, compared as strings and descending, so for same-format
 * dates the latest comes first.
 */
package jes.beehive.tools;

import java.util.Comparator;
import java.util.Map;

public class TaskInstanceComparator implements Comparator<Map<String, String>> {

	@Override
	public int compare(Map<String, String> o1, Map<String, String> o2) {
		return o2.get("dataDate").compareTo(o1.get("dataDate"));
	}

}
