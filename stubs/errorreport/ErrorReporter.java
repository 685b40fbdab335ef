// Stand-in for the crash reporter library the application class sets up (errorreport.ErrorReporter,
// with reportconfig.* and reportplugin.*). No served library has this API; this is a small working
// one: on an uncaught exception it builds a plain-text report, shows it to the registered plugins
// and, unless silent, hands it to the mail sender (an email intent).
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

    private final Application application;
    private final ReportFormat format;
    private final MailSender mailSender;
    private final boolean silent;
    private final Thread.UncaughtExceptionHandler previousHandler;
    private volatile int maxRetries = 1;

    private ErrorReporter(Builder builder, Thread.UncaughtExceptionHandler previousHandler) {
        this.application = builder.application;
        this.format = builder.format;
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

    /** How many times sending is attempted when starting the mail intent throws (default 1). */
    public ErrorReporter setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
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
        for (ReporterPlugin plugin : plugins) {
            plugin.onReport(report);
        }
        if (silent || mailSender == null) {
            return;
        }
        String subject = appLabel(application) + " crash report";
        for (int attempt = 1; attempt <= maxRetries; attempt++) {
            try {
                mailSender.send(application, subject, report);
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
        private MailSender mailSender;
        private boolean silent;

        private Builder(Application application) {
            if (application == null) {
                throw new IllegalArgumentException("application must not be null");
            }
            this.application = application;
        }

        /** The report's format; the policy is {@link ReportPolicy}'s one rule (mail every report). */
        public Builder setFormatAndPolicy(ReportFormat format, ReportPolicy policy) {
            this.format = format;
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
            return reporter;
        }
    }
}
