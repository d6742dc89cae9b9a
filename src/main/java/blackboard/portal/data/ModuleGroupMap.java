package blackboard.portal.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks module groups up by the reference a plug-in manifest names them with (their ext_ref).
 */
public class ModuleGroupMap
{
  private final Map<String, ModuleGroup> _byRef = new HashMap<String, ModuleGroup>();

  public ModuleGroupMap(List<ModuleGroup> groups)
  {
    for (ModuleGroup group : groups)
    {
      // A later group with the same ext_ref replaces an earlier one. A null ext_ref is a valid
      // key.
      _byRef.put(group.getExtRef(), group);
    }
  }

  /**
   * The group with this reference, or null when there is none.
   */
  public ModuleGroup fromReference(String ref)
  {
    // A null reference finds a group whose ext_ref is null, if any.
    return _byRef.get(ref);
  }
}
