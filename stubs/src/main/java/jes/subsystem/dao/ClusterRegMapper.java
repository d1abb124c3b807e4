/* Stand-in for the absent in-house framework (jes.subsystem.dao): MyBatis mapper of the cluster node registry (jes_cluster_reg). */
package jes.subsystem.dao;

import java.util.List;

import jes.pub.entity.ClusterNode;

import org.apache.ibatis.annotations.Select;

public interface ClusterRegMapper {

    @Select("SELECT SERVER_NAME AS serverName, INNER_IP AS innerIp, PORT AS port, WEB_APP_NAME AS webAppName,"
            + " STATUS AS status FROM jes_cluster_reg ORDER BY SERVER_NAME, INNER_IP, PORT")
    List<ClusterNode> getAll();
}
