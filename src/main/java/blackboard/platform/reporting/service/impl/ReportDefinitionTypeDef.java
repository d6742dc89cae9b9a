package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Global definition of static report type attributes.
 */
public interface ReportDefinitionTypeDef extends IdentifiableDef
{
  /**
   * Property names, not column names; they must match the bean properties and the keys the mapping
   * factory registers.
   */
  public static final String REPORT_DEF_ID = "reportDefinitionId";
  public static final String NAME = "name";
}
