/*
 * Declares save and delete operations for Attempt objects. An attempt can be saved or deleted
 * singly by Id, or deleted in bulk by outcome definition Id plus a type string, by outcome Id
 * within a date range, or by outcome definition Id within a date range. Each operation also has a
 * form taking the caller's Connection. Default is built by DbPersisterFactory from this interface
 * and TYPE.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;
import java.util.Calendar;

public interface AttemptDbPersister extends Persister
{
  /**
   * The type of this persister object.
   */
  public static final String TYPE = "AttemptDbPersister";

  /**
   * A singleton that can be used to load this persister.
   */
  public static final DbPersisterFactory<AttemptDbPersister> Default = DbPersisterFactory.newInstance(AttemptDbPersister.class,
                                                                                                    TYPE);
  public void persist(Attempt attempt) throws ValidationException, PersistenceException;
  public void persist(Attempt attempt, Connection con) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Bulk delete keyed by an outcome definition Id and a type String; no Attempt object is needed.
   */
  public void deleteByOutcomeDefIdAndType(Id outcomeDefId, String type) throws KeyNotFoundException, PersistenceException;
  public void deleteByOutcomeDefIdAndType(Id outcomeDefId, String type, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Deletes keyed by an outcome Id and a window given as two Calendar values, with startDate ahead
   * of endDate in the argument list.
   */
  public void deleteByOutcomeIdAndDate(Id outcomeId, Calendar startDate, Calendar endDate) throws KeyNotFoundException, PersistenceException;
  public void deleteByOutcomeIdAndDate(Id outcomeId, Calendar startDate, Calendar endDate, Connection con) throws KeyNotFoundException, PersistenceException;  
  /**
   * Same date window, keyed by an outcome definition Id instead of an outcome Id; both are of type
   * Id, so passing the wrong one still compiles.
   */
  public void deleteByOutcomeDefIdAndDate(Id outcomeDefId, Calendar startDate, Calendar endDate) throws KeyNotFoundException, PersistenceException;
  public void deleteByOutcomeDefIdAndDate(Id outcomeDefId, Calendar startDate, Calendar endDate, Connection con) throws KeyNotFoundException, PersistenceException;
}
