/*
 * Property names for ReportBundle query criteria; ReportBundleDAO filters on TYPE and
 * WORK_CONTEXT_ID and orders by NAME.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

public interface ReportBundleDef extends IdentifiableDef
{
  String NAME = "name";
  
  String TYPE = "type";
  
  String LAST_RUN_DATE = "lastRunDate";
  
  String DESCRIPTION = "description";
  
  String WORK_CONTEXT_ID = "workCtxId";
}
