package blackboard.platform.deployment.service;

import blackboard.platform.deployment.InstrumentType;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

/**
 * Static factory class for the different instrument managers. Instrument-specific
 * functionality is usually kept in instrument-specific managers
 */
public class InstrumentManagerFactory
{
  public static final String INSTRUMENT_MANAGER_EXTENSION_POINT = "blackboard.platform.instrumentManager";
  
  /**
   * Returns the instrument manager registered under the given extension key
   * 
   * @param extensionKey
   * @return
   */
  public static InstrumentManager getInstance(String extensionKey)
  {
    // Looks up a single extension by key and casts it; a registered extension of another type
    // fails here with ClassCastException.
    return (InstrumentManager) ExtensionRegistryFactory.getInstance()
                                   .getExtension(extensionKey);
  }
  
  /**
   * Returns the instrument manager for the given instrument type
   * 
   * @param instrumentType
   * @return
   */
  public static InstrumentManager getInstance(InstrumentType instrumentType)
  {
    // The instrument type key doubles as the extension key, so each type's manager must be
    // registered under exactly that key.
    return getInstance(instrumentType.getKey());
  }
  
  /**
   * Returns all available instrument managers. This method
   * is usually used by callers that do not know the type of 
   * instrument that is loaded
   * 
   * @return
   */
  public static Collection<InstrumentManager> getAll()
  {
    // Every manager registered under this extension point, whatever instrument type it handles.
    return ExtensionRegistryFactory.getInstance().getExtensions(INSTRUMENT_MANAGER_EXTENSION_POINT);
  }
}
