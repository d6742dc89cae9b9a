/*
 * Batch-delete helper that reuses the user helper, but rows need only the user name column.
 */
package blackboard.platform.batch.user;

public class BatchDeleteUserEntityHelper extends BatchUserEntityHelper
{

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#minimumColumns()
   */
  public int minimumColumns()
  {    
    return 1;
  }
}
