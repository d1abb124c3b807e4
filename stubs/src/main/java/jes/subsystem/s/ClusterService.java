/* Stand-in for the absent in-house framework (jes.subsystem.s): client of the cluster; this program is the one node (registered in jes_cluster_reg) and distributed jobs are recorded in djob_instance and run here. */
package jes.subsystem.s;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import jes.pub.entity.ClusterNode;
import jes.pub.ext.spring.JesContextLoaderListener;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.DependsOn;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Depends on jdbcSupportDAO, whose JdbcTemplate it uses when it registers. A job issued here runs on this node, in the
 * background, through the bean method the settings file (classpath beehive.properties) names for its type:
 * cluster.djob.&lt;djobTypeId&gt;=&lt;bean name&gt;.&lt;method&gt;, the method taking (dataDate, jsonParams). RUN_STATUS goes from
 * WAITING to RUNNING, then FINISHED, or FAILED when the method throws or answers false.
 */
@Service
@DependsOn("jdbcSupportDAO")
public class ClusterService implements ApplicationContextAware {
    private static final Logger logger = Logger.getLogger(ClusterService.class);

    public static final String RUNNING = "RUNNING";
    public static final String STOPPED = "STOPPED";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private ClusterNode me;

    private ApplicationContext applicationContext;

    private final ExecutorService jobs = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "jes-djob");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    /** This program as a cluster node: host name and address, HTTP port (system property jetty.http.port or server.port, else 8080), context path. */
    public synchronized ClusterNode whoAmI() {
        if (me == null) {
            ClusterNode node = new ClusterNode();
            try {
                InetAddress host = InetAddress.getLocalHost();
                node.setServerName(host.getHostName());
                node.setInnerIp(host.getHostAddress());
            } catch (UnknownHostException e) {
                node.setServerName("localhost");
                node.setInnerIp("127.0.0.1");
            }
            node.setPort(System.getProperty("jetty.http.port", System.getProperty("server.port", "8080")));
            node.setWebAppName(JesContextLoaderListener.getWebAppName());
            node.setStatus(RUNNING);
            me = node;
        }
        return me;
    }

    /** True when both nodes denote the same server (address, port and context path). */
    public boolean isMe(ClusterNode me, ClusterNode other) {
        return me != null && other != null && Objects.equals(me.getInnerIp(), other.getInnerIp())
                && Objects.equals(me.getPort(), other.getPort()) && Objects.equals(me.getWebAppName(), other.getWebAppName());
    }

    /** Records a distributed job of type djobTypeId for dataDate with its JSON parameters; its SS_ID is the parameters' "ssId". */
    public boolean issuedDjob(String djobTypeId, String dataDate, String jsonParams) {
        try {
            JdbcSupportDAO.getJdbcTemplate().update(
                    "INSERT INTO djob_instance(DJOB_ID, DATA_DATE, SS_ID, RUNNING_PARAMS, RUN_STATUS, CREATE_TIME) VALUES(?,?,?,?,?,?)",
                    djobTypeId, dataDate, ssIdOf(jsonParams), jsonParams, "WAITING", now());
            String handler = PropertiesLoaderUtils.loadProperties(new ClassPathResource("beehive.properties")).getProperty("cluster.djob." + djobTypeId);
            if (handler != null) {
                jobs.submit(() -> run(djobTypeId, dataDate, jsonParams, handler.trim()));
            }
            return true;
        } catch (IOException e) {
            logger.error("djob [" + djobTypeId + "][" + dataDate + "] recorded, settings not readable", e);
            return true;
        } catch (RuntimeException e) {
            logger.error("djob [" + djobTypeId + "][" + dataDate + "] not recorded", e);
            return false;
        }
    }

    private void run(String djobTypeId, String dataDate, String jsonParams, String handler) {
        String status = "FAILED";
        setRunStatus(djobTypeId, dataDate, jsonParams, RUNNING);
        try {
            Object bean = applicationContext.getBean(handler.substring(0, handler.lastIndexOf('.')));
            Object result = bean.getClass().getMethod(handler.substring(handler.lastIndexOf('.') + 1), String.class, String.class)
                    .invoke(bean, dataDate, jsonParams);
            status = Boolean.FALSE.equals(result) ? "FAILED" : "FINISHED";
        } catch (Exception e) {
            logger.error("djob [" + djobTypeId + "][" + dataDate + "] failed in " + handler, e);
        }
        setRunStatus(djobTypeId, dataDate, jsonParams, status);
    }

    private static void setRunStatus(String djobTypeId, String dataDate, String jsonParams, String status) {
        JdbcSupportDAO.getJdbcTemplate().update("UPDATE djob_instance SET RUN_STATUS=? WHERE DJOB_ID=? AND DATA_DATE=? AND RUNNING_PARAMS=?",
                status, djobTypeId, dataDate, jsonParams);
    }

    @PostConstruct
    public void register() {
        ClusterNode node = whoAmI();
        try {
            unregister(node);
            JdbcSupportDAO.getJdbcTemplate().update(
                    "INSERT INTO jes_cluster_reg(SERVER_NAME, INNER_IP, PORT, WEB_APP_NAME, STATUS, START_TIME) VALUES(?,?,?,?,?,?)",
                    node.getServerName(), node.getInnerIp(), node.getPort(), node.getWebAppName(), RUNNING, now());
        } catch (RuntimeException e) {
            logger.error("cluster node not registered", e);
        }
    }

    @PreDestroy
    public void stop() {
        ClusterNode node = whoAmI();
        try {
            JdbcSupportDAO.getJdbcTemplate().update(
                    "UPDATE jes_cluster_reg SET STATUS=? WHERE INNER_IP=? AND PORT=? AND WEB_APP_NAME=?",
                    STOPPED, node.getInnerIp(), node.getPort(), node.getWebAppName());
        } catch (RuntimeException e) {
            logger.warn("cluster node status not updated", e);
        }
    }

    private static void unregister(ClusterNode node) {
        JdbcSupportDAO.getJdbcTemplate().update("DELETE FROM jes_cluster_reg WHERE INNER_IP=? AND PORT=? AND WEB_APP_NAME=?",
                node.getInnerIp(), node.getPort(), node.getWebAppName());
    }

    private static String ssIdOf(String jsonParams) {
        try {
            JsonNode ssId = MAPPER.readTree(jsonParams).get("ssId");
            return ssId == null || ssId.isNull() ? null : ssId.asText();
        } catch (Exception e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
