/*
 * Property names of a bundled report definition, used as criteria keys; the DAO filters on
 * REPORT_BUNDLE_ID and the inherited ID.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;

public interface BundledReportDefinitionDef extends IdentifiableDef
{
  public static final String REPORT_BUNDLE_ID = "reportBundleId";
  public static final String REPORT_BRAND_ID = "reportBrandId";
  public static final String REPORT_DEF_ID = "reportDefId";
  public static final String FORMAT = "format";
}
