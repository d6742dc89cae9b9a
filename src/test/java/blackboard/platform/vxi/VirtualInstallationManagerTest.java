/*
 * Checks the default virtual installation against the test database: its type, its pool sizes, the
 * catalog a pooled connection opens on, and its host count. It also checks that an unknown host
 * name resolves to the default host, and that validateHostName rejects a name starting with a
 * hyphen.
 */
package blackboard.platform.vxi;

import static org.junit.Assert.*;

import blackboard.base.InitializationException;
import blackboard.db.BbDatabase;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Virtual installations and hosts from the admin database, each bound to its own store.
 */
public class VirtualInstallationManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void defaultInstallationIsLoadedAndBoundToItsDatabase() throws Exception
  {
    VirtualInstallationManager vim = VirtualInstallationManagerFactory.getInstance();
    VirtualInstallation vi = vim.getDefaultVirtualInstallation();
    assertEquals("mysql", vi.getDbType());
    // no pool sizes of its own (-1): it takes those the pool reads from the mysql-template
    assertEquals(1, vi.getMinConnPoolSize());
    assertEquals(20, vi.getMaxConnPoolSize());
    // The connection is released through BbDatabase.getInstance(vi) as well, so it goes back to
    // the pool of the installation it came from.
    Connection con = BbDatabase.getInstance(vi).getConnectionManager().getConnection();
    try
    {
      assertEquals("bb_bb60", con.getCatalog());
    }
    finally
    {
      BbDatabase.getInstance(vi).getConnectionManager().releaseConnection(con);
    }
    // One host for this installation and one in total, matching a setup with a single host.
    assertEquals(1, vim.getHostCount(vi));
    assertEquals(1, vim.getAllVirtualHosts().size());
  }

  @Test
  public void unknownHostFallsBackToTheDefaultHost()
  {
    // An unmatched host name yields the default host rather than null.
    VirtualHost host = VirtualInstallationManagerFactory.getInstance().getVirtualHost("No.Such.Host");
    assertEquals("localhost", host.getHostname());
    assertTrue(host.getIsDefault());
  }

  @Test(expected = InitializationException.class)
  public void hostNameMustStartWithLetterOrDigit() throws Exception
  {
    // The leading hyphen is what should make validation throw InitializationException.
    VirtualInstallationManager.validateHostName("test", "-web.example.org");
  }
}
