/*
 * Declares saving a GradeBookSettings object, either directly or on a caller-supplied Connection.
 * Default is built by DbPersisterFactory from this interface and TYPE.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface GradeBookSettingsDbPersister extends Persister
{
  /**
   * The type of this persister object.
   */
  public static final String TYPE = "GradeBookSettingsDbPersister";

  /**
   * A singleton that can be used to load this persister.
   */
  public static final DbPersisterFactory<GradeBookSettingsDbPersister> Default = DbPersisterFactory.newInstance(GradeBookSettingsDbPersister.class,
                                                                                                    TYPE);

  /**
   * Only saving is offered, with no delete method and no Id parameter; the settings object is the
   * only input.
   */
  public void persist(GradeBookSettings settings) throws ValidationException, PersistenceException;
  public void persist(GradeBookSettings settings, Connection con) throws ValidationException, PersistenceException;
}
