package blackboard.platform.extension.impl;

import blackboard.platform.extension.ExtensionUtil;
import blackboard.platform.extension.Module;
import blackboard.platform.extension.ModuleContribution;

/**
 * Logic for {@link ModuleContribution} implementations.
 * 
 */
public abstract class AbstractModuleContribution implements ModuleContribution
{
  /**
   * Only the namespace is stored, not the Module, so getModule resolves through the manager each
   * time and follows a module that was replaced under the same namespace.
   */
  private final ExtensionManager _extensionManager;
  private final String _namespace;
  private final String _moduleIdentifier;

  /**
   * Creates a new AbstractModuleContribution.
   * 
   * @param manager The extension manager this contribution is registered to.
   * @param namespace The namespace to which this contribution is registered.
   * @param moduleIdentifier The module-specific identifier for this
   *        contribution.
   */
  public AbstractModuleContribution(ExtensionManager manager, String namespace, String moduleIdentifier)
  {
    _extensionManager = manager;
    _namespace = namespace;
    _moduleIdentifier = moduleIdentifier;
  }

  /**
   * The extension manager for this contribution.
   * 
   * @return The extension manager.
   */
  protected ExtensionManager getExtensionManager()
  {
    return _extensionManager;
  }

  @Override
  public Module getModule()
  {
    // Returns null if no module with this namespace is registered yet, for example while the
    // module is still being parsed.
    return getExtensionManager().getModule(_namespace);
  }

  @Override
  public String getModuleIdentifier()
  {
    return _moduleIdentifier;
  }

  @Override
  public String getUniqueIdentifier()
  {
    // Built on every call from namespace and identifier; equality checks in the manager compare
    // these strings.
    return ExtensionUtil.getUniqueIdentifier(_namespace, _moduleIdentifier);
  }
}
