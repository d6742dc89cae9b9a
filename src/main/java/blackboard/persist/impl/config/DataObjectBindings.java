package blackboard.persist.impl.config;

import blackboard.base.AppVersion;

import java.util.Vector;

/**
 * The set of bindings mapping a single API class to implementation
 * classes according to providing meta parameters, and as specified
 * in the <code>PersistenceManagerConfig.xml</code> configuration
 * file.
 *
 */
class DataObjectBindings
{
  String _kind; // unique ID of the API definition
  Vector<Binding> bindings = new Vector<Binding>(2); // the binding list

  /**
   * Constructor
   */
  public DataObjectBindings(String kind)
  {
    _kind = kind;
  }

  /**
   * Adds a new Binding to the list.
   */
  protected void addBinding(String appName, Vector<String> typeList, Vector<String> versionList, String implClassName)
  {
    bindings.addElement(new Binding(appName, typeList, versionList, implClassName));
  }

  /**
   * Find the binding instance that matches the given parameters.
   *
   * @param version - the version to match
   * @return a Binding for the matching parameters
   */
  Binding getMatchingBinding(AppVersion version)
  {
    // scan the bindings and take the first match
    for (int i=0; i<bindings.size(); i++) {
      Binding next = bindings.elementAt(i);
      if (next.isMatch(version)) {
        return next;
      }
    }
    // return null if nothing matched
    return null;
  }
}
