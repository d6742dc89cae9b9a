package blackboard.persist;

import blackboard.base.BbList;
import blackboard.data.BbObject;

import java.util.List;

/**
 * An entry in the cache.
 */

public class CacheEntry
{
  public CacheEntry(Object key, Object value)
  {
    _key = key;
    _value = value;
  }

  /**
   * Always true; entries never report themselves invalid.
   */
  public boolean isValid()
  {
    return true;
  }

  public Object getValue()
  {
    // We must clone all BbObjects in the cache
    // so that the object in the cache can never change!
    Object obj = _value;
    if (obj instanceof BbObject)
    {
      BbObject bbObj = (BbObject)obj;
      obj = bbObj.clone();
    }
    // Also check for Lists because they too can be modified
    if (obj instanceof List)
    {
      obj = new BbList((List)obj);
    }
    return obj;
  }

  public Object getKey()
  {
    return _key;
  }

  Object _key;
  Object _value;
}
