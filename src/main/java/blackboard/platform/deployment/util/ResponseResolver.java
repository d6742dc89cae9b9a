/*
 * Exposes a Response to the resolver framework under the key "response". The method names id,
 * ownerTitle and emailAddress are matched case-insensitively. An unknown name or a null response
 * yields null, and any exception from the getters is rethrown unchecked.
 */
package blackboard.platform.deployment.util;

import blackboard.base.NestedRuntimeException;
import blackboard.platform.deployment.Response;
import blackboard.util.resolver.ResolverComponent;

public class ResponseResolver
  implements ResolverComponent
{
  public ResponseResolver(Response response)
  {
	_response = response;
  }

  public String[] getKeys()
  {
    return (new String[] { "response" });
  }

  public String resolve(String method, String attributes[])
  {
    try
    {
      if(null == _response)
        return null;
      if("id".equalsIgnoreCase(method))
        return _response.getId().toExternalString();
      if("ownerTitle".equalsIgnoreCase(method))
        return _response.getOwnerTitle(null);
      if("emailAddress".equalsIgnoreCase(method))
        return _response.getEmailAddress();
    } catch(Exception e)
    {
      // Wrapping lets checked exceptions from the Response getters escape a method whose signature
      // declares none.
      throw new NestedRuntimeException(e);
    }
    return null;
  }

  private Response _response;
}
