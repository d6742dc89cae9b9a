/*
 * Gives a component copying between courses the source and destination course ids, an exact-copy
 * flag, id mapping lookup and a logger.
 */
package blackboard.platform.cx.component;

import blackboard.persist.Id;

public interface CopyControl
{
  public abstract Id lookupIdMapping(Id sourceId);
  
  public abstract boolean isExact();
  
  public abstract Id getSourceCourseId();
  
  public abstract Id getDestinationCourseId();
  
  public abstract CxComponentLogger getLogger();
}
