/*
 * Declares saving a course upload on a caller's Connection. Unlike the loader, this interface
 * declares no Default accessor.
 */
package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.CourseUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface CourseUploadDbPersister
    extends Persister
{
  /**
   * The type identifier for this persister.
   */
  public static final String TYPE = "CourseUploadDbPersister";

  public void persist(final CourseUpload courseUpload, final Connection conn)
      throws PersistenceException, ValidationException;
}
