/*
 * Hands out BlogGradeManager instances: either one shared instance wrapped by
 * TransactionInterfaceFactory, or a new unwrapped implementation on each call.
 */
package blackboard.platform.blog;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.blog.impl.BlogGradeManagerImpl;

public final class BlogGradeManagerFactory
{
  private BlogGradeManagerFactory() { }

  public static BlogGradeManager getInstance()
  {
    // Built on first use; later calls reuse the same wrapped instance.
    if (_manager == null)
    {
      _manager = TransactionInterfaceFactory.getInstance(BlogGradeManager.class,
          new BlogGradeManagerImpl());
    }
    return _manager;
  }

  public static BlogGradeManager getInstanceNoTransaction()
  {
    // A fresh plain implementation on each call, without the transaction wrapper.
    return new BlogGradeManagerImpl();
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // Member Data
  /////////////////////////////////////////////////////////////////////////////
  private static BlogGradeManager _manager = null;
  
}
