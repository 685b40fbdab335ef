/*
 * Declares mediation server parameters for a custom event: label and class_name are required, and
 * parameter is optional and defaults to null.
 */
package app.ads.params;

import com.google.ads.mediation.MediationServerParameters;

public final class CustomEventParameters extends MediationServerParameters {
	@Parameter(name = "label", required = true)
	public String label;

	@Parameter(name = "class_name", required = true)
	public String className;

	@Parameter(name = "parameter", required = false)
	public String parameter = null;
}
