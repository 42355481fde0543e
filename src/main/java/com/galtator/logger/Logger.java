package com.galtator.logger;

import android.util.Log;

/**
 * Static log facade of the SDK. Every line goes to android.util.Log under the tag "VMOS" unless
 * a tag is given; nothing is written while the config set by {@link #setConfig} is disabled.
 */
public final class Logger {
    public static final String TAG = "VMOS";

    /**
     * Receives the exceptions logged through the exception methods.
     */
    public interface Reporter {
        void report(Throwable throwable);
    }

    public static class LoggerConfig {
        public final boolean enabled;
        public Reporter reporter;

        public LoggerConfig(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * A LoggerConfig that can carry a reporter, so it can be passed where a LoggerConfig is taken.
     */
    public static class Builder extends LoggerConfig {
        public Builder(boolean enabled) {
            super(enabled);
        }

        public Builder setReporter(Reporter reporter) {
            this.reporter = reporter;
            return this;
        }
    }

    private static volatile LoggerConfig config = new LoggerConfig(false);

    private Logger() {
    }

    public static void setConfig(LoggerConfig loggerConfig) {
        if (loggerConfig != null) {
            config = loggerConfig;
        }
    }

    public static boolean isEnabled() {
        return config.enabled;
    }

    public static boolean isLoggable() {
        return isEnabled();
    }

    private static String format(String message, Object... args) {
        if (message == null || args == null || args.length == 0) {
            return String.valueOf(message);
        }
        return String.format(message, args);
    }

    private static void print(int priority, String tag, String message, Throwable tr) {
        if (!isEnabled()) {
            return;
        }
        Log.println(priority, tag, tr == null ? message : message + '\n' + Log.getStackTraceString(tr));
    }

    private static void report(Throwable tr) {
        print(Log.ERROR, TAG, String.valueOf(tr), tr);
        Reporter reporter = config.reporter;
        if (reporter != null && tr != null) {
            reporter.report(tr);
        }
    }

    public static void log(String message, Object... args) {
        print(Log.INFO, TAG, format(message, args), null);
    }

    public static void log(String tag, String message) {
        print(Log.INFO, tag, message, null);
    }

    public static void d(String message) {
        print(Log.DEBUG, TAG, message, null);
    }

    public static void i(String message) {
        print(Log.INFO, TAG, message, null);
    }

    public static void e(String message) {
        print(Log.ERROR, TAG, message, null);
    }

    public static void e(Throwable tr) {
        report(tr);
    }

    public static void debug(String message, Object... args) {
        print(Log.DEBUG, TAG, format(message, args), null);
    }

    public static void info(String message, Object... args) {
        print(Log.INFO, TAG, format(message, args), null);
    }

    public static void warn(String message) {
        print(Log.WARN, TAG, message, null);
    }

    public static void warn(String message, Throwable tr) {
        print(Log.WARN, TAG, message, tr);
    }

    public static void warn(Throwable tr) {
        print(Log.WARN, TAG, String.valueOf(tr), tr);
    }

    public static void error(String message, Object... args) {
        print(Log.ERROR, TAG, format(message, args), null);
    }

    public static void error(String message, Throwable tr) {
        print(Log.ERROR, TAG, message, tr);
    }

    public static void error(Throwable tr) {
        report(tr);
    }

    public static void exception(Throwable tr) {
        report(tr);
    }

    public static void logException(Throwable tr) {
        report(tr);
    }

    public static void logError(Throwable tr) {
        report(tr);
    }

    public static void printException(Throwable tr) {
        report(tr);
    }

    public static void logWarning(Throwable tr) {
        warn(tr);
    }
}
