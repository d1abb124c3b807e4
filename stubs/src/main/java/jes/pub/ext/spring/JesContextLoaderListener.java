/* Stand-in for the absent in-house framework (jes.pub.ext.spring): boots the Spring root context and keeps the web app's name and path. */
package jes.pub.ext.spring;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.springframework.web.context.ContextLoaderListener;

public class JesContextLoaderListener extends ContextLoaderListener {

    private static String webAppName = "";
    private static String appStorePath = "";

    @Override
    public void contextInitialized(ServletContextEvent event) {
        ServletContext context = event.getServletContext();
        webAppName = context.getContextPath();
        String realPath = context.getRealPath("/");
        appStorePath = realPath == null ? "" : realPath.replaceAll("[/\\\\]$", "");
        super.contextInitialized(event);
    }

    /** The servlet context path with its leading "/", e.g. "/beehive". */
    public static String getWebAppName() {
        return webAppName;
    }

    /** The file system root of the deployed web app. */
    public static String getAppStorePath() {
        return appStorePath;
    }
}
