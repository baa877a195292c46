// Stand-in for the platform: a logger; messages use {} placeholders.
package kd.bos.logging;

public interface Log {

    boolean isDebugEnabled();

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);

    default void error(Throwable thrown) {
        error(String.valueOf(thrown.getMessage()), thrown);
    }
}
