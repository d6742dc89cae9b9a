package blackboard.persist.content;

import java.util.List;

/**
 * Extension ("blackboard.platform.nautilusContentProvider") naming further content handlers whose
 * items send notifications.
 */
public interface NautilusContentProvider
{
  /**
   * Returns handler names as plain strings.
   */
  List<String> getContentHandlers();
}
