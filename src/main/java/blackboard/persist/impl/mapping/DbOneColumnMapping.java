/*
 * Base for mappings held in exactly one column: keeps the column name, qualifies it with a table
 * alias, and reports it as the only column.
 */
package blackboard.persist.impl.mapping;

public abstract class DbOneColumnMapping
  extends AbstractDbMapping
{
  private String _strColumnName = null;
  

  public DbOneColumnMapping(String strName, String strColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
    
    this._strColumnName = strColumnName;
  }
  

  protected String getColumnName()
  {
    return this._strColumnName;
  }
  
  /**
   * Public setter, so the name can change after construction; getColumns and getFullColumnName
   * read the field on each call.
   */
  public void setColumnName(String value)
  {
    this._strColumnName = value;
  }
  

  protected String getFullColumnName(String strTableAlias)
  {
    return buildColumnName(strTableAlias, this._strColumnName);
  }
  
  public String[] getColumns()
  {
    String[] aColumns = { getColumnName() };
    return aColumns;
  }
}
