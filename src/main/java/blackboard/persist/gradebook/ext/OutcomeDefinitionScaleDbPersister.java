/*
 * Declares the write side for outcome definition scales, pairing with the scale loader: persist
 * saves a scale and deleteById removes one. Each has an overload that runs on a caller-supplied
 * JDBC Connection, and the Default factory keyed by TYPE supplies the implementation.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface OutcomeDefinitionScaleDbPersister extends Persister
{
  /**
   * Interface fields are implicitly public static final, so this constant behaves like the
   * explicitly static ones.
   */
  public final String TYPE = "OutcomeDefinitionScaleDbPersister";
  public static final DbPersisterFactory<OutcomeDefinitionScaleDbPersister> Default = DbPersisterFactory.newInstance(OutcomeDefinitionScaleDbPersister.class, TYPE);

  public void persist(OutcomeDefinitionScale paramOutcomeDefinitionScale)
    throws ValidationException, PersistenceException;

  public void persist(OutcomeDefinitionScale paramOutcomeDefinitionScale, Connection paramConnection)
    throws ValidationException, PersistenceException;

  public void deleteById(Id paramId)
    throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id paramId, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;
}
