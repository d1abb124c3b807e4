/* Stand-in for the absent in-house framework (jes.pub.runtime): plain sign-in (no passwords) that binds the session's Login to each request's thread, and unbinds it and the formula context (MvelContextManager) after the request. */
package jes.pub.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.mvel2.MvelContextManager;

/**
 * The session's user is the one named by the request parameter userId when one is sent, else the
 * one the session already has, else the default user of the settings file (beehive.properties,
 * login.defaultUser).
 */
public class LoginFilter implements Filter {

    private static final Logger logger = Logger.getLogger(LoginFilter.class);

    private static final String SETTINGS = "beehive.properties";
    private static final String DEFAULT_USER_KEY = "login.defaultUser";
    private static final String SESSION_KEY = Login.class.getName();

    private String defaultUser;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        Properties settings = new Properties();
        try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(SETTINGS)) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new ServletException("cannot read " + SETTINGS, e);
        }
        defaultUser = settings.getProperty(DEFAULT_USER_KEY, "").trim();
        if (defaultUser.isEmpty()) {
            logger.warn(SETTINGS + " names no " + DEFAULT_USER_KEY + "; requests must send userId");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpSession session = httpRequest.getSession();
        Login login = (Login) session.getAttribute(SESSION_KEY);
        String userId = request.getParameter("userId");
        String wanted = null;
        if (userId != null && !userId.trim().isEmpty()) {
            if (login == null || !userId.trim().equals(login.getUserId())) {
                wanted = userId.trim();
            }
        } else if (login == null) {
            wanted = defaultUser;
        }
        if (wanted != null) {
            login = wanted.isEmpty() ? null : signIn(session, wanted);
            if (login == null) {
                ((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN,
                        "unknown user: " + wanted);
                return;
            }
        }
        LoginManager.setLogin(login);
        try {
            chain.doFilter(request, response);
        } finally {
            LoginManager.setLogin(null);
            MvelContextManager.setContext(null);
        }
    }

    /** Puts the user's Login into the session; null (the session is left as it was) when the user is unknown. */
    private Login signIn(HttpSession session, String userId) {
        Login login = Login.forUser(userId);
        if (login == null) {
            logger.warn("sign-in refused, no user " + userId + " in jes_user");
        } else {
            session.setAttribute(SESSION_KEY, login);
        }
        return login;
    }

    @Override
    public void destroy() {
    }
}
