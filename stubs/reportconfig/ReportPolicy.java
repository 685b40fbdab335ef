// Stand-in for the crash reporter library's sending policy (reportconfig.ReportPolicy). No served
// library has this crash reporter's API; this small working one is part of the stand-in in
// errorreport/.
package reportconfig;

/**
 * The sending policy: every report is mailed, unless the reporter is silent, with as many attempts
 * as its retries allow. It has no settings of its own.
 */
public class ReportPolicy {
}
