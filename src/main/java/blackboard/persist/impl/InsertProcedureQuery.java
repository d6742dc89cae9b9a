package blackboard.persist.impl;

import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * Stored procedure wrapper for calling generic Blackboard <tt>*_cr</tt> based stored procedures.
 */
public class InsertProcedureQuery
  extends GenericProcedureQuery
{
  /**
   * Creates a new instance.
   * @param map the DbObjectMap for the target persistent object.
   * @param obj the object to insert.
   */
  public InsertProcedureQuery(DbObjectMap map, Object obj)
  {
    // The procedure name is the mapped table name plus "_cr", so table "foo" calls "foo_cr".
    super(map, obj, map.getTableName() + "_cr");
  }
}
