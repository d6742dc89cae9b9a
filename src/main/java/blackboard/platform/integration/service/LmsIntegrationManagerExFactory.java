/*
 * Builds an integration manager, choosing either the entitlement-checking implementation or the
 * plain one, and returns it behind a transaction-aware proxy. The no-argument form always picks
 * the entitlement-checking one.
 */
package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.LmsIntegrationManagerImpl;
import blackboard.platform.integration.service.impl.LmsIntegrationManagerWithEntitlements;

public class LmsIntegrationManagerExFactory
{
  public static LmsIntegrationManagerEx getInstance() {
    return getInstance(true);
  }

 public static LmsIntegrationManagerEx getInstance(boolean checkEntitlements)
 {
   LmsIntegrationManagerEx manager;
   if(checkEntitlements){
     manager = new LmsIntegrationManagerWithEntitlements();
   }
   else{
     manager = new LmsIntegrationManagerImpl();
   }
   // The proxy is typed to LmsIntegrationManagerEx, so callers see only that interface's methods.
   return TransactionInterfaceFactory.getInstance(LmsIntegrationManagerEx.class, manager);
 }
}
