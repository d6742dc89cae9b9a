/*
 * Declares how session archives are read and how the implementation is found. Default.getInstance
 * asks the database persistence manager for the loader registered under TYPE and casts it. Callers
 * then load one archive by id, all archives of a session, or the archives of a session whose
 * chosen field matches a phrase. Every query has a second overload that also takes a
 * java.sql.Connection.
 */
package blackboard.collab.persist;

import blackboard.base.BbList;
import blackboard.collab.data.CollabArchiveDescriptor;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface CollabArchiveDescriptorDbLoader extends Loader
{
  public static final String TYPE = "CollabArchiveDescriptorDbLoader";

  public CollabArchiveDescriptor loadById(Id archiveId) throws KeyNotFoundException, PersistenceException;
  public CollabArchiveDescriptor loadById(Id archiveId, Connection con) throws KeyNotFoundException, PersistenceException;
  public List<CollabArchiveDescriptor> loadBySessionId(Id sessionId) throws KeyNotFoundException, PersistenceException;
  public List<CollabArchiveDescriptor> loadBySessionId(Id sessionId, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * The search returns a BbList, while the other multi-row loads return List. searchBy picks
   * CREATE_DATE or TITLE as the field compared with searchPhrase.
   */
  public BbList<CollabArchiveDescriptor> loadBySessionIdAndSearchCriteria(Id sessionId, SearchCriteria searchBy, String searchPhrase) throws KeyNotFoundException, PersistenceException;
  public BbList<CollabArchiveDescriptor> loadBySessionIdAndSearchCriteria(Id sessionId, SearchCriteria searchBy, String searchPhrase, Connection con) throws KeyNotFoundException, PersistenceException;

  /** The field an archive search matches the search phrase against. */
  public enum SearchCriteria
  {
    CREATE_DATE, TITLE
  }

  public static final class Default
  {
    public static CollabArchiveDescriptorDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPM = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CollabArchiveDescriptorDbLoader) bbPM.getLoader(TYPE);
    }
  }
}
