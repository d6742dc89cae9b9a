/*
 * A ResourceBundle backed by a BbProperties map that is filled from one or more property streams.
 * addBundle loads further streams into the same map. handleGetObject reads only this map. getKeys
 * returns this bundle's own keys first, followed by the parent's keys that the own map does not
 * contain. getKey is a reverse lookup that returns the value itself when no key maps to it.
 */
package blackboard.platform.intl.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.ResourceBundle;

public class BbPropertyResourceBundle extends ResourceBundle {

  private final BbProperties _internalMap;

  public BbPropertyResourceBundle()
  {
    _internalMap = new BbProperties();
  }

  public BbPropertyResourceBundle( InputStream stream ) throws IOException
  {
    _internalMap = new BbProperties();
    _internalMap.load( stream );
  }

  @Override
  public Object handleGetObject( String key )
  {
    Object obj = _internalMap.get( key );
    return obj;
  }

  public void addBundle( InputStream stream ) throws IOException
  {
    // Loads into the same map as the constructor's stream, so later bundles add keys to earlier
    // ones rather than replacing the map.
    _internalMap.load( stream );
  }

  public Enumeration<String> getKeys()
  {
    Enumeration<String> result = null;
    final Enumeration myKeys = _internalMap.keys();
    if ( parent != null )
    {
      final Enumeration<String> parentKeys = parent.getKeys();
      // own keys first, then parent keys not shadowed by own keys
      result = new Enumeration<String>()
      {
        // Look-ahead slot holding the key the next nextElement call will return; null means
        // nothing is left.
        String temp = null;

        public boolean hasMoreElements()
        {
          // The first call primes the slot: nextElement returns the null held in temp and loads
          // the first key. Example: own keys {a}, parent keys {a, b}. hasMoreElements primes temp
          // to a. next returns a and skips the parent's a, setting temp to b. next returns b and
          // sets temp to null.
          if ( temp == null )
          {
            nextElement();
          }
          return temp != null;
        }

        public String nextElement()
        {
          String returnVal = temp;
          if ( myKeys.hasMoreElements() )
          {
            temp = (String) myKeys.nextElement();
          }
          else
          {
            temp = null;
            // Own keys are exhausted, so this loop pulls parent keys until it finds one the own
            // map lacks or the parent runs out.
            while ( temp == null && parentKeys.hasMoreElements() )
            {
              temp = (String) parentKeys.nextElement();
              if ( _internalMap.containsKey( temp ) )
              {
                temp = null;
              }
            }
          }
          return returnVal;
        }
      };
    }
    else
    {
      result = myKeys;
    }
    return result;
  }

  public String getKey( String value )
  {
    String key = _internalMap.getKey( value );
    if ( key == null )
    {
      // When no key maps to the value, the value is echoed back rather than returning null.
      return value;
    }
    else
    {
      return key;
    }
  }
}
