/*
 * Declares write operations for Lineitem: saving one item or a List of them, and deleting by Id,
 * each with a variant that runs on a caller-supplied Connection. The shared Default comes from
 * DbPersisterFactory keyed by this interface and TYPE.
 */
package blackboard.persist.gradebook;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.Lineitem;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;
import java.util.List;

public interface LineitemDbPersister extends Persister
{
  /**
   * The type of this persister object.
   */
  public static final String TYPE = "LineitemDbPersister";

  /**
   * A singleton that can be used to load this persister.
   */
  public static final DbPersisterFactory<LineitemDbPersister> Default = DbPersisterFactory.newInstance(LineitemDbPersister.class,
                                                                                                      TYPE);

  /**
   * Save methods declare ValidationException as well as PersistenceException, while the deletes
   * declare KeyNotFoundException in its place.
   */
  public void persist(Lineitem lineitem) throws ValidationException, PersistenceException;
  public void persist(Lineitem lineitem, Connection con) throws ValidationException, PersistenceException;
  /**
   * Batch form takes a whole List in one call, with the same declared exceptions as the
   * single-item save.
   */
  public void persist(List<Lineitem> lineitemList) throws ValidationException, PersistenceException;
  public void persist(List<Lineitem> lineitemList, Connection con) throws ValidationException, PersistenceException;
  /**
   * Removal is by Id only; no overload takes a Lineitem object.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
