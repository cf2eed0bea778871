package kd.bos.session;

/**
 * Stand-in for the host platform: a tenant's setting, the system property of that name.
 */
public class SystemPropertyUtils {
    public static String getProptyByTenant(String name, String tenantId) {
        return System.getProperty(name);
    }
}
