package blackboard.platform.reporting;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * The ReportDefContextAssociation class records the context that a
 * report definition is designated for.
 * 
 */
public class ReportDefContextAssociation implements Identifiable
{
  /**
   * The report definition context association data type.
   */
  public static final DataType DATA_TYPE = new DataType(ReportDefContextAssociation.class);
  
  /**
   * The database id of the report definition context association. See {@link #getId()}.
   */ 
  private Id _id = Id.UNSET_ID;
  
  /**
   * The report definition's database id.
   */ 
  private Id _reportDefinitionId = Id.UNSET_ID;
  
  /**
   * Returns a ReportDefContextAssociation object with unset Ids.
   */
  public ReportDefContextAssociation()
  {
  }
  
  /**
   * Returns a ReportDefContextAssociation with the provided work context and
   * report definition Ids.
   * 
   * @param reportDef the report definition's database id
   * @param workContext the work context's database id
   */
  public ReportDefContextAssociation(Id reportDef, Id workContext)
  {
    // Both ids go through the setters; a null argument replaces the UNSET_ID default with null.
    setReportDefinitionId(reportDef);
    setWorkContextId(workContext);
  }

  /**
   * Returns the database id of the report definition context association.
   */
  public Id getId()
  {
    // Stays Id.UNSET_ID until persistence assigns one.
    return _id;
  }

  /**
   * Sets the database id of the report definition context association.
   *
   * @param id the report definition context association's database id
   */
  public void setId(Id id)
  {
    _id = id;
  }
  
  public DataType getDataType()
  {
    // Returns the shared static type, the same for every instance.
    return DATA_TYPE;
  }
  
  /**
   * Returns this association's report definition's database id.
   */
  public Id getReportDefinitionId()
  {
    return _reportDefinitionId;
  }

  /**
   * Sets this association's report definition's database id.
   * 
   * @param reportDefinitionId the report definition's database id
   */
  public void setReportDefinitionId(Id reportDefinitionId)
  {
    _reportDefinitionId = reportDefinitionId;
  }
  
  /**
   * The work context's database id. See {@link #getWorkContextId()}.
   */ 
  private Id _workContextId = Id.UNSET_ID;
  
  /**
   * Returns this association's work context's database id.
   */
  public Id getWorkContextId()
  {
    // Unset until a context is given, either in the constructor or through the setter.
    return _workContextId;
  }

  /**
   * Sets this association's work context's database id.
   * 
   * @param workContextId the work context's database id
   */
  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }
}
