package blackboard.collab.persist.impl;

import blackboard.collab.data.CollabSession;
import blackboard.collab.persist.CollabSessionDbPersister;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

/**
 * Writes and deletes collab sessions through the shared MAP, so column changes there affect the
 * loaders too.
 */
public class CollabSessionDbPersisterImpl extends NewBaseDbPersister<CollabSession> implements CollabSessionDbPersister
  {

    /**
     * Persists the object it is given to the database by either adding the object
     * if it is new or updating the one that already exists. If the object did not
     * previously exist, then the object passed in will have it's persistence ID
     * updated to the ID of the newly created database entry.
     *
     * @param target  the object to persist
     * @throws ValidationException in case target failed validation or there was
     *                             a problem preparing to persist ("forDatabase")
     * @throws PersistenceException in case of a problem persisting
     */
    public void persist(final CollabSession target)
            throws ValidationException,
                   PersistenceException
      {
        persist(target,
                 null);
      }
   
    /**
     * Persists the object it is given to the database by either adding the object
     * if it is new or updating the one that already exists. If the object did not
     * previously exist, then the object passed in will have it's persistence ID
     * updated to the ID of the newly created database entry.
     *
     * @param target  the object to persist
     * @throws ValidationException in case target failed validation or there was
     *                             a problem preparing to persist ("forDatabase")
     * @throws PersistenceException in case of a problem persisting
     */
    public void persist(final CollabSession target,
                         Connection con)
            throws ValidationException, PersistenceException
      {
          // Insert or update is chosen by the base persister; on insert the new id is set on
          // target.
          super.doPersist(CollabSessionDbMap.MAP, target, con);
      }

    /**
     * Delete an collab session based on it's id.
     *
     * @param id - the id of the session to delete.
     * @throws KeyNotFoundException if there isn't a session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */
    public void deleteById(final Id id)
            throws KeyNotFoundException,
                   PersistenceException
      {
        deleteById(id,
                    null);
      }
   
    /**
     * Delete an collab session based on it's id.
     *
     * @param id - the id of the session to delete.
     * @throws KeyNotFoundException if there isn't a session matching the specified Id
     * @throws PersistenceException in case of a problem persisting
     */
    public void deleteById(final Id id,
                            Connection con)
            throws KeyNotFoundException,
                   PersistenceException
      {
        // Deletion goes through the delete procedure defined for the mapped table instead of a
        // plain DELETE statement.
        DeleteProcedureQuery query = new DeleteProcedureQuery(CollabSessionDbMap.MAP);
        query.addParameter("id", id);
        super.runQuery(query, con);
      }
 
}
