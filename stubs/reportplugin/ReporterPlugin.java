// Stand-in for the crash reporter library's plugin type (reportplugin.ReporterPlugin). No served
// library has this crash reporter's API; this small working one is part of the stand-in in
// errorreport/ and reportconfig/.
package reportplugin;

import logging.Logger;

/**
 * Sees every crash report the reporter builds, before it is mailed. This one writes the report to
 * the log, so a crash's report can be read there even when no mail is sent; subclasses may do more.
 */
public class ReporterPlugin {

    public void onReport(String report) {
        Logger.log("Crash report:%n%s", report);
    }
}
