/*
 * Gates logging on the level field's priority: verbose logs at priority up to 3, debug up to 4,
 * info up to 5, each through AbxLog.d.
 */
package io.selvedex.sdk.component;

public final class Logger implements Logger2 {
    public Level level = Level.VERBOSE;

    @Override
    public void verbose(String message) {
        if(level.priority <= 3)
            AbxLog.d(message, true);
    }
    @Override
    public void debug(String message) {
        if(level.priority <= 4)
            AbxLog.d(message, true);
    }
    @Override
    public void info(String message) {
        if(level.priority <= 5)
            AbxLog.d(message, true);
    }
}
