package blackboard.util.resolver;

import blackboard.platform.context.ContextManagerFactory;

/**
 * Resolves "target_user" variables: the user a request acts upon (its user_id parameter).
 */
public class TargetUserResolver implements ResolverComponent
{
  public String[] getKeys()
  {
    return new String[] { "target_user" };
  }

  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("pk_string"))
    {
      // The raw user_id request parameter, read from the context current at resolve time.
      return ContextManagerFactory.getInstance().getContext().getRequestParameter("user_id");
    }
    return null;
  }
}
