package blackboard.platform.fulltextsearch.sample.impl;

import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.fulltextsearch.sample.FTSampleObject;
import blackboard.platform.query.Criteria;

import java.util.List;

public class FTSampleObjectDAO extends SimpleDAO<FTSampleObject> {

    /**
     * Default Constructor - maps this DAO to FTSampleObject instances.
     */
    public FTSampleObjectDAO() {
        // The second argument is the mapping name that SimpleDAO uses for FTSampleObject rows.
        super(FTSampleObject.class, "FTSampleObject");
    }

    /**
     * Loads all FTSampleObjects that belong to the given test run key.
     */
    public List<FTSampleObject> loadByTestRunKey(String testRunKey) throws PersistenceRuntimeException {
        // "so" is the alias for the selected table within this query.
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(),
                "so");
        Criteria criteria = query.getCriteria();
        // An exact match on testRunKey, so every object created under one test run is returned,
        // and only those.
        criteria.add(criteria.equal("testRunKey", testRunKey));

        // When no row matches, the result is an empty list rather than an error.
        return getDAOSupport().loadList(query);
    }

    /**
     * Deletes the FTSampleObjects that match the provided test run key using a delete query.
     */

    public void deleteByTestRunKey(String testRunKey) throws PersistenceRuntimeException {
        // The whole delete runs as one query, so matching rows are removed without first loading
        // them as objects.
        SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
        // Every row whose testRunKey equals the given key is deleted.
        query.addWhere("testRunKey", testRunKey);
        getDAOSupport().delete(query);
    }

}
