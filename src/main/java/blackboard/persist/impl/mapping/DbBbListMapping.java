package blackboard.persist.impl.mapping;

import blackboard.base.BbList;
import blackboard.persist.Container;
import blackboard.persist.PersistenceException;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Purpose of the class is to retrieve (unmarshall) or set (marshall) the values of a list object field,
 * with one sub mapping per list element.
 */
public class DbBbListMapping extends AbstractDbMapping
{
  /**
   * Each sub mapping stands for one list element, in order. Element i is written by mapping i.
   */
  private List<DbMapping> _mappingList = new ArrayList<DbMapping>();

  /**
   * constructor for DbBbListMapping.
   * @param strName the name of the object field to set
   * @param eInsertUse DbMapping.USE_ALWAYS if the field should be inserted into the object DDL
   * @param eUpdateUse DbMapping.USE_ALWAYS if the field should be updaten on object updates
   * @param bPrimaryKey a flag to represent if this field represents the primary key of the object
   */
  public DbBbListMapping(final String strName,
                         final DbMapping.Use eInsertUse,
                         final DbMapping.Use eUpdateUse,
                         final boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);
  }

  /**
   * constructor for DbBbListMapping.
   * @param strName the name of the object field to set
   * @param mappingList a list of database mapping definitions for sub elements
   * @param eInsertUse DbMapping.USE_ALWAYS if the field should be inserted into the object DDL
   * @param eUpdateUse DbMapping.USE_ALWAYS if the field should be updaten on object updates
   * @param bPrimaryKey a flag to represent if this field represents the primary key of the object
   */
  public DbBbListMapping(final String strName,
                         final List<DbMapping> mappingList,
                         final DbMapping.Use eInsertUse,
                         final DbMapping.Use eUpdateUse,
                         final boolean bPrimaryKey)
  {
    super(strName, eInsertUse, eUpdateUse, bPrimaryKey);

    // The given list is stored as is, not copied, so addMapping also adds to the caller's list. A
    // null list will fail later in addMapping, getColumns and the other methods.
    _mappingList = mappingList;
  }

  /**
   * adds a sub mapping element
   * @param mapping the mapping for the sub-element
   */
  public void addMapping(final DbMapping mapping)
  {
    _mappingList.add(mapping);
  }

  /**
   * returns the columns for this mapping (used for object DDL)
   * @return an array of column names
   */
  @Override
  public String[] getColumns()
  {
    // Column names are joined in sub-mapping order. For example, sub mappings with 2 and 1 columns
    // give 3 names.
    List<String> list = new ArrayList<String>();
    Iterator<DbMapping> i = _mappingList.iterator();
    while (i.hasNext())
    {
      String[] aStrings = i.next().getColumns();
      for (String string : aStrings)
      {
        list.add(string);
      }
    }
    return list.toArray(new String[list.size()]);
  }

  /**
   * Unmarshalls results from database.
   *
   * @param container The container used to connect to the database.
   * @param rst The result set.
   * @param strTableAlias The table alias to use when getting the column name.
   * @return The object that was unmarshalled.
   * @exception SQLException an unexpected database error occurred.
   * @exception PersistenceException an unexpected persistence error occurred.
   * @see DbMapping#unmarshall(Container container, ResultSet rst, String strTableAlias)
   */
  @Override
  public Object unmarshall(final Container container, final ResultSet rst, final String strTableAlias)
      throws SQLException, PersistenceException
  {
    // Null elements are kept, so element i always comes from sub mapping i, as marshall writes it.
    List<Object> list = new BbList<Object>();
    Object obj = null;
    Iterator<DbMapping> i = _mappingList.iterator();

    while (i.hasNext())
    {
      obj = i.next().unmarshall(container, rst, strTableAlias);
      list.add(obj);
    }

    return list;

  }

  /**
   * Unmarshalls results from stored procedure.
   *
   * @param container The container used to connect to the database.
   * @param stmt The statement.
   * @param nStartPos The start position for this set of results.
   * @return The object that was unmarshalled.
   * @exception SQLException an unexpected database error occurred.
   * @exception PersistenceException an unexpected persistence error occurred.
   * @see DbMapping#unmarshall(Container container, CallableStatement stmt, int nStartPos)
   */
  @Override
  public Object unmarshall(final Container container, final CallableStatement stmt, final int nStartPos)
      throws SQLException, PersistenceException
  {
    // TODO implement
    throw new RuntimeException("Unmarshalling from a CallableStatement is not implemented yet");
  }

  /**
   * Marshalls the object to the prepared statement.
   *
   * @param container The container used to connect to the database.
   * @param stmt The prepared statement.
   * @param nStartPos The start position for this set of columns.
   * @param obj The object associated with this mapping location.
   * @return The position after processing this mapping.
   * @exception SQLException an unexpected database error occurred.
   * @exception PersistenceException an unexpected persistence error occurred.
   * @see DbMapping#marshall(Container container, PreparedStatement stmt, int nStartPos, Object obj)
   */
  @Override
  public int marshall(final Container container, final PreparedStatement stmt, final int nStartPos, final Object obj)
      throws SQLException, PersistenceException
  {
    // obj must be a List. A null obj causes a NullPointerException at list.size().
    List<Object> list = (List)obj;
    Object tempObj = null;
    int nCount = 0;

    for (int i = 0; i < _mappingList.size(); i++)
    {
      // Mappings beyond the end of the list are given null, so every placeholder is still bound.
      // Extra list elements beyond the mappings are ignored.
      if (i < list.size())
      {
        tempObj = list.get(i);
      }
      else
      {
        tempObj = null;
      }

      // Each sub mapping returns how many parameters it used, and that moves the start position
      // forward. For example, a file mapping with a size column followed by a link mapping starts
      // at nStartPos and nStartPos + 2, for a total of 5.
      nCount +=  (_mappingList.get(i)).marshall(container, stmt, nStartPos + nCount, tempObj);
    }

    return nCount;
  }

  /**
   * Registers output parameters in the callable statement.
   *
   * @param stmt The statement to register the parameters with.
   * @param nStartPos The start position for this set of columns.
   * @exception SQLException an unexpected database error occurred.
   * @exception PersistenceException an unexpected persistence error occurred.
   */
  @Override
  public void registerOutParameter(final CallableStatement stmt, final int nStartPos) throws SQLException, PersistenceException
  {
    // TODO implement
    throw new RuntimeException("Output parameter handling for a CallableStatement is not implemented yet");
  }

}
