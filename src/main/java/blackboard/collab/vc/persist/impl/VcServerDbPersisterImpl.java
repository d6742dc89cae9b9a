/*
 * Saves and deletes VcServer records by handing VcServerDbMap.MAP to the NewBaseDbPersister base.
 * Each operation has a one-argument form that passes a null Connection to its two-argument form,
 * and the two-argument form does the work.
 */
package blackboard.collab.vc.persist.impl;

import blackboard.collab.vc.data.VcServer;
import blackboard.collab.vc.persist.VcServerDbPersister;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class VcServerDbPersisterImpl extends NewBaseDbPersister<VcServer> implements VcServerDbPersister
{
    /*
     * (non-Javadoc)
     *
     * @see blackboard.collab.vc.persist.VcServerDbPersister#persist(blackboard.collab.vc.data.VcServer)
     */
    public void persist(VcServer target) throws ValidationException, PersistenceException {
        // No caller connection is given here; what a null connection means is decided in the base
        // class.
        persist(target, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see blackboard.collab.vc.persist.VcServerDbPersister#persist(blackboard.collab.vc.data.VcServer,
     * java.sql.Connection)
     */
    public void persist(VcServer target, Connection con) throws ValidationException, PersistenceException {
        // The map tells doPersist which target properties to read and which pk1, host, port and
        // indicator columns they go to.
        super.doPersist(VcServerDbMap.MAP, target, con);
    }

    /*
     * (non-Javadoc)
     *
     * @see blackboard.collab.vc.persist.VcServerDbPersister#deleteById(blackboard.persist.Id)
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
        deleteById(id, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see blackboard.collab.vc.persist.VcServerDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
     */
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        // The delete query is built from the same map. Its parameter uses the same "id" name as
        // the primary-key mapping declared in VcServerDbMap.
        DeleteProcedureQuery query = new DeleteProcedureQuery(VcServerDbMap.MAP);
        query.addParameter("id", id);
        super.runQuery(query, con);
    }
}
