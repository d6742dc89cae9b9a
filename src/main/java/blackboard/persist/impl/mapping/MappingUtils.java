package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;
import blackboard.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contains utility methods to work with mappings.
 */
public final class MappingUtils
{
  /**
   * Named flags for the allowDuplicate argument, to make calls readable.
   */
  public static final boolean ALLOW_DUPLICATE_COLUMNS = true;
  public static final boolean DO_NOT_ALLOW_DUPLICATE_COLUMNS = false;

  private MappingUtils() {}

  /**
   * Builds a column alias using a table alias and a column name.
   *
   * @param strTableAlias  table alias (can be empty)
   * @param strColumnName  column name
   *
   * @return the built column alias
   */
  public static String buildColumnAlias(String strTableAlias, String strColumnName)
  {
    // Without a table alias the bare column name is its own alias.
    if (StringUtil.isEmpty(strTableAlias)) {
      return strColumnName;
    }

    // Example: alias "u" and column "user_id" give "u__user_id". The assertion keeps derived
    // aliases within 30 characters.
    String str = strTableAlias + "__" + strColumnName;
    assert str.length() <= 30 : String .format("Derived column length is too long: %s", str);
    return str;
  }

  /**
   * Builds a column list used in SELECT statements with each column aliased accordingly.
   * Note: For now assume that there are no duplicates in mapping names.
   *
   * @param mappingList the entire list of mappings
   * @param strTableAlias a table alias
   * @param database a database handle for the database specific SQL clause to evaluate
   * the function, can be null if no other passed dbmapping is a DbFunctionMapping.
   *
   * @return the column list (always aliased) separated by commas;
   * this does not have to be the full list but can be a subset; it cannot be null or
   * empty.
   */
  public static String getSelectColumnListSql(List<DbMapping> mappingList, String strTableAlias, BbDatabase database)
  {
    // Always aliases and allows duplicates; a null database suffices only when no function mapping
    // is present.
    return getSelectColumnListSql(mappingList, strTableAlias, database, true, ALLOW_DUPLICATE_COLUMNS);
  }

  /**
   * Builds a column list used in SELECT statements with optional column names' aliasing.
   * Note: For now assume that there are no duplicates in mapping names.
   *
   * @param mappingList the entire list of mappings
   * @param strTableAlias a table alias
   * @param aliased true if columns should be aliased
   * @param database a database handle for the database specific SQL clause to evaluate
   * the function, can be null if no other passed dbmapping is a DbFunctionMapping.
   * @param allowDuplicate true if the same column may be selected more than once
   *
   * @return the column list separated by commas;
   * this does not have to be the full list but can be a subset; it cannot be null or
   * empty.
   */
  public static String getSelectColumnListSql(List<DbMapping> mappingList, String strTableAlias, BbDatabase database,
      boolean aliased, boolean allowDuplicate)
  {
    StringBuilder sql = new StringBuilder();
    Set<String> distinctColumns = new HashSet<String>();
    boolean commaAlreadyInserted = false;
    for (int i = 0; i < mappingList.size(); i++) {
      // A comma is written before an entry only when the previous entry added text, so skipped
      // mappings leave no doubled commas.
      if (i > 0 && (false == commaAlreadyInserted)) {
        sql.append(", ");
      }
      DbMapping mapping = mappingList.get(i);
      boolean sqlModified = generateSelectColumnListSql( mapping, strTableAlias, database, sql,
          aliased, distinctColumns, allowDuplicate);
      // If a mapping adds nothing, the next one must not add its own leading comma, or a stray
      // comma would remain.
      if (false == sqlModified) {
        commaAlreadyInserted = true;
      }
      else {
        commaAlreadyInserted = false;
      }
    }
    if (commaAlreadyInserted && sql.length() > 0) {
      sql.setLength(sql.length() - 2);
    }
    return sql.toString();
  }

  /**
   * Return column SELECT list for a given mapping
   * @param mapping
   * @param strTableAlias
   * @param database
   * @return  String containing belonging columns separated by commas
   */
  public static String getSelectColumnListSql(DbMapping mapping, String strTableAlias, BbDatabase database) {
    return getSelectColumnListSql(mapping, strTableAlias, database, true);
  }

  /**
   * Return column SELECT list for a given mapping
   * @param mapping
   * @param strTableAlias
   * @param database
   * @param aliased
   * @return  String containing belonging columns separated by commas
   */
  public static String getSelectColumnListSql(DbMapping mapping, String strTableAlias,
                                              BbDatabase database, boolean aliased) {
    StringBuilder sql = new StringBuilder();
    // A fresh set per call means no column is ever skipped here.
    generateSelectColumnListSql( mapping, strTableAlias, database, sql,
        aliased, new HashSet<String>(), ALLOW_DUPLICATE_COLUMNS);
    return sql.toString();
  }

  /**
   * Generate SELECT column list SQL for a given mapping
   * @param mapping
   * @param strTableAlias
   * @param database
   * @param sql
   * @param aliased
   * @param distinctColumns
   * @param allowDuplicate
   * @return true if sql was modified, false otherwise
   */
  private static boolean generateSelectColumnListSql(DbMapping mapping, String strTableAlias,
      BbDatabase database, StringBuilder sql, boolean aliased, Set<String> distinctColumns,
      boolean allowDuplicate)
  {
    boolean sqlModified = false;
    //
    // Some mapping have virtual columns (not actually in DB). Ex: DbCollectionMapping,
    // DbOneToOneMapping. Use the columns from the referenced mapping.
    //
    String[] aColumns = mapping.getColumns();
    // Aggregate mappings contribute only their first column and first alias.
    if (mapping instanceof AggregateMapping) {
      sql.append(aColumns[0]).append(' ').append(((AggregateMapping) mapping).getAliases()[0]);
      sqlModified = true;
    }
    else {
      for (int j = 0; j < aColumns.length; j++) {
        // handle functions
        if (mapping.getPrefix() == DbMapping.Prefix.FUNCTION) {
          // Function output is prefixed with a comma whenever j > 0, even if nothing was appended
          // yet.
          if (j > 0) {
            sql.append(", ");
          }
          String funcSql = ((DbFunctionMapping) mapping).getSqlText(database);
          sql.append(funcSql).append(" ").append(buildColumnAlias(strTableAlias, mapping.getName()));
          sqlModified = true;
        }
        else {
          String selectColumn = getSelectColumnSql(strTableAlias, aColumns[j], aliased);

          // Add only the columns not yet added to avoid selecting the same value twice.
          if (false == distinctColumns.add(selectColumn) && !allowDuplicate) {
            continue;
          }

          // A leading comma is added only once a column of this mapping has been appended.
          if (sqlModified) {
            sql.append(", ");
          }
          sql.append(selectColumn);
          sqlModified = true;
        }
      }
    }
    return sqlModified;
  }

  /**
   * Generate a column clause for SELECT queries
   * 
   * @param strTableAlias
   * @param column
   * @param aliased true if columns should be aliased
   * @return String like "tableAlias.column tableAlias__column"
   */
  public static String getSelectColumnSql(String strTableAlias, String column, boolean aliased) {
    // Unaliased mode passes a null alias, yielding "alias.column" without a suffix.
    return getSelectColumnSql(strTableAlias, column, aliased ? buildColumnAlias(strTableAlias, column) : null);
  }

  /**
   * Generate a column clause for SELECT queries
   * 
   * @param strTableAlias
   * @param column
   * @param columnAlias
   * @return String like "tableAlias.column tableAlias__column"
   */
  private static String getSelectColumnSql(String strTableAlias, String column, String columnAlias) {
    String ret = null;
    // The column alias is appended only when a table alias exists; otherwise the bare column is
    // returned.
    if (strTableAlias != null && strTableAlias.length() > 0) {
      ret = strTableAlias + "." + column;
      if (columnAlias != null) {
        ret += " " + columnAlias;
      }
    }
    else {
      ret = column;
    }
    return ret;
  }

  public static String getSelectColumnListSql(List<DbMapping> mappingList, String strTableAlias)
  {
    // No database handle, so this overload cannot serve function mappings.
    return getSelectColumnListSql(mappingList, strTableAlias, null);
  }
}
