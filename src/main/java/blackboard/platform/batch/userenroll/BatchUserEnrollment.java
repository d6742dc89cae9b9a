package blackboard.platform.batch.userenroll;

import blackboard.persist.DataType;
import blackboard.platform.batch.enroll.BatchEnrollment;

/**
 * An enrollment row of a batch file of users to enroll, of its own data type so it gets its own helper.
 */
public class BatchUserEnrollment extends BatchEnrollment
{
  /**
   * Its own data type, distinct from BatchEnrollment's.
   */
  public static final DataType DATA_TYPE = new DataType(BatchUserEnrollment.class);
}
