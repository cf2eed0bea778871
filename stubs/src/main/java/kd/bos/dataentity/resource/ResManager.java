package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform: the text resources; the text passed in is the one given back.
 */
public class ResManager {
    /** The text, formatted with String.format when arguments are given. */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }

    public static String loadResFormat(String text, String resourceId, String project, Object... args) {
        return loadKDString(text, resourceId, project, args);
    }
}
