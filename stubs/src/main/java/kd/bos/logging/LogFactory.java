// Stand-in for the platform: loggers handed on to java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public boolean isDebugEnabled() {
                return logger.isLoggable(Level.FINE);
            }

            @Override
            public void debug(String message, Object... args) {
                log(Level.FINE, message, args);
            }

            @Override
            public void info(String message, Object... args) {
                log(Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                log(Level.WARNING, message, args);
            }

            @Override
            public void error(String message, Object... args) {
                log(Level.SEVERE, message, args);
            }

            private void log(Level level, String message, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder text = new StringBuilder(String.valueOf(message));
                Throwable thrown = null;
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (arg instanceof Throwable && at < 0) {
                        thrown = (Throwable) arg;
                    } else if (at >= 0) {
                        text.replace(at, at + 2, String.valueOf(arg));
                    }
                }
                LogRecord record = new LogRecord(level, text.toString());
                record.setLoggerName(logger.getName());
                record.setThrown(thrown);
                logger.log(record);
            }
        };
    }
}
