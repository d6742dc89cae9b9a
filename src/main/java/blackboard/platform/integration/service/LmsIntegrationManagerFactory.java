/*
 * Returns a new transaction-wrapped, entitlement-checking integration manager exposed only through
 * the basic read interface; each call builds a fresh instance.
 */
package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.LmsIntegrationManagerWithEntitlements;

public class LmsIntegrationManagerFactory
{

 public static LmsIntegrationManager getInstance()
  {
    return TransactionInterfaceFactory.getInstance(LmsIntegrationManager.class, new LmsIntegrationManagerWithEntitlements());
   }
}
