package io.selvedex.sdk.component;

/**
 * The SDK's logger; warnings and errors always go to AbxLog.
 */
public interface Logger2 {
    void verbose(String message);

    void debug(String message);

    void info(String message);

    default void warning(String message) {
        AbxLog.w(message, true);
    }

    default void error(String message) {
        AbxLog.e(message, true);
    }

    /**
     * Android's log priorities.
     */
    enum Level {
        VERBOSE(2);

        public final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }
}
