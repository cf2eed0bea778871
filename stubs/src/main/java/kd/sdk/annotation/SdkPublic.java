package kd.sdk.annotation;

import java.lang.annotation.Documented;

/**
 * Stand-in for the host platform: marks a class as part of the public SDK.
 */
@Documented
public @interface SdkPublic {
}
