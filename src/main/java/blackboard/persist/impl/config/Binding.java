package blackboard.persist.impl.config;

import blackboard.base.AppVersion;
import blackboard.persist.PersistenceException;

import java.util.Vector;

/**
 * Represents a single binding.
 */
class Binding
{
  private final String _appName;
  private final Vector<String> _versions;
  private final Vector<String> _types;
  private final String _implClassName;

  /**
   * Constructor
   */
  Binding(String appName, Vector<String> types, Vector<String> versions, String implClassName)
  {
    _appName = appName;
    _types = types;
    _versions = versions;
    _implClassName = implClassName;
  }

  /**
   * Returns <code>true</code> if this <code>Binding</code> matches
   * the given <code>AppVersion</code> instance.
   */
  boolean isMatch(AppVersion ver)
  {
    // All three of app name, version and type must match; the version and type each need only be
    // one entry of their lists.
    return _appName.equals(ver.getAppName())
      && _versions.contains(ver.getVersionNum())
      && _types.contains(ver.getType());
  }

  /**
   * Returns an instance of the implementation object, or throws a
   * <code>PersistenceException</code> upon failure.
   *
   * @throws blackboard.persist.PersistenceException
   */
  Object getImplInstance() throws PersistenceException
  {
    Object instance = null;

    try {
      // Needs a public no-argument constructor. Any failure here, including a class that cannot be
      // found, is wrapped in a PersistenceException.
      instance = (Class.forName(_implClassName)).newInstance();
    } catch (Exception e) {
      throw new PersistenceException("Exception while instantiating loader/persister instance: " + _implClassName, e);
    }
    return instance;
  }
}
