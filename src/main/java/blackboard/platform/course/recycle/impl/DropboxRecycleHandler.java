/*
 * Recycles a course's user uploads. A stored procedure removes them from the database by course,
 * and then the uploads folder is moved to the recycle area.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.io.IOException;

public class DropboxRecycleHandler
    extends AbstractRecycleHandler
{
  private static final String DROPBOX_DIR = "uploads";

  /**
   * Binds the course Id to the procedure's crsmain_pk1 input.
   */
  private static final DbMapping COURSE_ID_MAPPING = new DbIdMapping("courseId", Course.DATA_TYPE,
      "crsmain_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE, false);

  public DropboxRecycleHandler(Course course)
  {
    super(course);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void execute()
  {
    try
    {
      // delete the course's user uploads
      SimpleProcedureQuery query = new SimpleProcedureQuery("course_user_uploads_rm");
      // The procedure is called by name, so its input must match this mapping; the folder move
      // runs only if the call succeeds.
      query.addInputParameter(COURSE_ID_MAPPING, _course.getId());
      _persistenceManager.runDbQuery(query);

      // delete courses/courseID/uploads/
      recycleDir(DROPBOX_DIR);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    catch(FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch(IOException e)
    {
      throw new RuntimeException(e);
    }
  }
}
