package blackboard.util.resolver;

import blackboard.data.discussionboard.Message;

/**
 * Resolves "message" variables of the discussion board message in context.
 */
public class MessageResolver implements ResolverComponent
{
  private final Message _message;

  public MessageResolver(Message message)
  {
    _message = message;
  }

  public String[] getKeys()
  {
    return new String[] { "message" };
  }

  public String resolve(String method, String[] attributes)
  {
    // title and subject are aliases. Any other method gives null, so other "message" components
    // may answer.
    if (method.equalsIgnoreCase("title") || method.equalsIgnoreCase("subject"))
    {
      return _message.getSubject();
    }
    else if (method.equalsIgnoreCase("pk_string"))
    {
      return _message.getId().toExternalString();
    }
    return null;
  }
}
