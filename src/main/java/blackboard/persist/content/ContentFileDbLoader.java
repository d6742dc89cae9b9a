/*
 * Declares lookups for content files: one file by id, or lists of files by the folder or the
 * content they belong to. Each lookup comes as a plain form, a form with a caller's Connection,
 * and a widest form that adds boolean flags. Callers get the implementation through
 * Default.getInstance. It asks the database persistence manager for the loader registered under
 * TYPE and casts it.
 */
package blackboard.persist.content;

import blackboard.base.BbList;
import blackboard.data.content.ContentFile;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface ContentFileDbLoader
    extends Loader
{
  /**
   * Registry key used by Default.getInstance. It must match the name the implementation is
   * registered under.
   */
  public static final String TYPE = "ContentFileDbLoader";

  ContentFile loadById(Id contentFileId)
     throws KeyNotFoundException, PersistenceException;
  ContentFile loadById(Id contentFileId, Connection conn)
     throws KeyNotFoundException, PersistenceException;
  /**
   * loadContent is the only flag here; the one- and two-argument forms take no flag.
   */
  ContentFile loadById(Id contentFileId, Connection conn, boolean loadContent)
  throws KeyNotFoundException, PersistenceException;
  
  public BbList<ContentFile> loadByContentFolderId(Id contentFolderId)
      throws KeyNotFoundException, PersistenceException;
  public BbList<ContentFile> loadByContentFolderId(Id contentFolderId, Connection conn)
      throws KeyNotFoundException, PersistenceException;
  public BbList<ContentFile> loadByContentFolderId(Id contentFolderId, Connection conn, boolean loadContent)
      throws KeyNotFoundException, PersistenceException;
  
  public BbList<ContentFile> loadByContentId(Id contentId)
      throws KeyNotFoundException, PersistenceException;
  public BbList<ContentFile> loadByContentId(Id contentId, Connection conn)
      throws KeyNotFoundException, PersistenceException;
  /**
   * This widest overload takes loadFolder in addition to loadContent.
   */
  public BbList<ContentFile> loadByContentId(Id contentId, Connection conn, boolean loadContent, boolean loadFolder)
      throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static ContentFileDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().
          getDbPersistenceManager();
      // The cast throws ClassCastException if the object registered under TYPE does not implement
      // this interface.
      return (ContentFileDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
