/*
 * Adds the property naming the owning bundled report definition to the parameter value properties.
 */
package blackboard.platform.reporting.service.impl;

public interface BundledReportDefinitionParameterValueDef extends ParameterValueDef
{
  public static final String BUNDLED_REPORT_DEF_ID = "bundledReportDefId";
}
