package kd.bos.context;

/**
 * Stand-in for the host platform: the request context of the current thread, set by the host.
 */
public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final String tenantId;
    private final long userId;

    public RequestContext(String tenantId, long userId) {
        this.tenantId = tenantId;
        this.userId = userId;
    }

    /** The host's part: makes this context the current thread's, or clears it with null. */
    public static void set(RequestContext context) {
        CURRENT.set(context);
    }

    public static RequestContext get() {
        return CURRENT.get();
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }
}
