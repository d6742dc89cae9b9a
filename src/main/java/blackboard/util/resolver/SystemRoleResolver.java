package blackboard.util.resolver;

import blackboard.data.user.User;
import blackboard.platform.context.ContextManagerFactory;

/**
 * Resolves "system_role" variables: the system role of the user in context.
 */
public class SystemRoleResolver implements ResolverComponent
{
  public String[] getKeys()
  {
    return new String[] { "system_role" };
  }

  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("identifier") || method.equalsIgnoreCase("id"))
    {
      // Reads the user from the context at resolve time, not at construction. No user gives null.
      User user = ContextManagerFactory.getInstance().getContext().getUser();
      return user == null ? null : user.getSystemRoleIdentifier();
    }
    return null;
  }
}
