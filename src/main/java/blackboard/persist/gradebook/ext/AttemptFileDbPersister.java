/*
 * Declares saving one AttemptFile and deleting one by Id, each with and without a caller-supplied
 * Connection. Default comes from DbPersisterFactory keyed by this interface and TYPE.
 */
package blackboard.persist.gradebook.ext;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

/**
 * AttemptFileDbPersister interface.
 */
public interface AttemptFileDbPersister extends Persister
{
  /**
   * The type of this persister object.
   */
  public static final String TYPE = "AttemptFileDbPersister";

  /**
   * A singleton that can be used to load this persister.
   */
  public static final DbPersisterFactory<AttemptFileDbPersister> Default = DbPersisterFactory.newInstance(AttemptFileDbPersister.class,
                                                                                                 TYPE);
  /**
   * Unlike the Lineitem and Score persisters, this interface has no List overload, so several
   * files are saved one call at a time.
   */
  public void persist(AttemptFile attemptFile) throws ValidationException, PersistenceException;
  public void persist(AttemptFile attemptFile, Connection con) throws ValidationException, PersistenceException;
  /**
   * Delete by Id declares KeyNotFoundException rather than ValidationException.
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
