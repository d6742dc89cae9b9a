/*
 * Cleans the String properties of an Identifiable bean that are marked with @Sanitize. For each
 * runtime class, bean introspection runs once to find the getters that carry the annotation and
 * pair each with its property's setter; the resulting list is cached in a concurrent map. filter
 * runs each cached Sanitizer in turn, and each one writes the XSSUtil.filter result of its getter
 * back through the setter, unless the user holds the exempting entitlement.
 */
package blackboard.platform.security.impl;

import blackboard.data.Identifiable;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.Sanitize;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.XssFilterService;
import blackboard.util.StringUtil;
import blackboard.util.XSSUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XssFilterServiceImpl implements XssFilterService
{

  // Sanitizers cached per class
  private final Map<Class<? extends Identifiable>, List<Sanitizer>> _definitions = new ConcurrentHashMap<Class<? extends Identifiable>, List<Sanitizer>>();
  
  /**
   * Sanitizers run in the order the BeanInfo lists the property descriptors.
   */
  public void filter(Identifiable i)
  {
    for(Sanitizer s : getSanitizers(i))
    {
      s.execute(i);
    }
  }
  
  private List<Sanitizer> getSanitizers(Identifiable i)
  {
    List<Sanitizer> sanitizers = _definitions.get(i.getClass());
    // The get and the put are separate steps, so two threads meeting a new class at once may both
    // introspect it, and the later put replaces the earlier list.
    if(sanitizers == null)
    {
      _definitions.put(i.getClass(), sanitizers = loadSanitizers(i));
    }
    return sanitizers;
  }
  
  private List<Sanitizer> loadSanitizers(Identifiable i)
  {
    BeanInfo bi;
    try
    {
      // The key is the runtime class, so subclasses get their own introspection and their own
      // cache entry.
      bi = Introspector.getBeanInfo(i.getClass());
    }
    catch (IntrospectionException e)
    {
      throw new RuntimeException(e);
    }
    
    List<Sanitizer> sanitizers = new ArrayList<Sanitizer>();
    
    for(PropertyDescriptor pd : bi.getPropertyDescriptors())
    {
      Method readMethod = pd.getReadMethod();
     
      if(readMethod != null)
      {
        Sanitize s = readMethod.getAnnotation(Sanitize.class);

        if(s != null)
        {
          // A getter that does not return String is only logged here; it is still added as a
          // sanitizer.
          if(!(String.class.equals(readMethod.getReturnType())))
          {
            String msg = new StringBuilder("@Sanitize annotation improperly placed on element ")
                .append(pd.getName()).append(" of class ").append(i.getClass().getCanonicalName()).toString();
            LogServiceFactory.getInstance().logError(msg, new RuntimeException(msg));

          }

          sanitizers.add(new Sanitizer(readMethod, pd.getWriteMethod(), 
              s.entitlement(), s.checkEntitlement()));
        }
      }
    }
    
    return sanitizers;
  }
  
  private static final class Sanitizer
  {
    private final Method _readMethod;
    private final Method _writeMethod;
    private final String _entitlement;
    private final boolean _checkEntitlement;
    
    protected Sanitizer(Method readMethod, Method writeMethod, String entitlement, boolean checkEntitlement)
    {
      _readMethod = readMethod;
      _writeMethod = writeMethod;
      _entitlement = entitlement;
      _checkEntitlement = checkEntitlement;
    }
    
    protected void execute(Identifiable i)
    {
      // The filter runs when no entitlement check is asked for, or when the current user lacks the
      // entitlement; checkEntitlement=true plus a user who holds it skips the property.
      if(!_checkEntitlement || !SecurityUtil.userHasEntitlement(_entitlement))
      {
        try
        {
          String s = (String)_readMethod.invoke(i);
          // Null and empty values are left alone, so the setter is not called for them.
          if(StringUtil.notEmpty(s))
          {
            // getter returns one string, setter takes one string. 
            _writeMethod.invoke(i, XSSUtil.filter(s, true));
          }
        }
        catch (InvocationTargetException e)
        { 
          // Reflection failures, including exceptions thrown by the getter or setter, are rethrown
          // unchecked.
          throw new RuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
          throw new RuntimeException(e);
        }
      }
    }
  }

}
