/*
 * Writes GradeBookSettings objects to gradebook_settings using the same GradeBookSettingsDbMap the
 * loader reads with, so both directions agree on columns.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.ext.GradeBookSettingsDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class GradeBookSettingsDbPersisterImpl extends NewBaseDbPersister<GradeBookSettings> implements GradeBookSettingsDbPersister
{
  public GradeBookSettingsDbPersisterImpl()
  {
  }

  /**
   * @see blackboard.persist.gradebook.ext.GradeBookSettingsDbPersister#persist(blackboard.data.gradebook.impl.GradeBookSettings)
   */
  public void persist(GradeBookSettings settings) throws ValidationException, PersistenceException
  {
    // Delegates with a null connection to the two-argument form.
    persist(settings, null);
  }

  /**
   * @see blackboard.persist.gradebook.ext.GradeBookSettingsDbPersister#persist(GradeBookSettings, Connection)
   */
  public void persist(GradeBookSettings settings, Connection con) throws ValidationException, PersistenceException
  {
    // All column handling comes from MAP; this class adds no field logic of its own.
    super.doPersist(GradeBookSettingsDbMap.MAP, settings, con);
  }
}
