/*
 * Attribute names for the rows linking a report set to its reports, used by the mapped columns and
 * the DAO criteria.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Schema for report set reports
 */
public interface ReportSetReportDef extends IdentifiableDef
{
  public static final String SET_ID = "setId";
  public static final String REPORT_ID = "reportId";
}
