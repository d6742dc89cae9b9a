/*
 * Maps lookups onto a wrapped discussion board conference: title and name both give its title,
 * pk_string gives its id in external form, and anything else gives null. Method names are compared
 * ignoring case, and the conference must be non-null for the known methods.
 */
package blackboard.util.resolver;

import blackboard.data.discussionboard.Conference;

public class ConferenceResolver implements ResolverComponent
{
  private Conference _conf = null;

  public ConferenceResolver(Conference conf)
  {
    _conf = conf;
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    return new String[]
    { "conference" };
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("title") || method.equalsIgnoreCase("name"))
    {
      return _conf.getTitle();
    }
    else if (method.equalsIgnoreCase("pk_string"))
    {
      return _conf.getId().toExternalString();
    }

    return null;
  }

}
