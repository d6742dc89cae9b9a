/*
 * Lists copy components from the extension registry, either all of them or only those whose usage
 * is CONFIGURABLE.
 */
package blackboard.platform.cx.component;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.ArrayList;
import java.util.Collection;

public class CxComponentFactory
{
  public CxComponentFactory() {}
  
  public static Collection<CxComponent> getCxComponents()
  {
    // The literal matches CxComponent.EXTENSION_POINT; changing one without the other would return
    // a different set.
    return ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.cxComponent");
  }
  


  public static Collection<CxComponent> getConfigurableCxComponents()
  {
    Collection<CxComponent> allComponents = getCxComponents();
    Collection<CxComponent> components = new ArrayList<>();
    
    for (CxComponent cxComponent : allComponents) {
      // Matches are gathered into a new list, so an empty registry gives an empty result.
      if (cxComponent.getUsage() == CxComponent.Usage.CONFIGURABLE) {
        components.add(cxComponent);
      }
    }
    return components;
  }
}
