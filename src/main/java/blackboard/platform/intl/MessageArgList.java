package blackboard.platform.intl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named message arguments. A bundle text refers to an argument as {name};
 * BbResourceBundle.getString(key, MessageArgList) replaces each such tag by the positional
 * MessageFormat tag that get(name) returns, and formats with getArgObjects().
 */
public class MessageArgList
{
  /**
   * Maps each name to its position in _args; the two are kept in step by put.
   */
  private final Map<String, Integer> _indexes = new HashMap<String, Integer>();
  private final List<MessageArgument> _args = new ArrayList<MessageArgument>();

  /**
   * Adds the argument under the name; a name put again keeps its position and takes the new value.
   */
  public void put(String name, MessageArgument arg)
  {
    Integer index = _indexes.get(name);
    if (index == null)
    {
      // A new name takes the next free position, so the tags that get returns stay valid as more
      // names are added.
      _indexes.put(name, _args.size());
      _args.add(arg);
    }
    else
    {
      // Replacing a value keeps its position, so tags already built still point at it.
      _args.set(index, arg);
    }
  }

  /**
   * @return the MessageFormat tag of the named argument, e.g. "{0}", or null when there is none
   */
  public String get(String name)
  {
    Integer index = _indexes.get(name);
    if (index == null)
    {
      return null;
    }
    // For example, the first name put with type STRING gives "{0}"; the type's format suffix
    // follows the index.
    return "{" + index + _args.get(index).getType().getFormat() + "}";
  }

  /**
   * @return the argument values, in the positions that get(name) names
   */
  public Object[] getArgObjects()
  {
    // The position in this array is the index named in each tag.
    Object[] values = new Object[_args.size()];
    for (int i = 0; i < values.length; i++)
    {
      values[i] = _args.get(i).getValue();
    }
    return values;
  }
}
