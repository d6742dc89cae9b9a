/*
 * Defines a callback, registered under an extension point name, that runs when content system
 * settings change.
 */
package blackboard.platform.integration.service;

import blackboard.persist.PersistenceException;

public interface ConfigEventListener {
  
  public static final String EXTENSION_POINT = "blackboard.platform.configEventListener";
  
  void contentSystemSettingsChanged() throws PersistenceException;
}
