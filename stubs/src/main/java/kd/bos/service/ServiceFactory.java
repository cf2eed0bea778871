package kd.bos.service;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Stand-in for the host platform: the service of an interface, the provider that
 * java.util.ServiceLoader finds for it.
 */
public class ServiceFactory {
    public static <T> T getService(Class<T> type) {
        Iterator<T> providers = ServiceLoader.load(type).iterator();
        if (!providers.hasNext()) {
            throw new IllegalStateException("No service registered for " + type.getName());
        }
        return providers.next();
    }
}
