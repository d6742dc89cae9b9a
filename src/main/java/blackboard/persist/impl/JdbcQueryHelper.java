/*
 * Wraps a single JDBC prepared statement for one query. The constructor prepares it either on a
 * caller-supplied connection or on one borrowed from the default database's connection manager.
 * The typed setters bind parameters. Then either executeUpdate or execute runs it and closes
 * everything, or executeQuery is followed by next, the null-aware getters and finally close. Every
 * SQLException surfaces as a RuntimeException. When generated ids are requested, the SQL text is
 * chosen by database type and the first generated key is kept for getGeneratedKey.
 */
package blackboard.persist.impl;

import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.RowVersion;
import blackboard.platform.log.LogServiceFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * This class allows to quickly prepare and run a query. <br>
 * Supports getting generated id back afte saving record.
 */
public final class JdbcQueryHelper {
  public static boolean IS_CALL_TO_SP = true;

  /**
   * On Oracle the driver is asked to return the "pk1" column as the generated key; the other
   * branch passes an empty column-name array.
   */
  private static final String GEN_KEY_ORACLE[] = { "pk1" };
  private static final String GEN_KEY_MSSQL[] = { };

  private PreparedStatement _ps;
  private ResultSet _rs;
  private BbDatabase _database;
  private ConnectionManager _conMgr;
  /**
   * Non-null only when this helper borrowed the connection itself, and every release path uses
   * this field, so a caller's connection is never released here.
   */
  private Connection _con;
  /**
   * Read by init to choose how to prepare the statement, so it must be assigned before init runs;
   * only the three-argument String constructor sets it.
   */
  private boolean getGeneratedId;
  /**
   * Stays 0 until executeUpdate reads a generated key row.
   */
  private int generatedPk1;

  public JdbcQueryHelper(String query) {
    this((Connection) null, query, false);
  }
  
  public JdbcQueryHelper(Connection con, String query) {
    this(con, query, false);
  }

  /**
   * Prepares query on the supplied connection, or on an own connection if
   * none is supplied.
   * 
   * @param query
   */
  public JdbcQueryHelper(Connection con,  String query, boolean callable) {
    init(con, query, callable);
  }
  
  public static boolean isOracle() {
    return BbDatabase.getDefaultInstance().isOracle();
  }
  

  /**
   * Catches the failures of connection lookup and statement preparation; when the connection was
   * borrowed, it is returned to the manager before rethrowing, so no connection leaks.
   */
  private void init(Connection con,  String query, boolean callable) {
    this._database = DatabaseContainer.getDefaultInstance().getBbDatabase();
    try {
      if(con == null) {
        _conMgr = _database.getConnectionManager();
        _con = _conMgr.getConnection();
        con = _con;
      }
      
      if(callable) {
        _ps = con.prepareCall(query);
      } else {
        if (getGeneratedId) {
          if(BbDatabase.getDefaultInstance().isOracle()) {
            _ps = con.prepareStatement(query, GEN_KEY_ORACLE);
          } else {
            _ps = con.prepareStatement(query, GEN_KEY_MSSQL);
          }
        } else {
          _ps = con.prepareStatement(query);
        }
      }
    } catch (ConnectionNotAvailableException e) {
      // A connection that could not be obtained leaves _con null, so there is nothing to release.
      throw new RuntimeException(e);
    } catch (SQLException e) {
      if(_con != null) _conMgr.releaseConnection(_con);
      throw new RuntimeException(e);
    } catch (RuntimeException e) {
      if(_con != null) _conMgr.releaseConnection(_con);
      throw e;
    }
  }

  /**
   * @param query
   * @param getGeneratedId
   *          if set to true, after execute it is possible to get generated id.
   */
  public JdbcQueryHelper(String query, String queryForOracle, boolean getGeneratedId) {
    // Set before init because init reads it when preparing the statement.
    this.getGeneratedId = getGeneratedId;
    if(BbDatabase.getDefaultInstance().isOracle()) {
      query = queryForOracle;
    }
    init(null, query, false);
  }

  public PreparedStatement getStatement() {
    return _ps;
  }

  public void setLong(int index, long value) {
    try {
      _ps.setLong(index, value);
    } catch (SQLException e) {
      closeAndThrowRuntime(e);
    }
  }

  public void setInt(int index, int value) {
    try {
      _ps.setInt(index, value);
    } catch (SQLException e) {
      closeAndThrowRuntime(e);
    }
  }

  /**
   * Shared failure path for the setters: closes the statement, returns any borrowed connection and
   * wraps the original exception, so the helper cannot be used after a bind error.
   */
  private void closeAndThrowRuntime(SQLException e) {
    try {
      _ps.close();
    } catch (SQLException e1) {
      LogServiceFactory.getInstance().logError("cannot clean-up ps", e);
    }
    if(_con != null) _conMgr.releaseConnection(_con);
    throw new RuntimeException(e);
  }

  public void setString(int index, String value) {
    try {
      _ps.setString(index, value);
    } catch (SQLException e) {
      closeAndThrowRuntime(e);
    }
  }

  public void setClob(int index, String value) {
    try {
      DbUtil.setClob(_database, _ps, index, value);
    } catch (SQLException e) {
      closeAndThrowRuntime(e);
    }
  }

  public void setNString(int index, String value) {
    try {
      DbUtil.setNString(_ps, index, value, _database.isOracle());
    } catch (SQLException e) {
      closeAndThrowRuntime(e);
    }
  }
  
  public void setNClob(int index, String value) {
    try {
      DbUtil.setNClob(_database, _ps, index, value);
    } catch (SQLException e) {
      closeAndThrowRuntime(e);
    }
  }

  public void setNull(int index, int sqlType) {
    try {
      _ps.setNull(index, sqlType);
    } catch (SQLException e) {
      closeAndThrowRuntime(e);
    }
  }

  public void setDouble(int index, double value) {
    try {
      _ps.setDouble(index, value);
    } catch (SQLException e) {
      closeAndThrowRuntime(e);
    }
  }

  public void setCalendar(int index, Calendar value) {
    try {
      // Binds the calendar's instant to millisecond precision. A null calendar throws
      // NullPointerException, which escapes without closing the statement.
      _ps.setTimestamp(index, new Timestamp(value.getTime().getTime()));
    } catch (SQLException e) {
      closeAndThrowRuntime(e);
    }
  }

  public void setId(int index, Id id) {
    try {
      // A null id, an unset id or an id that is not a PkId is bound as SQL NULL of type NUMERIC;
      // otherwise its pk1 is bound as an int.
      if (id == null || !id.isSet() || !(id instanceof PkId)) {
        _ps.setNull(index, java.sql.Types.NUMERIC);
      } else {
        _ps.setInt(index, ((PkId) id).getPk1());
      }
    } catch (SQLException e) {
      closeAndThrowRuntime(e);
    }
  }

  /**
   * execute update and close statement.
   * 
   */
  public int executeUpdate() {
    try {
      try {
        int numRows = _ps.executeUpdate();
        // Only the first column of the first key row is read. If no row comes back, generatedPk1
        // keeps its earlier value, which starts at 0.
        if (getGeneratedId) {
          ResultSet keysRS = _ps.getGeneratedKeys();
          if (keysRS.next()) {
            generatedPk1 = keysRS.getInt(1);
          }
        }
        return numRows;
      } catch (SQLException e) {
        // _conMgr is set only for a borrowed connection, so the manager's recovery check runs only
        // then.
        if (_conMgr != null) {
          _conMgr.checkExceptionAndRecover(e);
        }
        throw new RuntimeException(e);
      }
    } finally {
      // Runs on success and failure alike, so after executeUpdate the statement is closed and the
      // helper cannot run again.
      silentClose();
    }
  }

  public Id getGeneratedKey(DataType dataType) {
    try {
      // Builds an Id from whatever executeUpdate stored; without a generated key this is 0.
      return Id.generateId(dataType, generatedPk1);
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Clears _ps and _con after releasing them, so a later close() skips both. If the statement's
   * close fails, _ps stays set.
   */
  private void silentClose() {
    try {
      _ps.close();
      _ps = null;
    } catch (SQLException e) {
      LogServiceFactory.getInstance().logError("cannot clean-up statement", e);
    }
    if(_con != null) { _conMgr.releaseConnection(_con); _con = null; }
  }

  /**
   * executes update, does not close statement for futher use. Used for
   * stored/proc.
   * 
   * @return
   */
  public int executeUpdateNoClose() {
    // Leaves the statement and connection open so output or further executions can follow; the
    // caller must call close() afterwards.
    try {
      return _ps.executeUpdate();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean execute() {
    try {
      // The boolean says whether the first result is a result set, but the finally block closes
      // the statement, so that result cannot be read.
      return _ps.execute();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    } finally {
      silentClose();
    }
  }

  public ResultSet executeQuery() {
    try {
      // The result set is kept in _rs for next() and the getters, and stays open until close().
      _rs = _ps.executeQuery();
      return _rs;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public void close() {
    try {
      if (_rs != null)
        _rs.close();
    } catch (SQLException e) {
      LogServiceFactory.getInstance().logError("cannot clean-up statement", e);
    }
    try {
      if (_ps != null)
        _ps.close();
    } catch (SQLException e) {
      LogServiceFactory.getInstance().logError("cannot clean-up statement", e);
    }
    // Releases only a borrowed connection and does not clear _con.
    if(_con != null) _conMgr.releaseConnection(_con);
  }

  /**
   * Converts resultset to Calendar. If date is null, null is returned.
   * 
   * @param index
   * @return
   */
  public Calendar getCalendar(int index) {
    try {
      Timestamp ts = _rs.getTimestamp(index);
      // wasNull has to follow the read of the same column, so that a SQL NULL is told apart from a
      // real value.
      if (_rs.wasNull())
        return null;
      Calendar cal = Calendar.getInstance();
      cal.setTime(ts);
      return cal;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * get integer, null-safe
   * 
   * @param index
   * @return
   */

  public Integer getInt(int index) {
    try {
      int result = _rs.getInt(index);
      if (_rs.wasNull())
        return null;
      return result;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * get double, null-safe
   * 
   * @param index
   * @return
   */

  public Double getDouble(int index) {
    try {
      double result = _rs.getDouble(index);
      if (_rs.wasNull())
        return null;
      return result;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * get float, null-safe
   * 
   * @param index
   * @return
   */

  public float getFloat(int index) {
    try {
      float result = _rs.getFloat(index);
      // A primitive float cannot be null, so SQL NULL is reported as NaN; callers should test with
      // Float.isNaN.
      if (_rs.wasNull())
        return Float.NaN;
      return result;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public String getString(int index) {
    try {
      String result = _rs.getString(index);
      if (_rs.wasNull())
        return null;
      return result;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public byte[] getBytes(int index) {
    try {
      byte[] result = _rs.getBytes(index);
      if (_rs.wasNull())
        return null;
      return result;
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public Boolean getYesNo(int index) {
    try {
      String result = _rs.getString(index);
      if (_rs.wasNull())
        return null;
      // "Y" in either case gives true, any other non-null text gives false, and SQL NULL gives
      // null.
      return result.equalsIgnoreCase("Y");
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public Id getId(int index, DataType dataType) {
    Integer idInt = getInt(index);
    // A SQL NULL key yields null rather than an Id.
    if (idInt == null)
      return null;
    try {
      return Id.generateId(dataType, getInt(index).intValue());
    } catch (PersistenceException e) {
      throw new RuntimeException(e);
    }
  }

  public RowVersion getRowVersion(int index) {
    try {
      // The row version is read as a long on Oracle and as a string on other databases.
      if (BbDatabase.getDefaultInstance().isOracle()) {
        return new RowVersion(_rs.getLong(index));
      } else {
        return new RowVersion(_rs.getString(index));
      }
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean next() {
    try {
      // Advances the result set from executeQuery; it must return true before any getter is called
      // for that row.
      return _rs.next();
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }
}
