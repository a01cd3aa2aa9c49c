package app.config.internal;

/**
 * Holds no state. The private constructor stops instances.
 */
public final class ConfigInternals {

    private ConfigInternals() {
        //Left blank intentionally
    }
}
