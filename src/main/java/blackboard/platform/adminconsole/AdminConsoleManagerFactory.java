/*
 * Creates one shared AdminConsoleManagerImpl on first use; getInstance is synchronized, so
 * concurrent first calls still create only one.
 */
package blackboard.platform.adminconsole;

import blackboard.platform.adminconsole.impl.AdminConsoleManagerImpl;

public class AdminConsoleManagerFactory
{

  private static AdminConsoleManager _theInstance = null;

  public synchronized static AdminConsoleManager getInstance()
  {

    if (null == _theInstance) {
      _theInstance = new AdminConsoleManagerImpl();
    }

    return _theInstance;
  }
}
