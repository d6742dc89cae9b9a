/*
 * Builds resolvers. With a valid target id, every builder registered at the extension point adds
 * its components to a base resolver; otherwise the default resolver is returned unchanged.
 */
package blackboard.platform.security;

import blackboard.persist.Id;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.util.resolver.Resolver;

import java.util.Collection;

public class EntitlementResolverFactory
{
  public final static Resolver createResolver()
  {
    return createResolver(null);
  }

  
  public final static Resolver createResolver(Id targetObject)
  {
    if ( Id.isValid(targetObject) )
    {
      Resolver base = Resolver.getBaseResolver();
    
      Collection<EntitlementResolverBuilder> list = ExtensionRegistryFactory.getInstance().getExtensions(EntitlementResolverBuilder.EXTENSION_POINT );
      for(EntitlementResolverBuilder b : list)
      {
        // Builders run in the order the registry returns them, and all of them mutate the one
        // resolver obtained above, which is then returned.
        b.registerResolverComponents(targetObject, base);
      }
        
      return base;
    }
    else
      return Resolver.getDefaultResolver();
  }
}
