// Stand-in for the crash reporter library the application class sets up (errorreport.ErrorReporter,
// with reportconfig.* and reportplugin.*). No served library has this API; this is a small working
// one: on an uncaught exception it builds a plain-text report, shows it to the registered plugins
// and, unless silent and if the policy agrees, hands it to the mail sender (an email intent).
package errorreport;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger;
import reportconfig.MailSender;
import reportconfig.ReportFormat;
import reportconfig.ReportPolicy;
import reportplugin.ReporterPlugin;

/**
 * The installed crash handler. Set up with {@link #builder(Application)} ...
 * {@link Builder#initialize()}, which makes it the default uncaught-exception handler; after
 * reporting, the handler that was the default before runs as it would have.
 */
public final class ErrorReporter implements Thread.UncaughtExceptionHandler {

    private static final List<ReporterPlugin> plugins = new CopyOnWriteArrayList<>();
    private static volatile ErrorReporter instance;

    private final Application application;
    private final ReportFormat format;
    private final ReportPolicy policy;
    private final MailSender mailSender;
    private final boolean silent;
    private final Thread.UncaughtExceptionHandler previousHandler;
    private volatile int maxRetries = 1;
    private volatile String lastReport;

    private ErrorReporter(Builder builder, Thread.UncaughtExceptionHandler previousHandler) {
        this.application = builder.application;
        this.format = builder.format;
        this.policy = builder.policy;
        this.mailSender = builder.mailSender;
        this.silent = builder.silent;
        this.previousHandler = previousHandler;
    }

    /**
     * Adds a plugin that sees every report. A plugin of a class already registered replaces that
     * one, so an application created again (as each test does) doesn't stack copies.
     */
    public static void registerPlugin(ReporterPlugin plugin) {
        for (ReporterPlugin registered : plugins) {
            if (registered.getClass() == plugin.getClass()) {
                plugins.remove(registered);
            }
        }
        plugins.add(plugin);
    }

    public static Builder builder(Application application) {
        return new Builder(application);
    }

    /** The reporter the last {@link Builder#initialize()} installed, or null. */
    public static ErrorReporter getInstance() {
        return instance;
    }

    /**
     * How many times sending is attempted when starting the mail intent throws (at least 1; the
     * default is 1).
     */
    public ErrorReporter setMaxRetries(int maxRetries) {
        if (maxRetries < 1) {
            throw new IllegalArgumentException("maxRetries must be at least 1: " + maxRetries);
        }
        this.maxRetries = maxRetries;
        return this;
    }

    /** The report built for the last uncaught exception, or null if there was none. */
    public String getLastReport() {
        return lastReport;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            report(thread, error);
        } catch (Throwable reportingFailed) {
            // Reporting must never hide the crash itself.
            Logger.e(reportingFailed);
        } finally {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, error);
            } else {
                error.printStackTrace();
            }
        }
    }

    private void report(Thread thread, Throwable error) {
        String report = format.format(application, thread, error);
        lastReport = report;
        for (ReporterPlugin plugin : plugins) {
            plugin.onReport(report);
        }
        if (silent || mailSender == null || !policy.shouldSend(application, error)) {
            return;
        }
        String subject = appLabel(application) + " crash report";
        for (int attempt = 1; attempt <= maxRetries; attempt++) {
            try {
                mailSender.send(application, subject, report);
                policy.onSent(application, error);
                return;
            } catch (RuntimeException e) {
                Logger.log("Sending the crash report failed (attempt %d of %d)", attempt, maxRetries);
                Logger.e(e);
            }
        }
    }

    private static String appLabel(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** The reporter's settings; {@link #initialize()} installs it. */
    public static final class Builder {
        private final Application application;
        private ReportFormat format = new ReportFormat();
        private ReportPolicy policy = new ReportPolicy();
        private MailSender mailSender;
        private boolean silent;

        private Builder(Application application) {
            if (application == null) {
                throw new IllegalArgumentException("application must not be null");
            }
            this.application = application;
        }

        public Builder setFormatAndPolicy(ReportFormat format, ReportPolicy policy) {
            this.format = format;
            this.policy = policy;
            return this;
        }

        public Builder setMailSender(MailSender mailSender) {
            this.mailSender = mailSender;
            return this;
        }

        /** Silent: reports are built and shown to the plugins, but never mailed. */
        public Builder setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }

        /**
         * Makes a new reporter the default uncaught-exception handler. If the default is already an
         * ErrorReporter, the new one replaces it rather than wrapping it.
         */
        public ErrorReporter initialize() {
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            if (previous instanceof ErrorReporter) {
                previous = ((ErrorReporter) previous).previousHandler;
            }
            ErrorReporter reporter = new ErrorReporter(this, previous);
            Thread.setDefaultUncaughtExceptionHandler(reporter);
            instance = reporter;
            return reporter;
        }
    }
}
