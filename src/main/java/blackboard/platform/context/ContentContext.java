package blackboard.platform.context;

import blackboard.data.content.Content;
import blackboard.persist.Id;

/**
 * Context access to the current content item.
 */
public interface ContentContext
{
  /**
   * @return The context content identifier, or null.
   */
  Id getContentId();
  
  /**
   * @return The context content object.
   */
  Content getContent();
}
