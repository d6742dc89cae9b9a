package blackboard.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.db.impl.ConnectionManagerObjectFactory;
import blackboard.persist.PersistenceException;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.db.JdbcServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.CompositeName;
import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stores, pools, per-thread transactions, and the DataSource view of a store.
 */
public class BbDatabaseTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void storesOfTheDbConfigAreRegisteredAsMySql() throws Exception
  {
    // The default store is bb_bb60, the store the descriptor test finds marked as default.
    BbDatabase db = JdbcServiceFactory.getInstance().getDefaultDatabase();
    assertTrue(db.isMySql());
    assertEquals("bb_bb60", db.getDescriptor().getKey());
    assertTrue(BbDatabase.getInstance(BbDatabase.getAdminInstanceName()).isMySql());
    // An unknown store name gives null, not an exception.
    assertNull(BbDatabase.getInstance("no-such-store"));
  }

  @Test
  public void transactionIsRolledBackWhenItFails() throws Exception
  {
    // A uid new on each run, so a count of 0 can only mean the insert was undone.
    final String uid = "p1-tx-" + System.nanoTime();
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    try
    {
      cm.performTransaction(new DatabaseTransaction("rollback test")
      {
        @Override
        public void run(Connection con) throws PersistenceException
        {
          try
          {
            // The insert succeeds; the exception thrown after it must roll the row back.
            PreparedStatement stmt = con.prepareStatement("insert into data_source (batch_uid) values (?)");
            stmt.setString(1, uid);
            stmt.executeUpdate();
            stmt.close();
          }
          catch (SQLException e)
          {
            // SQL errors are wrapped, as run may only throw PersistenceException.
            throw new PersistenceException(e);
          }
          throw new PersistenceException("fails after the insert");
        }
      });
      fail("the transaction must fail");
    }
    catch (PersistenceException expected)
    {
    }
    // The count runs on a separate connection and must find no row.
    assertEquals(0, count(uid));
  }

  @Test
  public void jndiDataSourceHandsOutConnectionsOfTheStore() throws Exception
  {
    // The factory builds a DataSource for the store named by the JNDI name "bbadmin".
    DataSource ds = (DataSource) new ConnectionManagerObjectFactory().getObjectInstance(null, new CompositeName("bbadmin"), null, null);
    Connection con = ds.getConnection();
    try
    {
      ResultSet rs = con.createStatement().executeQuery("select database()");
      rs.next();
      // The connection's current database is that store's.
      assertEquals("bbadmin", rs.getString(1));
    }
    finally
    {
      con.close();
    }
  }

  private static int count(String uid) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try
    {
      PreparedStatement stmt = con.prepareStatement("select count(*) from data_source where batch_uid = ?");
      stmt.setString(1, uid);
      ResultSet rs = stmt.executeQuery();
      rs.next();
      return rs.getInt(1);
    }
    finally
    {
      // The connection goes back to the manager rather than being closed.
      cm.releaseConnection(con);
    }
  }
}
