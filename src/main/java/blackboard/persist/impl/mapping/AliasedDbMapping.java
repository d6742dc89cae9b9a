package blackboard.persist.impl.mapping;

/**
 * An alias mapping allows multiple columns to be read from a result set for a single mapping.  This
 * mapping type is most often used with aggregate functions.
 *
 */
public interface AliasedDbMapping extends DbMapping
{
  /**
   * Returns the aliases of the attributes read from the result set.  By default their ordering must
   * correlate with the order of the columns returned from getColumns.  If the ordering of columns
   * can be preserved the aliases can be the same as the columns.  Where this is not possible they
   * must be explicitly aliases in the sent SQL string.
   * 
   * @return the set of object names for all of the fields in the field list provided
   */
  String[] getAliases();
}
