package blackboard.platform.vxi.persist;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.vxi.data.VirtualHost;

import java.util.List;

/**
 * Loads the VirtualHost rows of the administration database; bound by TYPE in the persistence
 * bindings and looked up through the administrative persistence manager.
 */
public interface VirtualHostDbLoader extends Loader
{
  public static final String TYPE = "VirtualHostDbLoader";

  /**
   * Looks up the implementation bound under TYPE.
   */
  public static final DbLoaderFactory<VirtualHostDbLoader> Default = DbLoaderFactory.newInstance(VirtualHostDbLoader.class,
      TYPE);

  public List<VirtualHost> loadAll() throws PersistenceException;

  /**
   * Matches hosts on the bb_instance_pk1 column against viId.
   */
  public List<VirtualHost> loadAllByVirtualInstallationId(Id viId) throws PersistenceException;
}
