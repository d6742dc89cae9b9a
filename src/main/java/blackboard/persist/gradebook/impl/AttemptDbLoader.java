/*
 * Declares lookups for gradebook attempts: one by id, lists by outcome definition or by outcome,
 * and one by QTI result id. Every lookup has an overload taking a JDBC Connection. The Default
 * factory under TYPE supplies the implementation, and AttemptDbLoaderImpl implements this
 * interface.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface AttemptDbLoader
  extends Loader
{
  public static final String TYPE = "AttemptDbLoader";
  public static final DbLoaderFactory<AttemptDbLoader> Default = DbLoaderFactory.newInstance(AttemptDbLoader.class, TYPE);

  public abstract Attempt loadById(Id paramId)
    throws KeyNotFoundException, PersistenceException;

  public abstract Attempt loadById(Id paramId, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns the attempts under every outcome of the given definition, so the list can span many
   * outcomes.
   */
  public abstract List<Attempt> loadByOutcomeDefinitionId(Id paramId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<Attempt> loadByOutcomeDefinitionId(Id paramId, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns the attempts of a single outcome.
   */
  public abstract List<Attempt> loadByOutcomeId(Id paramId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<Attempt> loadByOutcomeId(Id paramId, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a single attempt, the one linked to the given QTI result id.
   */
  public abstract Attempt loadByQtiResultId(Id paramId)
    throws KeyNotFoundException, PersistenceException;

  public abstract Attempt loadByQtiResultId(Id paramId, Connection paramConnection)
    throws KeyNotFoundException, PersistenceException;
}
