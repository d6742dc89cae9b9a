package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.WorkContextOwned;

import java.util.Calendar;

/**
 * A report publication instance. This instance contains all information associated with a single
 * publication record. A report can be in one or more publications.
 */
public class ReportPublication extends AbstractIdentifiable implements WorkContextOwned
{
  /**
   * Data type.
   */
  public static final DataType DATA_TYPE = new DataType(ReportPublication.class);

  /**
   * The database reference to the report.
   */
  private Id _reportId;

  /**
   * The database workContextID of when the report was published.
   */
  private Id _workContextId;

  /**
   * The date and time when this record was created.
   */
  private Calendar _createdDate;

  /**
   * The includeDescendants setting for this publication.
   */
  private boolean _includeDescendants;

  /**
   * The workContextInfo expanding the work context id.
   */
  private WorkContextInfo _workContextInfo;

  /**
   * Default constructor
   */
  public ReportPublication()
  {
    setReportId(Id.UNSET_ID);
    setWorkContextId(Id.UNSET_ID);
    // Starts with unset ids and no descendants; the created date stays null.
    setIncludeDescendants(false);
  }

  /**
   * Copy Constructor
   */
  public ReportPublication(ReportPublication other)
  {
    setId(other.getId());
    setReportId(other.getReportId());
    setCreatedDate(other.getCreatedDate());
    setWorkContextId(other.getWorkContextId());
    setIncludeDescendants(other.isIncludeDescendants());
    // The created date and info objects are shared with the source rather than copied.
    setWorkContextInfo(other.getWorkContextInfo());
  }

  /**
   * Return the create date
   */
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }

  /**
   * Set the create date
   */
  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }

  /**
   * Return the include descendants value
   */
  public boolean isIncludeDescendants()
  {
    return _includeDescendants;
  }

  /**
   * Set the include descendants value
   */
  public void setIncludeDescendants(boolean includeDescendants)
  {
    _includeDescendants = includeDescendants;
  }

  /**
   * Get the database reference to the report.
   */
  public Id getReportId()
  {
    return _reportId;
  }

  /**
   * Sets the reference to the report
   */
  public void setReportId(Id reportId)
  {
    _reportId = reportId;
  }

  /**
   * Return the work context id for when the report was added
   */
  public Id getWorkContextId()
  {
    return _workContextId;
  }

  /**
   * Sets the workcontext id for when the report was added
   */
  public void setWorkContextId(Id workContextId)
  {
    this._workContextId = workContextId;
  }

  /**
   * Return the workContextInfo
   */
  public WorkContextInfo getWorkContextInfo()
  {
    return _workContextInfo;
  }

  /**
   * Set the workContextInfo
   */
  public void setWorkContextInfo(WorkContextInfo workContextInfo)
  {
    _workContextInfo = workContextInfo;
  }


  /**
   * Equal when of the same class with the same id
   */
  @Override
  public boolean equals(Object other)
  {
    if (this == other) return true;
    // An exact class match is required, so subclasses never equal this class.
    if (other == null || other.getClass() != getClass()) return false;

    // Two unsaved publications with equal unset ids compare equal.
    return this.getId().equals(((Identifiable)other).getId());
  }

  @Override
  public int hashCode()
  {
    // Consistent with equals because both use only the id; changing the id while the object is in
    // a hash collection loses it.
    return this.getId().hashCode();
  }
}
