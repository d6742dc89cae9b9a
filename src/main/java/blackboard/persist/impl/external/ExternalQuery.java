package blackboard.persist.impl.external;

import blackboard.persist.impl.mapping.DbObjectMap;

/**
 * A common interface for external query implementations.
 *
 */
public interface ExternalQuery
{
  /**
   * Associate a DbObjectMap with the query that will act as both a fully qualified domain
   * object representation (e.g. SelectColumnList) and an object from which to pull
   * values (e.g. bind parameters).
   *
   * @param map The map.
   */
  public void addMap(DbObjectMap map);

  /**
   * Associate a DbObjectMap with the query that will act as a fully qualified domain
   * object representation (e.g. SelectColumnList).  It will be used in place of
   * the supplied business object instance for bind parameters.
   *
   * @param map The map.
   * @param obj The object from which to pull values.
   */
  public void addMap(DbObjectMap map, Object obj);

  /**
   * Set a value on the context.  This corresponds to a parameter that is used by the sql, of which
   * its name will have a "param" prefix (e.g. ${param.parameterName}.  This value will
   * override anything pulled from an object acting a bind parameter exemplar.
   *
   * @param paramName Corresponds to a value in the sql bound by a "param" prefix.
   * @param value The value for the parameter.
   */
  public void setValue(String paramName, Object value);

  /**
  * Set a velocity context variable.
  *
  * @param variableName The name of the variable.
  * @param value The value of the variable.
  */
  public void setVariable(String variableName, Object value);
}
