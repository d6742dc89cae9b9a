package blackboard.persist.impl;

import java.util.List;

/**
 * Turns the list of values unmarshalled from one row into the row's result.
 */
public interface RowTransformer
{
  /**
   * The returned object stands for the whole row. The list holds only that row's values.
   */
  public Object transformRow(List<Object> row);
}
