/*
 * Declares reads of CourseCourse parent and child links: one link by both ids, the parents of a
 * child, and the links under a parent. The nested Default class finds the registered
 * implementation by TYPE through the database persistence manager.
 */
package blackboard.persist.course;

import blackboard.data.course.CourseCourse;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import java.sql.Connection;
import java.util.List;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.persist.Loader;

/**
 * The CourseCourseDbLoader API, as CourseCourseDbLoaderImpl implements it.
 */
public interface CourseCourseDbLoader extends Loader
{
  public static final String TYPE = "CourseCourseDbLoader";

  /**
   * Needs both ids to pick one link; if no such link exists, KeyNotFoundException is the declared
   * outcome.
   */
  public CourseCourse loadByParentChildIds(Id parentCourseId, Id childCourseId) throws KeyNotFoundException, PersistenceException;
  public CourseCourse loadByParentChildIds(Id parentCourseId, Id childCourseId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns every parent link of the child; it declares no KeyNotFoundException, so a child
   * without parents gives a list result.
   */
  public List<CourseCourse> loadParents(Id childCourseId, Connection con) throws PersistenceException;
  /**
   * Single-result form of loadParents; it declares KeyNotFoundException for a child with no parent
   * link.
   */
  public CourseCourse loadParent(Id childCourseId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<CourseCourse> loadParents(Id childCourseId) throws PersistenceException;
  public CourseCourse loadParent(Id childCourseId) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns the links under the parent course, that is, its children, as a list.
   */
  public List<CourseCourse> loadByParentId(Id parentCourseId) throws PersistenceException;
  public List<CourseCourse> loadByParentId(Id parentCourseId, Connection con) throws PersistenceException;

  public static final class Default
  {
    /**
     * Fetches the manager on every call; a wrong binding under TYPE fails with ClassCastException.
     */
    public static CourseCourseDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return ((CourseCourseDbLoader) pm.getLoader(TYPE));
    }
  }
}
