/*
 * Property-name constants for ReportBrandDefault criteria, each matching a name registered in its
 * mapping.
 */
package blackboard.platform.reporting.service.impl;

public interface ReportBrandDefaultDef {
  public static final String ID = "id";
  public static final String WORK_CTX_ID = "workCtxId";  
  public static final String REPORT_BRAND_ID = "reportBrandId";
}
