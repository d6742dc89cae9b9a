/*
 * Writes and deletes OutcomeDefinitionCategory rows. persist checks a persist permission, then
 * writes through OutcomeDefinitionCategoryDbMap. deleteById checks a delete permission, then calls
 * the gradebook_type_rm stored procedure. Both connection-less overloads pass null to the
 * two-argument versions.
 */
package blackboard.persist.gradebook.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbPersister;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * Persister for <code>OutcomeDefinitionCategory</code> objects
 * 
 */
public class OutcomeDefinitionCategoryDbPersisterImpl extends NewBaseDbPersister<OutcomeDefinitionCategory> implements
        OutcomeDefinitionCategoryDbPersister
{

    /**
     * Unlike OutcomeDbPersisterImpl, which assigns inherited permission fields in init, this class
     * holds its own final permissions, built when the instance is created.
     */
    private final PersistPermission _persistPermission = new PersistPermission("OutcomeDefinitionCategory", "persist");
    private final PersistPermission _deletePermission = new PersistPermission("OutcomeDefinitionCategory", "delete");

    /**
     * Create a new <code>OutcomeDefinitionCategoryDbPersisterImpl</code> object
     */
    public OutcomeDefinitionCategoryDbPersisterImpl()
    {
    }

    /* (non-Javadoc)
     * @see blackboard.persist.impl.NewBaseDbPersister#init(blackboard.persist.BbPersistenceManager, blackboard.base.AppVersion)
     */
    public void init(BbPersistenceManager pm, AppVersion appVersion)
    {
        // Only the base initialisation is needed, because the permissions are already set by the
        // field initialisers.
        super.init(pm, appVersion);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbPersister#persist(blackboard.data.gradebook.impl.OutcomeDefinitionCategory)
     */
    public void persist(OutcomeDefinitionCategory category) throws ValidationException, PersistenceException
    {
        persist(category, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbPersister#persist(blackboard.data.gradebook.impl.OutcomeDefinitionCategory,
     *      java.sql.Connection)
     */
    public void persist(OutcomeDefinitionCategory category, Connection con) throws ValidationException,
            PersistenceException
    {
        // The check runs before doPersist, so a denied caller writes nothing.
        SecurityUtil.checkPermission(_persistPermission);
        super.doPersist(OutcomeDefinitionCategoryDbMap.MAP, category, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbPersister#deleteById(blackboard.persist.Id)
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
    {
        deleteById(id, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.gradebook.ext.OutcomeDefinitionCategoryDbPersister#deleteById(blackboard.persist.Id,
     *      java.sql.Connection)
     */
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // The check runs before the delete query is built, so a denied caller removes nothing.
        SecurityUtil.checkPermission(_deletePermission);

        // The row removal is delegated to the gradebook_type_rm procedure keyed by the category
        // id.
        DeleteByIdQuery query = new DeleteByIdQuery("gradebook_type_rm", id);
        super.runQuery(query, con);
    }
}
