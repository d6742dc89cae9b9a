/*
 * Gives an importing component its destination course, a restore flag, id creation and mapping,
 * handling of rich text and its files against a path, and a logger.
 */
package blackboard.platform.cx.component;

import blackboard.persist.DataType;
import blackboard.persist.Id;

public abstract interface ImportControl
{
  public abstract Id getDestinationCourseId();
  
  public abstract boolean isRestore();
  
  public abstract Id generateId(DataType dataType, String id);
  
  public abstract Id lookupIdMapping(Id sourceId);
  
  public abstract void registerIdMapping(Id sourceId, Id targetId);
  
  public abstract String parseVTBETextAndImportCSFiles(String text, String path);
  
  public abstract CxComponentLogger getLogger();
}
