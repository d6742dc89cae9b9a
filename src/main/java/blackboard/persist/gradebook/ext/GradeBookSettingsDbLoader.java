/*
 * Declares loading the single GradeBookSettings object for a course Id, either directly or on a
 * caller-supplied Connection. Default is built by DbLoaderFactory from this interface and TYPE.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface GradeBookSettingsDbLoader extends Loader
{
  /**
   * The type of this loader object.
   */
  public static final String TYPE = "GradeBookSettingsDbLoader";

  /**
   * A singleton that can be used to load this loader.
   */
  public static final DbLoaderFactory<GradeBookSettingsDbLoader> Default = DbLoaderFactory.newInstance(GradeBookSettingsDbLoader.class,
                                                                                                    TYPE);

  /**
   * Returns one settings object per course, not a list, and declares KeyNotFoundException
   * alongside PersistenceException.
   */
  public GradeBookSettings loadByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
  public GradeBookSettings loadByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException;
}
