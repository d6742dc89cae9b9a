package blackboard.platform.security.authentication;

import blackboard.persist.PersistenceException;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;

/**
 * Session id and challenge token helpers of the database login: a challenge token is handed to the login form
 * and kept in the session row (sessions.one_time_token) until the login is checked against it.
 */
public class RDBMSAuthUtil
{
  private static final SecureRandom RANDOM = new SecureRandom();

  /**
   * The platform session id of the request, or -1 when it has none.
   */
  public static int getSessionId(HttpServletRequest request)
  {
    // Any failure, including a request without a session, gives -1.
    try
    {
      return new SessionStub(request).getSessionId();
    }
    catch (Exception e)
    {
      return -1;
    }
  }

  public static String generateChallenge()
  {
    // 16 random bytes give a 32-character lowercase hex token.
    byte[] bytes = new byte[16];
    RANDOM.nextBytes(bytes);
    StringBuilder buf = new StringBuilder();
    for (byte b : bytes)
    {
      // Masking to 0..255 keeps exactly two digits per byte: byte -1 gives "ff".
      buf.append(String.format("%02x", b & 0xff));
    }
    return buf.toString();
  }

  /**
   * Replaces any earlier token of the session, so only the latest one handed out can match. The
   * persistence error is rethrown as BbSecurityException.
   */
  public static void persistChallengeToken(final String token, final int sessionId) throws BbSecurityException
  {
    ModificationQuery query = new ModificationQuery()
    {
      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
        PreparedStatement stmt = con.prepareStatement("UPDATE sessions SET one_time_token = ? WHERE session_id = ?");
        stmt.setString(1, token);
        stmt.setInt(2, sessionId);
        return stmt;
      }
    };
    try
    {
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
    }
    catch (PersistenceException e)
    {
      throw new BbSecurityException(e.getMessage(), e);
    }
  }

  /**
   * The challenge token last persisted for the session, or null.
   */
  public static String getChallengeToken(final int sessionId) throws PersistenceException
  {
    SelectQuery query = new SelectQuery()
    {
      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
        PreparedStatement stmt = con.prepareStatement("SELECT one_time_token FROM sessions WHERE session_id = ?");
        stmt.setInt(1, sessionId);
        return stmt;
      }

      @Override
      protected void processRow(ResultSet rst) throws SQLException
      {
        addResult(rst.getString(1));
      }
    };
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query);
    // Null also when the session has no row or its token column is null.
    return (String) query.getResult();
  }
}
