/*
 * Holds the stored record of one report run: its output format, schedule and execution timing,
 * owner, flags, brand and definition references, tags, and the parameter values it ran with. The
 * no-argument constructor fixes the defaults that the copy constructor then overwrites field by
 * field. Equality rests only on the Id, and the completion time is derived from the execution
 * start plus the duration rather than stored.
 */
package blackboard.platform.reporting;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.Identifiable;
import blackboard.db.DbUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.reporting.service.impl.ReportFileFactory;
import blackboard.platform.tagging.Tag;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.WorkContextOwned;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Report extends AbstractIdentifiable
  implements WorkContextOwned
{
  /**
   * Each one-letter code lines up with the enum constant in the same position, so adding or
   * reordering constants means keeping this list in step.
   */
  @EnumValueMapping(values={"P","H","R","E","W"})
  public enum Format
  {
    PDF,
    HTML,
    RTF,
    Excel,
    Word
  }

  // Data Type

  public static final DataType DATA_TYPE = new DataType(Report.class);

  // Constructors

  public Report()
  {
    // Ids start as UNSET_ID rather than null, the format as PDF, and all four flags false, so a
    // fresh report has a usable default in each of these fields.
    setReportBrandId(Id.UNSET_ID);
    setReportDefinitionId(Id.UNSET_ID);
    setWorkContextId(Id.UNSET_ID);
    setFormat(Format.PDF);
    setIsPublication(false);
    setIsPublic(false);
    setIsSecure(false);
    setIsInQueue(false);
  }

  public Report(Report report)
  {
    // Runs the default constructor first so any field the copy below does not cover still gets its
    // default value.
    this();
    this.setDateExecuted(report.getDateExecuted());
    this.setDateScheduled(report.getDateScheduled());
    this.setDescription(report.getDescription());
    this.setExecutionDuration(report.getExecutionDuration());
    this.setFormat(report.getFormat());
    // Copying the Id makes the copy equal to its source under equals and hashCode.
    this.setId(report.getId());
    this.setIsPublic(report.getIsPublic());
    this.setIsSecure(report.getIsSecure());
    this.setIsInQueue(report.getIsInQueue());
    this.setName(report.getName());
    this.setReportBrandId(report.getReportBrandId());
    this.setReportDefinitionId(report.getReportDefinitionId());
    this.setReportFileName(report.getReportFileName());
    this.setReportOwner(report.getReportOwner());
    this.setWorkContextId(report.getWorkContextId());
    this.setIsPublication(report.getIsPublication());
    // The tag and parameter lists are assigned, not rebuilt, so the copy shares them and addTag or
    // addParameter on one report also changes the other.
    this.setTags(report.getTags());
    this.setWorkContextInfo(report.getWorkContextInfo());
    this.setParameters(report.getParameters());
  }

  // Getters / Setters

  public Calendar getDateExecuted()
  {
    return _dateExecuted;
  }

  public void setDateExecuted(Calendar dateExecuted)
  {
    _dateExecuted = dateExecuted;
  }

  public Calendar getDateCompleted()
  {
    Calendar dateCompleted = null;
    // A null or non-positive duration yields null, as does a missing execution date.
    if (getDateExecuted() != null
        && getExecutionDuration() != null
        && getExecutionDuration() > 0)
    {
      // The duration is in milliseconds and is added to the start time; for example, a start of
      // 10:00:00 plus 90000 gives 10:01:30.
      dateCompleted = DbUtil.dateToCalendar(new Date(getDateExecuted()
          .getTimeInMillis() + getExecutionDuration()));
    }
    return dateCompleted;
  }

  public Long getExecutionDuration()
  {
    return _executionDuration;
  }

  public void setExecutionDuration(Long executionDuration)
  {
    _executionDuration = executionDuration;
  }

  public Calendar getDateScheduled()
  {
    return _dateScheduled;
  }

  public void setDateScheduled(Calendar dateScheduled)
  {
    _dateScheduled = dateScheduled;
  }

  /**
   * @return true if this is a scheduled report (date_scheduled is not null and
   *         the report has not been executed yet)
   */
  public boolean isScheduled()
  {
    // A report that has run is no longer counted as scheduled, even when it still has a scheduled
    // date.
    return getDateScheduled() != null && getDateExecuted() == null;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public Format getFormat()
  {
    return _format;
  }

  public void setFormat(Format format)
  {
    _format = format;
  }

  public boolean getIsInQueue()
  {
    return _isInQueue;
  }

  public void setIsInQueue(boolean isInQueue)
  {
    _isInQueue = isInQueue;
  }

  public boolean getIsPublic()
  {
    return _isPublic;
  }

  public void setIsPublic(boolean isPublic)
  {
    _isPublic = isPublic;
  }

  public boolean getIsSecure()
  {
    return _isSecure;
  }

  public void setIsSecure(boolean isSecure)
  {
    _isSecure = isSecure;
  }

  /**
   * The Report Definition name.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * The Report Definition name.
   */
  public void setName(String name)
  {
    _name = name;
  }

  public Id getReportBrandId()
  {
    return _reportBrandId;
  }

  public void setReportBrandId(Id reportBrandId)
  {
    _reportBrandId = reportBrandId;
  }

  public Id getReportDefinitionId()
  {
    return _reportDefinitionId;
  }

  public void setReportDefinitionId(Id reportDefinitionId)
  {
    _reportDefinitionId = reportDefinitionId;
  }

  public String getReportFileName()
  {
    return _reportFileName;
  }
  
  public String getReportFileUrl() {
    // The URL is worked out from this whole report by ReportFileFactory, not from the file name
    // field alone.
    return ReportFileFactory.getReportFileUrl(this);
  }
  
  public void setReportFileName(String reportFileName)
  {
    _reportFileName = reportFileName;
  }

  public String getReportOwner()
  {
    return _reportOwner;
  }

  public void setReportOwner(String reportOwner)
  {
    _reportOwner = reportOwner;
  }

  public Id getWorkContextId()
  {
    return _workContextId;
  }

  public void setWorkContextId(Id workContextId)
  {
    _workContextId = workContextId;
  }

  public void setTags(List<Tag> tags)
  {
    _tags = tags;
  }

  public void addTag(Tag tag)
  {
    // Creates the list on first use, since the default constructor leaves it null.
    if(null == _tags) {
      _tags = new ArrayList<Tag>();
    }
    _tags.add(tag);
  }

  public List<Tag> getTags()
  {
    return _tags;
  }

  public boolean getIsPublication()
  {
    return _isPublication;
  }

  public void setIsPublication(boolean isPublication)
  {
    _isPublication = isPublication;
  }

  public WorkContextInfo getWorkContextInfo()
  {
    return _workContextInfo;
  }

  public void setWorkContextInfo(WorkContextInfo workContextInfo)
  {
    _workContextInfo = workContextInfo;
  }

  public List<ParameterValue> getParameters()
  {
    return _parameters;
  }

  public void setParameters(List<ParameterValue> parameters)
  {
    _parameters = parameters;
  }

  public void addParameter(ParameterValue parameter)
  {
    // Same lazy creation as addTag; getParameters returns null until a list is set or a parameter
    // is added.
    if (_parameters == null)
    {
      _parameters = new ArrayList<ParameterValue>();
    }
    _parameters.add(parameter);
  }

  // Public Methods

  public boolean equals(Object other)
  {
    if (this == other)
      return true;
    // An exact class match is required, so a subclass instance never equals a Report even with the
    // same Id.
    if (other == null || other.getClass() != getClass())
      return false;
    return getId().equals(((Identifiable) other).getId());
  }

  public int hashCode()
  {
    // Uses only the Id, matching equals, so changing the Id while the report sits in a hash set or
    // map breaks lookups.
    return getId().hashCode();
  }


  // private

  private String _description;
  private Calendar _dateExecuted;
  private Calendar _dateScheduled;
  private Long _executionDuration; // in milliseconds
  private Format _format;
  private boolean _isPublic;
  private boolean _isSecure;
  private boolean _isInQueue;
  private String _name;
  private Id _reportBrandId;
  private Id _reportDefinitionId;
  private String _reportFileName;
  private String _reportOwner;
  private Id _workContextId;
  private boolean _isPublication;
  private List<Tag> _tags;
  private WorkContextInfo _workContextInfo;
  private List<ParameterValue> _parameters;
}
