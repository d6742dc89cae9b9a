package blackboard.persist.content.impl;

import blackboard.data.content.Content;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

/**
 *  Content events manager
 */
public class ContentEventManager
{
  /**
   * Event that alerts all registered event handlers that a new/existing
   * content was persisted.
   * 
   * @param content content that was persisted
   */
  public static void registerContentUpdated(Content content)
  {
    // The handlers are looked up from the extension registry on every event and run synchronously
    // in registry order. An exception from one handler stops the handlers after it.
    Collection<ContentEventHandler> handlers = getHandlers();

    for (ContentEventHandler handler : handlers)
    {
      handler.contentUpdated(content);
    }
  }
  
  /**
   * Event that alerts all registered event handlers that a new/existing
   * content was removed
   * 
   * @param content content that was removed
   */
  public static void registerContentRemoved(Content content)
  {
    Collection<ContentEventHandler> handlers = getHandlers();

    for (ContentEventHandler handler : handlers)
    {
      handler.contentRemoved(content);
    }
  }

  private static Collection<ContentEventHandler> getHandlers()
  {
    return ExtensionRegistryFactory.getInstance().getExtensions(
        "blackboard.platform.contentEventHandler");
  }
}
