/*
 * Registers resolver variables for an entitlement check on a deployment id or a work context id.
 * For a deployment id, it loads the deployment, registers the instrument variable, and then uses
 * the deployment's context. Any other id is taken as the work context itself. Each variable is a
 * Variable instance that answers one key and one method name.
 */
package blackboard.platform.deployment.util;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.EntitlementResolverBuilder;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;
import blackboard.util.resolver.Resolver;
import blackboard.util.resolver.ResolverComponent;

/**
 * Supplies the entitlement variables of a deployment or a work context (the target of
 * EntitlementResolverFactory.createResolver): "workContextEntitlement.context" is the owner type of
 * the work context in lower case (e.g. "course", "program"), and for a deployment
 * "instrument.entitlementName" is its internal instrument name (e.g. "portfolio").
 */
public class DeploymentEntitlementResolverBuilder implements EntitlementResolverBuilder
{
  public void registerResolverComponents(Id targetObject, Resolver resolver)
  {
    try
    {
      Id contextId = targetObject;
      // The id's data type decides the path; any id that is not a deployment is loaded directly as
      // a work context id.
      if (Deployment.DATA_TYPE.equals(targetObject.getDataType()))
      {
        Deployment deployment = DeploymentDbLoader.Default.getInstance().loadById(targetObject);
        contextId = deployment.getContextId();
        resolver.registerResolverComponent(new Variable("instrument", "entitlementName",
            DeploymentEntitlementUtil.getInternalInstrumentName(deployment.getInstrumentType())));
      }
      WorkContextInfo info = WorkContextInfoDbLoader.Default.getInstance().loadById(contextId);
      resolver.registerResolverComponent(new Variable("workContextEntitlement", "context",
          info.getOwnerType().toLowerCase()));
    }
    catch (PersistenceException e)
    {
      // Load failures are only logged. The resolver may therefore end up with no variables, or
      // with only the instrument variable if the work context load fails after it.
      LogServiceFactory.getInstance().logError("cannot load the work context of " + targetObject, e);
    }
  }

  /**
   * One variable: key.method.
   */
  private static class Variable implements ResolverComponent
  {
    private final String _key;
    private final String _method;
    private final String _value;

    Variable(String key, String method, String value)
    {
      _key = key;
      _method = method;
      _value = value;
    }

    public String[] getKeys()
    {
      // Each Variable answers a single key.
      return new String[] { _key };
    }

    public String resolve(String method, String[] attributes)
    {
      // The method name matches regardless of case, and attributes are ignored; any other method
      // of the key resolves to null.
      return _method.equalsIgnoreCase(method) ? _value : null;
    }
  }
}
