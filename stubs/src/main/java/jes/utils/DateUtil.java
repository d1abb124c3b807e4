/* Stand-in for the absent in-house framework (jes.utils): date helpers; data dates are "yyyy-MM-dd" strings. */
package jes.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;

public class DateUtil {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ISO_LOCAL_DATE;

    /** Format of getNowTimeMillisecond and getOffsetDay30; it sorts as a string. */
    private static final String MILLIS_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String getToday() {
        return LocalDate.now().format(DATE);
    }

    public static String getTodayYYYYMMDD() {
        return getNow("yyyyMMdd");
    }

    public static String getYear() {
        return getNow("yyyy");
    }

    public static String getNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String getNowTime() {
        return getNow("yyyy-MM-dd HH:mm:ss");
    }

    public static String getNowTimeMillisecond() {
        return getNow(MILLIS_PATTERN);
    }

    /** Now as the 17 digits "yyyyMMddHHmmssSSS". */
    public static String getFullTimeStamp() {
        return getNow("yyyyMMddHHmmssSSS");
    }

    public static String getNowHHmm() {
        return getNow("HHmm");
    }

    /** Last day of the previous month. */
    public static String getLastMonthDay() {
        return LocalDate.now().withDayOfMonth(1).minusDays(1).format(DATE);
    }

    /** Today minus n days. */
    public static String getOffsetDay(int n) {
        return LocalDate.now().minusDays(n).format(DATE);
    }

    /** baseDate ("yyyy-MM-dd") minus n days. */
    public static String getOffsetDay(int n, String baseDate) {
        return LocalDate.parse(baseDate, DATE).minusDays(n).format(DATE);
    }

    /** The moment n days ago, in the format of getNowTimeMillisecond. */
    public static String getOffsetDay30(int n) {
        return LocalDateTime.now().minusDays(n).format(DateTimeFormatter.ofPattern(MILLIS_PATTERN));
    }

    /** Days from {@code from} to {@code to} (to minus from), both "yyyy-MM-dd". */
    public static int getOffsetDays(String from, String to) {
        return (int) ChronoUnit.DAYS.between(LocalDate.parse(from, DATE), LocalDate.parse(to, DATE));
    }

    /** date ("yyyy-MM-dd") minus n years; Feb 29 falls back to Feb 28. */
    public static String getOffsetYear10(String date, int n) {
        return LocalDate.parse(date, DATE).minusYears(n).format(DATE);
    }

    /** Re-formats a date text from one pattern to another; null when the text does not match fromPattern exactly. */
    public static String convertDate(String value, String fromPattern, String toPattern) {
        if (value == null) {
            return null;
        }
        SimpleDateFormat from = new SimpleDateFormat(fromPattern);
        from.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        Date date = from.parse(value, pos);
        if (date == null || pos.getIndex() != value.length()) {
            return null;
        }
        return new SimpleDateFormat(toPattern).format(date);
    }

    public static String formatP1ToP2DateString(String value, String fromPattern, String toPattern) {
        return convertDate(value, fromPattern, toPattern);
    }
}
