/*
 * Writes a user_column_access row directly with JDBC, then checks that
 * PersonalInformationAccessManager and UserColumnAccessManager both return its display title. A
 * column with no row is expected to fall back to its own name. The helper run binds one or two
 * string parameters and executes an update on a pooled connection.
 */
package blackboard.platform.user;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.data.usercolumnaccess.service.UserColumnAccessManagerFactory;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.platform.PlatformTestSupport;

/**
 * The display title of a users column comes from its USER_COLUMN_ACCESS row, read through
 * PersonalInformationAccessManager; a column without a row shows its own name.
 */
public class PersonalInformationAccessTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void displayTitleOfColumn() throws Exception
  {
    // Deleting first clears any row left by an earlier failed run, which would otherwise collide
    // with the insert or leave a stale title.
    run("DELETE FROM user_column_access WHERE column_name = ?", "P3_TEST_COLUMN", null);
    run("INSERT INTO user_column_access (column_name, display_title) VALUES (?, ?)", "P3_TEST_COLUMN", "Shoe size");

    assertEquals("Shoe size", PersonalInformationAccessManagerFactory.getInstance().getColumnNameMappings()
        .get("P3_TEST_COLUMN").getDisplayTitle());
    assertEquals("Shoe size", UserColumnAccessManagerFactory.getInstance().getDisplayText("P3_TEST_COLUMN"));
    assertEquals("P3_NO_ROW", UserColumnAccessManagerFactory.getInstance().getDisplayText("P3_NO_ROW"));

    // This cleanup is reached only if the assertions pass; a leftover row is removed by the delete
    // at the start of the next run.
    run("DELETE FROM user_column_access WHERE column_name = ?", "P3_TEST_COLUMN", null);
  }

  /**
   * A null second means the statement has only one placeholder; the delete calls pass null, so
   * only the column name is bound.
   */
  private static void run(String sql, String first, String second) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement stmt = con.prepareStatement(sql))
    {
      stmt.setString(1, first);
      if (second != null)
      {
        stmt.setString(2, second);
      }
      stmt.executeUpdate();
    }
    finally
    {
      // The connection goes back to the manager even if prepare or update throws;
      // try-with-resources closes only the statement.
      cm.releaseConnection(con);
    }
  }
}
