/*
 * Builds a parameterized SQL UPDATE for one object from its DbObjectMap and binds the object's
 * values to it. The SET clause takes every column of each mapping whose update use is INPUT;
 * literal mappings write their values straight into the text, and the others get a placeholder.
 * The WHERE clause takes every primary-key column, joined by AND. The two binding loops walk the
 * mapping list in the same order as the text loops, so each value reaches its matching
 * placeholder. Running the statement is left to ModificationQuery.
 */
package blackboard.persist.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.LiteralDbMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * A SQL update query.
 */
public class UpdateQuery extends ModificationQuery
  {
  //
  // Private data
  //

  private DbObjectMap _dbBbObjMap = null;
  /**
   * The object being updated; each bound value is read from it through the map's getTargetValue.
   */
  private Object _obj = null;


  //
  // Public methods
  //

  public UpdateQuery(DbObjectMap map, Object obj)
    {
    _dbBbObjMap = map;
    _obj = obj;
    }


  //
  // Protected methods
  //

  protected DbObjectMap getDbObjectMap()
    {
    return _dbBbObjMap;
    }


  protected Object getObject()
    {
    return _obj;
    }


  //
  // Overriding ModificationQuery methods
  //

  public Statement prepareStatement(Connection con) throws SQLException, PersistenceException
    {
    List<DbMapping> list = _dbBbObjMap.getMappingList();
    DbMapping mapping = null;
    DbMapping.Use use = null;
    String[] aColumns = null;
    boolean bAddThingy = false;

    // create the sql
    StringBuilder sql = new StringBuilder();

    // SET clause
    sql.append("UPDATE " + _dbBbObjMap.getTableName() + " SET ");
    bAddThingy = false;
    for (int i = 0; i < list.size(); i++)
      {
      mapping = list.get(i);
      use = mapping.getUpdateUse();

      // Only mappings whose update use is INPUT are written into SET; the primary-key columns are
      // matched in WHERE instead.
      if (use == DbMapping.Use.INPUT)
        {
        aColumns = mapping.getColumns();
        // A literal mapping gives one value per column, so literals[j] is paired with aColumns[j]
        // and goes into the text in place of a '?'.
        String[] literals = (mapping instanceof LiteralDbMapping ?
          ((LiteralDbMapping)mapping).getLiteralValues(getBbDatabase()) :
          null);
        for (int j = 0; j < aColumns.length; j++)
          {
          // bAddThingy is true once any column has been written, so ", " only goes between
          // entries, including across mappings.
          if (bAddThingy)
            sql.append(", ");

          sql.append(aColumns[j]).append(" = ");
          if (literals == null)
            sql.append('?');
          else
            sql.append(literals[j]);
          bAddThingy = true;
          }
        }
      }

    // WHERE clause
    sql.append(" WHERE ");
    // It is reset so the WHERE list gets its own separators, this time " AND ".
    bAddThingy = false;
    for (int i = 0; i < list.size(); i++)
      {
      mapping = list.get(i);

      if (mapping.getIsPrimaryKey())
        {
        aColumns = mapping.getColumns();
        for (String column : aColumns)
          {
          if (bAddThingy)
            sql.append(" AND ");

          sql.append(column + " = ?");
          bAddThingy = true;
          }
        }
      }

    // prepare a statement
    PreparedStatement stmt = con.prepareStatement(sql.toString());

    // marshall the parameters
    int nStartPos = 1;

    // marshall the set paramters
    for (int i = 0; i < list.size(); i++)
      {
      mapping = list.get(i);
      use = mapping.getUpdateUse();

      // Literal mappings are skipped here because they left no placeholder; the rest must be taken
      // in the same order as the SET loop so the positions line up.
      if (!(mapping instanceof LiteralDbMapping) && use == DbMapping.Use.INPUT)
        {
        // marshall returns how many positions it filled, which moves nStartPos on; e.g. a
        // two-column INPUT mapping fills 1 and 2, so the first key column is bound at 3.
        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos,
          _dbBbObjMap.getTargetValue(_obj, mapping.getName()));
        }
      }

    // marshall the where parameters
    for (int i = 0; i < list.size(); i++)
      {
      mapping = list.get(i);

      // Key values are bound after all SET values, which matches their place at the end of the SQL
      // text.
      if (mapping.getIsPrimaryKey())
        {
        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos,
          _dbBbObjMap.getTargetValue(_obj, mapping.getName()));
        }
      }

    return stmt;
    }


  /**
   * Executes the update by delegating to the super class.
   */
  @Override
  protected void doExecute(Connection con) throws KeyNotFoundException, SQLException, PersistenceException
    {
    super.doExecute(con);
    }
  }
