package blackboard.platform.nautilus.service.impl;

import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.DiscoverableModuleSettingEvent;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.internal.NautilusSource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Every lookup here rebuilds its result from the extension registry on each call, so nothing is
 * cached between calls.
 */
public class DiscoverableModuleFactory {
  private static final String DISCOVERABLE_MODULE_EXTENSION_POINT = "blackboard.platform.discoverableModule";

  public static Collection<DiscoverableModule> getModules(){
   // The returned view cannot be modified, but it is built from a fresh map, so it never reflects
   // later registrations.
   return  Collections.unmodifiableCollection(getModulesMap().values());
  }

  /**
   * @return Map< Source Datatype, DiscoverableModule> pairs
   */
  public static Map<String,DiscoverableModule> getModulesMap() {
    // The map is keyed by the source type of each module. When two modules share a type, the first
    // one the registry returns keeps the key. Each later duplicate is skipped and a warning is
    // logged for it.
    Map<String,DiscoverableModule> modules = new HashMap<String, DiscoverableModule>();

   Collection<DiscoverableModule> extensions  = ExtensionRegistryFactory.getInstance().getExtensions(DISCOVERABLE_MODULE_EXTENSION_POINT);
    // A null or empty registry result gives an empty map plus a warning, never null.
    if(null != extensions && extensions.size() > 0){
      for(DiscoverableModule module : extensions) {
        NautilusSource sourceInfo = module.getSourceInfo();
        if ( !(modules.containsKey(sourceInfo.getType() )) ){
          modules.put(sourceInfo.getType(),module);
        }else{
          NautilusToolbox.logWarning("Invalid duplicate name(s): " + sourceInfo.getType() + " are registered for Notification Source Datatypes, and thus will not be supported." , null );
        }
      }
    }else{
      logWarning("No valid source data types have been registered.");
    }
    return modules;
  }
  /**
   * Builds a map of message keys and localized strings used to compose notifications
   * @return A Map of maps.  With Source data type as the key to identify the specific DiscoverableModule, and that maps to another map containing a map of method type keys to SimpleMessages.
   *
   */
  public static Map<String,Map<String,Map<String, SimpleMessage>>> getDiscoverableModuleMessageMap(){
      Map<String,Map<String,Map<String, SimpleMessage>>> sourceTypeMap = new HashMap<String,Map<String,Map<String,SimpleMessage>>>();
      Map<String, DiscoverableModule> modulesMap = getModulesMap();
      // Modules whose message map is null or empty are left out, so callers must treat a missing
      // source type as "no messages" rather than assume every module is present.
      for (String sourceType: modulesMap.keySet() ){
        DiscoverableModule tool = modulesMap.get(sourceType);
        Map<String,Map<String, SimpleMessage>> methodKeyMap =  tool.getAllMessageMap();  //E.g. Method Key == Notification Type
        if (methodKeyMap != null && methodKeyMap.size() >0 ){
          sourceTypeMap.put(sourceType, methodKeyMap);
        }
      }
      return sourceTypeMap;
    }

  /**
   * Builds a map of message keys and localized strings used for the digest
   * @return A Map of maps.  With Source data type as the key to identify the specific DiscoverableModule, and that maps to another map of event type keys to SimpleMessages.
   *
   */
  public static Map<String,Map<String, SimpleMessage>> getDiscoverableModuleDigestMessageMap(){
    Map<String,Map<String, SimpleMessage>> sourceTypeMap = new HashMap<String,Map<String,SimpleMessage>>();
    Map<String, DiscoverableModule> modulesMap = getModulesMap();
    // This works like the message map above: modules with a null or empty digest map are omitted.
    for (String sourceType: modulesMap.keySet() ){
      DiscoverableModule tool = modulesMap.get(sourceType);
      Map<String, SimpleMessage> eventKeyMap =  tool.getAllDigestMessageMap();  //E.g. Event Type Key == Notification Type
      if (eventKeyMap != null && eventKeyMap.size() >0 ){
        sourceTypeMap.put(sourceType, eventKeyMap);
      }
    }
    return sourceTypeMap;
  }


  /**
   * Unlike the other builders, every module gets an entry here. The name comes from the module's
   * own resource bundle, looked up by the name key of its source info.
   */
  public  static Map<String,String> getDiscoverableModuleSourceTypeLocalizedModuleNameMap() {
    Map<String,String> sourceTypeModuleNameMap = new HashMap<String, String>();
    Map<String, DiscoverableModule> modulesMap = getModulesMap();
    for (String sourceType : modulesMap.keySet()){
      DiscoverableModule module = modulesMap.get(sourceType);
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(module.getResourceBundleForNautilusMessages());
      String localizedModuleName = bundle.getString(module.getSourceInfo().getNameKey());
      sourceTypeModuleNameMap.put(sourceType, localizedModuleName);
    }
    return sourceTypeModuleNameMap;
  }


  private static void logWarning(final String message) {
    NautilusToolbox.logWarning(message, null);
  }
  //here we build a map of every module as defined in the DiscoverableModule interface along with a map of their event types and notification types.
  public static Map<String, Map<String, DiscoverableModuleSettingEvent>> getSourceTypeToNotificationTypeMap() {
    Map<String, Map<String, DiscoverableModuleSettingEvent>> notificationTypeMap = new HashMap<String, Map<String, DiscoverableModuleSettingEvent>>();
    Map<String, DiscoverableModule> modulesMap = getModulesMap();
    for (String sourceType: modulesMap.keySet() ){
      DiscoverableModule tool = modulesMap.get(sourceType);
      Map<String, DiscoverableModuleSettingEvent> eventTypeToEventMap =  tool.getNotificationTypeMap();
      if (eventTypeToEventMap != null && eventTypeToEventMap.size() >0 ){
        notificationTypeMap.put(sourceType, eventTypeToEventMap);
      }
    }
    return notificationTypeMap;
  }

  // here we build a map of every module as defined in the DiscoverableModule interface along with a Map
  // of their notification types and settings event types
  public static Map<String, Map<String, String>> getEventTypeToSettingsEventTypeMap() {
    Map<String, Map<String, String>> sourceTypeToSettingsEventTypeMap = new HashMap<String, Map<String, String>>();
    Map<String, DiscoverableModule> modulesMap = getModulesMap();
    for (String sourceType : modulesMap.keySet() ){
      DiscoverableModule tool = modulesMap.get(sourceType);
      Map<String, String> eventTypeToSettingsEventTypeMap = tool.getEventTypeToSettingsEventTypeMap();
      if ( eventTypeToSettingsEventTypeMap != null && eventTypeToSettingsEventTypeMap.size() > 0 ){
        sourceTypeToSettingsEventTypeMap.put(sourceType, eventTypeToSettingsEventTypeMap);
      }
    }
    return sourceTypeToSettingsEventTypeMap;
  }

}
