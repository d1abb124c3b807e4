/* Stand-in for the absent in-house framework (jes.pub.runtime.dao): runs a BatchHandler through a MyBatis batch (ExecutorType.BATCH) session. */
package jes.pub.runtime.dao;

import java.util.List;

import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class MybatisBatchDAO {

    @Autowired
    private SqlSessionFactory sqlSessionFactory;

    /**
     * Calls handler.doIt(mapper, item) for every item, then sends the batch and commits. Inside a
     * Spring transaction the commit is left to that transaction.
     */
    public <M, T> void execute(Class<M> mapperClass, BatchHandler<M, T> handler) {
        try (SqlSession session = sqlSessionFactory.openSession(ExecutorType.BATCH, false)) {
            M mapper = session.getMapper(mapperClass);
            List<T> datas = handler.getDatas();
            if (datas != null) {
                for (T data : datas) {
                    handler.doIt(mapper, data);
                }
            }
            session.flushStatements();
            session.commit(true);
        }
    }
}
