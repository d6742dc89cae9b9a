/*
 * Defines a User subtype with its own DataType, presumably so batch deletes are told apart.
 */
package blackboard.platform.batch.user;

import blackboard.data.user.User;
import blackboard.persist.DataType;

public class BatchDeleteUser extends User
{

  /**
   * Constructor
   */
  public BatchDeleteUser()
  {
    super();
  }

  public static final DataType DATA_TYPE = new DataType(BatchDeleteUser.class);
}
