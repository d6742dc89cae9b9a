/*
 * Extension contract through which each registered builder adds components to a resolver for one
 * target object.
 */
package blackboard.platform.security;

import blackboard.persist.Id;
import blackboard.util.resolver.Resolver;

public interface EntitlementResolverBuilder
{
  final static String EXTENSION_POINT = "blackboard.platform.entitlementResolverBuilder";
  
  public void registerResolverComponents(Id targetObject, Resolver resolver);
}
