/*
 * Builds a new AttributeListManagerImpl on each call, the same class the public manager factory
 * returns.
 */
package blackboard.platform.attributelist.service;

import blackboard.platform.attributelist.service.impl.AttributeListManagerImpl;

public class InternalAttributeListManagerFactory
{
  public static final InternalAttributeListManager getInstance()
  {
    return new AttributeListManagerImpl();
  }
}
