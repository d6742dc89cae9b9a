/*
 * Attribute names for rows linking a report to a tag, matching the mapped field names.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Schema for report tags.
 */ 
public interface ReportTagDef extends IdentifiableDef
{
  public static final String REPORT_ID = "reportId";
  public static final String TAG_ID = "tagId";
}
