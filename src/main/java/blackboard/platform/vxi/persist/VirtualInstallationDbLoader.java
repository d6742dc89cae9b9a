package blackboard.platform.vxi.persist;

import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.util.List;

/**
 * Loads the VirtualInstallation rows of the administration database; bound by TYPE in the persistence
 * bindings and looked up through the administrative persistence manager.
 */
public interface VirtualInstallationDbLoader extends Loader
{
  public static final String TYPE = "VirtualInstallationDbLoader";

  /**
   * Every bb_instance row; online and offline installations alike.
   */
  public List<VirtualInstallation> loadAll() throws PersistenceException;
}
