/*
 * Holds one queued background task's fields (title, type, status, initiator, entry and process
 * nodes, start and end dates, argument and result text) in the inherited attribute map, under the
 * same names QueueTaskDef lists. Getters and setters read and write that map directly, while the
 * display methods turn raw values into localized text through LocalizationUtil and the current
 * locale's date format. Arguments can be kept as raw text or round-tripped through Properties XML
 * in ISO-8859-1. Status decides whether a task may be removed, Type supplies a display key, an
 * implementing class name and a visibility flag, and validate() rejects a task with no title or
 * entry node.
 */
package blackboard.platform.queue.data;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Properties;

public class QueueTask extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(QueueTask.class);

  /**
   * Charset name matching the "ISO-8859-1" literal that setArguments(Properties) and
   * getArgumentsAsProperties use.
   */
  static final String PROP_ENCODING = "ISO-8859-1";

  /**
   * Every attribute is registered up front so later getters find a key; a new task starts as
   * COURSE_COPY and WAITING with an unset initiator id.
   */
  public QueueTask()
  {
    this._bbAttributes.setString("Title", null);
    this._bbAttributes.setJavaEnum("Type", Type.DEFAULT);
    this._bbAttributes.setJavaEnum("Status", Status.DEFAULT);
    this._bbAttributes.setId("InitiatorUserId", Id.UNSET_ID);

    this._bbAttributes.setString("EntryNode", null);
    this._bbAttributes.setString("ProcessNode", null);
    this._bbAttributes.setCalendar("StartDate", null);
    this._bbAttributes.setCalendar("EndDate", null);

    this._bbAttributes.setString("Arguments", null);
    this._bbAttributes.setString("Results", null);
  }

  /**
   * Returns the stored title unresolved, which may be an embedded bundle reference rather than
   * display text.
   */
  public String getPersistentTitle()
  {
    return this._bbAttributes.getSafeString("Title");
  }

  /**
   * Resolves the stored title through LocalizationUtil, so a bundle reference comes back as its
   * localized message.
   */
  public String getTitle()
  {
    return LocalizationUtil.getEmbeddedBundleString(getPersistentTitle());
  }

  public String getTitle(String locale)
  {
    return LocalizationUtil.getEmbeddedBundleString(getPersistentTitle(), locale);
  }

  public void setTitle(String strTitle)
  {
    this._bbAttributes.setString("Title", strTitle);
  }

  public Type getType()
  {
    return (Type)Type.class.cast(this._bbAttributes.getJavaEnum("Type"));
  }

  public void setType(Type eType)
  {
    this._bbAttributes.setJavaEnum("Type", eType);
  }

  public Status getStatus()
  {
    return (Status)Status.class.cast(this._bbAttributes.getJavaEnum("Status"));
  }

  public void setStatus(Status eStatus)
  {
    this._bbAttributes.setJavaEnum("Status", eStatus);
  }

  public Id getInitiatorUserId()
  {
    return this._bbAttributes.getSafeId("InitiatorUserId");
  }

  public void setInitiatorUserId(Id iInitiatorUserId)
  {
    this._bbAttributes.setId("InitiatorUserId", iInitiatorUserId);
  }

  public String getEntryNode()
  {
    return this._bbAttributes.getSafeString("EntryNode");
  }

  public void setEntryNode(String strEntryNode)
  {
    this._bbAttributes.setString("EntryNode", strEntryNode);
  }

  public String getProcessNode()
  {
    return this._bbAttributes.getSafeString("ProcessNode");
  }

  public void setProcessNode(String strProcessNode)
  {
    this._bbAttributes.setString("ProcessNode", strProcessNode);
  }

  public Calendar getStartDate()
  {
    return this._bbAttributes.getCalendar("StartDate");
  }

  public void setStartDate(Calendar cStartDate)
  {
    this._bbAttributes.setCalendar("StartDate", cStartDate);
  }

  public Calendar getEndDate()
  {
    return this._bbAttributes.getCalendar("EndDate");
  }

  public void setEndDate(Calendar cEndDate)
  {
    this._bbAttributes.setCalendar("EndDate", cEndDate);
  }

  public String getArguments()
  {
    return this._bbAttributes.getSafeString("Arguments");
  }

  public void setArguments(String strArguments)
  {
    this._bbAttributes.setString("Arguments", strArguments);
  }

  /**
   * Serializes the properties to XML with the same charset that getArgumentsAsProperties decodes
   * with; changing one side alone breaks the round trip.
   */
  public void setArguments(Properties props)
  {
    String argString;
    try
    {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      props.storeToXML(byteStream, null, "ISO-8859-1");
      argString = byteStream.toString("ISO-8859-1"); 
    }
    catch(IOException ioe)
    { 
      // An IOException stores the literal "error" as the arguments instead of propagating.
      argString = "error";
    } 
    setArguments(argString);
  }  

  /**
   * Any exception while parsing, including stored text that is not Properties XML such as the
   * "error" marker, is ignored, so callers get a Properties object instead of an exception.
   */
  public Properties getArgumentsAsProperties()
  {
    Properties props = new Properties();
    try
    {
      props.loadFromXML(new ByteArrayInputStream(getArguments().getBytes("ISO-8859-1"))); 
    }
    catch (Exception e)
    {
    } 
    return props;
  }

  public String getPersistentResults()
  {
    return this._bbAttributes.getSafeString("Results");
  }

  /**
   * Like getTitle, resolves the stored results text as a possible embedded bundle reference.
   */
  public String getResults()
  {
    return LocalizationUtil.getEmbeddedBundleString(getPersistentResults());
  }

  public void setResults(String strResults)
  {
    this._bbAttributes.setString("Results", strResults);
  }

  /**
   * Types built with a null display key, MOVE_ACTION and USER_LOGOUT among the constants, fall
   * back to the generic unknown-type message.
   */
  public String getDisplayableType()
  {
    Type type = getType();
    String displayNameKey = type.getDisplayNameKey();

    if(null == displayNameKey)
      displayNameKey = "platform|platform.queuetask.type.unknown";

    return buildMessage(displayNameKey);
  }

  /**
   * Each status maps to its own bundle key; a status not matched here gets the unknown-status
   * message.
   */
  public String getDisplayableStatus()
  {
    Status status = getStatus();
    if (status == Status.WAITING)
      return buildMessage("platform|platform.queuetask.status.waiting");
    if (status == Status.ASSIGNED)
     return buildMessage("platform|platform.queuetask.status.assigned");
    if (status == Status.RUNNING)
      return buildMessage("platform|platform.queuetask.status.running");
    if (status == Status.COMPLETE)
      return buildMessage("platform|platform.queuetask.status.complete");
    if (status == Status.INCOMPLETE)
      return buildMessage("platform|platform.queuetask.status.incomplete");
    if (status == Status.COMPLETE_ERRORS)
      return buildMessage("platform|platform.queuetask.status.complete.errors");

    return buildMessage("platform|platform.queuetask.status.unknown");
  }

  /**
   * Passes an empty string as the fallback, so a missing or unformattable creation date shows as
   * blank.
   */
  public String getDisplayableCreatedDate()
  {
    return getDisplayableCalendar(getCreatedDate(), "");
  }

  public String getDisplayableStartDate(String strIfNull)
  {
    return getDisplayableCalendar(getStartDate(), strIfNull);
  }

  public String getDisplayableEndDate(String strIfNull)
  {
    return getDisplayableCalendar(getEndDate(), strIfNull);
  }

  /**
   * Formats with the current locale's short date and short time; a null calendar or any formatting
   * exception yields the caller's fallback text.
   */
  private String getDisplayableCalendar(Calendar cal, String strIfNull)
  {
    if (cal == null)
      return strIfNull;
    try
    {
      return LocaleManagerFactory.getInstance().getLocale().formatDateTime(cal.getTime(), BbLocale.Date.SHORT, BbLocale.Time.SHORT);
    }
    catch (Exception e)
    {
    }
    return strIfNull;
  }

  /**
   * Only the three finished states, COMPLETE, INCOMPLETE and COMPLETE_ERRORS, allow removal;
   * WAITING, ASSIGNED and RUNNING return false.
   */
  public boolean isRemovable()
  {
    if ((getStatus() != Status.COMPLETE) && (getStatus() != Status.INCOMPLETE) && (getStatus() != Status.COMPLETE_ERRORS))
    {
      return false;
    }
    return true;
  }

  /**
   * Of the declared types only USER_LOGOUT is built with visibility false; all others use the
   * two-argument constructor, which passes true.
   */
  public boolean isVisible()
  {
    return getType().isVisible();
  }

  private String buildMessage(String key)
  {
    return LocalizationUtil.getEmbeddedBundleString(key);
  }

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Checks the localized title and the raw entry node, collecting both warnings before throwing,
   * so a task missing both reports both at once.
   */
  public void validate()
    throws ValidationException
  {
    ValidationException ve = new ValidationException();
    if ((getTitle() == null) || (getTitle().length() == 0)) {
      ve.addWarning(new ValidationWarning("Required field not set.", "Title value must be set."));
    }
    if ((getEntryNode() == null) || (getEntryNode().length() == 0)) {
      ve.addWarning(new ValidationWarning("Required field not set.", "EntryNode value must be set."));
    }
    if (ve.getWarnings().size() > 0)
      throw ve; 
  }

  /**
   * Orders tasks by a fixed rank: WAITING 1, ASSIGNED 2, RUNNING 3, COMPLETE 4, INCOMPLETE 5.
   */
  public static class StatusComparator
    implements Comparator<QueueTask>
  {
    public int compare(QueueTask qt1, QueueTask qt2)
    {
      Integer status1 = getStatusSortValue(qt1);
      Integer status2 = getStatusSortValue(qt2);
      return status1.compareTo(status2);
    }

    private Integer getStatusSortValue(QueueTask qt)
    {
      if (qt.getStatus() == Status.WAITING)
        return Integer.valueOf(1);
      if (qt.getStatus() == Status.ASSIGNED)
        return Integer.valueOf(2);
      if (qt.getStatus() == Status.RUNNING)
        return Integer.valueOf(3);
      if (qt.getStatus() == Status.COMPLETE)
        return Integer.valueOf(4);
      if (qt.getStatus() == Status.INCOMPLETE)
        return Integer.valueOf(5);

      // Any status without a rank above scores 0 and therefore sorts ahead of WAITING.
      return Integer.valueOf(0);
    }
  }

  /**
   * Compares localized type names with String.compareTo, so the order is case-sensitive and can
   * change with the current locale.
   */
  public static class TypeComparator
    implements Comparator<QueueTask>
  {
    public int compare(QueueTask qt1, QueueTask qt2)
    {
      String type1 = qt1.getDisplayableType();
      String type2 = qt2.getDisplayableType();
      return type1.compareTo(type2);
    }
  }

  /**
   * The annotation lists one code per constant, six codes for six constants, so adding a status
   * also needs a code here.
   */
  @EnumValueMapping(values={"W", "A", "R", "C", "E", "I"})
  public static enum Status
  {
    // Declaration order differs from getDisplayableStatus and StatusComparator, which name each
    // status explicitly instead of relying on ordinal.
    WAITING, ASSIGNED, RUNNING, COMPLETE, COMPLETE_ERRORS, INCOMPLETE;

    public static final Status DEFAULT = WAITING;
  }

  /**
   * Twenty-one codes for twenty-one constants; a new type needs its own entry in this list.
   */
  @EnumValueMapping(values={"A", "B", "C", "D", "E", "F", "G", "H", "I", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "X", "Z"})
  public static enum Type
  {
    NAUTILUS_CONTENT_BLITZ("blackboard.platform.nautilus.service.impl.NautilusContentBlitzOperation", "nautilus|nautilus.blitz.title"),
    POST_BATCH_ENROLL_EVENT("blackboard.platform.batch.enroll.PostBatchEnrollOperation", "batch_tools|post.enroll.users.title"), 

    COURSE_COPY("blackboard.admin.persist.course.impl.clone.QueuedCloneOperation", "platform|platform.queuetask.type.course-copy"),

    MOVE_ACTION("blackboard.apps.mover.MoveFileQueuedOperation", null),

    CONNECT_SEND_SMS("blackboard.platform.telephony.service.ConnectSmsQueuedOperation", "platform|queued.task.message.send"),

    SCHEDULED_WORKFLOW("blackboard.cms.workflowengine.service.ScheduledWorkflowQueuedOperation", "workflow|queued.task.type"),

    NG_PREVIEW_COURSES("blackboard.apps.cx.CxPreviewConversionOperation", "integration|queued.course.preview.task.type"),

    CALIPER_BATCH("blackboard.caliper.batch.CaliperBatchQueuedOperation", "clp_batch|batch.queuetask.type"), 

    LMS_REMOVE_INTEGRATION("blackboard.platform.integration.service.impl.QueuedRemoveIntegrationOperation", "integration|queued.delete.integration.task.type"),

    USER_LOGOUT("blackboard.platform.user.event.UserEventQueuedOperation", null, false), 

    POST_CX_IMPORT_EVENT("blackboard.apps.cx.PostCxImportOperation", "copy|post.import.event.type"), 

    COURSE_CREATE("blackboard.admin.persist.course.impl.PostCourseCreateOperation", "platform|platform.queuetask.type.course-create"), 

    CC_POST_EVENT("blackboard.admin.persist.course.impl.clone.PostCourseCloneOperation", "platform|platform.queuetask.type.cc-post-event"), 

    CS_RECYCLEBIN_QUOTA("blackboard.cms.recyclebin.UpdateRecycleBinQuotaOperation", "content|recyclebin.task.type.updatequota"),

    EWS_RULE_REFRESH("blackboard.ls.ews.service.QueuedRuleRefreshOperation", "platform|platform.queuetask.type.rule-refresh"),
    SCHEDULED_REPORT("blackboard.platform.reporting.service.ScheduledReportQueuedOperation", "reporting|queued.task.type"),

    CS_RECYCLEBIN("blackboard.cms.recyclebin.QueuedActivationOperation", "content|recyclebin.task.type.activate"), 

    NG_CONVERT_USERS("blackboard.platform.integration.service.impl.QueuedUserConversionOperation", "integration|queued.user.task.type"),

    NG_CONVERT_COURSES("blackboard.apps.cx.CxConversionOperation", "integration|queued.course.task.type"),
    CX_ACTION("blackboard.apps.cx.CxQueuedOperation", "copy|queue.task.type"),

    CCWIZARD("blackboard.wizard.coursecreation.QueuedWizardCloneOperation", "platform|platform.queuetask.type.cc-wizard");

    // Fully qualified name of the class tied to this type, held as text and returned unchanged by
    // getImplClass.
    private final String _implClass;
    // Bundle key in "bundle|key" form used by getDisplayableType; null means no specific label.
    private final String _displayNameKey;
    // Read by QueueTask.isVisible; its package-private accessor keeps the flag internal to this
    // package.
    private final boolean _isVisible;
    // Default applied by the QueueTask constructor.
    public static final Type DEFAULT = COURSE_COPY;

    // Shorthand for a visible type.
    private Type(String implClass, String displayNameKey) {
      this(implClass, displayNameKey, true);
    }

    private Type(String implClass, String displayNameKey, boolean isVisible) {
      this._implClass = implClass;
      this._displayNameKey = displayNameKey;
      this._isVisible = isVisible;
    }
    boolean isVisible() {
      return this._isVisible;
    }

    public String getDisplayNameKey() {
      return this._displayNameKey;
    }

    public String getImplClass() {
      return this._implClass;
    }
  }
}
