/*
 * Reads the rows of a JDBC ResultSet and builds notification batches from them in three ways:
 * createBatch groups each notification item with its set of recipients, createDigestBatch builds
 * one HTML digest email per recipient, and createBlitzDigestBatch builds a short per-course HTML
 * message per recipient. Each public method walks the ResultSet and hands every row to a private
 * process method, which fills instance maps. The public method then wraps those maps in a batch,
 * or returns null when they are empty. The digest path keeps the previous row's recipient, course,
 * source type and context type in fields. When those values change between rows, it closes a
 * course section or a whole message and appends EWS, discussion board, blog and journal summaries
 * for the finished course. Results accumulate in instance fields that the three paths share.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.data.discussionboard.datamanager.impl.DiscussionBoardUnreadCountsManagerImpl;
import blackboard.data.user.User;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.blog.impl.BlogUnreadCountsManagerImpl;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.DigestInfo;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.internal.DistributionMessageFormatter;
import blackboard.platform.nautilus.internal.NotificationBatch;
import blackboard.platform.nautilus.internal.NotificationDigestBatch;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.Resolver;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper class for building notification batches and digest batches from JDBC ResultSets.
 */
public class NotificationBatchHelper
{
  /**
   * Store manager used only by getEWSInfo to read early warning rule displays. The instance
   * initializer below sets it when the helper is constructed, separately from the lazily set
   * _internalNotificationManager.
   */
  private final InternalNotificationStoreManager _notificationStoreManager;
  {
    _notificationStoreManager = InternalNotificationStoreManagerFactory.getInstance();
  }

  /** The notification item mapping */
  private static DbObjectMap theNotificationMapping = AnnotationMappingFactory.getMap(NotificationItem.class);

  // Remove the attributes of an Item that are not to be unmarshalled from the notification mapping.
  static
  {
    // These removals run once, when the class loads, and change the shared static map. Every
    // unmarshaller that createBatch builds from it with queryIncludeMap false therefore leaves out
    // these five attributes.
    theNotificationMapping.removeMapping("dtcreated");
    theNotificationMapping.removeMapping("parentContentId");
    theNotificationMapping.removeMapping("data_pending_ind");
    theNotificationMapping.removeMapping("can_replace_ind");
    theNotificationMapping.removeMapping("important_ind");
  }

  /**
   * Column labels read from the ResultSet. createBatch rows need recipient_user_pk1, course_name,
   * service_level, group_pk1 and group_name, and digest rows need the first three. Blitz rows need
   * user_pk1, item_count, course_name and course_pk1.
   */
  private static final String RECIPIENT_USER_PK1 = "recipient_user_pk1";
  private static final String COURSE_NAME = "course_name";
  private static final String SERVICE_LEVEL = "service_level";
  private static final String COURSE_PK1 = "course_pk1";
  private static final String GROUP_ID = "group_pk1";
  private static final String GROUP_NAME = "group_name";
  private static final String ITEM_COUNT = "item_count";
  private static final String USER_PK1 = "user_pk1";

  // Keys for the Localized messages used during the creation of the Digest Message
  private static final String DIGEST_EMAIL_SUBJECT = "digest.email.subject";
  /**
   * Keys into the nautilus_messages bundle, looked up through getLocalizedString each time a
   * message is built.
   */
  private static final String DIGEST_EMAIL_TO_FIELD = "digest.email.to.field";
  private static final String DIGEST_EMAIL_FIRST_LINE = "digest.email.generic.first.line";
  private static final String DIGEST_EMAIL_COURSE = "digest.email.course";
  private static final String DIGEST_EMAIL_UNREAD_MESSAGE = "digest.email.unread.message";
  private static final String DIGEST_EMAIL_EWS_RULE = "digest.email.ews.rule";
  private static final String DIGEST_EMAIL_EWS_PEOPLE_MEET_CRITERIA = "digest.email.ews.people.meet.criteria";
  private static final String EARLY_WARNING_SYSTEM = "early.warning.system";
  private static final String DISCUSSION_BOARD = "discussion.board";
  private static final String BLOGS = "blogs";
  private static final String JOURNALS = "journals";
  private static final String UNREAD_BLOG_POSTS = "unread.posts";
  private static final String UNREAD_JOURNAL_ENTRYS = "unread.entrys";

  // Keys for the Localized messages used during the creation of the Blitz Message
  private static final String BLITZ_EMAIL_SUBJECT = "blitz.email.subject";
  /**
   * Blitz keys come from the same bundle; the Blitz body key is passed inline because it takes
   * format arguments.
   */
  private static final String BLITZ_EMAIL_TO = "blitz.email.to";

  /**
   * HTML fragments for the digest body. The class names header, sub-header, group-header and
   * bullet match the style block that initDigestEmailMessage writes at the start of every message.
   */
  private static final String HEADER = "<span class=\"header\">";
  private static final String HEADER_END = "</span>";
  private static final String SUB_HEADER = "<span class=\"sub-header\">";
  private static final String SUB_HEADER_END = "</span>";
  private static final String GROUP_HEADER = "<span class=\"group-header\">";
  private static final String GROUP_HEADER_END = "</span>";
  private static final String NEW_LINE = "<br/>";
  private static final String H_LINE = "<hr/>";
  private static final String BULLET = "<span class=\"bullet\">&middot;</span>";

  /**
   * Maps a notification item id to the set of recipient user ids for createBatch. init clears it,
   * and the HashSet per item drops a recipient who appears on several rows.
   */
  private final Map<Id, Set<Id>> _notificationIdToUserIdMap = new HashMap<Id, Set<Id>>();
  private Map<String, Map<String, Map<String, SimpleMessage>>> _sourceTypeMessageMap;

  /** Loader for the target users. */
  private UserDbLoader _userLoader;
  /**
   * Holds one distribution info per notification item id, filled from the first accepted row for
   * that item and cleared by init.
   */
  private final Map<Id, NotificationDistributionInfo> _simpleDistributionMap = new HashMap<Id, NotificationDistributionInfo>();

  /**
   * Digest message templates keyed by source type and then by event type, loaded lazily by
   * getLocalizedDigestMessage.
   */
  private Map<String, Map<String, SimpleMessage>> _digestMessageMap;
  /**
   * Maps a recipient user id to its finished DigestInfo. The digest and Blitz paths share it, and
   * only createBlitzDigestBatch clears it. Each recipient keeps at most one message, because a
   * later put replaces an earlier one.
   */
  private final Map<Id, DigestInfo> _notificationUserIdDigestInfo = new HashMap<Id, DigestInfo>();

  /**
   * Maps a recipient user id to the ids of the notification items whose text went into that
   * recipient's digest; filled by addNotificatonId.
   */
  private final Map<Id, Set<Id>> _userIdToNotificationIdsMap = new HashMap<Id, Set<Id>>();

  /**
   * Maps a source type to the localized module name shown in digest group headers; loaded on first
   * need and reloaded while empty.
   */
  private Map<String, String> _sourceTypeLocalizedModuleNameMap;
  /**
   * Answers whether digest email is enabled for a source and event type; set on first use by init
   * or createDigestBatch.
   */
  private InternalNotificationStoreManager _internalNotificationManager = null;

  /**
   * One buffer is cleared and refilled for each recipient, so completedMessagePerPerson must copy
   * its text into a DigestInfo before the next recipient starts.
   */
  private final StringBuffer digestEmailMessage = new StringBuffer();
  /**
   * Describes the last row added to a digest. A change in any of these starts a new message,
   * course section or group, and the summary methods read the recipient and course from here.
   */
  private Id previousRecipientUserId;
  private Id previousCourseId;
  private String previousSourceType;
  private NotificationMethodSetting.ContextType _currentContextType;

  /**
   * Create a NotificationBatch with a JDBC ResultSet. Each NotificationItem is added to the _simpleDistributionMap only
   * once, while all of its recipients are collected in the _notificationIdToUserIdMap.
   * 
   * @param query
   * @param resultSet
   * @param queryIncludeMap - true to use the unmarshaller of the query, false to build one from the notification mapping.
   * @return NotificationBatch, or null if there are no recipients.
   * @throws NotificationException if a record cannot be processed.
   */
  public NotificationBatch createBatch(Query query, ResultSet resultSet, boolean queryIncludeMap) throws SQLException, PersistenceException
  {
    NotificationBatch notificationBatch = null;
    // Must run first: it empties the maps left by an earlier createBatch and sets up the user
    // loader that getFormattedUserName uses for owner names.
    init();
    // One map lives for the whole call and is handed to the ancestor check of every row.
    HashMap<Id, Boolean> existingAncestors = new HashMap<Id, Boolean>();
    while (resultSet.next())
    {
      processNewRecord(query, resultSet, existingAncestors, queryIncludeMap);
    }

    // Null comes back when no row passed the ancestor check, which includes an empty ResultSet.
    if (_notificationIdToUserIdMap != null && _notificationIdToUserIdMap.size() > 0)
    {
      notificationBatch = new NotificationBatch(_simpleDistributionMap, _notificationIdToUserIdMap);
    }

    return notificationBatch;
  }

  /**
   * Create a NotificationDigestBatch with a JDBC ResultSet.
   * 
   * @param query
   * @param resultSet
   * @return NotificationDigestBatch, or null if there is nothing to send.
   * @throws NotificationException if a record cannot be processed.
   */
  public NotificationDigestBatch createDigestBatch(Query query, ResultSet resultSet) throws SQLException, PersistenceException
  {
    NotificationDigestBatch notificationDigestBatch = null;

    // Unlike createBatch, this method does not call init. The createBatch maps stay as they are,
    // and the digest maps keep entries from earlier calls on this instance.
    if (_userLoader == null)
    {
      _userLoader = UserDbLoader.Default.getInstance();
    }
    if (_internalNotificationManager == null)
      _internalNotificationManager = InternalNotificationStoreManagerFactory.getInstance();

    HashMap<Id, Boolean> existingAncestors = new HashMap<Id, Boolean>();
    while (resultSet.next())
    {
      processNewRecordForDigestMessage(query, resultSet, existingAncestors);
    }

    // add on ews, discussion board, blogs and journals information of the last recipient
    if (previousRecipientUserId != null && previousCourseId != null)
    {
      // The last recipient has no later row to trigger its completion, so its final course
      // summaries and message are closed here. The null checks skip this only when no row has ever
      // been accepted into a digest on this instance.
      getEWSDiscussionBoardInfo();
      completedMessagePerPerson(previousCourseId);
    }

    // Null comes back unless both the message map and the notification id map hold at least one
    // entry.
    if (_notificationUserIdDigestInfo != null && _notificationUserIdDigestInfo.size() > 0 && _userIdToNotificationIdsMap != null
        && _userIdToNotificationIdsMap.size() > 0)
    {
      notificationDigestBatch = new NotificationDigestBatch(_notificationUserIdDigestInfo, _userIdToNotificationIdsMap);
    }

    return notificationDigestBatch;
  }

  /**
   * Create a NotificationDigestBatch of Blitz messages with a JDBC ResultSet.
   * 
   * @param resultSet
   * @return NotificationDigestBatch, or null if there is nothing to send.
   * @throws NotificationException if a record cannot be processed.
   */
  public NotificationDigestBatch createBlitzDigestBatch(ResultSet resultSet) throws SQLException, PersistenceException
  {
    NotificationDigestBatch notificationDigestBatch = null;

    // Only the records of the current ResultSet are kept for the digest batch.
    _notificationUserIdDigestInfo.clear();

    if (_userLoader == null)
    {
      _userLoader = UserDbLoader.Default.getInstance();
    }

    while (resultSet.next())
    {
      processNewRecordForBlitzMessage(resultSet);
    }

    // With no rows, the cleared map stays empty and null comes back.
    if (_notificationUserIdDigestInfo.size() > 0)
    {
      notificationDigestBatch = new NotificationDigestBatch(_notificationUserIdDigestInfo);
    }

    return notificationDigestBatch;
  }

  /**
   * Process a new Blitz Record.
   * 
   * @param rst
   */
  private void processNewRecordForBlitzMessage(ResultSet rst)
  {
    try
    {
      // Blitz rows carry the recipient in user_pk1, not recipient_user_pk1; per JDBC, a NULL
      // column reads as 0.
      Id recipientUserId = Id.generateId(User.DATA_TYPE, rst.getInt(USER_PK1));

      // Get the itemCount of the notifications to be sent to this particular recipient.
      int itemCount = rst.getInt(ITEM_COUNT);
      String courseName = rst.getString(COURSE_NAME);

      Id courseId = Id.generateId(Course.DATA_TYPE, rst.getInt(COURSE_PK1));
      // the message links to the course home
      String host = ConfigurationServiceFactory.getInstance().getBbProperties().getProperty("bbconfig.webserver.fullhostname");
      String relativeUrl = NautilusUtils.getCourseHomeUrl(courseId);
      String courseUrl = UrlUtil.calculateFullUrl(relativeUrl, host);
      // The settings path is URL-encoded because it travels as the url parameter of the portal
      // frameset page.
      String notificationSetting = UrlUtil.calculateFullUrl(
          "/webapps/portal/frameset.jsp?tab_tab_group_id=noActiveTabGroup&url=" + UrlUtil.encodeUrl("/webapps/blackboard/execute/nautilus/notificationSettingsCaret?action=display"), host);

      // Get the subject of the email, which is composed of a localized fixed string with the course name
      String subject = getLocalizedString(BLITZ_EMAIL_SUBJECT) + courseName;

      // Get the localized message which is a formatted string with the following parameters:
      // params{1}: course link, params{2}: itemCount, params{3}: opening of the notification settings link.
      String message = BundleManagerFactory.getInstance().getBundle("nautilus_messages").getString("blitz.email.body",
          "<a href=\"" + courseUrl + "\">" + escapeHtml(courseName) + "</a>", String.valueOf(itemCount), "<a href=\"" + notificationSetting + "\">");
      String to = getLocalizedString(BLITZ_EMAIL_TO);

      // The DigestInfo ties the subject, the HTML body and the To label to this row's course id.
      DigestInfo digestInfo = new DigestInfo(subject, message, to, courseId);

      // A second row for the same recipient replaces the first, so each recipient gets one Blitz
      // message, for the last course read.
      _notificationUserIdDigestInfo.put(recipientUserId, digestInfo);
    }
    catch (Exception e)
    {
      String msg = "Error in processing a ResultSet for creating NotificationDigestBatch";
      NautilusToolbox.logError(msg + ". Exception message: " + e.getMessage(), e);
      // Any failure, including a missing column, aborts the whole batch: it is logged and rethrown
      // as NotificationException, which createBlitzDigestBatch does not catch.
      throw new NotificationException(msg, e);
    }
  }

  /**
   * Perform the initialization for creating a NotificationBatch.
   */
  private void init() throws PersistenceException
  {
    // Clearing here means each createBatch result holds only the rows of its own ResultSet.
    _notificationIdToUserIdMap.clear();
    _simpleDistributionMap.clear();
    if (_userLoader == null)
    {
      _userLoader = UserDbLoader.Default.getInstance();
    }
    if (_sourceTypeMessageMap != null)
    {
      _sourceTypeMessageMap.clear();
    }
    if (_internalNotificationManager == null)
    {
      _internalNotificationManager = InternalNotificationStoreManagerFactory.getInstance();
    }
  }

  /**
   * Process a new Record of the result set.
   * 
   * @param query
   * @param rst
   * @param existingAncestors
   * @param queryIncludeMap
   * @throws NotificationException in case of Exceptions, if required attributes are missing.
   */
  private void processNewRecord(Query query, ResultSet rst, HashMap<Id, Boolean> existingAncestors, boolean queryIncludeMap)
  {
    try
    {
      NotificationItem item;
      try
      {
        if (queryIncludeMap)
        {
          // With queryIncludeMap true, the query's own unmarshaller is used; otherwise one is
          // built from the trimmed static mapping.
          DbUnmarshaller um = ((ExternalSelectQuery) query).getUnmarshaller();
          item = (NotificationItem) um.unmarshall();
        }
        else
        {
          DbUnmarshaller um = ((ExternalSelectQuery) query).buildDbBbObjectMapUnmarshaller(theNotificationMapping);
          item = (NotificationItem) um.unmarshall();
        }
      }
      catch (Exception e)
      {
        // The failure is logged here and again by the outer catch, which wraps it in
        // NotificationException.
        LogServiceFactory.getInstance().logError("Error when processing the new NotificationItem. ", e);
        throw e;
      }
      // Rows give the recipient as an integer key; per JDBC, a NULL column reads as 0.
      Id recipientId = Id.generateId(User.DATA_TYPE, rst.getInt(RECIPIENT_USER_PK1));

      // check if the parent exists if the Notification is one for a Reply
      if (NotificationItemDAO.areAncestorsAvailable(item, recipientId, existingAncestors))
      {
        // Rows whose ancestor check fails are skipped whole: they add no distribution info and no
        // recipient entry.
        String courseName = rst.getString(COURSE_NAME);
        // service_level holds the stored string form, which the course mapping turns into a
        // Course.ServiceLevel enum.
        Course.ServiceLevel courseServiceLevel = (Course.ServiceLevel) CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING.stringToEnum(rst.getString(SERVICE_LEVEL));
        // The group id and name describe this row's group context; only the first accepted row of
        // an item keeps them.
        Id groupId = Id.generateId(Group.DATA_TYPE, rst.getInt(GROUP_ID));
        String groupName = rst.getString(GROUP_NAME);

        // The first row wins. For item N1 on rows for users U1 and then U2, the info is built from
        // the U1 row, including setUserId(U1), and the U2 row only adds U2 to the recipient set.
        if (!_simpleDistributionMap.containsKey(item.getId()))
        {
          NotificationDistributionInfo notificationDistributionInfo = new NotificationDistributionInfo(item);
          notificationDistributionInfo.setCourseName(courseName);
          // The owner name is loaded once per new item; an unknown owner or a load failure gives
          // an empty string.
          notificationDistributionInfo.setOwner(getFormattedUserName(item.getOwnerUserId()));
          // Dates become locale-formatted strings, or empty strings when the item has no such
          // date.
          notificationDistributionInfo.setStartDate(formatDate(item.getStartDate()));
          notificationDistributionInfo.setEndDate(formatDate(item.getEndDate()));
          notificationDistributionInfo.setDueDate(formatDate(item.getDueDate()));
          notificationDistributionInfo.setGroupId(groupId);
          notificationDistributionInfo.setGroupName(groupName);
          notificationDistributionInfo.setUserId(recipientId);
          notificationDistributionInfo.setCourseServiceLevel(courseServiceLevel);
          _simpleDistributionMap.put(item.getId(), notificationDistributionInfo);
        }
        // Runs for every accepted row, so a repeated recipient folds into one set entry.
        addRecipient(item.getId(), recipientId);
      }
    }
    catch (Exception e)
    {
      String msg = "Error in processing a ResultSet for creating NotificationBatch";
      NautilusToolbox.logError(msg + ". Exception message: " + e.getMessage(), e);
      // Any failure stops the whole createBatch call; rows already read stay in the maps until the
      // next init.
      throw new NotificationException(msg, e);
    }
  }

  private NotificationMethodSetting.ContextType getMethodSettingContextType(Id courseId) throws PersistenceException
  {
    // Each call loads the course from the database, and digest processing calls this once per row.
    Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
    // The COMMUNITY service level maps to the ORG context; every other level, including null, maps
    // to COURSE.
    NotificationMethodSetting.ContextType contextType = course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY ? NotificationMethodSetting.ContextType.ORG
        : NotificationMethodSetting.ContextType.COURSE;

    return contextType;
  }

  private void completedMessagePerPerson(Id courseId)
  {
    // The paragraph that initDigestEmailMessage opened is closed before the text is copied.
    endDigestEmailMessage();
    DigestInfo digestInfo = new DigestInfo(getLocalizedString(DIGEST_EMAIL_SUBJECT), digestEmailMessage.toString(),
        getLocalizedString(DIGEST_EMAIL_TO_FIELD), courseId);

    // Stored under previousRecipientUserId, so a recipient must be finished before the previous
    // fields move on. The course id is the last course that recipient's message covered.
    _notificationUserIdDigestInfo.put(previousRecipientUserId, digestInfo);
  }

  private void getEWSDiscussionBoardInfo()
  {
    String ewsInfo;
    // Four summaries are appended in a fixed order: EWS, discussion board, blogs, journals. Each
    // one is added only when the recipient has digest email enabled for that non-event setting in
    // the previous course, and only when it has content.
    String sourceType = NotificationMethodSetting.NonEventMethodSetting.EWS.getSourceType();
    String eventType = NotificationMethodSetting.NonEventMethodSetting.EWS.getEventType();
    // The context type checked here was saved with the last accepted row, so it belongs to
    // previousCourseId.
    if (_internalNotificationManager.isNotificationMethodEnabledForCourseUser(sourceType, eventType, _currentContextType,
        "EM", previousRecipientUserId, previousCourseId, NotificationGeneralSetting.EmailSettingValue.DIGEST))
    {
      ewsInfo = getEWSInfo();
      if (ewsInfo != null)
      {
        digestEmailMessage.append(ewsInfo);
      }
    }

    String discussionBoardInfo;
    sourceType = NotificationMethodSetting.NonEventMethodSetting.DISCUSSIONS.getSourceType();
    eventType = NotificationMethodSetting.NonEventMethodSetting.DISCUSSIONS.getEventType();
    if (_internalNotificationManager.isNotificationMethodEnabledForCourseUser(sourceType, eventType, _currentContextType,
        "EM", previousRecipientUserId, previousCourseId, NotificationGeneralSetting.EmailSettingValue.DIGEST))
    {
      discussionBoardInfo = getDiscussionBoardInfo();
      if (discussionBoardInfo != null)
      {
        digestEmailMessage.append(discussionBoardInfo);
      }
    }

    String blogInfo;
    sourceType = NotificationMethodSetting.NonEventMethodSetting.BLOGS.getSourceType();
    eventType = NotificationMethodSetting.NonEventMethodSetting.BLOGS.getEventType();
    if (_internalNotificationManager.isNotificationMethodEnabledForCourseUser(sourceType, eventType, _currentContextType,
        "EM", previousRecipientUserId, previousCourseId, NotificationGeneralSetting.EmailSettingValue.DIGEST))
    {
      blogInfo = getBlogInfo();
      if (blogInfo != null)
      {
        digestEmailMessage.append(blogInfo);
      }
    }

    String journalInfo;
    sourceType = NotificationMethodSetting.NonEventMethodSetting.JOURNALS.getSourceType();
    eventType = NotificationMethodSetting.NonEventMethodSetting.JOURNALS.getEventType();
    if (_internalNotificationManager.isNotificationMethodEnabledForCourseUser(sourceType, eventType, _currentContextType,
        "EM", previousRecipientUserId, previousCourseId, NotificationGeneralSetting.EmailSettingValue.DIGEST))
    {
      journalInfo = getJournalInfo();
      if (journalInfo != null)
      {
        digestEmailMessage.append(journalInfo);
      }
    }
  }

  /**
   * Process a new Record of the result set for Nautilus Digest Email Message.
   * 
   * @param query
   * @param rst
   * @param existingAncestors
   * @throws NotificationException in case of Exceptions, if required attributes are missing.
   */
  private void processNewRecordForDigestMessage(Query query, ResultSet rst, HashMap<Id, Boolean> existingAncestors)
  {
    try
    {
      // Unlike createBatch, the digest path always uses the query's own unmarshaller.
      DbUnmarshaller um = ((ExternalSelectQuery) query).getUnmarshaller();
      NotificationItem item = (NotificationItem) um.unmarshall();
      Id recipientId = Id.generateId(User.DATA_TYPE, rst.getInt(RECIPIENT_USER_PK1));

      // check if the parent exists if the Notification is one for Reply
      if (NotificationItemDAO.areAncestorsAvailable(item, recipientId, existingAncestors))
      {
        // Rows that fail the ancestor check leave no trace and do not move the previous-row
        // fields.
        String courseName = rst.getString(COURSE_NAME);
        Course.ServiceLevel courseServiceLevel = (Course.ServiceLevel) CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING.stringToEnum(rst.getString(SERVICE_LEVEL));

        // For each NotificationItem of every course for a recipient, determine if the Digest notification setting
        // is turned on and is to be added to the Digest batch
        NotificationMethodSetting.ContextType currentContextType = getMethodSettingContextType(item.getCourseId());
        // The check uses the item's own source and event type and the context of its course. A row
        // that fails it is dropped without affecting section boundaries.
        if (_internalNotificationManager.isNotificationMethodEnabledForCourseUser(item.getSourceType(), item.getEventType(),
            currentContextType, "EM", recipientId, item.getCourseId(), NotificationGeneralSetting.EmailSettingValue.DIGEST))
        {
          NotificationDistributionInfo notificationDistributionInfo = new NotificationDistributionInfo(item);
          notificationDistributionInfo.setCourseName(courseName);
          notificationDistributionInfo.setCourseServiceLevel(courseServiceLevel);
          notificationDistributionInfo.setOwner(getFormattedUserName(item.getOwnerUserId()));
          notificationDistributionInfo.setStartDate(formatDate(item.getStartDate()));
          notificationDistributionInfo.setEndDate(formatDate(item.getEndDate()));
          notificationDistributionInfo.setDueDate(formatDate(item.getDueDate()));
          notificationDistributionInfo.setUserId(recipientId);

          // The resolver fills the template placeholders from this item's distribution info.
          Resolver resolver = DistributionMessageFormatter.getResolver(notificationDistributionInfo);
          SimpleMessage simpleMessage = getLocalizedDigestMessage(notificationDistributionInfo);
          // Items whose source and event type have no digest template are dropped: no notification
          // id is recorded and no line is written.
          if (simpleMessage != null)
          {
            // Only items that get a line in the message are recorded against the recipient.
            addNotificatonId(item.getId(), recipientId);
            String messageBody = simpleMessage.getBody();
            messageBody = resolver.resolve(messageBody);
            // Worked example with rows (U1,C1,blog), (U1,C1,blog), (U1,C2,discussion),
            // (U2,C1,blog). Row 1 opens U1's message with C1's header and a blog group, and row 2
            // adds only a bullet. Row 3 appends C1's summaries, then C2's header and a discussion
            // group. Row 4 appends C2's summaries, stores U1's message with course C2, and opens
            // U2's message with C1's header and a blog group.
            Id currentRecipientUserId = recipientId;
            Id currentCourseId = item.getCourseId();
            String currentSourceType = item.getSourceType();

            // When new recipient ,initiate the new digest email message for this recipient
            if (!currentRecipientUserId.equals(previousRecipientUserId))
            {
              // Don't do this for the first recipient
              if (previousRecipientUserId != null)
              {
                // Closing the previous recipient must come first, because it reads the previous
                // fields and the shared buffer, which the next lines overwrite.
                getEWSDiscussionBoardInfo();
                completedMessagePerPerson(previousCourseId);
              }
              // append the course header
              initDigestEmailMessage();
              // A new recipient's first course header is written here. The course-change branch
              // below skips its header when the recipient changed, so the header is not written
              // twice.
              digestEmailMessage.append(H_LINE);
              digestEmailMessage.append(SUB_HEADER + getLocalizedString(DIGEST_EMAIL_COURSE) + escapeHtml(courseName) + SUB_HEADER_END + NEW_LINE);
            }

            // append Discussion Board info and EWS info when the course ID is changed and the current recipient is same
            // as previous recipient
            if (!currentCourseId.equals(previousCourseId))
            {
              // get Discussion Board info not for the first course that recipient registered
              if (previousCourseId != null && currentRecipientUserId.equals(previousRecipientUserId))
              {
                // get ews and Discussion Board info
                getEWSDiscussionBoardInfo();
              }
              // append course header when the current recipient is same as previous recipient
              if (previousCourseId != null && currentRecipientUserId.equals(previousRecipientUserId))
              {
                // For the same recipient, the previous course's summaries are appended before this
                // new course header, so each course's EWS and unread counts sit under that course.
                digestEmailMessage.append(H_LINE);
                digestEmailMessage.append(SUB_HEADER + getLocalizedString(DIGEST_EMAIL_COURSE) + escapeHtml(courseName) + SUB_HEADER_END + NEW_LINE);
              }
            }

            // When new source type, initiate a new source type
            if (!currentSourceType.equals(previousSourceType) || !currentRecipientUserId.equals(previousRecipientUserId))
            {
              // A group header is written when the source type changes or a new recipient starts.
              // A course change alone, with the same source type, adds no new group header.
              if (_sourceTypeLocalizedModuleNameMap == null || _sourceTypeLocalizedModuleNameMap.size() == 0)
              {
                // Loaded on first need, and loaded again while the map is empty.
                _sourceTypeLocalizedModuleNameMap = DiscoverableModuleFactory.getDiscoverableModuleSourceTypeLocalizedModuleNameMap();
              }
              // A source type missing from the map prints as "null" in the header, by Java string
              // concatenation.
              digestEmailMessage.append(GROUP_HEADER + _sourceTypeLocalizedModuleNameMap.get(currentSourceType) + ":" + GROUP_HEADER_END + NEW_LINE);
            }
            // Each accepted row adds one bullet line holding its resolved template text.
            digestEmailMessage.append(BULLET + messageBody + NEW_LINE);
            // These four fields carry state from row to row and from call to call; they are never
            // reset, so a second call to createDigestBatch continues from the last recipient of
            // the previous one.
            previousRecipientUserId = currentRecipientUserId;
            previousCourseId = currentCourseId;
            previousSourceType = currentSourceType;
            _currentContextType = currentContextType;
          }
        }
      }
    }
    catch (Exception e)
    {
      String msg = "Error in processing a ResultSet for creating NotificationDigestBatch";
      NautilusToolbox.logError(msg + ". Exception message: " + e.getMessage(), e);
      // As in createBatch, one bad row aborts the whole digest batch; partial text stays in the
      // buffer and the previous-row fields keep their values.
      throw new NotificationException(msg, e);
    }
  }

  private String getEWSInfo()
  {
    // Rules are read for the recipient and course being closed, taken from the previous-row
    // fields.
    List<NotificationRuleDisplay> ewsItems = _notificationStoreManager.getNotificationRuleDisplayForEnrolledCourse(previousRecipientUserId, previousCourseId);
    StringBuilder ewsInfo = new StringBuilder();
    // With no rules nothing is built and null is returned, so the caller appends nothing.
    if (ewsItems != null && ewsItems.size() != 0)
    {
      ewsInfo.append(GROUP_HEADER + getLocalizedString(EARLY_WARNING_SYSTEM) + ":" + GROUP_HEADER_END + NEW_LINE);
      for (NotificationRuleDisplay rule : ewsItems)
      {
        // Example: a rule named A<B with a warned count of 3 gives a bullet with the rule label,
        // then "A&lt;B - 3 ", then the people-meet-criteria label.
        ewsInfo.append(BULLET + getLocalizedString(DIGEST_EMAIL_EWS_RULE) + escapeHtml(rule.getRuleName()) + " - " + rule.getWarnedCount() + " " + getLocalizedString(DIGEST_EMAIL_EWS_PEOPLE_MEET_CRITERIA) + NEW_LINE);
      }
    }
    if (ewsInfo.length() != 0)
    {
      return ewsInfo.toString();
    }
    return null;
  }

  private String getDiscussionBoardInfo()
  {
    String discussionInfo = null;
    int unreadMessageCount = 0;
    try
    {
      unreadMessageCount = DiscussionBoardUnreadCountsManagerImpl.getDBTotalUnreadCountsForUserAndCourse(previousRecipientUserId,
          previousCourseId);
      // A count of 0 returns null; any other count adds a header and one bullet showing the count.
      if (unreadMessageCount != 0)
      {
        discussionInfo = GROUP_HEADER + getLocalizedString(DISCUSSION_BOARD) + ":" + GROUP_HEADER_END + NEW_LINE;
        discussionInfo += BULLET + getLocalizedString(DIGEST_EMAIL_UNREAD_MESSAGE) + unreadMessageCount + NEW_LINE;
      }
      return discussionInfo;
    }
    catch (Exception e)
    {
      String msg = "Exception occured in DiscussionBoardUnreadCountsManagerImpl.getDBNotificationsForUser()";
      NautilusToolbox.logError(msg + ". Exception message: " + e.getMessage(), e);
      // Errors here abort the whole digest batch, not just this summary.
      throw new NotificationException(msg, e);
    }
  }

  private String getBlogInfo()
  {
    String blogInfo = null;
    int unreadCount = 0;
    try
    {
      // The last argument false selects blog posts; getJournalInfo calls the same method with true
      // for journal entries.
      unreadCount = BlogUnreadCountsManagerImpl.getInstance().getBlogUnreadPostsCountByUserAndCourse(previousRecipientUserId, previousCourseId,
          false);
      if (unreadCount != 0)
      {
        blogInfo = GROUP_HEADER + getLocalizedString(BLOGS) + ":" + GROUP_HEADER_END + NEW_LINE;
        // The count comes before the label, as in "4 " followed by the unread posts text; the
        // discussion board summary puts the label first.
        blogInfo += BULLET + unreadCount + " " + getLocalizedString(UNREAD_BLOG_POSTS) + NEW_LINE;
      }
      return blogInfo;

    }
    catch (Exception e)
    {
      String msg = "Exception occured in BlogUnreadCountsManagerImpl.getBlogUnreadPostsCountByUserAndCourse()";
      NautilusToolbox.logError(msg + ". Exception message: " + e.getMessage(), e);
      throw new NotificationException(msg, e);
    }
  }

  private String getJournalInfo()
  {
    String journalInfo = null;
    int unreadCount = 0;
    try
    {
      unreadCount = BlogUnreadCountsManagerImpl.getInstance().getBlogUnreadPostsCountByUserAndCourse(previousRecipientUserId, previousCourseId,
          true);
      if (unreadCount != 0)
      {
        journalInfo = GROUP_HEADER + getLocalizedString(JOURNALS) + ":" + GROUP_HEADER_END + NEW_LINE;
        journalInfo += BULLET + unreadCount + " " + getLocalizedString(UNREAD_JOURNAL_ENTRYS) + NEW_LINE;
      }
      return journalInfo;
    }
    catch (Exception e)
    {
      String msg = "Exception occured in BlogUnreadCountsManagerImpl.getBlogUnreadPostsCountByUserAndCourse()";
      NautilusToolbox.logError(msg + ". Exception message: " + e.getMessage(), e);
      throw new NotificationException(msg, e);
    }
  }

  private void addRecipient(Id notificationId, Id userId)
  {
    // The set is created on an item's first accepted row and added to on later rows.
    Set<Id> userIdsSet = _notificationIdToUserIdMap.get(notificationId);
    if (userIdsSet == null)
    {
      userIdsSet = new HashSet<Id>();
      _notificationIdToUserIdMap.put(notificationId, userIdsSet);
    }
    userIdsSet.add(userId);
  }

  private void addNotificatonId(Id notificationId, Id userId)
  {
    // Null or unset ids are skipped without notice, so such an item's line can appear in the
    // message text without being recorded.
    if (notificationId == null || !notificationId.getIsSet() || userId == null || !userId.getIsSet())
      return;

    Set<Id> notificationIdsSet = _userIdToNotificationIdsMap.get(userId);
    if (notificationIdsSet == null)
    {
      notificationIdsSet = new HashSet<Id>();
      _userIdToNotificationIdsMap.put(userId, notificationIdsSet);
    }
    notificationIdsSet.add(notificationId);
  }

  /**
   * Get the fully formatted User name given an userPk, using the Default formatting.
   * 
   * @param userId id of (target) User whose name need to be fetched
   * @return Formatted (target) User name
   */
  private String getFormattedUserName(Id userId)
  {
    // Returns an empty string, not null, for a null id, for a user that loads as null, or on a
    // PersistenceException, which is logged and swallowed. Other exceptions propagate to the row's
    // catch.
    String userName = "";
    if (userId != null)
    {
      try
      {
        User user = _userLoader.loadById(userId);
        if (user != null)
        {
          // Formatting follows the current locale's default name pattern.
          userName = LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.DEFAULT);
        }
      }
      catch (PersistenceException pe)
      {
        NautilusToolbox.logError("Error in loading information for Owner target user with id: " + userId + ". ", pe);
      }
    }
    return userName;
  }

  private SimpleMessage getLocalizedDigestMessage(NotificationDistributionInfo notificationData)
  {
    // Loaded on first use, and loaded again while the map is null or empty.
    if (_digestMessageMap == null || _digestMessageMap.size() == 0)
    {
      _digestMessageMap = DiscoverableModuleFactory.getDiscoverableModuleDigestMessageMap();
    }
    SimpleMessage message = null;
    // Null is returned for a missing source or event type, an unknown source type or an unknown
    // event type; the digest caller then drops the row.
    if (_digestMessageMap != null && notificationData != null && StringUtil.notEmpty(notificationData.getSourceType())
        && StringUtil.notEmpty(notificationData.getEventType()))
    {
      Map<String, SimpleMessage> eventMap = _digestMessageMap.get(notificationData.getSourceType());
      if (eventMap != null && eventMap.size() > 0)
      {
        message = eventMap.get(notificationData.getEventType());
      }
    }

    return message;
  }

  private String formatDate(Calendar date)
  {
    String dateValue = "";
    if (date != null)
    {
      // Uses the current locale with the FULL date style and the LONG time style.
      dateValue = LocaleManagerFactory.getInstance().getLocale().formatDateTime(date.getTime(), BbLocale.Date.FULL, BbLocale.Time.LONG);
    }
    return dateValue;
  }

  private String getLocalizedString(String msgKey)
  {
    // Every lookup goes to the nautilus_messages bundle through the factory; nothing is cached
    // here.
    return BundleManagerFactory.getInstance().getBundle("nautilus_messages").getString(msgKey);
  }

  /**
   * Escapes the five HTML-special characters, for example "A&B <1>" becomes "A&amp;B &lt;1&gt;";
   * null passes through as null.
   */
  private static String escapeHtml(String text)
  {
    if (text == null)
    {
      return null;
    }
    // The builder starts at the input length; escaped characters make the output longer, and the
    // builder grows as needed.
    StringBuilder sb = new StringBuilder(text.length());
    for (char c : text.toCharArray())
    {
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private void initDigestEmailMessage()
  {
    // Clears whatever the previous recipient left, so each message starts with its own style
    // block.
    digestEmailMessage.delete(0, digestEmailMessage.length());
    // A new SimpleDateFormat is made on each call. The header date is the current day as a
    // four-digit year, month and day joined by slashes, taken when this recipient's message
    // starts.
    DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    Date date = new Date();
    digestEmailMessage.append("<style type=\"text/css\">");
    digestEmailMessage.append("<!--");
    digestEmailMessage.append(".header {font-size: 21px; font-weight:bold;}");
    digestEmailMessage.append(".sub-header {font-size: 19px; font-weight:bold;}");
    digestEmailMessage.append(".group-header {text-decoration:underline}");
    digestEmailMessage.append(".bullet {font-weight:bold; padding-right:8px;}");
    digestEmailMessage.append("p{ font-family:Verdana, Arial, Helvetica, sans-serif; font-size:13px;}");
    digestEmailMessage.append("-->");
    digestEmailMessage.append("</style>");
    digestEmailMessage.append("<p>");
    digestEmailMessage.append(HEADER + getLocalizedString(DIGEST_EMAIL_FIRST_LINE) + " " + dateFormat.format(date) + HEADER_END + NEW_LINE);
  }

  private void endDigestEmailMessage()
  {
    // Closes the paragraph opened by initDigestEmailMessage; completedMessagePerPerson calls this
    // just before copying the buffer.
    digestEmailMessage.append("</p>");
  }
}
