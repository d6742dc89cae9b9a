package blackboard.platform.plugin;

/**
 * A {@link PluginLifecycleListener} receives notifications of plugin
 * extension registration. Implementations are registered to the
 * blackboard.platform.pluginLifecycleListener extension point.
 *
 */
public interface PluginLifecycleListener
{
  /**
   * The extension point which this extension must register its implementations
   * to.
   */
  public static final String EXTENSION_POINT
      = "blackboard.platform.pluginLifecycleListener";
  
  /**
   * The method that will be invoked when an extension is registered.
   * 
   * @param epId   The ID of the extension point to which a defining plugin
   *               has been registered.
   * @param extName  The name of the {@code Extension}.
   */
  public void eventRegisterExtension(String epId,
                                     String extName);
}
