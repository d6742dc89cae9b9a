/*
 * Declares read access to PaletteItem records by Id, palette family and internal handle. It is a
 * CachingLoader with a cache refresh and a cache file name, fetched from the database persistence
 * manager under TYPE.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.PaletteItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.CachingLoader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;
import java.util.List;

public interface PaletteItemDbLoader extends CachingLoader
{
  public static final String TYPE = "PaletteItemDbLoader";

  PaletteItem loadById(Id id) throws KeyNotFoundException, PersistenceException;

  PaletteItem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  List<PaletteItem> loadByPaletteFamily(String family) throws KeyNotFoundException, PersistenceException;

  List<PaletteItem> loadByPaletteFamily(String family, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * This is the only lookup here with no Connection-taking variant. It returns a single item,
   * whereas a palette family returns a list.
   */
  PaletteItem loadByInternalHandle(String internalHandle) throws KeyNotFoundException, PersistenceException;

  void refreshCache();

  String getCacheFileName();

  public static final class Default
  {
    public static PaletteItemDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The lookup and cast are repeated on each call.
      return (PaletteItemDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
