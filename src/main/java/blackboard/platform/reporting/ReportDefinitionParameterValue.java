package blackboard.platform.reporting;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Holds a value for a given report parameter.
 */
public class ReportDefinitionParameterValue extends ParameterValue
{
  /**
   * Report Definition data type.
   */
  public static final DataType DATA_TYPE = new DataType(ReportDefinitionParameterValue.class);

  /**
   * Report definition id.
   */
  private Id _reportDefId;

  /**
   * Creates a new ReportDefinition ParameterValue.
   */
  public ReportDefinitionParameterValue()
  {
    // Starts with an unset definition id and a null name and value.
    this(Id.UNSET_ID, null, null);
  }

  /**
   * Creates a new ReportDefinition ParameterValue with the given report definition id, name, and value.
   *
   * @param reportDefId the report definition id
   * @param name the name
   * @param value the value
   */
  public ReportDefinitionParameterValue(Id reportDefId, String name, Object value)
  {
    super(name, value);
    _reportDefId = reportDefId;
  }

  /**
   * Returns the report definition id.
   *
   * @return the report definition id
   */
  public Id getReportDefinitionId()
  {
    return _reportDefId;
  }

  /**
   * Sets the report definition id.
   *
   * @param reportDefId the report definition id to set
   */
  public void setReportDefinitionId(Id reportDefId)
  {
    _reportDefId = reportDefId;
  }

  /**
   * Tells whether two ReportDefinition parameter values are equal (i.e. have the same report definition id
   * and are equal as ParameterValues).
   *
   * @param obj the other object
   * @return true if the objects are equal, false otherwise
   */
  @Override
  public boolean equals(Object obj)
  {
    if(this == obj)
    {
      return true;
    }
    else if(!(obj instanceof ReportDefinitionParameterValue))
    {
      return false;
    }
    else
    {
      ReportDefinitionParameterValue param = (ReportDefinitionParameterValue)obj;
      // getReportDefinitionId() is dereferenced directly, so a null id throws here. hashCode is
      // not overridden in this class.
      return getReportDefinitionId().equals(param.getReportDefinitionId()) && super.equals(obj);
    }
  }
}
