/* Stand-in for the absent in-house framework (jes.utils): SQL function snippets for the database in use. */
package jes.utils;

public class FuncJdbcUtil {

    /** SQL length of a column expression; LENGTH(...) in MySQL, Oracle and H2 alike. */
    public static String length(String columnExpr) {
        return "LENGTH(" + columnExpr + ")";
    }
}
