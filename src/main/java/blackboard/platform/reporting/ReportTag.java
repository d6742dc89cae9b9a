package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Connects a report to a tag value.
 */
public class ReportTag extends AbstractIdentifiable
{
  /**
   * Report Tag data type.
   */
  public static final DataType DATA_TYPE = new DataType(ReportTag.class);

  /**
   * Database id of the report.
   */
  private Id _reportId;

  /**
   * Database id of the tag.
   */
  private Id _tagId;

  /**
   * Creates a new report tag.
   */
  public ReportTag()
  {
    super();
    // Both ids default to unset rather than null.
    _reportId = Id.UNSET_ID;
    _tagId = Id.UNSET_ID;
  }

  /**
   * Creates a new report tag with the given report and tag ids. 
   *
   * @param reportId the database id of the report
   * @param tagId the database id of the tag
   */
  public ReportTag(Id reportId, Id tagId)
  {
    super();
    _reportId = reportId;
    // Ids are stored as passed, with no null replacement.
    _tagId = tagId;
  }
   
  /**
   * Returns the database id of the report.
   *
   * @return the database id of the report
   */
  public Id getReportId()
  {
    return _reportId;
  }

  /**
   * Sets the database id of the report.
   *
   * @param reportId the database id of the report
   */
  public void setReportId(Id reportId)
  {
    _reportId = reportId;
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
