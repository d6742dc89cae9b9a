/*
 * Clears a course's grade center data from the database only. Delete procedures built from the
 * settings, gradable item, grading schema and gradebook type DAO maps each run keyed by the course
 * Id. Custom views are then deleted through their DAO, and a final stored procedure is called with
 * the course Id. No files are moved.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradebookCustomViewDAO;
import blackboard.platform.gradebook2.impl.GradebookSettingsDAO;
import blackboard.platform.gradebook2.impl.GradebookTypeDAO;
import blackboard.platform.gradebook2.impl.GradingSchemaDAO;
import blackboard.platform.security.impl.SimpleProcedureQuery;

public class GradeCenterRecycleHandler
    extends AbstractRecycleHandler
{
  /**
   * Binds the course Id to the procedure input named p_crsmain_pk1.
   */
  private static final DbMapping COURSE_ID_MAPPING = new DbIdMapping("courseId", Course.DATA_TYPE,
      "p_crsmain_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE, false);

  public GradeCenterRecycleHandler(Course course)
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
      Id courseId = _course.getId();
      // One query variable is reused by reassignment, but each map gets a fresh query. The steps
      // run strictly in this order, so a failure leaves all later deletes undone.
      DeleteProcedureQuery dpq = new DeleteProcedureQuery(GradebookSettingsDAO.get().getMap());
      dpq.addParameter("courseId", courseId);
      _persistenceManager.runDbQuery(dpq);
      dpq = new DeleteProcedureQuery(GradableItemDAO.get().getMap());
      dpq.addParameter("courseId", courseId);
      _persistenceManager.runDbQuery(dpq);
      dpq = new DeleteProcedureQuery(GradingSchemaDAO.get().getMap());
      dpq.addParameter("courseId", courseId);
      _persistenceManager.runDbQuery(dpq);
      dpq = new DeleteProcedureQuery(GradebookTypeDAO.get().getMap());
      dpq.addParameter("courseId", courseId);
      _persistenceManager.runDbQuery(dpq);
      GradebookCustomViewDAO.get().deleteByCourseId(courseId);
      SimpleProcedureQuery spq = new SimpleProcedureQuery("pop_gradebook_stuff");
      spq.addInputParameter(COURSE_ID_MAPPING, courseId);
      _persistenceManager.runDbQuery(spq);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
}
