/*
 * Declares database lookups for course uploads by course, by course membership, by file id, or by
 * file and membership together. Every method takes a Connection, and no overload without one is
 * declared. Default.getInstance fetches the loader registered under TYPE in one chained call.
 */
package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.CourseUpload;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface CourseUploadDbLoader
    extends Loader
{
  /**
   * The type identifier for this loader.
   */
  public static final String TYPE = "CourseUploadDbLoader";

  /**
   * Returns a BbList, while the membership lookup returns a plain List.
   */
  public BbList<CourseUpload> loadByCourseId(Id courseId, Connection conn)
      throws PersistenceException;

  public List<CourseUpload> loadByCourseMembershipId(Id courseMembershipId, Connection conn)
      throws PersistenceException;

  public CourseUpload loadById(Id fileId, Connection conn)
      throws PersistenceException;

  /**
   * Narrows the lookup to a single upload matched by both the file id and the course membership
   * id.
   */
  public CourseUpload loadByFileIdAndCourseMembershipId(Id fileId, Id courseMembershipId, Connection conn)
      throws PersistenceException;

  public static final class Default
  {
    public static CourseUploadDbLoader getInstance()
        throws PersistenceException
    {
      return (CourseUploadDbLoader)PersistenceServiceFactory.getInstance().
          getDbPersistenceManager().getLoader(CourseUploadDbLoader.TYPE);
    }
  }
}
