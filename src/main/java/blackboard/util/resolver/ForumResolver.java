/*
 * Resolves forum placeholders from a wrapped discussion forum: title and name both give its title,
 * and pk_string gives its external id, compared ignoring case. Any other method returns null, and
 * the forum must be non-null for the known ones.
 */
package blackboard.util.resolver;

import blackboard.data.discussionboard.Forum;

public class ForumResolver implements ResolverComponent
{
  private Forum _forum = null;

  public ForumResolver(Forum forum)
  {
    _forum = forum;
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#getKeys()
   */
  @Override
  public String[] getKeys()
  {
    return new String[]
    { "forum" };
  }

  /* (non-Javadoc)
   * @see blackboard.util.resolver.ResolverComponent#resolve(java.lang.String, java.lang.String[])
   */
  @Override
  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("title") || method.equalsIgnoreCase("name"))
    {
      return _forum.getTitle();
    }
    else if (method.equalsIgnoreCase("pk_string"))
    {
      return _forum.getId().toExternalString();
    }

    return null;
  }

}
