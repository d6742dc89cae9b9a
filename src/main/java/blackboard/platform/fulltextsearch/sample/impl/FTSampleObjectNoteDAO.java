package blackboard.platform.fulltextsearch.sample.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.fulltextsearch.sample.FTSampleObjectNote;
import blackboard.platform.query.Criteria;

import java.util.List;

public class FTSampleObjectNoteDAO extends SimpleDAO<FTSampleObjectNote> {


    /**
     * Default Constructor - maps this DAO to FTSampleObjectNote instances.
     */
    public FTSampleObjectNoteDAO() {
        // The second argument is the mapping name that SimpleDAO uses for FTSampleObjectNote rows.
        super(FTSampleObjectNote.class, "FTSampleObjectNote");
    }

    /**
     * Loads all notes that belong to the given sample object.
     */
    public List<FTSampleObjectNote> loadBySampleObjectID(Id sampleObjectID) throws PersistenceRuntimeException {
        // "son" is the alias for the note table within this query.
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(),
                "son");
        Criteria criteria = query.getCriteria();
        // The notes are selected by their foreign key to the owning sample object.
        criteria.add(criteria.equal("ftSampleObjectPk", sampleObjectID));

        // An object without notes gives an empty list.
        return getDAOSupport().loadList(query);
    }

    /**
     * Deletes the notes that belong to the given sample object using a delete query.
     */

    public void deleteBySampleObjectID(Id sampleObjectID) throws PersistenceRuntimeException {
        SimpleDeleteQuery query = new SimpleDeleteQuery(getDAOSupport().getMap());
        // This removes every note of the given object in one statement, without loading the notes
        // first.
        query.addWhere("ftSampleObjectPk", sampleObjectID);
        getDAOSupport().delete(query);
    }
}
