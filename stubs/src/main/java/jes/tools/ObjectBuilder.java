/* Stand-in for the absent in-house framework (jes.tools): lazy value factory used by the caches. */
package jes.tools;

public interface ObjectBuilder<T> {

    /** Builds the value to cache; may return null. */
    T getObject();
}
