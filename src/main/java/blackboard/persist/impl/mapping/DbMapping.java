/*
 * Contract for one mapped property: its names, how it is used on insert and update, its columns,
 * and how its value moves between Java objects and JDBC result sets and statements. Use and Prefix
 * are BbEnum-based constant sets, each with a declared default.
 */
package blackboard.persist.impl.mapping;

import blackboard.base.BbEnum;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract interface DbMapping
  extends Cloneable
{
  public abstract String getName();
  
  public abstract String getPhysicalName();
  
  public abstract boolean isDynamic();
  
  public abstract Prefix getPrefix();
  
  public abstract Use getInsertUse();
  
  public abstract Use getUpdateUse();
  
  public abstract boolean getIsPrimaryKey();
  
  public abstract String[] getColumns();
  
  /**
   * Reads the property's value from the current row; the String argument is the table alias used
   * to qualify column names in the implementations shown.
   */
  public abstract Object unmarshall(Container paramContainer, ResultSet paramResultSet, String paramString)
    throws SQLException, PersistenceException;
  
  /**
   * Reads the value from out parameters starting at the given position.
   */
  public abstract Object unmarshall(Container paramContainer, CallableStatement paramCallableStatement, int paramInt)
    throws SQLException, PersistenceException;
  
  /**
   * Returns the number of parameters bound starting at the given position, which the caller adds
   * to find the next free position.
   */
  public abstract int marshall(Container paramContainer, PreparedStatement paramPreparedStatement, int paramInt, Object paramObject)
    throws SQLException, PersistenceException;
  
  public abstract void registerOutParameter(CallableStatement paramCallableStatement, int paramInt)
    throws SQLException, PersistenceException;
  
  public abstract Object clone();
  
  public static final class Use
    extends BbEnum
  {
    public static final Use INPUT = new Use("INPUT");
    
    public static final Use OUTPUT = new Use("OUTPUT");
    
    public static final Use NONE = new Use("NONE");
    
    public static final Use DEFAULT;
    

    private Use(String enumFieldName)
    {
      super(enumFieldName);
    }
    
    public static Use[] getValues()
    {
      return (Use[])BbEnum.getValues(Use.class);
    }
    
    public static Use fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Use)BbEnum.fromExternalString(externalString, Use.class);
    }
    
    /**
     * Static initializers run in text order, so NONE already exists when it is passed to
     * defineDefault here.
     */
    static
    {
      DEFAULT = (Use)defineDefault(Use.NONE);
    }
  }
  
  public static final class Prefix
    extends BbEnum
  {
    public static final Prefix TABLE = new Prefix("TABLE");
    
    public static final Prefix FUNCTION = new Prefix("FUNCTION");
    
    public static final Prefix DEFAULT;
    

    private Prefix(String enumFieldName)
    {
      super(enumFieldName);
    }
    
    public static Prefix[] getValues()
    {
      return (Prefix[])BbEnum.getValues(Prefix.class);
    }
    
    public static Prefix fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Prefix)BbEnum.fromExternalString(externalString, Prefix.class);
    }
    
    static
    {
      // TABLE is created by its field initializer above before this block runs, so it can be named
      // as the default.
      DEFAULT = (Prefix)defineDefault(Prefix.TABLE);
    }
  }
}
