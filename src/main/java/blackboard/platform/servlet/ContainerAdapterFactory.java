/*
 * Holds one process-wide ContainerAdapter in a static field. setContainerAdapter must be called
 * first; until then getContainerAdapter throws RuntimeBbServiceException, with the message taken
 * from key "init.no.adapter" in the "plugin" bundle. Access to the field is not synchronised.
 */
package blackboard.platform.servlet;

import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

public class ContainerAdapterFactory
{
  private static ContainerAdapter _adapter = null;
  
  public static ContainerAdapter getContainerAdapter()
  {
    if (_adapter == null)
    {
      BundleManager bundleMgr = BundleManagerFactory.getInstance();
      BbResourceBundle bundle = bundleMgr.getBundle("plugin");

      throw new RuntimeBbServiceException(bundle.getString("init.no.adapter"));
    }
    else
    {
      return _adapter;
    }
  }
  
  public static void setContainerAdapter(ContainerAdapter adapter)
  {
    _adapter = adapter;
  }
}
