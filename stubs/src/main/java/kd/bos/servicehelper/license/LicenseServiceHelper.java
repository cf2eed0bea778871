package kd.bos.servicehelper.license;

/**
 * Stand-in for the host platform: the deployment mode of the tenant, the system property
 * license.modetype (0 when not set).
 */
public class LicenseServiceHelper {
    public static int getModeType() {
        return Integer.getInteger("license.modetype", 0);
    }
}
