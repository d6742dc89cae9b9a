package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Connects a report definition to a tag value.
 */
public class ReportDefinitionTag extends AbstractIdentifiable
{
  /**
   * Report Definition Tag data type.
   */
  public static final DataType DATA_TYPE = new DataType(ReportDefinitionTag.class);

  /**
   * Database id of the report definition.
   */
  private Id _reportDefId;

  /**
   * Database id of the tag.
   */
  private Id _tagId;

  /**
   * Creates a new report definition tag.
   */
  public ReportDefinitionTag()
  {
    super();
    // Both ids start unset instead of null, so they can be compared before being assigned.
    _reportDefId = Id.UNSET_ID;
    _tagId = Id.UNSET_ID;
  }

  /**
   * Creates a new report definition tag with the given report definition and tag ids. 
   *
   * @param reportDefId the database id of the report definition
   * @param tagId the database id of the tag
   */
  public ReportDefinitionTag(Id reportDefId, Id tagId)
  {
    super();
    _reportDefId = reportDefId;
    // The ids are stored as passed; null is not replaced with UNSET_ID.
    _tagId = tagId;
  }
   
  /**
   * Returns the database id of the report definition.
   *
   * @return the database id of the report definition
   */
  public Id getReportDefinitionId()
  {
    return _reportDefId;
  }

  /**
   * Sets the database id of the report definition.
   *
   * @param reportDefId the database id of the report definition
   */
  public void setReportDefinitionId(Id reportDefId)
  {
    _reportDefId = reportDefId;
  }

  /**
   * Gets the tag id.
   *
   * @return the database id of the tag
   */
  public Id getTagId()
  {
    return _tagId;
  }

  /**
   * Sets the tag id.
   *
   * @param tagId the tag id to set
   */
  public void setTagId(Id tagId)
  {
    _tagId = tagId;
  }
}
