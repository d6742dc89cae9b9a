package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseNavigationItem;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.CachingLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.navigation.CourseNavigationItemDbLoader;
import blackboard.persist.navigation.CourseNavigationItemDbPersister;
import blackboard.persist.navigation.NavigationItemDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for per-course navigation item settings, serving lookups by id and by course plus
 * internal handle from NavigationCache before querying the database.
 */
public class CourseNavigationItemDbLoaderImpl extends NewBaseDbLoader<CourseNavigationItem> implements CourseNavigationItemDbLoader, CachingLoader {
    /**
     * Flush the cache
     * 
     * @throws PersistenceException
     */
    public void refreshCache() throws PersistenceException {
        try {
            // Empties every cached course navigation item, so the next lookups are reloaded from
            // the database.
            NavigationCache.getInstance().flushAllCourseNavItems();
        } catch (Exception  e) {
            throw new PersistenceException("Problem flushing all course nav items.", e);
        }
    }
    
    /**
     * @return Name of the serialized cache file.
     */
    public String getCacheFileName() {
        // This name must stay stable while cache files written under it are still expected to be
        // read.
        return "course_navigation_item";
    }
    
    /**
     * Loads an CourseNavigationItem by its primary key, <code>id</code>.
     * @param id The primary key of the <code>CourseNavigationItem</code> to load.
     * @throws KeyNotFoundException If the primary key is not found.
     * @throws PersistenceException When the data store encounters an error not related to the id parameter
     */
    public final CourseNavigationItem loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return loadById(id, null);
    }
    
    /**
     * Loads a CourseNavigationItem by its primary key, <code>id</code>.
     * @param id The primary key of the <code>CourseNavigationItem</code> to load.
     * @throws KeyNotFoundException If the primary key is not found.
     * @throws PersistenceException When the data store encounters an error not related to the id parameter
     */
    public final CourseNavigationItem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        CourseNavigationItem coursenavitem = null;
        // Any cache failure is rethrown as a PersistenceException instead of falling back to the
        // database.
        try {
            // get from cache
            coursenavitem = (CourseNavigationItem)NavigationCache.getInstance().getCourseNavItemById(id.toExternalString());
        } catch (Exception e) {
            throw new PersistenceException("Problem retrieving course nav item from cache. ", e);
        }
        
        if (coursenavitem != null) {
            return coursenavitem;
        }
        
        SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationItemDbMap.MAP);
        
        query.addWhere("id", id);
        
        // A cache miss reads the database, and a row that is found is put in the cache so later
        // calls by this id skip the query.
        coursenavitem = (CourseNavigationItem)super.loadObject(query, con);
        
        if (coursenavitem != null) {
            try {
                NavigationCache.getInstance().putCourseNavItemInCache(coursenavitem);
            } catch (Exception e) {
                throw new PersistenceException("Problem putting course nav item in cache. ", e);
            }
        }
        
        return coursenavitem;
    }
    
    /**
     * Loads a list of CourseNavigationItems by their foreign key, CourseId.
     * @param courseId The CourseId foreign key of the <code>CourseNavigationItem</code>s to load
     * @throws KeyNotFoundException If the primary key is not found.
     * @throws PersistenceException When the data store encounters an error not related to the id parameter
     */
    public final List<CourseNavigationItem> loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException {
        return loadByCourseId(courseId, null);
    }
    
    /**
     * Loads a list of CourseNavigationItems by their foreign key, CourseId.
     * @param courseId The CourseId foreign key of the <code>CourseNavigationItem</code>s to load
     * @throws KeyNotFoundException If the primary key is not found.
     * @throws PersistenceException When the data store encounters an error not related to the id parameter
     */
    public final List<CourseNavigationItem> loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationItemDbMap.MAP);
        
        query.addWhere("CourseId", courseId);
        
        return super.loadList(query, con);
    }
    
    /**
     * Loads a list of CourseNavigationItems by their foreign key, CourseId and family
     * @param courseId The CourseId foreign key of the <code>CourseNavigationItem</code>s to load
     * @throws KeyNotFoundException If the primary key is not found.
     * @throws PersistenceException When the data store encounters an error not related to the id parameter
     */
    public List<CourseNavigationItem> loadByCourseIdAndFamily(Id courseId, String strFamily) throws KeyNotFoundException, PersistenceException {
        return loadByCourseIdAndFamily(courseId, strFamily, null);
    }
    
    /**
     * Converts a blackboard.persist.Id to a value used by core queries
     * Does not check if Id's engine type matches query type
     */    
    private int idToInteger(Id clId) {
        // Only a PkId has a numeric key here; any other Id type becomes 0, which the external
        // query then receives as the course key.
        if (clId instanceof PkId) {
            PkId pkId = (PkId)clId;
            return pkId.getPk1();
        }
        return 0;
    }
    
    /**
     * Loads a list of CourseNavigationItems by their foreign key, CourseId and family
     * @param courseId The CourseId foreign key of the <code>CourseNavigationItem</code>s to load
     */
    public List<CourseNavigationItem> loadByCourseIdAndFamily(Id courseId, String strFamily, Connection con) throws KeyNotFoundException, PersistenceException {
        // The named external query takes raw integer parameters rather than Id objects, so the
        // course id is first converted with idToInteger.
        ExternalSelectQuery query = (ExternalSelectQuery)
            ExternalQueryFactory.getInstance().loadSelect("core/navigation/load.by.course.and.family", CourseNavigationItemDbMap.MAP);

        query.setValue("crsmain_pk1", idToInteger(courseId));
        query.setValue("family", strFamily);
        
        query.run();
        
        // These results never go through NavigationCache, unlike loadById.
        return (List<CourseNavigationItem>) new QueryLoader<CourseNavigationItem>().getResults(query);
    }
    
    /**
     * Load a CourseNavigationItem by combination of BbCourseId and InternalHandle String
     * @throws KeyNotFoundException If the internal handle is not found.
     * @throws PersistenceException
     */    
    public final CourseNavigationItem loadByCourseIdAndInternalHandle(Id courseId, String strInternalHandle) throws KeyNotFoundException, PersistenceException {
        return loadByCourseIdAndInternalHandle(courseId, strInternalHandle, null);
    }
    
    /**
     * Load a CourseNavigationItem by combination of BbCourseId and InternalHandle String
     * @throws KeyNotFoundException If the internal handle is not found.
     * @throws PersistenceException
     */    
    public final CourseNavigationItem loadByCourseIdAndInternalHandle(Id courseId, String strInternalHandle, Connection con) throws KeyNotFoundException, PersistenceException {
        CourseNavigationItem coursenavitem = null;
        try {
            // get from cache
            coursenavitem = (CourseNavigationItem)NavigationCache.getInstance().getCourseNavItemByCourseIdAndInternalHandle(courseId.toExternalString(), strInternalHandle);
        } catch (Exception e) {
            throw new PersistenceException("Problem retrieving course nav item from cache. ", e);
        }
        
        if (coursenavitem != null) {
            return coursenavitem;
        }
        
        SimpleSelectQuery query = new SimpleSelectQuery(CourseNavigationItemDbMap.MAP);
        
        query.addWhere("CourseId", courseId);
        query.addWhere("InternalHandle", strInternalHandle);
        
        try
        {
            // A missing row is not always an error: if a global navigation item with this handle
            // exists, a course-level row is created and saved on demand.
            coursenavitem = (CourseNavigationItem)super.loadObject(query, con);
        }
        catch (KeyNotFoundException e)
        {
            // not stored for this course yet, so create it from the navigation item
            NavigationItem ni = NavigationItemDbLoader.Default.getInstance().loadByInternalHandle(strInternalHandle, con);
            // Only when no global item exists either does the caller see the original
            // KeyNotFoundException.
            if (ni == null)
                throw e;
            
            try
            {
                coursenavitem = new CourseNavigationItem();
                coursenavitem.setInternalHandle(ni.getInternalHandle());
                coursenavitem.setCourseId(courseId);
                
                Mask m = ni.getIsEnabledMask();
                // The global item's mask holds per-service-level flags; bit 1 is read for full
                // courses and bit 2 for community ones.
                boolean isCourseEnabled = m.getValue(1);
                boolean isOrgEnabled = m.getValue(2);
                
                // The course is loaded without the caller's connection, so this read may run
                // outside the caller's transaction.
                Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
	            boolean isCourse = course.getServiceLevelType().equals(Course.ServiceLevel.FULL);
	            boolean isOrg = course.getServiceLevelType().equals(Course.ServiceLevel.COMMUNITY);
	            
                // Enabled is only ever set to true here; if neither service level matches, the new
                // row keeps its default state.
                if (isCourseEnabled && isCourse)
                    coursenavitem.setIsEnabled(true);
                
                if (isOrgEnabled && isOrg)
                    coursenavitem.setIsEnabled(true);

                
                // Persisting also caches the item, and the lookup afterwards caches it a second
                // time.
                CourseNavigationItemDbPersister.Default.getInstance().persist(coursenavitem, con);

            }
            catch (ValidationException ve)
            {
                // A validation failure on this generated row is unchecked, so callers see a
                // RuntimeException and not a declared exception.
                throw new RuntimeException(ve);
            }
            
        }
        
        
        if (coursenavitem != null) {
            try {
                NavigationCache.getInstance().putCourseNavItemInCache(coursenavitem);
            } catch (Exception e) {
                throw new PersistenceException("Problem putting course nav item in cache. ", e);
            }
        }

        return coursenavitem;
    }
}
