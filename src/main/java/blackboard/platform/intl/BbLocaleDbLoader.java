/*
 * Declares the database loader contract for BbLocale records, together with a shared factory,
 * Default, that is built from this interface and the TYPE key.
 */
package blackboard.platform.intl;

import blackboard.persist.CachingLoader;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.util.List;

/**
 * DbLoader for BbLocale
 */
public interface BbLocaleDbLoader extends Loader, CachingLoader
{
  public static final String TYPE = "BbLocaleDbLoader";

  public static final DbLoaderFactory<BbLocaleDbLoader> Default = DbLoaderFactory.newInstance(BbLocaleDbLoader.class,
      TYPE);

  public List<BbLocale> loadAll(VirtualInstallation vi) throws PersistenceException;

  public List<BbLocale> loadAll() throws PersistenceException;

  /**
   * Overloads taking a Connection let callers load within a connection they already hold.
   */
  public List<BbLocale> loadAllEditable(Connection connection) throws PersistenceException;

  public List<BbLocale> loadAllEditable() throws PersistenceException;
}
