/*
 * Inserts, updates and deletes course registry rows through CourseRegistryEntryDbMap, and requests
 * no cache refresh; the course loader caches nothing. Each overload without a Connection forwards
 * null to its Connection overload, which passes it unchanged to doPersist or runQuery. Deletion by
 * id runs a DeleteProcedureQuery with the id as a parameter. Deletion by key and course runs a
 * SimpleDeleteQuery with two where conditions.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.CourseRegistryEntryDbPersister;

import java.sql.Connection;

public class CourseRegistryEntryDbPersisterImpl extends NewBaseDbPersister<CourseRegistryEntry> implements CourseRegistryEntryDbPersister
{
    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbPersister#persist(blackboard.data.registry.CourseRegistryEntry)
     */
    public void persist(CourseRegistryEntry target) throws ValidationException, PersistenceException
    {
        // Null connection handed on unchanged to doPersist.
        persist(target, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbPersister#persist(blackboard.data.registry.CourseRegistryEntry, java.sql.Connection)
     */
    public void persist(CourseRegistryEntry target, Connection con) throws ValidationException, PersistenceException
    {
		super.doPersist(CourseRegistryEntryDbMap.MAP, target, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbPersister#deleteById(blackboard.persist.Id)
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
    {
        deleteById(id, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
     */
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
		// The id is passed as a procedure parameter through addParameter rather than as a where
		// condition.
		DeleteProcedureQuery query = new DeleteProcedureQuery(CourseRegistryEntryDbMap.MAP);
		query.addParameter("id", id);
		super.runQuery(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbPersister#deleteByKeyAndCourseId(java.lang.String, blackboard.persist.Id)
     */
    public void deleteByKeyAndCourseId(String strKey, Id courseId) throws KeyNotFoundException, PersistenceException
    {
		deleteByKeyAndCourseId(strKey, courseId, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbPersister#deleteByKeyAndCourseId(java.lang.String, blackboard.persist.Id, java.sql.Connection)
     */
    public void deleteByKeyAndCourseId(String strKey, Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
    {
		// Course and key must both match, so only this course's entry for the key is deleted; the
		// same key in other courses is kept.
		SimpleDeleteQuery query = new SimpleDeleteQuery(CourseRegistryEntryDbMap.MAP);
		query.addWhere("CourseId", courseId);
		query.addWhere("Key", strKey);
		super.runQuery(query, con);
    }
}
