/* Stand-in for the absent in-house framework (jes.tools.frequence): reporting frequencies and their codes. */
package jes.tools.frequence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A frequency is a code (as stored in REPORT_FREQENCE / TASK_FREQUENCE), a display name and the length of
 * its period. Codes: Y year, H half year, Q quarter, M month, T ten days (旬), W week, D day; the same
 * letters prefixed with "RH" are the PBOC (人行) variants, and "RH*" is the carry-forward (结转) frequency
 * that stands for them as a group. Instances are unique per code, so equals() is identity.
 */
public final class FrequenceType {

    /** Length of a period; months-based units carry their length in months. */
    enum Unit {
        YEAR(12), HALF_YEAR(6), QUARTER(3), MONTH(1), TEN_DAYS(0), WEEK(0), DAY(0);

        final int months;

        Unit(int months) {
            this.months = months;
        }
    }

    private static final Map<String, FrequenceType> TYPES = new LinkedHashMap<String, FrequenceType>();

    public static final FrequenceType month;
    public static final FrequenceType tenDays;
    public static final FrequenceType week;
    public static final FrequenceType day;
    public static final FrequenceType cfFrence;

    static {
        define("Y", "年报", Unit.YEAR, false);
        define("H", "半年报", Unit.HALF_YEAR, false);
        define("Q", "季报", Unit.QUARTER, false);
        month = define("M", "月报", Unit.MONTH, false);
        tenDays = define("T", "旬报", Unit.TEN_DAYS, false);
        week = define("W", "周报", Unit.WEEK, false);
        day = define("D", "日报", Unit.DAY, false);
        define("RHY", "人行年报", Unit.YEAR, true);
        define("RHH", "人行半年报", Unit.HALF_YEAR, true);
        define("RHQ", "人行季报", Unit.QUARTER, true);
        define("RHM", "人行月报", Unit.MONTH, true);
        define("RHT", "人行旬报", Unit.TEN_DAYS, true);
        define("RHW", "人行周报", Unit.WEEK, true);
        define("RHD", "人行日报", Unit.DAY, true);
        // The carry-forward group covers RHM and RHQ (TaskManagerController); its periods are counted in months.
        cfFrence = define("RH*", "结转频率", Unit.MONTH, true);
    }

    private final String valueString;
    private final String cnName;
    private final Unit unit;
    private final boolean pboc;

    private FrequenceType(String valueString, String cnName, Unit unit, boolean pboc) {
        this.valueString = valueString;
        this.cnName = cnName;
        this.unit = unit;
        this.pboc = pboc;
    }

    private static FrequenceType define(String code, String cnName, Unit unit, boolean pboc) {
        FrequenceType type = new FrequenceType(code, cnName, unit, pboc);
        TYPES.put(code, type);
        return type;
    }

    /** The type for a frequency code, or null when the code is unknown (or null). */
    public static FrequenceType getTypeByString(String code) {
        return code == null ? null : TYPES.get(code.trim());
    }

    /** All types, in the order of the codes above. */
    public static List<FrequenceType> getAll() {
        return Collections.unmodifiableList(new ArrayList<FrequenceType>(TYPES.values()));
    }

    /** The frequency code, e.g. "M" (inverse of getTypeByString). */
    public String getValueString() {
        return valueString;
    }

    public String getCnName() {
        return cnName;
    }

    Unit getUnit() {
        return unit;
    }

    boolean isPboc() {
        return pboc;
    }
}
