/*
 * Exercises the database persistence layer against a started platform: the column access loader
 * found through its default binding and its cache, cache listeners refreshed by a local notify or
 * by a token row written elsewhere, and the naming of copies. Each test makes its keys unique with
 * System.nanoTime, so rows and listeners from other runs or tests do not match. Two helpers each
 * run one parameterised statement on a pooled connection from the default database. The tests use
 * them to change or read rows behind the loaders' backs.
 */
package blackboard.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.system.PersonalInformationAccessDbLoader;
import blackboard.persist.system.impl.PersonalInformationAccessDbLoaderImpl;
import blackboard.persist.util.CopyStringGenerator;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.service.impl.DataSourceDbMap;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loader lookup by kind, the column access list and its cache, cache signals (here and from other JVMs) and
 * "(n)" copy names.
 */
public class BbPersistenceManagerTest
{
  /**
   * Runs once before any test, so the database, the persistence services and the loader bindings
   * exist.
   */
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void loaderOfTheBindingLoadsColumnAccessByName() throws Exception
  {
    String column = "p1col" + System.nanoTime();
    update("insert into user_column_access (column_name, display_title) values (?, 'Shown')", column);

    PersonalInformationAccessDbLoader loader = PersonalInformationAccessDbLoader.Default.getInstance();
    assertTrue(loader instanceof PersonalInformationAccessDbLoaderImpl);
    assertEquals("Shown", loader.loadByColumnName(column).getDisplayTitle());

    // the loaded row is served from the cache until the loader's cache is refreshed
    update("delete from user_column_access where column_name = ?", column);
    // The row is gone from the table, so this title can only come from the loader's cache.
    assertEquals("Shown", loader.loadByColumnName(column).getDisplayTitle());
    loader.refreshCache();
    try
    {
      loader.loadByColumnName(column);
      // refreshCache drops the cached rows, so this lookup goes back to the table and finds
      // nothing.
      fail("a removed column must not be found once the cache is refreshed");
    }
    catch (KeyNotFoundException expected)
    {
    }
  }

  @Test
  public void notifyCacheStampsTheTokenAndRefreshesTheListener() throws Exception
  {
    final String token = "p1token" + System.nanoTime();
    final List<String> refreshed = new ArrayList<String>();
    // The listener is registered on the shared database persistence manager, so the unique token
    // keeps it from reacting to other tests' signals.
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    pm.registerCacheListener(new CacheListener()
    {
      public String[] getTokens()
      {
        // The listener registers the token plus ".db", while the notify below passes the bare
        // token; the test expects that pair to match and to cause exactly one refresh.
        return new String[] { token + ".db" };
      }

      public void refresh(String t)
      {
        refreshed.add(t);
      }

      public String getName()
      {
        return "p1-listener";
      }
    });

    // The first argument is the same as the listener's getName.
    pm.notifyCache("p1-listener", token);

    assertEquals(1, refreshed.size());
    // Besides refreshing locally, the notify writes a cache_tokens row keyed by the bare token,
    // with a last_modified time set.
    assertNotNull(query("select last_modified from cache_tokens where cache_key = ?", token));
  }

  @Test
  public void cacheTaskRefreshesListenersOfTokensTouchedElsewhere() throws Exception
  {
    final String token = "p1remote" + System.nanoTime();
    final List<String> refreshed = new ArrayList<String>();
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().registerCacheListener(new CacheListener()
    {
      public String[] getTokens()
      {
        return new String[] { token };
      }

      public void refresh(String t)
      {
        refreshed.add(t);
      }

      public String getName()
      {
        return "p1-remote-listener";
      }
    });
    // The row is written straight to cache_tokens, as another JVM's notify would leave it, without
    // going through this manager.
    update("insert into cache_tokens (cache_key, last_modified) values (?, now())", token);

    // One run of the task reads the token rows and refreshes the listener whose token it finds
    // there; the test expects a single refresh.
    new PersistenceCacheTask().run();

    assertEquals(1, refreshed.size());
  }

  @Test
  public void copyNameTakesTheNextFreeNumber() throws Exception
  {
    String base = "p1copy" + System.nanoTime();
    DataSourceManagerFactory.getInstance().createDataSource(base + " (1)", null);
    DataSourceManagerFactory.getInstance().createDataSource(base + " (3)", null);
    DataSourceManagerFactory.getInstance().createDataSource(base + " (2) (7)", null);

    // The existing copies hold the numbers 1 and 3, plus "(2) (7)". The expected "(4)" shows that
    // the number is one past the highest taken, 3, and that the free 2 is not reused. It also
    // shows that "base (2) (7)" is not read as copy 7 of base, which would give 8.
    assertEquals(base + " (4)", new CopyStringGenerator(DataSourceDbMap.MAP, "BatchUid", base).getNextValue());
  }

  private static void update(String sql, String value) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try
    {
      PreparedStatement stmt = con.prepareStatement(sql);
      stmt.setString(1, value);
      stmt.executeUpdate();
      stmt.close();
    }
    finally
    {
      // The connection goes back to the pool in finally, even when the statement throws.
      cm.releaseConnection(con);
    }
  }

  private static Object query(String sql, String value) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try
    {
      PreparedStatement stmt = con.prepareStatement(sql);
      stmt.setString(1, value);
      ResultSet rs = stmt.executeQuery();
      // Returns the first column of the first row, or null when no row matches.
      return rs.next() ? rs.getObject(1) : null;
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }
}
