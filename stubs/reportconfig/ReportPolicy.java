// Stand-in for the crash reporter library's sending policy (reportconfig.ReportPolicy). No served
// library has this crash reporter's API; this small working one is part of the stand-in in
// errorreport/.
package reportconfig;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Decides whether a crash's report is mailed: it is, unless it is the same crash (same exception
 * class, thrown at the same place) as the last report that was sent, so a user who keeps hitting
 * one crash is asked to mail it once. The last sent crash is kept in a preference file, since
 * the process usually dies after a crash.
 */
public class ReportPolicy {

    private static final String PREFS = "error_reporter";
    private static final String KEY_LAST_SENT = "last_sent_crash";

    public boolean shouldSend(Context context, Throwable error) {
        return !signature(error).equals(prefs(context).getString(KEY_LAST_SENT, null));
    }

    /** Records that this crash's report was handed to the mail app. */
    public void onSent(Context context, Throwable error) {
        // commit, not apply: the process is about to end.
        prefs(context).edit().putString(KEY_LAST_SENT, signature(error)).commit();
    }

    /** The exception's class and the frame it was thrown from. */
    static String signature(Throwable error) {
        StackTraceElement[] frames = error.getStackTrace();
        String where = frames.length > 0 ? frames[0].toString() : "";
        return error.getClass().getName() + " at " + where;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
