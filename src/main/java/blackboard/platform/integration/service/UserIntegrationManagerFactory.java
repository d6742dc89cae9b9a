/*
 * Supplies a new user-integration manager that checks entitlements, wrapped in a transaction-aware
 * proxy and exposed only through the basic interface.
 */
package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.UserIntegrationManagerWithEntitlements;

/**
 * Factory class for a UserIntegrationManager
 */
public class UserIntegrationManagerFactory
{
  public static UserIntegrationManager getInstance()
  {
    return TransactionInterfaceFactory.getInstance(UserIntegrationManager.class, new UserIntegrationManagerWithEntitlements());
   }
}
