/*
 * Holds one deployment's settings as plain properties: the announcement and e-mail texts, the
 * feedback messages, the flags for each delivery channel, the dates, the status and the counts. A
 * nested enum carries the stored lifecycle codes and a bundle-backed label, and another names the
 * two announcement channels. Apart from getErrors, which makes its report on first use, every
 * accessor just reads or writes its field, so nothing here checks that the values fit together.
 */
package blackboard.platform.deployment;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.deployment.service.internal.DeploymentReport;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Calendar;

/**
 * A deployment of an instrument: who receives it, how it is announced and when it runs. The
 * property names are those of DeploymentDef and DeploymentMappingFactory, read and written by
 * reflection.
 */
public class Deployment extends BbObject
{
  /**
   * Shared by every instance and returned by getDataType.
   */
  public static final DataType DATA_TYPE = new DataType(Deployment.class);

  /** Lifecycle of a deployment, stored as the two-letter codes below. */
  @EnumValueMapping(values={"CR", "DP", "CP"})
  public enum Status
  {
    // The codes in the annotation are listed in the same order as these constants, so reordering
    // or adding constants must keep the two lists in step.
    Created, Deployed, Complete;

    public String getLabel()
    {
      // The label is looked up on every call in the bundle clp_instrument_core under a key built
      // from the constant's name, so Deployed reads deployment.statusValue.Deployed and renaming a
      // constant changes the key it needs.
      return BundleManagerFactory.getInstance().getBundle("clp_instrument_core").getString("deployment.statusValue." + name());
    }
  }

  /** The two ways an announcement of a deployment is posted. */
  public enum DeploymentMethod
  {
    /**
     * Names the two announcement channels, which the flags _isSystemAnnouncement and
     * _isCourseAnnouncement switch separately.
     */
    SystemAnnouncement, CourseAnnouncement
  }

  private FormattedText _alreadySubmittedFeedback;
  private Id _contextId;
  /**
   * Id of another deployment this one is linked to as a child; null when there is none.
   */
  private Id _parentDeploymentId;
  /**
   * Each announcement channel has three fields: a plain-text subject, a FormattedText body and a
   * message for the instrument link. The system channel repeats the pattern below.
   */
  private String _courseAnnouncementSubject;
  private FormattedText _courseAnnouncement;
  private String _courseAnnInstLinkMessage;
  private String _systemAnnouncementSubject;
  private FormattedText _systemAnnouncement;
  private String _systemAnnInstLinkMessage;
  private String _deploymentCollectionKey;
  /**
   * The e-mail channel keeps its texts as plain Strings, unlike the FormattedText announcement
   * bodies.
   */
  private String _emailMessage;
  private String _emailSubject;
  private String _emailFrom;
  private String _emailInstLinkMessage;
  /**
   * _startDate and _endDate are separate from _scheduledStartDate and _scheduledEndDate; each has
   * its own accessors, and setting one pair leaves the other unchanged.
   */
  private Calendar _endDate;
  private String _instrumentType;
  /**
   * The boolean properties use getIs/setIs accessors, so under JavaBeans naming getIsAnonymous and
   * setIsAnonymous form the property isAnonymous, not anonymous.
   */
  private boolean _isAnonymous;
  private boolean _isCourseAnnouncement;
  private boolean _isEmailDeployment;
  private boolean _generateContextList;
  private boolean _isPermanentSystemAnnouncement;
  private boolean _isPermanentCourseAnnouncement;
  private boolean _isSystemAnnouncement;
  private String _name;
  private String _description;
  private FormattedText _notAvailableFeedback;
  private FormattedText _submittedFeedback;
  private Calendar _startDate;
  private Calendar _scheduledStartDate;
  private Calendar _scheduledEndDate;
  private Status _status;
  /**
   * The counts are only stored here, never worked out; callers must set them.
   */
  private int _responseCount;
  private int _recipientCount;
  /**
   * No setter exists for this field; only getErrors fills it.
   */
  private DeploymentReport _errors;

  public Deployment()
  {
    super();
  }

  /**
   * Every instance reports the class-wide DATA_TYPE.
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /** The report of the last start/reminder run on this instance, made on first use. */
  public DeploymentReport getErrors()
  {
    // Made at most once per instance and given this deployment; later calls return the same
    // report.
    if (_errors == null)
    {
      _errors = new DeploymentReport(this);
    }
    return _errors;
  }

  public FormattedText getAlreadySubmittedFeedback()
  {
    return _alreadySubmittedFeedback;
  }

  public void setAlreadySubmittedFeedback(FormattedText alreadySubmittedFeedback)
  {
    _alreadySubmittedFeedback = alreadySubmittedFeedback;
  }

  public Id getContextId()
  {
    return _contextId;
  }

  public void setContextId(Id contextId)
  {
    _contextId = contextId;
  }

  public Id getParentDeploymentId()
  {
    return _parentDeploymentId;
  }

  public void setParentDeploymentId(Id parentDeploymentId)
  {
    _parentDeploymentId = parentDeploymentId;
  }

  public String getCourseAnnouncementSubject()
  {
    return _courseAnnouncementSubject;
  }

  public void setCourseAnnouncementSubject(String courseAnnouncementSubject)
  {
    _courseAnnouncementSubject = courseAnnouncementSubject;
  }

  public FormattedText getCourseAnnouncement()
  {
    return _courseAnnouncement;
  }

  public void setCourseAnnouncement(FormattedText courseAnnouncement)
  {
    _courseAnnouncement = courseAnnouncement;
  }

  public String getCourseAnnInstLinkMessage()
  {
    return _courseAnnInstLinkMessage;
  }

  public void setCourseAnnInstLinkMessage(String courseAnnInstLinkMessage)
  {
    _courseAnnInstLinkMessage = courseAnnInstLinkMessage;
  }

  public String getSystemAnnouncementSubject()
  {
    return _systemAnnouncementSubject;
  }

  public void setSystemAnnouncementSubject(String systemAnnouncementSubject)
  {
    _systemAnnouncementSubject = systemAnnouncementSubject;
  }

  public FormattedText getSystemAnnouncement()
  {
    return _systemAnnouncement;
  }

  public void setSystemAnnouncement(FormattedText systemAnnouncement)
  {
    _systemAnnouncement = systemAnnouncement;
  }

  public String getSystemAnnInstLinkMessage()
  {
    return _systemAnnInstLinkMessage;
  }

  public void setSystemAnnInstLinkMessage(String systemAnnInstLinkMessage)
  {
    _systemAnnInstLinkMessage = systemAnnInstLinkMessage;
  }

  public String getDeploymentCollectionKey()
  {
    return _deploymentCollectionKey;
  }

  public void setDeploymentCollectionKey(String deploymentCollectionKey)
  {
    _deploymentCollectionKey = deploymentCollectionKey;
  }

  public String getEmailMessage()
  {
    return _emailMessage;
  }

  public void setEmailMessage(String emailMessage)
  {
    _emailMessage = emailMessage;
  }

  public String getEmailSubject()
  {
    return _emailSubject;
  }

  public void setEmailSubject(String emailSubject)
  {
    _emailSubject = emailSubject;
  }

  public String getEmailFrom()
  {
    return _emailFrom;
  }

  public void setEmailFrom(String emailFrom)
  {
    _emailFrom = emailFrom;
  }

  public String getEmailInstLinkMessage()
  {
    return _emailInstLinkMessage;
  }

  public void setEmailInstLinkMessage(String emailInstLinkMessage)
  {
    _emailInstLinkMessage = emailInstLinkMessage;
  }

  public Calendar getEndDate()
  {
    return _endDate;
  }

  /**
   * The setter stores the caller's Calendar reference itself, so later changes to that object show
   * up through getEndDate; the other Calendar setters behave the same way.
   */
  public void setEndDate(Calendar endDate)
  {
    _endDate = endDate;
  }

  public String getInstrumentType()
  {
    return _instrumentType;
  }

  public void setInstrumentType(String instrumentType)
  {
    _instrumentType = instrumentType;
  }

  /**
   * Defaults to false, like every boolean flag here, until a setter is called.
   */
  public boolean getIsAnonymous()
  {
    return _isAnonymous;
  }

  public void setIsAnonymous(boolean isAnonymous)
  {
    _isAnonymous = isAnonymous;
  }

  public boolean getIsCourseAnnouncement()
  {
    return _isCourseAnnouncement;
  }

  public void setIsCourseAnnouncement(boolean isCourseAnnouncement)
  {
    _isCourseAnnouncement = isCourseAnnouncement;
  }

  public boolean getIsEmailDeployment()
  {
    return _isEmailDeployment;
  }

  public void setIsEmailDeployment(boolean isEmailDeployment)
  {
    _isEmailDeployment = isEmailDeployment;
  }

  public boolean getGenerateContextList()
  {
    return _generateContextList;
  }

  public void setGenerateContextList(boolean generateContextList)
  {
    _generateContextList = generateContextList;
  }

  public boolean getIsPermanentSystemAnnouncement()
  {
    return _isPermanentSystemAnnouncement;
  }

  public void setIsPermanentSystemAnnouncement(boolean isPermanentSystemAnnouncement)
  {
    _isPermanentSystemAnnouncement = isPermanentSystemAnnouncement;
  }

  public boolean getIsPermanentCourseAnnouncement()
  {
    return _isPermanentCourseAnnouncement;
  }

  public void setIsPermanentCourseAnnouncement(boolean isPermanentCourseAnnouncement)
  {
    _isPermanentCourseAnnouncement = isPermanentCourseAnnouncement;
  }

  public boolean getIsSystemAnnouncement()
  {
    return _isSystemAnnouncement;
  }

  public void setIsSystemAnnouncement(boolean isSystemAnnouncement)
  {
    _isSystemAnnouncement = isSystemAnnouncement;
  }

  public String getName()
  {
    return _name;
  }

  public void setName(String name)
  {
    _name = name;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public FormattedText getNotAvailableFeedback()
  {
    return _notAvailableFeedback;
  }

  public void setNotAvailableFeedback(FormattedText notAvailableFeedback)
  {
    _notAvailableFeedback = notAvailableFeedback;
  }

  public FormattedText getSubmittedFeedback()
  {
    return _submittedFeedback;
  }

  public void setSubmittedFeedback(FormattedText submittedFeedback)
  {
    _submittedFeedback = submittedFeedback;
  }

  public Calendar getStartDate()
  {
    return _startDate;
  }

  public void setStartDate(Calendar startDate)
  {
    _startDate = startDate;
  }

  public Calendar getScheduledStartDate()
  {
    return _scheduledStartDate;
  }

  public void setScheduledStartDate(Calendar scheduledStartDate)
  {
    _scheduledStartDate = scheduledStartDate;
  }

  public Calendar getScheduledEndDate()
  {
    return _scheduledEndDate;
  }

  public void setScheduledEndDate(Calendar scheduledEndDate)
  {
    _scheduledEndDate = scheduledEndDate;
  }

  public Status getStatus()
  {
    return _status;
  }

  /**
   * Null until set; a new Deployment has no status.
   */
  public void setStatus(Status status)
  {
    _status = status;
  }

  public int getResponseCount()
  {
    return _responseCount;
  }

  /**
   * Stores any int as given; no range check is made.
   */
  public void setResponseCount(int responseCount)
  {
    _responseCount = responseCount;
  }

  public int getRecipientCount()
  {
    return _recipientCount;
  }

  public void setRecipientCount(int recipientCount)
  {
    _recipientCount = recipientCount;
  }
}
