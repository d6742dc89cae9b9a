/*
 * A checked exception whose message is a key into the reporting resource bundle;
 * getLocalizedMessage resolves that key at call time.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

public class ImportValidationException extends Exception
{
  private final String _key;
  String[] _args = null;
  
  public ImportValidationException(String key)
  {
    super(key);
    _key = key;
  }
  
  public ImportValidationException(String key, String...args)
  {
    this(key);
    _args = args;
  }
  
  public ImportValidationException(String key, Throwable t)
  {
    super(key,t);
    _key = key;
  }
  
  @Override
  public String getLocalizedMessage()
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
    // A non-null _args comes only from the varargs constructor and selects the parameterised
    // lookup; the other constructors leave it null.
    if(_args != null)
      return bundle.getString(_key, _args);
      
    return bundle.getString(_key);
  }
}
