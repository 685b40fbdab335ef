// Stand-in for com.google.ads.mediation.MediationServerParameters of the Google Mobile Ads SDK's
// legacy mediation API: the base of a custom event's server parameters, whose fields are marked with
// the nested @Parameter annotation.
package com.google.ads.mediation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Server parameters of a mediation adapter; subclasses mark their fields with {@link Parameter}. */
public abstract class MediationServerParameters {

    /** Names the server parameter a field holds, and whether the server must send it. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Parameter {
        String name();

        boolean required() default true;
    }
}
