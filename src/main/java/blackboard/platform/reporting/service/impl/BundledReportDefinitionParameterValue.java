/*
 * Extends the name and value pair of ParameterValue with the id of the bundled report definition
 * it belongs to, and gives the class its own DataType for the persistence layer.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.reporting.ParameterValue;

/**
 * A parameter value stored for one report definition of a bundle (a row of
 * report_bdl_def_param_reg).
 */
public class BundledReportDefinitionParameterValue extends ParameterValue
{
  public static final DataType DATA_TYPE = new DataType(BundledReportDefinitionParameterValue.class);

  private Id _bundledReportDefId;

  public BundledReportDefinitionParameterValue()
  {
    // The empty form starts with an unset owner id and no name or value, all to be set later.
    this(Id.UNSET_ID, null, null);
  }

  public BundledReportDefinitionParameterValue(Id bundledReportDefId, String name, Object value)
  {
    super(name, value);
    _bundledReportDefId = bundledReportDefId;
  }

  public Id getBundledReportDefId()
  {
    return _bundledReportDefId;
  }

  public void setBundledReportDefId(Id bundledReportDefId)
  {
    _bundledReportDefId = bundledReportDefId;
  }
}
