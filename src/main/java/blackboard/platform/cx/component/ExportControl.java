/*
 * Gives an exporting component its source course, an archive flag, id mappings, new package
 * entries by resource type, a logger and a temporary export path.
 */
package blackboard.platform.cx.component;

import blackboard.persist.Id;

public abstract interface ExportControl
{
  public abstract Id getSourceCourseId();
  
  public abstract boolean isArchive();
  
  public abstract Id lookupIdMapping(Id sourceId);
  
  public abstract void registerIdMapping(Id sourceId, Id targetId);
  
  public abstract GenericPackageEntry createNewEntry(String resourceType);
  
  public abstract CxComponentLogger getLogger();
  
  public abstract String getTmpCsExportPath();
}
