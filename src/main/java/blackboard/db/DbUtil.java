package blackboard.db;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.ObjectSerializationException;
import blackboard.persist.impl.Bb5Util;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.io.Writer;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import oracle.jdbc.OraclePreparedStatement;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

/**
 * DbUtil.java
 *
 * Util functions for the db layer. Values are read from ResultSets and written
 * to prepared statements through these methods.
 *
 */
public final class DbUtil
{

  public static final String              BB_INTERNAL_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
  /**
   * One formatter is shared across the class; all use must hold its lock.
   */
  private static final SimpleDateFormat   _sdf                        = new SimpleDateFormat(BB_INTERNAL_DATETIME_FORMAT);

  // SQL version information, cached after the first lookup
  private static String                   _mssqlVersion               = null;

  /**
   * Closes a result set safely. 
   * 
   * @param rst ResultSet to be closed.
   * @return True is result set was closed w/o exception, False if exception was thrown.
   */
  public static final boolean tryCloseResultSet(ResultSet rst)
  {
    // A null argument counts as closed, so true is returned; only a failure from close gives
    // false.
    if (rst != null)
      try
      {
        rst.close();
      }
      catch (SQLException sqle)
      {
        return false;
      }
    return true;
  }

  /**
   * Closes a result set safely. 
   * 
   * @param rst ResultSet to be closed.
   */
  public static final void closeResultSet(ResultSet rst)
  {
    tryCloseResultSet(rst);
  }

  public static final boolean tryCloseStatement(Statement stmt)
  {
    if (stmt != null)
      try
      {
        stmt.close();
      }
      catch (SQLException sqle)
      {
        return false;
      }
    return true;
  }

  /**
   * Closes a statement object safely. 
   * 
   * @param stmt Statement to be closed.
   */
  public static final void closeStatement(Statement stmt)
  {
    tryCloseStatement(stmt);
  }

  public static final boolean tryCloseConnection(Connection conn)
  {
    if (conn != null)
      try
      {
        conn.close();
      }
      catch (SQLException sqle)
      {
        return false;
      }
    return true;
  }

  /**
   * Closes a connection object safely. 
   * 
   * @param conn Connection object to be closed.
   */
  public static final void closeConnection(Connection conn)
  {
    tryCloseConnection(conn);
  }

  /**
   * Rollback a connection object safely. 
   * 
   * @param conn Connection object to be rolled back.
   */
  public static final void rollbackConnection(Connection conn)
  {
    if (conn != null)
    {
      try
      {
        // Any failure to roll back is ignored, so the caller cannot tell whether the rollback took
        // place.
        conn.rollback();
      }
      catch (SQLException sqle)
      {
      }
    }
  }

  /**
   * Gets the BbDatabase object of the database container.
   * 
   * @see #safeGetDbContainer()
   * 
   * @return The BbDatabase object.
   */
  public static BbDatabase safeGetBbDatabase()
  {
    return safeGetDbContainer().getBbDatabase();
  }

  public static DatabaseContainer safeGetDbContainer()
  {
    // The container is cast to DatabaseContainer, so a persistence manager with any other
    // container type throws ClassCastException.
    BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    return (DatabaseContainer) bbPm.getContainer();
  }

  /**
   * Get a boolean value from the result set. Column values "y", "yes" and "true" (any case) are read as true.
   * 
   * @param rst ResultSet object, must be not-null.
   * @param strCol Column name to be retrieved, must be not-null.
   * @param defaultIfNull returned if column value is null
   * @throws SQLException
   */
  public static final boolean getBoolean(final ResultSet rst, final String strCol, final boolean defaultIfNull)
    throws SQLException
  {
    try
    {
      return getBoolean(rst,strCol);
    }
    catch (ConstraintViolationException cve)
    {
      return defaultIfNull;
    }
  }

  /**
   * Get a boolean value from the result set. The whole purpose of having this is to be able to change to support
   * different column storage in a single function.
   * 
   * @param rst ResultSet object, must be not-null.
   * @param strCol Column name to be retrieved, must be not-null.
   * @throws SQLException if database error occured.
   * @throws ConstraintViolationException if value from result set is null.
   */
  public static final boolean getBoolean(final ResultSet rst, final String strCol)
    throws SQLException, ConstraintViolationException
  {
    String val = rst.getString(strCol);
    // wasNull must be checked right after getString and before any other read on rst, since it
    // reports only the last column read. Any value other than y, yes or true in any case is false,
    // including "1".
    if (!rst.wasNull())
      return val.equalsIgnoreCase("y") || val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes");
    // ConstraintViolationException is what lets the defaultIfNull overloads tell NULL apart from a
    // database error.
    throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");

  }

  /**
   * Set a boolean value in the prepared statement. The whole purpose of having this is to be able to change to support
   * different column storage in a single function.
   * 
   * @param stmt PreparedStatement object. It can not be null.
   * @param pos Position (column) in row of value to set.
   * @param value Value to set at position [pos].
   * @throws SQLException if database error occured.
   */
  public static final void setBoolean(final PreparedStatement stmt, final int pos, final Boolean value)
    throws SQLException
  {
    // Booleans are stored as "Y" and "N" in a character column; null becomes SQL NULL of type
    // VARCHAR.
    if (value != null)
      setString(stmt, pos, booleanToYN(value));
    else
      setString(stmt, pos, null);
  }

  /**
   * Set a boolean value in the prepared statement. The whole purpose of having this is to be able to change to support
   * different column storage in a single function.
   * 
   * @param stmt PreparedStatement object. It can not be null.
   * @param pos Position (column) in row of value to set.
   * @param value Value to set at position [pos].
   * @throws SQLException if database error occured.
   */
  public static final void setBoolean(final PreparedStatement stmt, final int pos, final boolean value)
    throws SQLException
  {
    setString(stmt, pos, booleanToYN(value));
  }

  /**
   * Gets a calendar type from a result set.
   * 
   * @param rst ResultSet object.
   * @param strCol Column name to get value from.
   * @param defaultIfNull Default value if result is null.
   * @return A calendar object, or [defaultIfNull] if the column value is null.
   * @throws SQLException If result set throws exception.
   */
  public static final Calendar getCalendar(final ResultSet rst, final String strCol, final Calendar defaultIfNull)
    throws SQLException
  {
    try
    {
      return getCalendar(rst,strCol);
    }
    catch (ConstraintViolationException cve)
    {
      return defaultIfNull;
    }
  }

  /**
   * Gets a calendar type from a result set. Throws ConstraintViolationException if result from db is null. 
   * getCalendar(rst, col, null) is not same as getCalendar(rst, col) in that this call throws exception
   * if column value from db is null, while getCalendar(rst, col, null) call DOES NOT throw exception on
   * null column value but returns whatever the value of 3rd parameter (default) is. 
   * 
   * @param rst ResultSet object.
   * @param strCol Column name to get value from.
   * @return A non-null calendar object.
   * @throws SQLException If result set throws exception.
   * @throws ConstraintViolationException if database returns a null value in the given column.
   */
  public static final Calendar getCalendar(final ResultSet rst, final String strCol)
    throws SQLException, ConstraintViolationException
  {
    Timestamp ts  = rst.getTimestamp(strCol);
    if (!rst.wasNull())
    {
      // The calendar uses the JVM default time zone and locale.
      Calendar cal  = Calendar.getInstance();
      cal.setTime(ts);
      return cal;
    }
    throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
  }

  /**
   * Sets a calendar type into a prepared statement.
   * 
   * @param stmt Prepared statement that we set our value in.
   * @param pos Position (column) of data in row.
   * @param value Java Calendar object.
   * @throws SQLException When something goes wrong with setting data in prepared statement.
   */
  public static final void setCalendar(final PreparedStatement stmt, final int pos, final Calendar value)
    throws SQLException
  {
    if (value != null)
      stmt.setTimestamp(pos, new Timestamp(value.getTime().getTime()));
    else
      stmt.setNull(pos, Types.TIMESTAMP);
  }

  /**
   * Gets a string from the given column and converts it to a char.
   * 
   * @param rst ResultSet to get data from.
   * @param strCol Column name in current row of [rst].
   * @param defaultIfNull Default char, if varchar is null or 0 length.
   * @return First character of string, or [defaultIfNull].
   * @throws SQLException If [rst] throws exception.
   */
  public static final char getChar(final ResultSet rst, final String strCol, final char defaultIfNull)
    throws SQLException
  {
    try
    {
      return getChar(rst,strCol);
    }
    catch (ConstraintViolationException cve)
    {
      return defaultIfNull;
    }
  }

    /**
     * Gets a string from the given column and converts it to a char. A ConstraintViolationException 
     * will be thrown if the underlying varchar that represents [char] is NULL or has 
     * zero length.
     * 
     * @param rst ResultSet to get data from.
     * @param strCol Column name in current row of [rst].
     * @return First character of string.
     * @throws SQLException If [rst] throws exception.
     * @throws ConstraintViolationException If data is NULL or empty string in column.
     */
    public static final char getChar(final ResultSet rst, final String strCol) throws SQLException, ConstraintViolationException
    {
        String str  = rst.getString(strCol);
        // An empty string is treated like NULL, so getChar with a default returns the default for
        // "" as well.
        if (!rst.wasNull() && str.length() > 0)
            return str.charAt(0);
        throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
    }

    /**
     * Sets a char on a position in the prepared statement.
     * 
     * @param stmt Prepared statement that we set our value in.
     * @param pos Position (column) of data in row.
     * @param value Character to set.
     * @throws SQLException When something goes wrong with setting data in prepared statement.
     */
    public static final void setChar(final PreparedStatement stmt, final int pos, final char value) throws SQLException
    {
        setString(stmt, pos, String.valueOf(value));
    }
    

    /**
     * Sets a char on a position in the prepared statement.
     * 
     * @param stmt Prepared statement that we set our value in.
     * @param pos Position (column) of data in row.
     * @param value Character to set.  Value = null sets to SQL NULL.
     * @throws SQLException When something goes wrong with setting data in prepared statement.
     */
    public static void setChar(final PreparedStatement stmt, final int pos, final Character value) throws SQLException
    {
    	if (value != null) {
    		setString(stmt, pos, value.toString());
    	}
    	else {
    		// Null is bound with the CHAR type, while the non-null path binds through setString.
    		stmt.setNull(pos, Types.CHAR);
    	}
    }

  /**
   * Gets a CLOB col from database. Reads it as a Clob if the database supports LOBs,
   * otherwise as a string.
   *
   * @param ctx Database context.
   * @param rst ResultSet.
   * @param strCol Name of column to be gotten.
   * @param defaultIfNull What to return in case where DB column is null.
   * @return [defaultIfNull] if DB column is null, or column value of [strCol].
   * @throws SQLException If operation on [rst] throws SQLException.
   */
  public static final String
  getClob(final BbDatabase ctx, final ResultSet rst, final String strCol, final String defaultIfNull)
    throws SQLException
  {
    try
    {
      return getClob(ctx, rst, strCol);
    }
    catch (ConstraintViolationException cve)
    {
      return defaultIfNull;
    }
  }
  
  /**
   * Gets a CLOB col from database. Reads it as a Clob if the database supports LOBs,
   * otherwise as a string.
   *
   * @param ctx Database context.
   * @param rst ResultSet.
   * @param strCol Name of column to be gotten.
   * @return Column value of [strCol].
   * @throws SQLException If operation on [rst] throws SQLException.
   * @throws ConstraintViolationException if database returns a null value in the given column.
   */
  public static final String
  getClob(final BbDatabase ctx, final ResultSet rst, final String strCol)
    throws SQLException, ConstraintViolationException
  {
    if (ctx.getDescriptor().supportsLob())
    {
      Clob clob = rst.getClob(strCol);

      // Some drivers return a null Clob without setting wasNull, so both are checked.
      if (!rst.wasNull() && clob != null)
      {
        // The length is cast to int, so a CLOB longer than Integer.MAX_VALUE characters does not
        // read correctly. LOB positions start at 1.
        return clob.getSubString(1, (int)clob.length());
      }
      
      throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
    }

    // Without LOB support the column is read as a plain string, so the whole value is loaded at
    // once.
    String ret= rst.getString(strCol);
    if (!rst.wasNull())
      return ret;
    throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
  }

  /**
   * Sets a CLOB col in the database. On Oracle the native statement is used; an empty
   * string is stored as an empty CLOB.
   *
   * @param ctx Database context.
   * @param stmt Prepared statement we set value of.
   * @param pos Position of value in row.
   * @param value Value to set at column [pos].
   * @throws SQLException If database access on [stmt] throw SQLException.
   */
  public static final void
  setClob(final BbDatabase ctx, final PreparedStatement stmt, final int pos, final String value)
    throws SQLException
  {
    if (ctx.isOracle())
    {
      // Null goes through setString and so becomes SQL NULL of type VARCHAR, without needing the
      // native Oracle statement.
      if (value == null)
      {
        setString(stmt, pos, value);
      }
      else
      {
        OraclePreparedStatement oraStmt;
        try
        {
          // The pooled statement wrapper has to be unwrapped to reach the Oracle-only CLOB
          // setters.
          oraStmt = (OraclePreparedStatement) ConnectionManager.getNativeStatement(stmt);
        }
        catch (ClassCastException exc)
        {
          throw new RuntimeException(
              "Error: application is running on an unsupported version of Oracle or with an unsupported JDBC driver.");
        }

        // An empty string is stored as an empty CLOB through the native call instead of being
        // bound as a string of length zero.
        if (value.length() == 0)
          oraStmt.setCLOB(pos, CLOB.getEmptyCLOB());
        else
          oraStmt.setStringForClob(pos, value);
      }
    }
    else
    {
      setString(stmt, pos, value);
    }
  }

  /**
   * Sets a NCLOB col in the database. On Oracle the native statement is used; an empty
   * string is stored as an empty CLOB.
   *
   * @param ctx Database context.
   * @param stmt Prepared statement we set value of.
   * @param pos Position of value in row.
   * @param value Value to set at column [pos].
   * @throws SQLException If database access on [stmt] throw SQLException.
   */
  public static final void
  setNClob(final BbDatabase ctx, final PreparedStatement stmt, final int pos, final String value)
    throws SQLException
  {
    if (ctx.isOracle())
    {
      if (value == null)
      {
        setString(stmt, pos, value);
      }
      else
      {
        OraclePreparedStatement oraStmt;
        try
        {
          oraStmt = (OraclePreparedStatement) ConnectionManager.getNativeStatement(stmt);
        }
        catch (ClassCastException exc)
        {
          throw new RuntimeException(
              "Error: application is running on an unsupported version of Oracle or with an unsupported JDBC driver.");
        }

        // Mark the parameter as national character data.
        oraStmt.setFormOfUse(pos, OraclePreparedStatement.FORM_NCHAR);

        // Empty values become an empty CLOB; the form of use above is set either way.
        if (value.length() == 0)
          oraStmt.setCLOB(pos, CLOB.getEmptyCLOB());
        else
          oraStmt.setStringForClob(pos, value);
      }
    }
    else
    {
      setString(stmt, pos, value);
    }
  }

  /**
   * Gets a BLOB col from database. Reads it as a Blob if the database supports LOBs,
   * otherwise as bytes.
   *
   * @param ctx Database context
   * @param rst Result set of current query.
   * @param strCol Name of column to get BLOB from.
   * @return Column value of [strCol].
   * @throws SQLException If anything happens in [rst].
   * @throws ConstraintViolationException if database returns a null value in the given column.
   */
  public static final byte[]
  getBlob(final BbDatabase ctx, final ResultSet rst, final String strCol)
    throws SQLException, ConstraintViolationException
  {
    if (ctx.getDescriptor().supportsLob())
    {
        Blob blob = rst.getBlob(strCol);
        
        if (!rst.wasNull() && blob != null)
        { 
          // The same int cast limits a BLOB read to Integer.MAX_VALUE bytes.
          return blob.getBytes(1, (int)blob.length());
        }
        throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
    }
    
    byte[] ret  = rst.getBytes(strCol);
    if (!rst.wasNull())
      return ret;
    throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
  }
  
  /**
   * Gets a BLOB col from database. Reads it as a Blob if the database supports LOBs,
   * otherwise as bytes.
   *
   * @param ctx Database context
   * @param rst ResultSet.
   * @param strCol Name of column to be gotten.
   * @param defaultIfNull If DB value of blob is null, return this.
   * @return [defaultIfNull] if DB column is null, or column value of [strCol].
   * @throws SQLException If operation on [rst] throws SQLException.
   */
  public
  static final byte[] getBlob(final BbDatabase ctx, final ResultSet rst, final String strCol, byte[] defaultIfNull) throws SQLException
  {
    try
    {
      return getBlob(ctx, rst, strCol);
    }
    catch (ConstraintViolationException cve)
    {
      return defaultIfNull;
    }
  }

  /**
   * Sets a BLOB col in the database. On Oracle the native statement is used; an empty
   * array is stored as an empty BLOB.
   *
   * @param ctx databse context.
   * @param stmt Prepared statement we set value of.
   * @param pos Position of value in row.
   * @param value Value to set at column [pos].
   * @throws SQLException If database access on [stmt] throw SQLException.
   */
  public
  static final void setBlob(final BbDatabase ctx, final PreparedStatement stmt, final int pos, final byte[] value)
    throws SQLException
  {
    if (ctx.isOracle())
    {
      if (value == null)
      {
        setBytes(stmt, pos, value);
      }
      else
      {
        OraclePreparedStatement oraStmt;
        try
        {
          oraStmt = (OraclePreparedStatement) ConnectionManager.getNativeStatement(stmt);
        }
        catch (ClassCastException exc)
        {
          throw new RuntimeException("Error: application is running on an unsupported version of Oracle or with an unsupported JDBC driver.");
        }

        // An empty array is stored as an empty BLOB through the native call, not bound as zero
        // bytes.
        if (value.length == 0)
          oraStmt.setBLOB(pos, BLOB.getEmptyBLOB());
        else
          oraStmt.setBytesForBlob(pos, value);
      }
    }
    else
    {
      setBytes(stmt, pos, value);
    }
  }
  
  /**
   * Set a Blob column when we have an actual result set opened.
   * A null value is written as an empty blob.
   * 
   * @param rst Open ResultSet on a writable column
   * @param pos The position that will be updated
   * @param value The bytes we are writting
   * @throws SQLException If we can't get an output stream
   */
  public static void setBlob( final ResultSet rst, int pos, byte[] value) throws SQLException
  {
    // A null value is written as an empty blob, never as SQL NULL.
    if (value == null)
      value = new byte[] {};
    
    try 
    {
      // This cast only works when the driver returns an Oracle BLOB; any other driver fails with
      // ClassCastException, which is rethrown as SQLException.
      BLOB myBlob = (BLOB)rst.getBlob(pos);
      // The output stream writes from the start of the existing LOB, so the result set row must be
      // locked for update and the change saved by the caller.
      OutputStream myStream = myBlob.getBinaryOutputStream();
      myStream.write(value);
      myStream.flush();
      myStream.close();
    }
    catch (Exception e) 
    {
    	// Only the message is kept; the cause and stack trace of the original exception are
    	// dropped.
    	throw new SQLException(e.getMessage());
    }
    
  }
  
  /**
   * Insert a blob into a column using a stream.
   * 
   * @param rst Open read/write ResultSet
   * @param pos Position to insert the blob
   * @param is Input stream the we will read and then write
   * @throws SQLException Lots of stuff might not work here
   */
  
  public static void setBlob( final ResultSet rst, int pos, InputStream is) throws SQLException
  {
    try 
    {
      BLOB myBlob = (BLOB)rst.getBlob(pos);
      OutputStream myStream = myBlob.getBinaryOutputStream();
      // The stream is copied 1024 bytes at a time; the input stream is not closed here and stays
      // the caller's to close.
      byte[] byteBuf = new byte[1024];
      int length;
      while( (length=is.read(byteBuf)) != -1)
      {
        myStream.write(byteBuf,0,length);
      }
      myStream.flush();
      myStream.close();
    }
    catch (Exception e) 
    {
    	throw new SQLException(e.getMessage());
    }
  }

  
  /**
   * Sets a byte[] in a prepared statement.
   * 
   * @param stmt PreparedStatement object. it can not be null.
   * @param pos into which statement we set data.
   * @param value data to be set in [pos] in [stmt]
   * @throws SQLException if database exception occurs in stmt.setBytes or stmt.setNull
   */
  public static final void setBytes(final PreparedStatement stmt, final int pos, final byte[] value) throws SQLException
  {
    if (value != null)
      stmt.setBytes(pos, value);
    else
      stmt.setNull(pos, Types.VARBINARY);
  }

  /**
   * Set a string value for CLOB column in an open result set. A null value is written as an empty string.
   * 
   * @param rst Results should be open.
   * @param pos Position of the clob, must be writable.
   * @param value Value of the clob.
   * @throws SQLException
   */
  public static void setClob(final ResultSet rst, final int pos, String value) throws SQLException
  {
    try 
    {
      // A null value writes an empty CLOB, never SQL NULL.
      if (value == null)
        value = "";
        
      // The cast to the Oracle CLOB type ties this method to the Oracle driver, the same as
      // setBlob on a result set.
      CLOB myClob = (CLOB)rst.getClob(pos);
      Writer writer = myClob.getCharacterOutputStream();
      writer.write(value);
      writer.flush();
      writer.close();
    }
    catch (Exception e) 
    {
       throw new SQLException(e.getMessage());
    }
    
  }
  
  /** 
   * Set a CLOB value using a stream.
   * As always, try to use strings if you can.
   * 
   * @param rst Open results, postion must be writable
   * @param pos Position of the blob
   * @param is input stream
   * @throws SQLException lots of stuff might not work
   */
  public static void setClob(final ResultSet rst, final int pos, final InputStream is) throws SQLException
  {
    Writer writer;
    try 
    {
      CLOB myClob = (CLOB)rst.getClob(pos);
      writer = myClob.getCharacterOutputStream();
      char[] charBuf = new char[1024];
      int length;
      // The reader uses the platform default charset, so input in any other encoding is decoded
      // wrongly.
      InputStreamReader isr = new InputStreamReader(is);
      while( (length=isr.read(charBuf)) != -1)
      {
        writer.write(charBuf, 0, length);
      }
      writer.flush();
      writer.close();
    }
    catch (Exception e) 
    {
    	throw new SQLException(e.getMessage());
    }
  }  

  /**
   * Get double value from the result set.
   * 
   * @param rst Result set where the value is in.
   * @param strCol Column name in result set.
   * @param defaultIfNull Default return value, in case db value is null.
   * @return Double value in column [strCol].
   * @throws SQLException If any operation on [rst] throws SQLException.
   */
  public static double getDouble(final ResultSet rst, final String strCol, final double defaultIfNull)
    throws SQLException
  {
    try
    {
      return getDouble(rst,strCol); 
    }
    catch (ConstraintViolationException cve)
    {
      return defaultIfNull;
    }
  }

  /**
   * Get double value from the result set.
   * 
   * @param rst Result set where the value is in.
   * @param strCol Column name in result set.
   * @return Double value in column [strCol].
   * @throws SQLException If any operation on [rst] throws SQLException.
   * @throws ConstraintViolationException if database returns a null value in the given column.
   */
  public static double getDouble(final ResultSet rst, final String strCol)
    throws SQLException, ConstraintViolationException
  {
    double num  = rst.getDouble(strCol);
    if (!rst.wasNull())
        return num;
    throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
  }

  /**
   * Set double value in prepared statement.
   * 
   * @param stmt Prepared statement, must be not-null.
   * @param pos Position (column) to set value.
   * @param value Double value to be set in [stmt].
   * @throws SQLException If anything happens in stmt.
   */
  public static void setDouble(final PreparedStatement stmt, final int pos, final double value) throws SQLException
  {
    stmt.setDouble(pos, value);
  }
  
  /**
   * Set double value in prepared statement, or Types.DOUBLE in case of null value.
   * 
   * @param stmt Prepared statement, must be not-null.
   * @param pos Position (column) to set value.
   * @param value Double value to be set in [stmt].  Value = null sets SQL NULL.
   * @throws SQLException If anything happens in stmt.
   */
  public static void setDouble(final PreparedStatement stmt, final int pos, final Double value) throws SQLException
  {
    if (value != null) {
    	stmt.setDouble(pos, value);
    }
    else {
    	stmt.setNull(pos, Types.DOUBLE);
    }
  }

  /**
   * Get float value from the result set.
   * 
   * @param rst Result set where the value is in.
   * @param strCol Column name in result set.
   * @param defaultIfNull Default return value, in case db value is null.
   * @return Float value in column [strCol].
   * @throws SQLException If any operation on [rst] throws SQLException.
   */
  public static float getFloat(final ResultSet rst, final String strCol, final float defaultIfNull) throws SQLException
  {
    try
    {
       return getFloat(rst,strCol); 
    }
    catch (ConstraintViolationException cve)
    {
      return defaultIfNull; 
    }
  }

  /**
   * Get float value from the result set.
   * 
   * @param rst Result set where the value is in.
   * @param strCol Column name in result set.
   * @return Float value in column [strCol].
   * @throws SQLException If any operation on [rst] throws SQLException.
   * @throws ConstraintViolationException if database returns a null value in the given column.
   */
  public static float getFloat(final ResultSet rst, final String strCol) throws SQLException, ConstraintViolationException
  {
    float num  = rst.getFloat(strCol);
    if (!rst.wasNull())
        return num;
    throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
  }

  /**
   * Set float value in prepared statement.
   * 
   * @param stmt Prepared statement, must be not-null.
   * @param pos Position (column) to set value.
   * @param value Float value to be set in [stmt].
   * @throws SQLException If anything happens in stmt.
   */
  public static void setFloat(final PreparedStatement stmt, final int pos, final float value) throws SQLException
  {
    stmt.setFloat(pos, value);
  }
  
  /**
   * Set float value in prepared statement, or Types.FLOAT in case of null value.
   * 
   * @param stmt Prepared statement, must be not-null.
   * @param pos Position (column) to set value.
   * @param value Float value to be set in [stmt].
   * @throws SQLException If anything happens in stmt.
   */
  public static void setFloat(final PreparedStatement stmt, final int pos, final Float value) throws SQLException
  {
    if (value != null) {
    	stmt.setFloat(pos, value);
    }
    else {
    	stmt.setNull(pos, Types.FLOAT);
    }
  }

  /**
   * Get integer value from the result set.
   * 
   * @param rst Result set where the value is in.
   * @param strCol Column name in result set.
   * @param defaultIfNull Default return value, in case db value is null.
   * @return Integer value in column [strCol].
   * @throws SQLException If any operation on [rst] throws SQLException.
   */
  public static int getInteger(final ResultSet rst, final String strCol, int defaultIfNull) throws SQLException
  {
    try
    {
      return getInteger(rst,strCol); 
    }
    catch (ConstraintViolationException cve)
    {
      return defaultIfNull; 
    }
  }

  /**
   * Get integer value from the result set.
   * 
   * @param rst Result set where the value is in.
   * @param strCol Column name in result set.
   * @return Integer value in column [strCol].
   * @throws SQLException If any operation on [rst] throws SQLException.
   * @throws ConstraintViolationException if database returns a null value in the given column.
   */
  public static int getInteger(final ResultSet rst, final String strCol)
    throws SQLException, ConstraintViolationException
  { 
    int num   = rst.getInt(strCol);
    
    if (!rst.wasNull())
        return num;
    throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
  }

  /**
   * Set integer value in prepared statement.
   * 
   * @param stmt Prepared statement, must be not-null.
   * @param pos Position (column) to set value.
   * @param value Integer value to be set in [stmt].
   * @throws SQLException If anything happens in stmt.
   */
  public static void setInteger(final PreparedStatement stmt, final int pos, final int value) throws SQLException
  {
    stmt.setInt(pos, value);
  }
  
  /**
   * Set integer value in prepared statement, or Types.INTEGER in case of null value.
   * 
   * @param stmt Prepared statement, must be not-null.
   * @param pos Position (column) to set value.
   * @param value Integer value to be set in [stmt].  Value = null sets to SQL NULL.
   * @throws SQLException If anything happens in stmt.
   */
  public static void setInteger(final PreparedStatement stmt, final int pos, final Integer value) throws SQLException
  {
    if (value != null) {
    	stmt.setInt(pos, value);
    }
    else {
    	stmt.setNull(pos, Types.INTEGER);
    }
  }

  /**
   * Get long value from the result set.
   * 
   * @param rst Result set where the value is in.
   * @param strCol Column name in result set.
   * @param defaultIfNull Default return value, in case db value is null.
   * @return Long value in column [strCol].
   * @throws SQLException If any operation on [rst] throws SQLException.
   */
  public static long getLong(final ResultSet rst, final String strCol, final long defaultIfNull) throws SQLException
  {
    try
    {
      return getLong(rst,strCol);
    }
    catch (ConstraintViolationException cve)
    {
      return defaultIfNull;
    }
  }

  /**
   * Get long value from the result set.
   * 
   * @param rst Result set where the value is in.
   * @param strCol Column name in result set.
   * @return Long value in column [strCol].
   * @throws SQLException If any operation on [rst] throws SQLException.
   * @throws ConstraintViolationException if database returns a null value in the given column.
   */
  public static long getLong(final ResultSet rst, final String strCol)
    throws SQLException, ConstraintViolationException
  {
    long num = rst.getLong(strCol);
    if (!rst.wasNull())
        return num;
      
    throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
  }

  /**
   * Set long value in prepared statement.
   * 
   * @param stmt Prepared statement, must be not-null.
   * @param pos Position (column) to set value.
   * @param value Long value to be set in [stmt].
   * @throws SQLException If anything happens in stmt.
   */
  public static void setLong(final PreparedStatement stmt, final int pos, final long value) throws SQLException
  {
    stmt.setLong(pos, value);
  }
    
  /**
   * Set long value in prepared statement, or Types.INTEGER in case of null value.
   * 
   * @param stmt Prepared statement, must be not-null.
   * @param pos Position (column) to set value.
   * @param value Long value to be set in [stmt].  Value = null sets to SQL NULL.
   * @throws SQLException If anything happens in stmt.
   */
  public static void setLong(final PreparedStatement stmt, final int pos, final Long value) throws SQLException
  {
    if (value != null) {
    	stmt.setLong(pos, value);
    }
    else {
    	// A null Long is bound with the INTEGER type, not BIGINT.
    	stmt.setNull(pos, Types.INTEGER);
    }
  }

  /**
   * Get Java object from the result set.
   * 
   * @param rst Result set where the value is in.
   * @param strCol Column name in result set.
   * @param defIfNull Default return value, in case the read object is null.
   * @return Object value in column [strCol].
   * @throws SQLException If any operation on [rst] throws SQLException.
   * @throws ObjectSerializationException If object can not be deserialized.
   */
  public static Object getObject(final ResultSet rst, final String strCol, final Object defIfNull)
    throws SQLException, ObjectSerializationException
  {
    // Gzip is never used on this path, so columns written with gzip must be read through the
    // three-argument form with true.
    Object obj  = getObject(rst, strCol, false);
    if (obj == null)
      obj = defIfNull;
    return obj;
  }

  /**
   * Get Java object from the result set.
   * 
   * @param rst Result set where the value is in.
   * @param strCol Column name in result set.
   * @return Object value in column [strCol].
   * @throws SQLException If any operation on [rst] throws SQLException.
   * @throws ObjectSerializationException If object can not be deserialized.
   */
  public static Object getObject(final ResultSet rst, final String strCol)
    throws SQLException, ObjectSerializationException
  {
    return getObject(rst, strCol, false);
  }

  /**
   * Get Java object from the result set.
   * 
   * @param rst Result set where the value is in.
   * @param strCol Column name in result set.
   * @param useGzipStream If this is true, the serialized stream is gzipped.
   * @return Object value in column [strCol].
   * @throws SQLException If any operation on [rst] throws SQLException.
   * @throws ObjectSerializationException If object can not be deserialized.
   */
  public static Object
  getObject(final ResultSet rst, final String strCol, final boolean useGzipStream)
    throws SQLException, ObjectSerializationException
  {
    Object theObject  = null;

    try
    {

      // A SQL NULL column gives a null stream here, which then fails while building the object
      // stream instead of returning null; the default in getObject(rst, col, defIfNull) only
      // covers a stored null object.
      InputStream istream = rst.getBinaryStream(strCol);
      ObjectInputStream objIstream;

      // The flag must match how the value was written by setObject; reading gzipped bytes without
      // it, or the other way round, fails with a stream error.
      if (useGzipStream)
      {

        GZIPInputStream gzIstream = new GZIPInputStream(istream);
        BufferedInputStream bufIstream = new BufferedInputStream(gzIstream);
        objIstream = new ObjectInputStream(bufIstream);

      }
      else
      {

        BufferedInputStream bufIstream = new BufferedInputStream(istream);
        objIstream = new ObjectInputStream(bufIstream);

      }

      theObject = objIstream.readObject();

    }
    catch (OptionalDataException e)
    {

      throw new ObjectSerializationException(
          "SERIALIZABLE ENGINE: Non-optional data seems to be optional ?!?!?.");

    }
    catch (ClassNotFoundException e)
    {

      throw new ObjectSerializationException(
          "SERIALIZABLE ENGINE: Class to be instantiated cannot be found.");

    }
    catch (StreamCorruptedException e)
    {

      throw new ObjectSerializationException(
          "SERIALIZABLE ENGINE: The object version or magic number are incorrect.");

    }
    catch (IOException e)
    {

      throw new ObjectSerializationException(
          "SERIALIZABLE ENGINE: IO exception occurred.");

    }

    return theObject;

  }

  /**
   * Set Java object in prepared statement.
   * 
   * @param psStmt Prepared statement, must be not-null.
   * @param pos Position (column) to set value.
   * @param value Object value to be set in [stmt].
   * @throws SQLException If anything happens in stmt.
   * @throws ObjectSerializationException If object can not be serialized.
   */
  public static void setObject(final PreparedStatement psStmt, final int pos, final Object value)
    throws SQLException, ObjectSerializationException
  {
    setObject(psStmt, pos, value, false);
  }

  /**
   * Set Java object in prepared statement.
   * 
   * @param psStmt Prepared statement, must be not-null.
   * @param pos Position (column) to set value.
   * @param value Object value to be set in [stmt].
   * @param useGzipStream If this is true, the serialized stream will be gzipped.
   * @throws SQLException If anything happens in stmt, or the object can not be serialized.
   */
  public static void
  setObject(final PreparedStatement psStmt, final int pos, final Object value, final boolean useGzipStream)
    throws SQLException
  {
    try
    {

      ByteArrayOutputStream bytOstream = new ByteArrayOutputStream();
      ObjectOutputStream objOstream;

      if (useGzipStream)
      {

        GZIPOutputStream gzOstream = new GZIPOutputStream(bytOstream);
        objOstream = new ObjectOutputStream(gzOstream);

      }
      else
      {

        objOstream = new ObjectOutputStream(bytOstream);

      }

      // The stream is closed before toByteArray so that with gzip the trailer is written; without
      // that the stored bytes would not decompress completely.
      objOstream.writeObject(value);
      objOstream.flush();
      objOstream.close();

      byte[] bytBytes = bytOstream.toByteArray();
      ByteArrayInputStream bytIstream = new ByteArrayInputStream(bytBytes);
      BufferedInputStream bufIstream = new BufferedInputStream(bytIstream);

      // The stream is backed by a byte array that is already complete, so available() is the full
      // serialized length here.
      psStmt.setBinaryStream(pos, bufIstream, bufIstream.available());
    }
    catch (IOException e)
    {
       // ObjectSerializationException is thrown from a method that declares only SQLException, so
       // it must be an SQLException subtype.
       throw new ObjectSerializationException("IOException occurrred " + e.toString());
    }
  }

    /**
     * Get a string value from the result set. This method exist to provide consistent way to check for null values not very
     * nice but must be done.
     *
     * @param rst Result set where the value is in.
     * @param strCol Column name in result set.
     * @param defaultIfNull Value to return if string in db column is null.
     * @return The string value in column [strCol], or the default value if value is null.
     * @throws SQLException If any operation on [rst] throws SQLException.
     */
    public static final String getString(final ResultSet rst, final String strCol, final String defaultIfNull) throws SQLException
    {
        String str  = rst.getString(strCol);
        if (!rst.wasNull())
            return str;
          
        return defaultIfNull;
    }

     public static void dumpBytes(final byte[] listing)
     {
         if (listing == null)
             return;

         System.out.println();
         for (byte element : listing) {
           System.out.print(element + ": ");
         }
         System.out.println();
   }

    /**
     * Get a string value from the result set. This method exist to provide consistent way to check for null values not very
     * nice but must be done.
     *
     * @param rst Result set where the value is in.
     * @param strCol Column name in result set.
     * @return The string value in column [strCol].
     * @throws SQLException If any operation on [rst] throws SQLException.
     * @throws ConstraintViolationException if database returns a null value in the given column.
     */
    public static final String getString(final ResultSet rst, final String strCol) throws SQLException, ConstraintViolationException
    {
        String str  = rst.getString(strCol);
        if (!rst.wasNull())
            return str;
          
        throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
    }

    /**
     * Set string value in prepared statement.
     *
     * @param stmt Prepared statement, must be not-null.
     * @param pos Position (column) to set value.
     * @param value String value to be set in [stmt].  Value = null sets to SQL NULL.
     * @throws SQLException If anything happens in stmt.
     */
    public static final void setString(final PreparedStatement stmt, final int pos, final String value) throws SQLException
    {
    	if (value != null) {
    		stmt.setString(pos, value);
    	}
    	else {
    		stmt.setNull(pos, Types.VARCHAR);
    	}
    }

    /**
     * Set string value in prepared statement.
     *
     * @param stmt Prepared statement, must be not-null.
     * @param pos Position (column) to set value.
     * @param value String value to be set in [stmt].
     * @throws SQLException If anything happens in stmt.
     */
    public static final void setNString(final PreparedStatement stmt, final int pos, final String value, final boolean bIsOracle) throws SQLException
    {
        // The form of use is set before the value is bound, in the same order as setNClob.
        if (bIsOracle) {
            // For Oracle we need to cast and call setFormOfUse();
            // if the cast fails, just log and go on

            try {
                ((OraclePreparedStatement) ConnectionManager.getNativeStatement(stmt)).setFormOfUse(pos, OraclePreparedStatement.FORM_NCHAR);
            }
            catch (ClassCastException exc) {
                // If the native statement is not an Oracle one the national-character marking is
                // skipped and the value is bound as an ordinary string.
                LogServiceFactory.getInstance().logDebug("setNString", exc);
            }
        }

        if (value != null) {
            stmt.setString(pos, value);
        }
        else {
            stmt.setNull(pos, Types.VARCHAR);
        }
    }
    
    /**
	 * Get timestamp from result set.
	 * 
	 * @param rst
	 *            Dtabase result set.
	 * @param strCol
	 *            Column name in result set.
	 * @param defaultIfNull
	 *            The default value. Mandatory.
	 * @return The value from column [strCol], or [defaultIfNull] if it is NULL
	 *         in db.
	 * @throws SQLException
	 *             If any operation on [rst] throws SQLException.
	 */
	public static final Timestamp getTimestamp(final ResultSet rst, final String strCol, Timestamp defaultIfNull)
			throws SQLException {
		try {
			return getTimestamp(rst, strCol);
		} catch (ConstraintViolationException cve) {
			return defaultIfNull;
		}
	}
	
	/**
     * Get a timestamp from a result set. Throws ConstraintViolationException if database 
     * value is NULL.
     * 
     * @param rst Dtabase result set.
     * @param strCol Column name in result set.
     * @return The value from column [strCol].
	 * @throws SQLException
	 *             If any operation on [rst] throws SQLException.
	 * @throws ConstraintViolationException if database returns a null value in the given column.
	 */
	public static final Timestamp getTimestamp(final ResultSet rst, final String strCol)
		throws SQLException, ConstraintViolationException
	{
	    Timestamp ts  = rst.getTimestamp(strCol);
	    if (!rst.wasNull())
	    	return ts;
	      
	    throw new ConstraintViolationException("NULL value not allowed in column [" + strCol + "].");
	}
	
	/**
	 * Set timestamp in prepared statement.
	 * 
	 * @param stmt Prepared statement, must be not-null.
	 * @param pos Position (column) to set value.
	 * @param value Timestamp to be set in [stmt].  Value = null sets to SQL NULL.
	 * @throws SQLException If anything happens in stmt.
	 */
	public static final void setTimestamp(PreparedStatement stmt, int pos, Timestamp value)
			throws SQLException
	{
	    if (value != null) {
	    	stmt.setTimestamp(pos, value);
	    }
	    else {
	    	stmt.setNull(pos, Types.TIMESTAMP);
	    }
	}

  /**
   * Converts a boolean value to string.
   *
   * @param bVal Boolean value to convert.
   * @return "0" if boolean value is [false], "1" in case that it is [true].
   */
  public static final String booleanToBinary(boolean bVal)
  {
    if (bVal) return "1";
    return "0";
  }

  /**
   * Converts string to a boolean.
   *
   * @param val String to convert (if it is "1" then we will return [true] boolean).
   * @return [true] if [val] is "1", [false] otherwise. Also [false] is returned if [val] is null.
   */
  public static final boolean binaryToBoolean(String val)
  {
    if (val != null && val.equals("1"))
      return true;
    return false;
  }


  /**
   * Converts a boolean value to string.
   *
   * @param bVal Boolean value to convert.
   * @return "N" if boolean value is [false], "Y" in case that it is [true].
   */
  public static final String booleanToYN(boolean bVal)
  {
    if (bVal) return "Y";
    return "N";
  }

  /**
   * Converts a Y/N string to a boolean.
   *
   * @param val String to convert.
   * @return True if [val] is 'Y' or 'y', false otherwise. False is returned if val is null.
   */
  public static boolean ynToBoolean(String val)
  {
    if (val != null && val.equalsIgnoreCase("Y"))
      return true;
    return false;
  }

  /**
   * Converts a date object to calendar.
   * 
   * @param dt Date to create calendar from.
   * @return Calendar created from date, or null if date is null.
   */
  public static final Calendar dateToCalendar(Date dt)
  {  
    if (dt != null)
    {
      Calendar cal  = Calendar.getInstance();
      cal.setTime(dt);
      return cal;
    }
    return null;
  }

  /**
   * Converts a calendar object to string.
   * 
   * @param cal Calendar object to be converted to string.
   * @return String representation of [cal], or null if [cal] is null.
   */
  public static final String calendarToString(Calendar cal)
  {
    if (cal != null)
    {
      // SimpleDateFormat is not thread-safe and _sdf is shared across all callers, so every format
      // and parse must hold its lock.
      synchronized (_sdf)
      {
        return _sdf.format(cal.getTime());
      }
    }
    return null;
  }

  /**
   * Converts a calendar object from string.
   * 
   * @param strCal String representation of calendar.
   * @return Calendar object, or null if [strCal] is null or illformated/unrecognized calendar format.
   */
  public static final Calendar stringToCalendar(String strCal)
  {
    // The result is in the default time zone, since the format carries no zone and only second
    // precision, so milliseconds are lost in a round trip through calendarToString.
    try
    {
      Calendar cal  = Calendar.getInstance();

      synchronized (_sdf)
      {
        // A null or badly formed string throws here, and the catch turns any such failure into a
        // null result.
        Date date = _sdf.parse(strCal);
        cal.setTime(date);
      }

      return cal;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Generates a list of column names (used for select statements) for use in JOIN query dynamic creation
   *
   * @param columns List of column names of table.
   * @param tableAlias Table/column alias to use when generating SQL.
   * @return List of columns to be used in select/as SQL. I.e."Remote.Id Remote__Id, Remote.Name Remote__Name".
   */
  public static final String
  generateSQLColumnList(String[] columns, String tableAlias)
  {
    // The list starts with a space so it can be appended straight after "SELECT". For example,
    // columns {"Id","Name"} with alias "Remote" give " Remote.Id Remote__Id, Remote.Name
    // Remote__Name"; with a null or empty alias they give " Id, Name".
    StringBuilder sbSQL   = new StringBuilder(" ");

    for (int i = 0; i < columns.length; i++)
    {
      if (i != 0)
        sbSQL.append(", ");

      if (tableAlias != null && tableAlias.length() > 0) {
        sbSQL.append(tableAlias).append(".").append(columns[i]).append(" "); // Remote.Id
        sbSQL.append(tableAlias).append("__");                              // Remote__Id
      }

      sbSQL.append(columns[i]);
    }

    return sbSQL.toString();
  }

  /**
   * Use only with ResultSet metadat, whatch for preformance.
   *
   * @param rst Open result set.
   * @param colName Column name to look for.
   * @return True if query result set has column named [colName], fale otherwise.
   * @throws SQLException If [rst] throws SQLE.
   */
  public static boolean isColumnDefined(ResultSet rst, String colName) throws SQLException
  {
    ResultSetMetaData rsmd  = rst.getMetaData();
    boolean bval  = false;

    for (int i = 1;i <= rsmd.getColumnCount(); i++)
    {
      // The loop does not stop at the first match; the comparison ignores case. Column indexes in
      // the metadata start at 1.
      bval  = bval || rsmd.getColumnName(i).equalsIgnoreCase(colName);
    }

    return bval;
  }

  /**
   * Get days from today until future [date]. A Date in the past will result
   * in negative values.
   * 
   * @param date Future date, or dates in the past to count days until.
   * @return Days between today, and future/past [date].
   */
  public static long getDaysOffset(Date date) {

    // A null date gives an offset of 0, the same as a date within the current day.
    long numDaysOffset  = 0;
    if (date != null) {

      Date sysDate  = new Date();
      // Integer division truncates toward zero, so 36 hours ahead gives 1 and 36 hours back gives
      // -1; whole days are counted from the current instant, not from midnight.
      numDaysOffset = (date.getTime() - sysDate.getTime()) / (1000l * 60 * 60 * 24);
    }

    return numDaysOffset;
  }
  
  /**
   * Extract a result set from the given output cursor.
   * @param stmt Callable statement holding the cursor
   * @param pos Position of the cursor in the parameter list
   * @return ResultSet
   */
  public static ResultSet cursorToResultSet(CallableStatement stmt, int pos)
  throws SQLException
  {
      // MariaDB has no cursor out parameter: there the procedure's rows are the call's result set
      Object cursor = ConnectionManager.getNativeStatement(stmt).getObject(pos);
      return cursor instanceof ResultSet ? (ResultSet)cursor : stmt.getResultSet();
  }

  /**
   * Bind a list of parameters to a statement.
   * @param stmt Statement to bind to 
   * @param values Values to bind
   * @throws SQLException
   */
  public static void bindParameters(PreparedStatement stmt, List<Object> values)
      throws SQLException
  {
    // JDBC parameter positions start at 1, so values.get(0) binds to position 1.
    int i = 1;
    for (Object o : values)
    {
      // Ids, Dates and Calendars go through the shared setters so they are stored the same way as
      // elsewhere; everything else is left to the driver's own type mapping, and a null element
      // reaches stmt.setObject with no SQL type.
      if (o instanceof Id)
      {
        Bb5Util.setId(stmt, i, (Id)o);
      }
      else if (o instanceof Date)
      {
        // A java.util.Date is widened to a Timestamp so the time of day is kept rather than only
        // the date.
        DbUtil.setTimestamp(stmt, i, new Timestamp(((Date)o).getTime()));
      }
      else if (o instanceof Calendar)
      {
        DbUtil.setCalendar(stmt, i, (Calendar)o);
      }
      else
      {
        stmt.setObject(i, o);
      }
      i++;
    }
  }
  
  /**
   * Compare two versions.
   * 
   * <p>Example:
   * <ul>
   * <li>0, if version1 = 6.1.20, version2 = 6.1.20</li>
   * <li>-1, if version1 = 6.0, version2 = 6.1.20</li>
   * <li> 1, if version1 = 6.1.20, version2 = 6.0</li>
   * </ul> 
   */
  public static int compareVersions(String version1, String version2)
  {
    // A null version sorts below any non-null one; two nulls are equal.
    if (null == version1 && null == version2) {
      return 0;
    }
    else if (null == version1) {
      return -1;
    }
    else if (null == version2) {
      return 1;
    }
    
    StringTokenizer st1 = new StringTokenizer(version1, ".");
    StringTokenizer st2 = new StringTokenizer(version2, ".");
    
    while(st1.hasMoreTokens()) {
      
      int num1 = 0;
      
      try {
        num1 = Integer.parseInt(st1.nextToken());
      }
      catch(NumberFormatException e) {
        // A part that is not a number counts as -1, so it sorts below any numeric part and below a
        // missing part, which counts as 0.
        num1 = -1;
      }
      
      // A missing part in version2 counts as 0, so "6.1" and "6.1.0" compare equal.
      int num2 = 0;
      
      if (st2.hasMoreTokens()) {
        
        try {
          num2 = Integer.parseInt(st2.nextToken());
        }
        catch(NumberFormatException e) {
          num2 = -1;
        }
      }
      
      if (num1 > num2) {
        return 1;
      }
      else if (num1 < num2) {
        return -1;
      }
    }
    
    // version2 has more parts; compare the other way round
    if (st2.hasMoreTokens()) {
      // When version1 runs out first with all parts equal, the arguments are swapped and the
      // result negated, e.g. "6.1" vs "6.1.20": the swapped call sees 20 > 0 and returns 1, so
      // this returns -1.
      return -compareVersions(version2, version1);
    }
    
    return 0;
  }
  
  /**
   * Check whether current MSSQL version is at least the required version.
   * 
   * @param con Connection object.
   * @param requiredMSSqlVersion Minimum required version.
   * @return <b>true</b> if the version satisfy required version.
   * @throws SQLException If the version query fails.
   */
  public static boolean isMSSQLVersionSatisfied(Connection con, String requiredMSSqlVersion) throws SQLException {
    
    String mssqlVersion = retrieveSQLVersion(con); 
    
    // A null server version (no row returned) compares as -1 against any non-null requirement, so
    // the check fails rather than throwing.
    if (0 <= compareVersions(mssqlVersion, requiredMSSqlVersion)) {
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Retrieve SQL version. In case of MSSQL, it is possible to get 
   * actual build number.
   * 
   * @param con
   * @return database server version
   * @throws SQLException If the version query fails.
   */
  public static String retrieveSQLVersion(Connection con) throws SQLException
  {
    // The version is cached in a static field for the life of the class, so every connection after
    // the first gets the first server's answer; the field is not synchronized, so two first calls
    // may both run the query.
    if ( _mssqlVersion != null ) {
      return _mssqlVersion;
    }
    
    String sql = " SELECT SERVERPROPERTY('productversion') ";
    Statement stmt = null; 
    ResultSet results = null;
    
    try {
      
      stmt = con.createStatement();
      results = stmt.executeQuery(sql);
      
      // If the query returns no row the cache stays null and null is returned, so the next call
      // queries again.
      if (null != results && results.next()) {
        _mssqlVersion = results.getString(1);
      }
    }
    catch (SQLException e) {
      System.out.println(sql);
      throw e;
    }
    finally {
      if(results != null)
        results.close();
      if(stmt != null)
        stmt.close();
    }
    
    return _mssqlVersion;
  }
  
  /**
   * Check whether current db environment is SQL Server 2005.
   * @return true if SQL Server 2005
   */
  public static boolean isSQLServer2005(Connection con)
  {
    String mssqlVersion = null;
    try {
      mssqlVersion = retrieveSQLVersion(con);
    }  catch (Exception e) {
      throw new RuntimeException("Version info for SQL Server is unavailable");
    }
      
    
    // The major version is the text before the first '.', so "9.00.1399.06" gives 9; a version
    // string with no '.' makes indexOf return -1 and substring throws, and a null cached version
    // throws NullPointerException.
    return (9 == Integer.parseInt(mssqlVersion.substring(0, 
        mssqlVersion.indexOf('.'))));      
  }
  
  /**
   * Check whether current db environment is SQL Server 2008.
   * @return true if SQL Server 2008
   */
  public static boolean isSQLServer2008(Connection con)
  {
    String mssqlVersion = null;
    try {
      mssqlVersion = retrieveSQLVersion(con);
    }  catch (Exception e) {
      throw new RuntimeException("Version info for SQL Server is unavailable");
    }
      
    
    return (10 == Integer.parseInt(mssqlVersion.substring(0, 
        mssqlVersion.indexOf('.'))));      
  }
}
