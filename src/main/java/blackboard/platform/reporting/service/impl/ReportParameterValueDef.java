/*
 * Adds the report id property name to the parameter value definitions.
 */
package blackboard.platform.reporting.service.impl;

public interface ReportParameterValueDef extends ParameterValueDef
{
  public static final String REPORT_ID = "reportId";
}
