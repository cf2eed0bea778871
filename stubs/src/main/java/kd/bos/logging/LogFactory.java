package kd.bos.logging;

/**
 * Stand-in for the host platform: the log of a class.
 */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
