/*
 * Resolves pk_string, title and group_name, ignoring case, from an optional group; title and
 * group_name give the same value. A null group gives empty strings for these three, while any
 * other method gives null.
 */
package blackboard.util.resolver;

import blackboard.data.course.Group;

public class GroupResolver implements ResolverComponent
{
  private Group _group = null;

  public GroupResolver(Group group)
  {
    _group = group;
  }

  @Override
  public String[] getKeys()
  {
    return new String[]
    { "group" };
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("pk_string"))
    {
      return (_group != null) ? _group.getId().toExternalString() : "";
    }
    else if (method.equalsIgnoreCase("title"))
    {
      return (_group != null) ? _group.getTitle() : "";
    }
    else if (method.equalsIgnoreCase("group_name"))
    {
      return (_group != null) ? _group.getTitle() : "";
    }
    return null;
  }

}
