package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.reporting.service.ReportTypeManagerFactory;
import blackboard.platform.validation.constraints.NotEmpty;
import blackboard.platform.validation.constraints.NotNull;
import blackboard.platform.validation.constraints.Size;
import blackboard.platform.workctx.WorkContext;

import java.util.Calendar;

/**
 * Collection of reports.
 * 
 */
@Table("report_bundle")
public class ReportBundle extends AbstractIdentifiable
{
  /**
   * Data type.
   */
  public static final DataType DATA_TYPE = new DataType(ReportBundle.class);

  /**
   * Name. See {@link #getName()}.
   */
  @Column(value = "name", def = "name", multiByte = true)
  private String _name;

  /**
   * Description. See {@link #getDescription()}.
   */
  @Column(value = "description", def = "description", multiByte = true)
  private String _description;

  /**
   * Work context Id. See {@link #getWorkCtxId()}.
   */
  @Column(value = "work_ctx_pk1", def = "workCtxId")
  @RefersTo(value = WorkContext.class)
  private Id _workCtxId = Id.UNSET_ID;

  /**
   * Report bundle type. See {@link #getType()}.
   */
  @Column(value = "type", def = "type", multiByte = true)
  private String _typeStr;
  
  /**
   * Report bundle run date. See {@link #getLastRunDate()}.
   */
  @Column(value = "last_run_date", def = "lastRunDate")
  private Calendar _lastRunDate;

  /**
   * Returns the name of the bundle.
   * 
   * @return the name of the bundle
   */
  @NotNull(message = "bundle.name.required")
  @NotEmpty(message = "bundle.name.required")
  @Size(max = 255, message = "bundle.name.size")
  public String getName()
  {
    // Validation requires this to be non-null, non-empty and at most 255 characters.
    return _name;
  }

  /**
   * Sets the name of the bundle.
   * 
   * @param name
   *          the name of the bundle
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Returns the description of the bundle.
   * 
   * @return the description of the bundle
   */
  @Size(max = 1000, message = "bundle.description.size")
  public String getDescription()
  {
    // Validation caps the description at 1000 characters; null is allowed.
    return _description;
  }

  /**
   * Sets the description of the bundle.
   * 
   * @param description
   *          the description of the bundle.
   */
  public void setDescription(String description)
  {
    _description = description;
  }

  /**
   * Gets the id of the work context under which to save this bundle.
   * 
   * @return the id of the work context under which to save this bundle
   */
  @NotNull(message = "bundle.workctxid.required")
  @NotEmpty(message = "bundle.workctxid.required")
  public Id getWorkCtxId()
  {
    // Starts as Id.UNSET_ID rather than null, so a new bundle passes the null check but must still
    // be given a real work context.
    return _workCtxId;
  }

  /**
   * Sets the id of the work context under which to save this bundle.
   * 
   * @param workCtxId
   *          the id of the work context under which to save this bundle
   */
  public void setWorkCtxId(Id workCtxId)
  {
    _workCtxId = workCtxId;
  }

  /**
   * Returns the type of reports for which this bundle can be used.
   * 
   * @return the type of reports for which this bundle can be used
   */
  @NotNull(message = "bundle.type.required")
  @NotEmpty(message = "bundle.type.required")
  public ReportType getType()
  {
    if (_typeStr != null)
    {
      // A name that the type manager does not recognize still yields a type, so a stored type
      // string is never silently dropped.
      ReportType type = ReportTypeManagerFactory.getInstance().getReportType(_typeStr);
      if (type != null)
      {
        return type;
      }
      else
      {
        // The fallback carries only the stored name with an empty second argument, so callers
        // cannot tell it from a registered type by its name alone.
        return new SimpleReportType(_typeStr, "");
      }   
    }
    // A null type fails the NotNull constraint declared on this getter when the bundle is
    // validated.
    return null;
  }

  /**
   * Sets the type of reports for which this bundle can be used.
   * 
   * @param type the type of reports for which this bundle can be used
   */
  public void setType(ReportType type)
  {
    // Only the type's name is kept; getType() rebuilds the object on every call instead of
    // returning the same instance.
    if (type != null) _typeStr = type.getName();
    else _typeStr = null;
  }

   /**
   * Gets the last run date. This corresponds to latest date when one of the reports in the bundle
   * was ran.
   *
   * @return the Calendar corresponding to the last date the bundle was ran
   */
  public Calendar getLastRunDate()
  {
    return _lastRunDate;
  }

  /**
   * Sets the last run date.
   *
   * @param lastRunDate the Calendar object storing the last run date
   */
  public void setLastRunDate(Calendar lastRunDate)
  {
    // Stored as given with no defensive copy, so later changes to the caller's Calendar show up
    // here.
    _lastRunDate = lastRunDate;
  }
}
