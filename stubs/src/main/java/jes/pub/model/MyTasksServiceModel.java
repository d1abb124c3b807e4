/* Stand-in for the absent in-house framework (jes.pub.model): the contract of the "my tasks" service (implemented by MyTasksService). */
package jes.pub.model;

import java.util.List;
import java.util.Map;

public interface MyTasksServiceModel {

    List<Map<String, String>> getMyTasksList(Map<String, String> params);

    List<Map<String, String>> getMyTasksListByStatus(Map<String, String> params);

    List<Map<String, String>> getReportStatusListByTask(Map<String, String> params);

    List<Map<String, String>> getReportListByStatus(Map<String, String> params);

    List<Map<String, String>> getMyReportsByStatus(int start, int limit, Map<String, String> params);

    int getMyReportsByStatusCount(int start, int limit, Map<String, String> params);

    List<Map<String, String>> selectEndReportsByInputStatus(int offset, int limit, Map<String, String> params);

    int selectEndReportsByInputStatusCount(int offset, int limit, Map<String, String> params);

    /** The portal's to-do tabs of params{ssId, pageSize, userId, instId}, each rendered under key "gridMap". */
    List<Map<String, Object>> getMyTasksContent(Map<String, String> params);

    /** The portal's counts per status for params{userId, instId}. */
    List<Map<String, Object>> getMyTaskTotalInfo(Map<String, String> params);
}
