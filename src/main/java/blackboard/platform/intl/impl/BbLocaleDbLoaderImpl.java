/*
 * Loads locale rows from the "locales" table through the BbLocaleDbMap column mapping. The
 * no-argument loadAll takes the virtual installation from the current context and passes it to
 * loadAll(vi). That method borrows a connection from that installation's database, runs an
 * unfiltered select and returns the connection in the finally block. The loadAllEditable methods
 * instead filter on IsEditable and pass on whatever connection the caller supplied. refreshCache
 * does not reload anything here; it reinitializes the locale manager.
 */
package blackboard.platform.intl.impl;

import blackboard.db.BbDatabase;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbLocaleDbLoader;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocaleManagerImpl;
import blackboard.platform.vxi.data.VirtualInstallation;

import java.sql.Connection;
import java.util.List;

public class BbLocaleDbLoaderImpl extends NewBaseDbLoader<BbLocale> implements BbLocaleDbLoader
{
  public List<BbLocale> loadAll(VirtualInstallation vi) throws PersistenceException
  {
    BbDatabase db = BbDatabase.getInstance(vi);
    Connection conn = null;

    List<BbLocale> list;
    
    try
    {
      // The connection comes from the database of the given installation, not from the current
      // context.
      conn = db.getConnectionManager().getConnection();

      SimpleSelectQuery ssq = new SimpleSelectQuery(BbLocaleDbMap.MAP);

      list = super.loadList(ssq, conn);
    }
    catch(Exception e)
    {
      // Every failure in the try block, including one from getConnection or the query, is rethrown
      // wrapped as a PersistenceException.
      throw new PersistenceException("LocaleDbLoaderImpl.loadAll()", e);
    }
    finally
    {
      // Runs on both the success and failure paths so the borrowed connection goes back; if
      // getConnection itself threw, conn is still null at this point.
      db.getConnectionManager().releaseConnection(conn);
    }
    return list;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.intl.BbLocaleDbLoader#loadAllEditable()
   */
  public List<BbLocale> loadAllEditable() throws PersistenceException
  {
    // Passes a null connection, which leaves the choice of connection to loadList.
    return loadAllEditable(null);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.intl.BbLocaleDbLoader#loadAllEditable(java.sql.Connection)
   */
  public List<BbLocale> loadAllEditable(Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(BbLocaleDbMap.MAP);
    // "IsEditable" is the property name from BbLocaleDbMap, which maps it to the is_editable
    // column.
    query.addWhere("IsEditable", Boolean.TRUE);
    return super.loadList(query, con);
  }

  public List<BbLocale> loadAll() throws PersistenceException
  {
    return loadAll( ContextManagerFactory.getInstance().getContext().getVirtualInstallation() );    
  }

  @Override
  public void refreshCache() throws PersistenceException
  {
    // The cast requires the factory to return a LocaleManagerImpl; any other manager would throw
    // ClassCastException here.
    LocaleManagerImpl lMgr = (LocaleManagerImpl)LocaleManagerFactory.getInstance();
    lMgr.reInit();
  }

  @Override
  public String getCacheFileName()
  {
    return "locales.db";
  }
}
