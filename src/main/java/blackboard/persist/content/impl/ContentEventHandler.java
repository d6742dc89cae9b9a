package blackboard.persist.content.impl;

import blackboard.data.content.Content;

/**
 * Interface for any code that wishes to register itself as a handler for
 * content create and update events
 */
public interface ContentEventHandler
{
  /**
   * Called whenever a content item is updated.
   * 
   * @param content content item that was updated
   */
  void contentUpdated(Content content);

  /**
   * Called whenever a content item is removed.
   * 
   * @param content content item that was removed
   */
  void contentRemoved(Content content);
  
}
