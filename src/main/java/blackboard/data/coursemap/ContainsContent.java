/*
 * Exposes a map item's wrapped Content plus its reviewed and available flags.
 */
package blackboard.data.coursemap;

import blackboard.data.content.Content;

public interface ContainsContent
{
  public Content getContent();
  public boolean isReviewed();
  public boolean isAvailable();
}
