package blackboard.util.resolver;

import blackboard.data.user.User;

/**
 * Resolves "user" variables of a user.
 */
public class UserResolver implements ResolverComponent
{
  private final User _user;

  public UserResolver(User user)
  {
    _user = user;
  }

  public String[] getKeys()
  {
    return new String[] { "user" };
  }

  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("pk_string"))
    {
      return _user.getId().toExternalString();
    }
    else if (method.equalsIgnoreCase("id") || method.equalsIgnoreCase("user_id") || method.equalsIgnoreCase("username"))
    {
      return _user.getUserName();
    }
    else if (method.equalsIgnoreCase("batch_uid"))
    {
      return _user.getBatchUid();
    }
    else if (method.equalsIgnoreCase("given_name") || method.equalsIgnoreCase("first_name"))
    {
      return _user.getGivenName();
    }
    else if (method.equalsIgnoreCase("family_name") || method.equalsIgnoreCase("last_name"))
    {
      return _user.getFamilyName();
    }
    else if (method.equalsIgnoreCase("email"))
    {
      return _user.getEmailAddress();
    }
    else if (method.equalsIgnoreCase("student_id"))
    {
      return _user.getStudentId();
    }
    // Unknown methods give null, leaving the variable to other "user" components or the Resolver.
    return null;
  }
}
