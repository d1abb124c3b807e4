/* Stand-in for the absent in-house framework (jes.tools.frequence): a reporting period and its date arithmetic. */
package jes.tools.frequence;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

/**
 * The period of a FrequenceType that contains a date. Its data date is the last day of the period
 * ("yyyy-MM-dd"): Dec 31 for years, Jun 30 / Dec 31 for half years, the quarter's or month's last day,
 * the 10th / 20th / last day of the month for ten-day periods, Sunday for weeks, the date itself for days.
 * A null type (unknown frequency code) is treated as daily. Instances are immutable; navigation returns
 * new instances.
 */
public class Frequence {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ISO_LOCAL_DATE;

    private final FrequenceType type;
    private final LocalDate dataDate;

    private Frequence(FrequenceType type, LocalDate dataDate) {
        this.type = type;
        this.dataDate = dataDate;
    }

    /** The period of the given type that contains date ("yyyy-MM-dd", a trailing time is ignored). */
    public static Frequence getInstance(String date, FrequenceType type) {
        return new Frequence(type, periodEnd(parse(date), unit(type)));
    }

    /**
     * Every data date of the frequency with the given code that lies between startDate and endDate
     * (both inclusive), in ascending order.
     */
    public static List<String> getAllDataDate(String startDate, String endDate, String freqCode) {
        List<String> dates = new ArrayList<String>();
        LocalDate end = parse(endDate);
        Frequence f = getInstance(startDate, FrequenceType.getTypeByString(freqCode));
        while (!f.dataDate.isAfter(end)) {
            dates.add(f.getDataDate());
            f = f.next(1);
        }
        return dates;
    }

    public String getDataDate() {
        return dataDate.format(DATE);
    }

    public FrequenceType getType() {
        return type;
    }

    /** The frequency code, e.g. "M". */
    public String getTypeString() {
        return type == null ? null : type.getValueString();
    }

    /** True for the PBOC (人行, "RH...") frequencies, whose year-start value is taken at Jan 1. */
    public boolean isPbocType() {
        return type != null && type.isPboc();
    }

    public Frequence prev() {
        return prev(1);
    }

    /** The n-th previous period. */
    public Frequence prev(int n) {
        return next(-n);
    }

    /** The n-th following period (negative n goes back). */
    public Frequence next(int n) {
        FrequenceType.Unit unit = unit(type);
        LocalDate d;
        switch (unit) {
            case DAY:
                d = dataDate.plusDays(n);
                break;
            case WEEK:
                d = dataDate.plusWeeks(n);
                break;
            case TEN_DAYS:
                d = tenDaysEnd(tenDaysIndex(dataDate) + n);
                break;
            default:
                d = dataDate.withDayOfMonth(1).plusMonths((long) n * unit.months);
                break;
        }
        return new Frequence(type, periodEnd(d, unit));
    }

    /** The data date of the same period n years earlier (同期). */
    public String getLastYearSameDataDate(int n) {
        return new Frequence(type, periodEnd(dataDate.minusYears(n), unit(type))).getDataDate();
    }

    /** Dec 31 of the year n years before the data date's year (n = 1: last year-end, 上年末). */
    public String getLastYear1231(int n) {
        return LocalDate.of(dataDate.getYear() - n, 12, 31).format(DATE);
    }

    /** Jan 1 of the year n years before the data date's year. */
    public String getYear0101(int n) {
        return LocalDate.of(dataDate.getYear() - n, 1, 1).format(DATE);
    }

    /**
     * The year-start (年初) comparison date of the year n years back: Jan 1 of that year for PBOC
     * frequencies, otherwise the preceding Dec 31.
     */
    public String getYearStart(int n) {
        return isPbocType() ? getYear0101(n) : getLastYear1231(n + 1);
    }

    /** The year-start (年初) date of the period's own year, see getYearStart. */
    public String first() {
        return getYearStart(0);
    }

    private static FrequenceType.Unit unit(FrequenceType type) {
        return type == null ? FrequenceType.Unit.DAY : type.getUnit();
    }

    private static LocalDate parse(String date) {
        String d = date.trim();
        return LocalDate.parse(d.length() > 10 ? d.substring(0, 10) : d, DATE);
    }

    /** Last day of the period of the given unit that contains d. */
    private static LocalDate periodEnd(LocalDate d, FrequenceType.Unit unit) {
        switch (unit) {
            case DAY:
                return d;
            case WEEK:
                return d.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
            case TEN_DAYS:
                return tenDaysEnd(tenDaysIndex(d));
            default:
                int lastMonth = ((d.getMonthValue() - 1) / unit.months + 1) * unit.months;
                return LocalDate.of(d.getYear(), lastMonth, 1).with(TemporalAdjusters.lastDayOfMonth());
        }
    }

    /** Running number of the ten-day period containing d (three per month). */
    private static long tenDaysIndex(LocalDate d) {
        long monthIndex = d.getYear() * 12L + d.getMonthValue() - 1;
        return monthIndex * 3 + Math.min(2, (d.getDayOfMonth() - 1) / 10);
    }

    private static LocalDate tenDaysEnd(long index) {
        long monthIndex = Math.floorDiv(index, 3);
        int part = (int) Math.floorMod(index, 3);
        LocalDate firstDay = LocalDate.of((int) Math.floorDiv(monthIndex, 12), (int) Math.floorMod(monthIndex, 12) + 1, 1);
        return part == 2 ? firstDay.with(TemporalAdjusters.lastDayOfMonth()) : firstDay.withDayOfMonth(part == 0 ? 10 : 20);
    }
}
