/*
 * Declares the write operations for outcome definition categories: saving one and deleting one by
 * id. Each is offered with and without a caller-supplied JDBC Connection, and callers get an
 * implementation from the Default factory keyed by TYPE.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface OutcomeDefinitionCategoryDbPersister extends Persister
{
  public static final String TYPE = "OutcomeDefinitionCategoryDbPersister";
  /**
   * Shared factory for this persister, registered under the interface class and the TYPE string.
   */
  public static final DbPersisterFactory<OutcomeDefinitionCategoryDbPersister> Default = DbPersisterFactory.newInstance(OutcomeDefinitionCategoryDbPersister.class, TYPE);

  public void persist(OutcomeDefinitionCategory paramOutcomeDefinitionCategory)
    throws ValidationException, PersistenceException;

  public void persist(OutcomeDefinitionCategory paramOutcomeDefinitionCategory, Connection paramConnection)
    throws ValidationException, PersistenceException;

  public void deleteById(Id paramId)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Takes the caller's Connection so the delete runs on that connection alongside the caller's
   * other statements.
   */
  public void deleteById(Id paramId, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;
}
