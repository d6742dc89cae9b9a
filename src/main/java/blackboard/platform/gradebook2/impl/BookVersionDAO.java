package blackboard.platform.gradebook2.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.RowVersion;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * This class gets the database value representing the version of the gradebook.
 */

public class BookVersionDAO
{
  /**
   * A single shared instance; it holds no state.
   */
  private static BookVersionDAO instance = new BookVersionDAO();

  public static BookVersionDAO get()
  {
    return instance;
  }
    
  /**
   * This method queries the database for the current book version
   * (the next version sequence value on Oracle, the database timestamp otherwise).
   * @param courseId only used in the error message.
   */
  public long getBookVersion(Id courseId)
  {
    UnmarshallSelectQuery query = new UnmarshallSelectQuery()
    {
      @Override
      protected DbUnmarshaller createUnmarshaller()
      {
        // No unmarshaller is needed because processRow reads the single column itself.
        return null;
      }
      
      @Override
      protected void processRow(ResultSet rst) throws SQLException
      {
          // Oracle returns the sequence value as a number, other databases return the timestamp as
          // a string, so each is read with its own type.
          if (_bbDatabase.isOracle())
            addResult(new RowVersion(DbUtil.getLong(rst, "gb_version")));
          else
            addResult(new RowVersion(DbUtil.getString(rst, "gb_version")));
      }
      
      @Override
      protected Statement prepareStatement(Connection con) throws SQLException
      {
        String sql = "";
        
        // On Oracle each call takes the next sequence value, so two calls never return the same
        // version.
        if (_bbDatabase.isOracle())
          sql += "SELECT gb_version_seq.nextval AS gb_version FROM DUAL";
        else
          sql += "SELECT @@DBTS AS gb_version";
        
        return con.prepareStatement(sql);
      }
    };
    
    try
    {
      query.run();
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    List<RowVersion> results = query.getResults();
    
    if(results.isEmpty())
    {
      // Failing when no row is returned keeps a missing version from being read as zero.
      throw new NullPointerException("no book version for " + courseId);
    }
    else
    {
      return ((RowVersion)results.get(0)).getValue();
    }
  }
  
}
