package blackboard.persist;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple compound key value that is used by the caching infrastructure
 * to implement loader caching.  This is the "query" value that
 * is given to the loader when it is asked for its results.  This query
 * can be compared to a previous query in order to determine whether the
 * loader has already run this query (and thus a cache may contain a result).
 */

public class CacheKey
{
  public CacheKey(String loaderName, String methodName)
  {
    _loaderName = loaderName;
    _methodName = methodName;
    _parameters = new ArrayList();
  }

  public void addParameter(Object obj)
  {
    _parameters.add(obj);
  }

  public String getLoaderName()
  {
    return _loaderName;
  }

  public String getMethodName()
  {
    return _methodName;
  }

  public int hashCode()
  {
    // Combines the parts' hash codes; parameters are weighted by position, so (a,b) and (b,a)
    // hash differently.
    int val = 0;
    if (_loaderName != null) val += _loaderName.hashCode();
    if (_methodName != null) val += _methodName.hashCode();

    for (int i = 0; i < _parameters.size(); i++)
    {
      val = 31 * val;
      Object obj = _parameters.get(i);
      if (obj != null)
      {
        val += obj.hashCode();
      }
    }

    return val;
  }

  public String getHashKey()
  {
    // Example: loader "UserDbLoader", method "load" with hash 42 gives "UserDbLoader:load:42".
    return _loaderName+":"+_methodName+":"+hashCode();
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof CacheKey)) return false;
    CacheKey ck = (CacheKey)obj;

    // A null loader or method name is never equal, even to itself, which breaks reflexivity for
    // such keys.
    if (_loaderName == null || !_loaderName.equals(ck._loaderName))
    {
      return false;
    }
    if (_methodName == null || !_methodName.equals(ck._methodName))
    {
      return false;
    }
    if (_parameters.size() != ck._parameters.size())
    {
      return false;
    }
    for (int i = 0; i < _parameters.size(); i++)
    {
      Object obj1 = _parameters.get(i);
      Object obj2 = ck._parameters.get(i);
      // A null parameter matches any value at the same position, so equal keys may have different
      // hash codes.
      if (obj1 != null && obj2 != null)
      {
        // Must test both for non-null
        if (!obj1.equals(obj2))
        {
          return false;
        }
      }
    }

    return true;
  }

  List<Object> _parameters;
  String _loaderName;
  String _methodName;
}
