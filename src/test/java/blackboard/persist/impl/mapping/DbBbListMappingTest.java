/*
 * Reads one result row through a list mapping built from two string column mappings and checks
 * that a NULL first column still yields a list element. The null stays at index 0, so the value of
 * the second column keeps index 1.
 */
package blackboard.persist.impl.mapping;

import static org.junit.Assert.assertEquals;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.platform.PlatformTestSupport;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A list field read from one column per element.
 */
public class DbBbListMappingTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Starts the platform, so the default database and its connection manager exist before any
    // test asks for them.
    PlatformTestSupport.start();
  }

  @Test
  public void emptyColumnKeepsTheIndexOfTheElementsAfterIt() throws Exception
  {
    DbBbListMapping mapping = new DbBbListMapping("Names", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Children are read in the order they are added, so first_name fills index 0 and second_name
    // fills index 1.
    mapping.addMapping(new DbStringMapping("First", "first_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    mapping.addMapping(new DbStringMapping("Second", "second_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    // Taken outside the try, so the finally block always has the connection to hand back, even
    // when the query fails.
    Connection con = cm.getConnection();
    try (Statement stmt = con.createStatement())
    {
      ResultSet rst = stmt.executeQuery("SELECT NULL AS first_name, 'b' AS second_name");
      rst.next();
      // Had the NULL column been skipped, the result would be ["b"] and the second name would
      // shift to index 0.
      assertEquals(Arrays.asList(null, "b"), mapping.unmarshall(null, rst, null));
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }
}
