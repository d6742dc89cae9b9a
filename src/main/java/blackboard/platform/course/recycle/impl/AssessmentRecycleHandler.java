/*
 * Recycles a course's assessment data. A delete procedure over the qti_asi_data mapping removes
 * the course's rows, and then the assessment folder is moved to the recycle area. The database
 * step runs first, so a failing delete leaves the folder in place.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;

public class AssessmentRecycleHandler
    extends AbstractRecycleHandler
{
  private static final String ASSESSMENT_DIR = "assessment";

  /**
   * Mapping built from the annotated QtiAsiData class; its field name courseId is the parameter
   * name that the delete query binds.
   */
  private static final DbObjectMap QTI_ASI_DATA_MAP = AnnotationMappingFactory
      .getMap(QtiAsiData.class);

  public AssessmentRecycleHandler(Course course)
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
      DeleteProcedureQuery query = new DeleteProcedureQuery(QTI_ASI_DATA_MAP);
      query.addParameter("courseId", _course.getId());

      _persistenceManager.runDbQuery(query);

      recycleDir(ASSESSMENT_DIR);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    catch(FileSystemException e)
    {
      // File system and I/O failures become plain RuntimeExceptions, while persistence failures
      // are rethrown as PersistenceRuntimeException.
      throw new RuntimeException(e);
    }
    catch(IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  @Table("qti_asi_data")
  private static final class QtiAsiData
  {
    @RefersTo(Course.class)
    @Column("crsmain_pk1")
    Id courseId;
  }
}
