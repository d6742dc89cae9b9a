/*
 * Loads the gradebook settings row for a course through the column mapping in
 * GradeBookSettingsDbMap.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.GradeBookSettingsDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;

public class GradeBookSettingsDbLoaderImpl extends NewBaseDbLoader<GradeBookSettings> implements GradeBookSettingsDbLoader
{
  /**
   * Constructor
   */
  public GradeBookSettingsDbLoaderImpl()
  {
  }

  /**
   * @see blackboard.persist.gradebook.ext.GradeBookSettingsDbLoader#loadByCourseId(blackboard.persist.Id)
   */
  public GradeBookSettings loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null connection; the two-argument form passes it on unchanged to
    // loadObject.
    return loadByCourseId(courseId, null);
  }

  /**
   * @see blackboard.persist.gradebook.ext.GradeBookSettingsDbLoader#loadByCourseId(Id, Connection)
   */
  public GradeBookSettings loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(GradeBookSettingsDbMap.MAP);
    // CourseId must match the property name the map registers for crsmain_pk1, so that the filter
    // becomes a match on that column.
    q.addWhere("CourseId", courseId);

    // loadObject yields a single settings object for the course.
    return super.loadObject(q, con);
  }

}
