/*
 * Resolves the label method, matched ignoring case, to the wrapped navigation application's label;
 * any other method name yields null.
 */
package blackboard.util.resolver;

import blackboard.data.navigation.NavigationApplication;

public class ApplicationResolver implements ResolverComponent
{
  private NavigationApplication _na = null;

  public ApplicationResolver(NavigationApplication na)
  {
    _na = na;
  }

  @Override
  public String[] getKeys()
  {
    return new String[] { "application" };
  }

  @Override
  public String resolve(String method, String[] attributes)
  {
    if (method.equalsIgnoreCase("label"))
    {
      return _na.getLabel();
    }

    return null;
  }
}
