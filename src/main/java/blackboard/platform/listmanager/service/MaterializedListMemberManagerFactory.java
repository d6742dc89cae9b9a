package blackboard.platform.listmanager.service;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

/**
 * Creates a MaterializedListMemberManager implementation, looked up in the extension registry.
 */
public class MaterializedListMemberManagerFactory
{
  /**
   * Returns the materialized list member manager registered under the given extension key.
   * 
   * @param managerId
   * @return manager
   */
  public static MaterializedListMemberManager getInstance(String managerId)
  {
    // The key must name an extension that implements MaterializedListMemberManager, or this cast
    // throws ClassCastException.
    MaterializedListMemberManager impl = (MaterializedListMemberManager) ExtensionRegistryFactory.getInstance()
        .getExtension(managerId);
    // Whatever the registry returns for the key is passed on as is, without a null check.
    return impl;
  }

}
