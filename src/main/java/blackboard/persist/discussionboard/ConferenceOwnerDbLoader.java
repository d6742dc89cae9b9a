/*
 * Declares the reads of ConferenceOwner records: one owner by its own id, by course id or by group
 * id, or a list of owners by ConferenceOwner.OwnerType. Each read has a Connection overload. The
 * nested Default class looks up the implementation under TYPE.
 */
package blackboard.persist.discussionboard;

import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface ConferenceOwnerDbLoader extends Loader
{
  public static final String TYPE = "ConferenceOwnerDbLoader";

  public ConferenceOwner loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public ConferenceOwner loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public ConferenceOwner loadByCourseId(Id id) throws KeyNotFoundException, PersistenceException;
  public ConferenceOwner loadByCourseId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  public ConferenceOwner loadByGroupId(Id id) throws KeyNotFoundException, PersistenceException;
  public ConferenceOwner loadByGroupId(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The only lookup that returns a List; the three others return a single ConferenceOwner.
   */
  public List<ConferenceOwner> loadByOwnerType(ConferenceOwner.OwnerType owner_type) throws KeyNotFoundException, PersistenceException;
  public List<ConferenceOwner> loadByOwnerType(ConferenceOwner.OwnerType owner_type, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    /**
     * Resolves the loader through the persistence manager on every call and casts it, throwing
     * ClassCastException if the object under TYPE is of another kind.
     */
    public static ConferenceOwnerDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ConferenceOwnerDbLoader) bbPM.getLoader(TYPE);
    }
  }
}
