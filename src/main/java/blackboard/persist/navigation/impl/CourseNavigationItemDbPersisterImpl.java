package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.navigation.CourseNavigationItemDbPersister;

import java.sql.Connection;

/**
 * Database persister that also keeps NavigationCache consistent after every write or delete.
 */
public class CourseNavigationItemDbPersisterImpl extends NewBaseDbPersister<CourseNavigationItem> implements CourseNavigationItemDbPersister {
    /**
     * Persists the CourseNavigationItem to the data store.
     * @param target The object to persist.
     * @throws ValidationException If the target object was invalid
     * @throws PersistenceException When the data store encounters an error not related to the target parameter
     */
    public void persist(CourseNavigationItem target) throws ValidationException, PersistenceException {
        persist(target, null);
    }
    
    /**
     * Persists the CourseNavigationItem to the data store.
     * @param target The object to persist.
     * @throws ValidationException If the target object was invalid
     * @throws PersistenceException When the data store encounters an error not related to the target parameter
     */
    public void persist(CourseNavigationItem target, Connection con) throws ValidationException, PersistenceException {
        // The cache is updated only after the database write succeeds, so a failed persist never
        // leaves a cached value that was not stored.
        super.doPersist(CourseNavigationItemDbMap.MAP, target, con);
        // If caching fails the row is already written, yet the caller still gets a
        // PersistenceException.
        try {
            // put in cache
            NavigationCache.getInstance().putCourseNavItemInCache(target);
        } catch (Exception e) {
            throw new PersistenceException("Problem putting course nav item from cache. ", e);
        }
    }

    /**
     * Deletes the CourseNavigationItem by its primary key.
     * @param id The primary key of the object to delete.
     * @throws KeyNotFoundException if the key is not found.
     * @throws PersistenceException When the data store encounters an error not related to the target parameter
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
        deleteById(id,null);
    }
    
    /**
     * Deletes the CourseNavigationItem by its primary key.
     * @param id The primary key of the object to delete.
     * @throws KeyNotFoundException if the key is not found.
     * @throws PersistenceException When the data store encounters an error not related to the target parameter
     */
    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        DeleteProcedureQuery query = new DeleteProcedureQuery(CourseNavigationItemDbMap.MAP);
        query.addParameter("id", id);
        super.runQuery(query, con);
        
        try {
            // remove the course nav item from cache
            NavigationCache.getInstance().flushCourseNavItemById(id.toExternalString());
        } catch (Exception e) {
            throw new PersistenceException("Unable to flush course nav item from cache.", e);
        }
    }
    
    /**
     * Deletes all the CourseNavigationItem that belong to the CourseId.
     * @param courseId CourseId foreign key.
     * @throws KeyNotFoundException if the course id is not found.
     * @throws PersistenceException When the data store encounters an error not related to the target parameter
     */
    public void deleteByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException {
        deleteByCourseId(courseId, null);
    }
    
    public void deleteByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException {
        DeleteProcedureQuery query = new DeleteProcedureQuery(CourseNavigationItemDbMap.MAP);
        query.addParameter("CourseId", courseId);
        super.runQuery(query, con);
        
        try {
            // remove the course nav items from cache
            NavigationCache.getInstance().flushCourseNavItemsByCourseId(courseId);
        } catch (Exception e) {
            throw new PersistenceException("Unable to flush course nav item from cache by course id.", e);
        }
    }
}
