package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;

import java.util.Collection;

/**
 * Implementation of {@link ExtensionPoint}.
 * 
 */
public class ExtensionPointImpl extends AbstractModuleContribution implements ExtensionPointDefinition
{
  /**
   * Class that extensions of this point are expected to produce; SimpleExtensionFactory uses it
   * for plugin loading.
   */
  private final Class<?> _type;

  /**
   * Creates a new ExtensionPointImpl.
   * 
   * @param manager The extension manager this extension point is registered to.
   * @param namespace The namespace to which this extension point is registered.
   * @param extensionPointIdentifier The module-specific identifier of this
   *        extension point.
   * @param type The type of extension to which this extension point will bind.
   */
  public ExtensionPointImpl(ExtensionManager manager, String namespace, String extensionPointIdentifier, Class<?> type)
  {
    super(manager, namespace, extensionPointIdentifier);
    _type = type;
  }

  @Override
  public Collection<Extension> getExtensions()
  {
    // Looked up by unique id, so extensions registered before this point existed are included.
    return getExtensionManager().getExtensions(getUniqueIdentifier());
  }

  @Override
  public Class<?> getExtensionType()
  {
    return _type;
  }
}
