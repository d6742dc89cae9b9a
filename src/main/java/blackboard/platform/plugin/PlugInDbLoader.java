/*
 * Declares the loader for PlugIn records: all plug-ins of a virtual installation, or one by id
 * over a caller's connection.
 */
package blackboard.platform.plugin;

import blackboard.persist.CachingLoader;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.util.List;

public interface PlugInDbLoader extends Loader, CachingLoader
{
  public static final String  TYPE    = "PlugInDbLoader";

  /**
   * Factory built from this interface and TYPE, through which an implementation is obtained.
   */
  public static final  DbLoaderFactory<PlugInDbLoader> Default = DbLoaderFactory.newInstance( PlugInDbLoader.class, TYPE);

  List<PlugIn> loadAll(VirtualInstallation vi)
    throws PersistenceException;
  
  /**
   * Loads the plug-in with the given id using the given connection.
   * 
   * @return a PlugIn instance
   */
  public PlugIn loadById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
}
