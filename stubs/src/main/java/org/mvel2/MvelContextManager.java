/* Stand-in for the absent in-house framework (org.mvel2 addition, not public MVEL): holds the current calculation context per thread. */
package org.mvel2;

public class MvelContextManager {

    private static final ThreadLocal<MvelContext<String, Object>> CONTEXT = new ThreadLocal<MvelContext<String, Object>>();

    /** The context last set on this thread, or null. */
    public static MvelContext<String, Object> getContext() {
        return CONTEXT.get();
    }

    /** Binds the context to the current thread. */
    public static void setContext(MvelContext<String, Object> context) {
        CONTEXT.set(context);
    }
}
