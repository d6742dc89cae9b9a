/*
 * Returns a newly constructed manager implementation on every call, with nothing cached.
 */
package blackboard.platform.attributelist.service;

import blackboard.platform.attributelist.service.impl.AttributeListManagerImpl;

public class AttributeListManagerFactory
{
  public static AttributeListManager getInstance()
  {
    return new AttributeListManagerImpl();
  }
}
