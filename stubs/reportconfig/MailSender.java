// Stand-in for the crash reporter library's mail sender (reportconfig.MailSender). No served
// library has this crash reporter's API; this small working one is part of the stand-in in
// errorreport/.
package reportconfig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Hands a report to the user's mail app, addressed to one address. */
public class MailSender {

    private final String address;

    public MailSender(String address) {
        this.address = address;
    }

    /**
     * Starts a mailto: ACTION_SENDTO intent in a new task, with the report as the text. Throws
     * what starting it throws (e.g. ActivityNotFoundException when no mail app is installed).
     */
    public void send(Context context, String subject, String report) {
        context.startActivity(buildIntent(subject, report));
    }

    private Intent buildIntent(String subject, String report) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, report);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
