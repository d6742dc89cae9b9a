package blackboard.platform.intl.resource;

import java.util.Map;
import java.util.Properties;

/**
 * Properties of a resource bundle, with a reverse lookup from a text to its key.
 */
public class BbProperties extends Properties
{
  private static final long serialVersionUID = 1L;

  /**
   * @return a key whose value is the given text, or null when none has it
   */
  public synchronized String getKey(String value)
  {
    // Linear scan. When several keys hold the same text, which one is returned follows the table's
    // iteration order.
    for (Map.Entry<Object, Object> entry : entrySet())
    {
      if (entry.getValue().equals(value))
      {
        return (String) entry.getKey();
      }
    }
    return null;
  }
}
