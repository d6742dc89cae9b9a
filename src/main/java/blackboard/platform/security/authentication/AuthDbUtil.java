/*
 * Runs one UPDATE after a login. The anonymous ModificationQuery builds the statement, and the
 * platform's DB persistence manager executes it.
 */
package blackboard.platform.security.authentication;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.ModificationQuery;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Database updates that follow a successful login.
 */
public class AuthDbUtil
{
  /**
   * Set the user's last login date (users.last_login_date) to now.
   */
  public static void updateLastLoginTime(final String userName) throws PersistenceException
  {
    ModificationQuery query = new ModificationQuery()
    {
      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
        // Matches on user_id, the user name column. A name that matches no row updates zero rows.
        PreparedStatement stmt = con.prepareStatement("UPDATE users SET last_login_date = ? WHERE user_id = ?");
        // The time comes from the application server's clock at the moment the statement is
        // prepared, not from the database's clock.
        stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
        stmt.setString(2, userName);
        return stmt;
      }
    };
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
  }
}
