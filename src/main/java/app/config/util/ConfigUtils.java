package app.config.util;

/**
 * Holds no state. The private constructor stops instances.
 */
public final class ConfigUtils {

    /**
     * Hide constructor for utility class.
     */
    private ConfigUtils() {
        //Left blank intentionally
    }
}
