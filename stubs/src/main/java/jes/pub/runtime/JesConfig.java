/* Stand-in for the absent in-house framework (jes.pub.runtime): the system settings (jes_ss_config), loaded by SystemConfigDAO. */
package jes.pub.runtime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class JesConfig {

    private static final Logger logger = Logger.getLogger(JesConfig.class);

    /** Setting that switches on the development mode ("Y"). */
    private static final String DEV_ENV_KEY = "JES_DEV_ENV";

    private static volatile Map<String, String> values = Collections.emptyMap();

    private JesConfig() {
    }

    /**
     * Replaces all settings. Keys are "<SS_ID>.<CONFIG_KEY>", or CONFIG_KEY alone for a global
     * setting (blank SS_ID).
     */
    public static void setValues(Map<String, String> settings) {
        values = Collections.unmodifiableMap(new HashMap<String, String>(settings));
    }

    /** The setting, or defaultValue when it is not set or blank. */
    public static String getConfigValue(String key, String defaultValue) {
        String value = values.get(key);
        return value == null || value.trim().isEmpty() ? defaultValue : value;
    }

    /** The setting as a number, or defaultValue when it is not set, blank or not a number. */
    public static Long getConfigValue(String key, long defaultValue) {
        String value = values.get(key);
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            logger.warn("setting " + key + " is not a number: " + value);
            return defaultValue;
        }
    }

    /** True in development mode (setting JES_DEV_ENV = "Y"). */
    public static boolean isDevEnv() {
        return "Y".equals(getConfigValue(DEV_ENV_KEY, "N"));
    }
}
