/*
 * Looks up the LocaleManager service through BbServiceManager on every getInstance call.
 */
package blackboard.platform.intl;

import blackboard.platform.BbServiceManager;

public class LocaleManagerFactory
{
  public static final LocaleManager getInstance()
  {
    return (LocaleManager)BbServiceManager.safeLookupService(LocaleManager.class);
  }
}
