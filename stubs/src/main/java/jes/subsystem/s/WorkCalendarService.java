/* Stand-in for the absent in-house framework (jes.subsystem.s): work calendars of a subsystem (jes_work_calendar) and their days (jes_work_calendar_day, WORK_FLAG 'Y' = work day). */
package jes.subsystem.s;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.stereotype.Service;

@Service
public class WorkCalendarService {

    /** The calendars of ssId as {id: ssId_calendarId, name}; the id is the value a task template stores. */
    public Object getWorkCalendars(String ssId) {
        List<Map<String, Object>> rows = JdbcSupportDAO.getJdbcTemplate().queryForList(
                "SELECT SS_ID, CALENDAR_ID, CALENDAR_NAME FROM jes_work_calendar WHERE SS_ID=? ORDER BY CALENDAR_ID", ssId);
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, Object> row : rows) {
            Map<String, String> item = new LinkedHashMap<String, String>();
            item.put("id", row.get("SS_ID") + "_" + row.get("CALENDAR_ID"));
            item.put("name", (String) row.get("CALENDAR_NAME"));
            list.add(item);
        }
        return list;
    }

    /**
     * The work day n work days after dataDate on calendar calendarId of ssId (n = 0: dataDate itself or the next work day;
     * n < 0: before dataDate), or null when the calendar has no such day. calendarId may carry the "ssId_" prefix.
     */
    public String getWorkDay4RemoveHoliday(String ssId, String calendarId, String dataDate, Integer n) {
        int steps = n == null ? 0 : n.intValue();
        String calendar = calendarId;
        if (calendar != null && ssId != null && calendar.startsWith(ssId + "_")) {
            calendar = calendar.substring(ssId.length() + 1);
        }
        String sql;
        if (steps > 0) {
            sql = "SELECT WORK_DATE FROM jes_work_calendar_day WHERE SS_ID=? AND CALENDAR_ID=? AND WORK_FLAG='Y' AND WORK_DATE>? ORDER BY WORK_DATE";
        } else if (steps == 0) {
            sql = "SELECT WORK_DATE FROM jes_work_calendar_day WHERE SS_ID=? AND CALENDAR_ID=? AND WORK_FLAG='Y' AND WORK_DATE>=? ORDER BY WORK_DATE";
        } else {
            sql = "SELECT WORK_DATE FROM jes_work_calendar_day WHERE SS_ID=? AND CALENDAR_ID=? AND WORK_FLAG='Y' AND WORK_DATE<? ORDER BY WORK_DATE DESC";
        }
        final int wanted = Math.max(1, Math.abs(steps));
        final String query = sql;
        final Object[] args = { ssId, calendar, dataDate };
        List<String> days = JdbcSupportDAO.getJdbcTemplate().query(con -> {
            PreparedStatement ps = con.prepareStatement(query);
            ps.setMaxRows(wanted);
            for (int i = 0; i < args.length; i++) {
                ps.setString(i + 1, (String) args[i]);
            }
            return ps;
        }, new SingleColumnRowMapper<String>(String.class));
        return days.size() < wanted ? null : days.get(wanted - 1);
    }
}
