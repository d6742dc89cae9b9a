/*
 * Declares how PaletteItem records are saved, removed by Id and moved to a new position, each
 * operation offered with and without a caller-supplied JDBC Connection. Default.getInstance
 * resolves the implementation through the database persistence manager, using TYPE as the lookup
 * name.
 */
package blackboard.persist.navigation;

import blackboard.data.ValidationException;
import blackboard.data.navigation.PaletteItem;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import java.sql.Connection;

public interface PaletteItemDbPersister extends Persister
{
  /**
   * Name handed to getPersister by Default.getInstance; renaming it changes which registered
   * persister is returned.
   */
  public static final String TYPE = "PaletteItemDbPersister";

  void persist(PaletteItem pi) throws ValidationException, PersistenceException;

  void persist(PaletteItem pi, Connection con) throws ValidationException, PersistenceException;

  void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Moves one item, identified by its Id, to the int position newPos; the overload below takes the
   * same arguments plus the caller's Connection.
   */
  void repositionPaletteItem(Id piId, int newPos) throws KeyNotFoundException, PersistenceException;

  void repositionPaletteItem(Id piId, int newPos, Connection con) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static PaletteItemDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The manager lookup is repeated on every call, and the cast throws ClassCastException if
      // the object bound under TYPE is not a PaletteItemDbPersister.
      return (PaletteItemDbPersister)bbPm.getPersister(TYPE);
    }
  }
}
