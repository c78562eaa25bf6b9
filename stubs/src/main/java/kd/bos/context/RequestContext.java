// Stand-in for the report platform (request context): only the members this module calls.
package kd.bos.context;

/** The context of the current request (user, tenant...); nothing of it is needed here. */
public class RequestContext {

    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);

    public static RequestContext getOrCreate() {
        return CURRENT.get();
    }
}
