/* Stand-in for the absent in-house framework (jes.pub.runtime): holds the Login bound to the current thread (set per request by LoginFilter). */
package jes.pub.runtime;

public class LoginManager {

    private static final ThreadLocal<Login> CURRENT = new ThreadLocal<Login>();

    private LoginManager() {
    }

    /** The current thread's Login, or null (e.g. in scheduler threads). */
    public static Login getLogin() {
        return CURRENT.get();
    }

    /** Binds a Login to the current thread; null unbinds it. */
    public static void setLogin(Login login) {
        if (login == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(login);
        }
    }

    /** The current user's id, or null when no Login is bound. */
    public static String getUserId() {
        Login login = CURRENT.get();
        return login == null ? null : login.getUserId();
    }
}
