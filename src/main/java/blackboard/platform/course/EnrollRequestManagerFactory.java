/*
 * Hands out EnrollRequestManager objects by passing a new EnrollRequestManagerImpl to
 * TransactionInterfaceFactory and returning whatever it gives back, typed as the interface.
 */
package blackboard.platform.course;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.course.impl.EnrollRequestManagerImpl;

public class EnrollRequestManagerFactory
{

  /**
   * Get an instance
   * @return EnrollRequestManager
   */

  public static EnrollRequestManager getInstance()
  {
    return TransactionInterfaceFactory.getInstance(EnrollRequestManager.class, new EnrollRequestManagerImpl());
  }
}
