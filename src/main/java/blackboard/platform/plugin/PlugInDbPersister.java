/*
 * Declares the persister for PlugIn records, with save, delete and clear-for-update operations,
 * most of which run on a caller's connection.
 */
package blackboard.platform.plugin;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persists PlugIn objects; use Default to retrieve an instance.
 * 
 */
public interface PlugInDbPersister
  extends Persister
{
  public static final String TYPE = "PlugInDbPersister";

  static public final class Default
  {
    /**
     * Fetches the database persistence manager from PersistenceServiceFactory, asks it for the
     * persister registered under TYPE and casts the result to this interface.
     */
    static public PlugInDbPersister getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager();
      return (PlugInDbPersister) pm
          .getPersister(PlugInDbPersister.TYPE);
    }
  }
  
  /**
   * Saving may throw ValidationException as well as PersistenceException, so callers handle both.
   */
  public void persist(PlugIn plugIn)
    throws PersistenceException,
           ValidationException;

  public void persist(PlugIn plugIn,
                      Connection connection)
    throws PersistenceException,
           ValidationException;
  
  public void deleteById(Id plugInId, Connection conn)
    throws KeyNotFoundException,
           PersistenceException;
  
  public void clearForUpdateById(Id plugInId, Connection conn)
    throws KeyNotFoundException,
           PersistenceException;
  
}
