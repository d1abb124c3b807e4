/* Stand-in for the absent in-house framework (jes.pub.runtime.dao): the items and the per-item mapper call of a MyBatis batch. */
package jes.pub.runtime.dao;

import java.util.List;

public interface BatchHandler<M, T> {

    /** Handles one item with the batch session's mapper. */
    void doIt(M mapper, T data);

    /** The items of the batch. */
    List<T> getDatas();
}
