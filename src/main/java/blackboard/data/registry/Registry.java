package blackboard.data.registry;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of registry entries, looked up by key.
 */
public class Registry
{
  private final Map<String, RegistryEntry> _entries = new LinkedHashMap<String, RegistryEntry>();

  public Registry()
  {
  }

  public Registry(List<? extends RegistryEntry> entries)
  {
    for (RegistryEntry entry : entries)
    {
      addEntry(entry);
    }
  }

  public void addEntry(RegistryEntry entry)
  {
    // Keyed by getKey(). A later entry with the same key replaces the earlier one but keeps its
    // first position in iteration order.
    _entries.put(entry.getKey(), entry);
  }

  /**
   * @return the entry of the key, or null
   */
  public RegistryEntry getEntry(String key)
  {
    return _entries.get(key);
  }

  /**
   * @return the value of the key, or null when there is no such entry
   */
  public String getValue(String key)
  {
    RegistryEntry entry = _entries.get(key);
    return (entry == null) ? null : entry.getValue();
  }

  @SuppressWarnings("rawtypes")
  public Collection entries()
  {
    // A live view in insertion order, so later addEntry calls show through it.
    return _entries.values();
  }
}
