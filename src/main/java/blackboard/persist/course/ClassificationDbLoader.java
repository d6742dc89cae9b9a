/*
 * Declares reads of Classification records: all of them, one by id, one by batch uid, and the
 * parents.
 */
package blackboard.persist.course;

import blackboard.data.course.Classification;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import java.sql.Connection;
import java.util.List;
import blackboard.persist.Loader;

/**
 * The ClassificationDbLoader API, as ClassificationDbLoaderImpl implements it.
 */
public interface ClassificationDbLoader extends Loader
{
  public static final String TYPE = "ClassificationDbLoader";

  /**
   * Declares only PersistenceException, so an empty table gives a list result rather than a
   * KeyNotFoundException.
   */
  public List<Classification> loadAll() throws PersistenceException;
  public List<Classification> loadAll(Connection con) throws PersistenceException;
  public Classification loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Classification loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Finds one classification by its batch uid string instead of its Id.
   */
  public Classification loadByBatchUid(String strBatchUid) throws KeyNotFoundException, PersistenceException;
  public Classification loadByBatchUid(String strBatchUid, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Has no Connection overload, unlike the other reads here, so the implementation always chooses
   * the connection.
   */
  public List<Classification> loadParents() throws KeyNotFoundException, PersistenceException;
}
