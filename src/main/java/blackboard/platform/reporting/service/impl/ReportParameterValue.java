/*
 * Pairs a report parameter's name and value with the id of the stored report it belongs to, so
 * each value can be kept as its own row linked to that report.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.reporting.ParameterValue;

/**
 * Parameter value bound to a stored report.
 */
public class ReportParameterValue extends ParameterValue
{
  public static final DataType DATA_TYPE = new DataType(ReportParameterValue.class);

  private Id _reportId;

  public ReportParameterValue()
  {
    // The no-argument form starts with an unset report id and a null name and value.
    this(Id.UNSET_ID, null, null);
  }

  public ReportParameterValue(Id reportId, String name, Object value)
  {
    super(name, value);

    _reportId = reportId;
  }

  public Id getReportId()
  {
    return _reportId;
  }

  public void setReportId(Id reportId)
  {
    _reportId = reportId;
  }
}
