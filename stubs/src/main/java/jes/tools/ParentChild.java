/* Stand-in for the absent in-house framework (jes.tools): a child id and its parent id (MyBatis result bean). */
package jes.tools;

/**
 * The type parameters are bounded by String so that raw uses (e.g. {@code List<String>.add(pc.getChild())})
 * still see String getters.
 */
public class ParentChild<P extends String, C extends String> {

    private C child;
    private P parent;

    public ParentChild() {
    }

    /** Note the order: child first, then parent. */
    public ParentChild(C child, P parent) {
        this.child = child;
        this.parent = parent;
    }

    public C getChild() {
        return child;
    }

    public void setChild(C child) {
        this.child = child;
    }

    public P getParent() {
        return parent;
    }

    public void setParent(P parent) {
        this.parent = parent;
    }
}
