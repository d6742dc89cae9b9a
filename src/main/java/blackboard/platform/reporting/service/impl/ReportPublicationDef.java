package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

/**
 * Interface of the definitions for strings labels to access data in <code>ReportPublication</code>.
 * 
 */
public interface ReportPublicationDef extends IdentifiableDef
{

  /**
   * Key that can be used to access the report ID in a data source.
   */
  String REPORT_ID = "reportId";

  /**
   * Key that can be used to access the work context ID in a data source.
   */
  String WORK_CONTEXT_ID = "workContextId";

  /**
   * Key that can be used to access the status of the includeDescendants flag in a data source.
   */
  String IS_INCLUDE_DESCENDANTS = "includeDescendants";

  /**
   * Key that can be used to access the created date in a data source.
   */
  public static final String CREATED_DATE = "createdDate";

}
