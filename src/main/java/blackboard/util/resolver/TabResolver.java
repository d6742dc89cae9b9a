package blackboard.util.resolver;

import blackboard.data.navigation.Tab;

/**
 * Resolves "tab" variables of a portal tab.
 */
public class TabResolver implements ResolverComponent
{
  private final Tab _tab;

  public TabResolver(Tab tab)
  {
    _tab = tab;
  }

  public String[] getKeys()
  {
    return new String[] { "tab" };
  }

  public String resolve(String method, String[] attributes)
  {
    // pk_string and id are aliases, both giving the tab's external id string.
    if (method.equalsIgnoreCase("pk_string") || method.equalsIgnoreCase("id"))
    {
      return _tab.getId().toExternalString();
    }
    return null;
  }
}
