// Stand-in for the crash reporter library's report format (reportconfig.ReportFormat). No served
// library has this crash reporter's API; this small working one is part of the stand-in in
// errorreport/.
package reportconfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Builds a crash's plain-text report. */
public class ReportFormat {

    /**
     * The report: the exception's class and message, the thread, the app's package and version,
     * the Android version, then the full stack trace (causes included).
     */
    public String format(Context context, Thread thread, Throwable error) {
        StringBuilder report = new StringBuilder();
        report.append("Exception: ").append(error.getClass().getName()).append('\n');
        report.append("Message: ").append(error.getMessage()).append('\n');
        report.append("Thread: ").append(thread == null ? "unknown" : thread.getName()).append('\n');
        report.append("App: ").append(context.getPackageName()).append(' ').append(appVersion(context)).append('\n');
        report.append("Android: ").append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        report.append('\n').append("Stack trace:").append('\n');
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        report.append(trace);
        return report.toString();
    }

    /** "versionName (versionCode)", or "unknown" when the package manager can't tell. */
    private static String appVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long code = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
            return info.versionName + " (" + code + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}
