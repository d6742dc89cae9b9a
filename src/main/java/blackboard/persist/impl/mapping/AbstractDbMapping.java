package blackboard.persist.impl.mapping;

/**
 * The AbstractDbMapping class provides an implementation of default behaviors for the DbMapping
 * interface. It predominately stores the mapping attribute and column names and the use descriptions and
 * provides a method for cloning mappings.
 * <p>
 * Class authors should take care to implement the marshall, register out parameter and unmarshall methods.
 * 
 * @see DbMapping
 * 
 */
public abstract class AbstractDbMapping implements DbMapping
{
  // Data Members
  /**
   * The attribute name.
   */
  private String _strName = null;

  /**
   * The attribute name in database, if this is null the logical name (_strName) is used for it's name.
   */
  private String _strPhysicalName = null;

  /**
   * The Use for insert mappings.
   */
  private Use _eInsertUse = null;

  /**
   * The Use for update mappings.
   */
  private Use _eUpdateUse = null;

  /**
   * Set to true if this mapping represents a primary key.
   */
  private boolean _bIsPrimaryKey = false;

  /**
   * true if this is a dynamic mapping
   */
  protected boolean _isDynamic = false;

  // Accessors
  /**
   * Create a new AbstractDbMapping implementation.
   * 
   * @param strName
   *          the attribute of the mapping
   * @param eInsertUse
   *          the Use for insert
   * @param eUpdateUse
   *          the Use for update
   * @param bIsPrimaryKey
   *          whether the mapping represents a primary key
   */
  public AbstractDbMapping(String strName, Use eInsertUse, Use eUpdateUse, boolean bIsPrimaryKey)
  {
    _strName = strName;
    _eInsertUse = eInsertUse;
    _eUpdateUse = eUpdateUse;
    _bIsPrimaryKey = bIsPrimaryKey;
  }
  
  /**
   * @see DbMapping#getName()
   */
  public String getName()
  {
    return _strName;
  }
  
  
  
  /**
   * Sets the attribute name.
   * 
   * @param value
   */
  public void setName(String value)
  {
      _strName = value;
  }
  
  
  
  /**
   *
   * @return the physical name of the column in the database 
   */
  public String  getPhysicalName()
  {
      // Falls back to the logical name when no physical name is set; setting null restores that
      // fallback.
      return _strPhysicalName != null ? _strPhysicalName : _strName;
  }
  
  
  
  /**
   * Sets the physical name of the column in the database.
   * 
   * @param strPhysicalName
   */
  public void setPhysicalName(String strPhysicalName)
  {
      // Passing null here makes getPhysicalName return the attribute name again.
      _strPhysicalName = strPhysicalName;
  }
  
  
  
  /**
   * @see DbMapping#isDynamic()
   */
  public boolean isDynamic()
  {
      return _isDynamic;
  }
  
  
  
  /**
   * @return the default prefix to use for table aliases
   */
  public Prefix getPrefix()
  {
      // Base implementation returns table as prefix.  
      return Prefix.TABLE;
  }

  /**
   * @see DbMapping#getInsertUse()
   */
  public Use getInsertUse()
  {
    return _eInsertUse;
  }


  /**
   * @see DbMapping#getUpdateUse()
   */
  public Use getUpdateUse()
  {
    return _eUpdateUse;
  }



  /**
   * @see DbMapping#getIsPrimaryKey()
   */
  public boolean getIsPrimaryKey()
  {
    return _bIsPrimaryKey;
  }

  
  // Utility Methods
  /**
   * Builds the column name given a leading (optional) alias and the column name.
   * 
   * @param strAlias
   *          the table alias
   * @param strColumnName
   *          the column name
   * @return
   *        an aliased column name string
   */
  protected String buildColumnName(String strAlias, String strColumnName)
  {
    // The alias is optional, so MappingUtils receives an empty or null alias when a column has no
    // table prefix.
    return MappingUtils.buildColumnAlias(strAlias, strColumnName);
  }

  
  // Overrides
  public Object clone()
  {

    try
    {
      // Object.clone makes a shallow copy, so names and Use values are shared with the original;
      // strings and enums are immutable, so that is harmless.
      return super.clone();
    }
    catch (CloneNotSupportedException err)
    {
      // Unreachable in practice, because the DbMapping contract makes mappings cloneable; this
      // turns the checked exception into an Error rather than adding it to every caller.
      throw new InternalError(err.getMessage());
    }
  }
  
}
