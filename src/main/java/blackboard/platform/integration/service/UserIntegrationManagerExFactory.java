/*
 * Builds a user-integration manager, choosing the entitlement-checking or plain implementation,
 * and returns it behind a transaction-aware proxy typed to the extended interface. The no-argument
 * form always checks entitlements.
 */
package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.UserIntegrationManagerImpl;
import blackboard.platform.integration.service.impl.UserIntegrationManagerWithEntitlements;

public class UserIntegrationManagerExFactory
{
  public static UserIntegrationManagerEx getInstance() {
    return getInstance(true);
  }

 public static UserIntegrationManagerEx getInstance(boolean checkEntitlements)
 {
   // Declared as the base interface, while the returned proxy is typed to
   // UserIntegrationManagerEx.
   UserIntegrationManager manager;
   if(checkEntitlements){
     manager = new UserIntegrationManagerWithEntitlements();
   }
  else{
     manager = new UserIntegrationManagerImpl();
   }
   return TransactionInterfaceFactory.getInstance(UserIntegrationManagerEx.class, manager);
 }
}
