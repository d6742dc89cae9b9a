/*
 * Declares saving one Outcome and deleting outcomes either singly by Id or in bulk by outcome
 * definition Id, each with a variant taking the caller's Connection. Default comes from
 * DbPersisterFactory keyed by this interface and TYPE.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface OutcomeDbPersister extends Persister
{
  /**
   * The type of this persister object.
   */
  public static final String TYPE = "OutcomeDbPersister";

  /**
   * A singleton that can be used to load this persister.
   */
  public static final DbPersisterFactory<OutcomeDbPersister> Default = DbPersisterFactory.newInstance(OutcomeDbPersister.class,
                                                                                                    TYPE);

  public void persist(Outcome outcome) throws ValidationException, PersistenceException;
  public void persist(Outcome outcome, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Keyed by a definition Id rather than an Outcome Id; AttemptDbPersister has matching
   * definition-keyed deletes for attempts.
   */
  public void deleteByOutcomeDefId(Id outcomeDefId) throws KeyNotFoundException, PersistenceException;
  public void deleteByOutcomeDefId(Id outcomeDefId, Connection con) throws KeyNotFoundException, PersistenceException;
}
