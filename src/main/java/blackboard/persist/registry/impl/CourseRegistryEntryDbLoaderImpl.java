/*
 * Reads course registry entries from course_registry through CourseRegistryEntryDbMap. It returns
 * one entry by id or by key and course, or all entries of one course wrapped in a Registry.
 * Nothing is cached: each call builds a fresh SimpleSelectQuery, and the one-argument forms pass a
 * null Connection unchanged to their Connection overloads. The per-course Registry is built anew
 * on every call, unlike the system registry loader, which keeps its Registry in the cache.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.CourseRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.CourseRegistryEntryDbLoader;

import java.sql.Connection;

public class CourseRegistryEntryDbLoaderImpl extends NewBaseDbLoader<CourseRegistryEntry> implements CourseRegistryEntryDbLoader
{
    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbLoader#loadById(blackboard.persist.Id)
     */
    public final CourseRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
		// Null connection forwarded unchanged; this class opens none.
		return loadById(id, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
     */
    public final CourseRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
		SimpleSelectQuery query = new SimpleSelectQuery(CourseRegistryEntryDbMap.MAP);
		query.addWhere("id", id);
		return (CourseRegistryEntry)super.loadObject(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbLoader#loadByKeyAndCourseId(java.lang.String, blackboard.persist.Id)
     */
    public final CourseRegistryEntry loadByKeyAndCourseId(String strKey, Id courseId) throws KeyNotFoundException, PersistenceException
    {
		return loadByKeyAndCourseId(strKey, courseId, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbLoader#loadByKeyAndCourseId(java.lang.String, blackboard.persist.Id, java.sql.Connection)
     */
    public final CourseRegistryEntry loadByKeyAndCourseId(String strKey, Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
    {
		SimpleSelectQuery query = new SimpleSelectQuery(CourseRegistryEntryDbMap.MAP);
		// Key and course id together narrow the query to the entry that loadObject returns as a
		// single object.
		query.addWhere("Key", strKey);
		query.addWhere("CourseId", courseId);
		return (CourseRegistryEntry)super.loadObject(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbLoader#loadRegistryByCourseId(blackboard.persist.Id)
     */
    public final Registry loadRegistryByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
    {
		return loadRegistryByCourseId(courseId, null);
    }

    /* (non-Javadoc)
     * @see blackboard.persist.registry.CourseRegistryEntryDbLoader#loadRegistryByCourseId(blackboard.persist.Id, java.sql.Connection)
     */
    public final Registry loadRegistryByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
    {
		// Filters only on course, so the Registry wraps every row of that course.
		SimpleSelectQuery query = new SimpleSelectQuery(CourseRegistryEntryDbMap.MAP);
		query.addWhere("CourseId", courseId);
		// A new Registry is built on each call, so entries written since the previous call are
		// included.
		return new Registry(super.loadList(query, con));
    }
}
