/*
 * Publishes and maintains notification items for individual and group assignments through the
 * discovery manager, and answers the framework's questions about those items. Assignment add,
 * modify and delete calls pass through handleAssignmentNotification, which checks that the
 * course's content-area tool is available and then dispatches to add, update or delete helpers.
 * These helpers build SchedulableItem values keyed by a SourceId of the outcome definition id, the
 * "AS" source type and an event type. Attempt submissions create AvailableItem entries keyed by
 * outcome definition (parent) and attempt (source), marked late or on time by comparing the
 * current time with the due date. Later framework calls (getRecipients, getSourceUrl,
 * handleActorAction, handleNotificationAction) decode these same SourceId shapes to pick
 * recipients and build link URLs.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.coursecontent.AssignmentManagerFactory;
import blackboard.platform.coursecontent.CourseContentManager;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentManager;
import blackboard.platform.coursecontent.GroupAssignmentManagerFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.NautilusGradeColumnModule;
import blackboard.platform.nautilus.AvailableItem;
import blackboard.platform.nautilus.BaseDiscoverableModule;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.DiscoverableModuleCharacteristics;
import blackboard.platform.nautilus.MessageBolus;
import blackboard.platform.nautilus.NotificationEventInfo;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.NotificationRegistrationInfo;
import blackboard.platform.nautilus.SchedulableItem;
import blackboard.platform.nautilus.SimpleNotificationItem;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NautilusAction;
import blackboard.platform.nautilus.internal.NautilusEvent;
import blackboard.platform.nautilus.internal.NautilusSource;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DiscoveryManager;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * The NautilusAssignmentModule handles the notification events for the Assignment
 * tool (individual and group assignments): Assignment Available, Assignment Due,
 * Assignment Overdue and Assignment Attempt submitted (on time or late).
 * 
 * The available and due notifications are scheduled when the Assignment is added,
 * then modified whenever the Assignment attributes are modified. The attempt
 * notifications are added when a student submits an attempt.
 * 
 */
public class NautilusAssignmentModule extends BaseDiscoverableModule implements
DiscoverableModule, AssignmentEventHandler
{
  /**
   * Source type stamped on every SourceId built here; getRecipients answers only for notifications
   * whose source type equals this value.
   */
  public static final String NAUTILUS_SOURCE_TYPE = "AS";
  public static final String ASSIGNMENT_RETURN_URL = "/webapps/blackboard/execute/UploadAssignment?content_id=&course_id=";
  /**
   * Returned by getResourceBundleForNautilusMessages as the bundle in which event and action
   * message keys are looked up.
   */
  public static final String BUNDLE_NAME = "assignment";
  public static final String GROUPASSIGNMENT = "_GA";

  /**
   * Every add, update, attempt and startup path first checks that this tool is available in the
   * course, and getParentTool returns it.
   */
  public static final CourseNavigationApplicationType PARENT_TOOL = CourseNavigationApplicationType.CONTENT_AREA;

  /**
   * Shared descriptor returned by getSourceInfo; it pairs the source type with the "module.name"
   * key and the parent tool.
   */
  private static final NautilusSource sourceInfo = new NautilusSource(NAUTILUS_SOURCE_TYPE, "module.name", PARENT_TOOL);

  // Events
  public static final String ASSIGNMENT_AVAILABLE_EVENT 		= "AS_AVAIL";
  /**
   * Built by suffixing, so the value is "AS_AVAIL_RESEND".
   */
  public static final String ASSIGNMENT_AVAILABLE_RESEND_EVENT 	= ASSIGNMENT_AVAILABLE_EVENT + "_RESEND";
  /**
   * Attempt notifications use either this type or the late type; the handlers pick late only when
   * a due date exists and the submission time is after it.
   */
  public static final String ASSIGNMENT_SUBMIT_ATTEMPT_EVENT	= "AS_ATTEMPT";
  public static final String ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT = "AS_LATE_ATTEMPT";
  /**
   * Group variants have their own event types, so deleteNotification and getRecipients can tell
   * group and individual items apart by event type alone.
   */
  public static final String GROUPASSIGNMENT_AVAILABLE_EVENT = "AS_GA_AVAIL";
  /**
   * Built by suffixing, so the value is "AS_GA_AVAIL_RESEND".
   */
  public static final String GROUPASSIGNMENT_AVAILABLE_RESEND_EVENT = GROUPASSIGNMENT_AVAILABLE_EVENT
      + "_RESEND";
  public static final String GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT = "AS_GA_ATTEMPT";
  public static final String GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT = "AS_GA_LATE_ATTEMPT";
  
  /**
   * Each action pairs a key, a label key and a kind; handleNotificationAction routes "VA" to the
   * content display page, while "VAA" shares the label but routes to the upload page.
   */
  private static final NautilusAction VIEW_ASSIGNMENT_ACTION = new NautilusAction(
      "VA", "action.viewAssignment", NautilusAction.ActionKind.NAVIGATE);
  private static final NautilusAction VIEW_ATTEMPT_ACTION = new NautilusAction(
      "VAA", "action.viewAssignment", NautilusAction.ActionKind.NAVIGATE);
  private static final NautilusAction TAKE_ASSIGNMENT_ACTION = new NautilusAction(
      "TA", "action.takeAssignment", NautilusAction.ActionKind.NAVIGATE);
  /**
   * Both "GA" and its group counterpart "GGA" lead to the grade center in
   * handleNotificationAction.
   */
  private static final NautilusAction GRADE_ATTEMPT_ACTION = new NautilusAction(
      "GA", "action.gradeAssignment", NautilusAction.ActionKind.NAVIGATE);
  /**
   * "GSA" and "GOSA" are resolved by handleActorAction to the grading page of the one attempt
   * named by the SourceId.
   */
  private static final NautilusAction GRADE_SPECIFIC_ATTEMPT_ACTION = new NautilusAction(
      "GSA", "action.gradeAssignment", NautilusAction.ActionKind.NAVIGATE);
  private static final NautilusAction GRADE_OVERDUE_SPECIFIC_ATTEMPT_ACTION = new NautilusAction(
      "GOSA", "action.gradeAssignment", NautilusAction.ActionKind.NAVIGATE);
  private static final NautilusAction GROUP_GRADE_ATTEMPT_ACTION = new NautilusAction(
      "GGA", "action.gradeAssignment", NautilusAction.ActionKind.NAVIGATE);
  /**
   * "GGSA" is resolved by handleActorAction to the grading page of the group attempt that owns the
   * notified attempt.
   */
  private static final NautilusAction GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION = new NautilusAction(
      "GGSA", "action.gradeAssignment", NautilusAction.ActionKind.NAVIGATE);

  /**
   * Lazily built cache: the first getCharacteristics call fills it from loadEvents, and later
   * calls reuse that instance.
   */
  private static DiscoverableModuleCharacteristics _characteristics = null;

  // The outcome definition category of assignments; the value is hardcoded.
  private static final String OUTCOME_DEFINITION_CATEGORY = "Assignment.name";

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.nautilus.DiscoverableModule#getCharacteristics()
   */
  @Override
  public DiscoverableModuleCharacteristics getCharacteristics()
  {
    // Loading events reads distributor messages for every event type, so this is done once rather
    // than on each call.
    if (_characteristics == null)
      _characteristics = new DiscoverableModuleCharacteristics(loadEvents());

    return _characteristics;
  }

  /**
   * Entry point for assignment add, modify and delete. oldNotification is used only by MODIFY, and
   * groupIdsChanged only affects how recipients are updated. Any failure after the assertions is
   * logged and swallowed, so the caller's assignment operation is never interrupted by
   * notification errors.
   */
  public static void handleAssignmentNotification(Content content,
      OutcomeDefinition outcomeDefinition, Operation notificationOperation,
      SimpleNotificationItem oldNotification, boolean isGroupAssignment, boolean groupIdsChanged)
  {
    // These assertions run outside the try block, so a null content or operation reaches the
    // caller instead of being logged.
    NautilusToolbox.assertNotNull(content, "content");
    NautilusToolbox.assertNotNull(notificationOperation, "notificationOperation");
    
    try
    {
    	// When the content-area tool is unavailable in the course, nothing is added, updated or
    	// deleted.
    	if(checkToolAvailablity(PARENT_TOOL, content.getCourseId()))
    	{
    		switch (notificationOperation)
    		{
    		// Add an Assignment Available notification.
    		case ADD:
    			addAssignmentNotification(content, outcomeDefinition, isGroupAssignment);
    			break;
    			// Delete an Assignment.
    		case DELETE:
    			// Both flags are true, so every event type for this outcome definition is removed
    			// along with all of its on-time and late attempt notifications.
    			deleteAssignmentNotification(outcomeDefinition, isGroupAssignment, true, true);
    			break;
    			// Update an Assignment.
    		case MODIFY:
    			// MODIFY compares the old snapshot with one built from the current content, and
    			// changes the scheduled items only when the two differ.
    			updateAssignmentNotification(content, outcomeDefinition, oldNotification, isGroupAssignment, groupIdsChanged);
    			break;
    		default:
    			break;
    		}
    	}	
    }
    catch (Exception e)
    {
      // Collects every argument into one diagnostic line; the outcome definition id is guarded
      // because DELETE and MODIFY may receive a null definition.
      StringBuilder message = new StringBuilder();
      message.append("Error handling assignment notification: [");
      message.append("Notification Operation: " + notificationOperation);
      message.append("; Content: " + content.getId());
      message.append("; oldNotification: " + oldNotification);
      message.append("; Content: " + content.getId());
      message.append("; outcomeDefinition: " + (outcomeDefinition == null ? "null" : outcomeDefinition.getId()));
      message.append("; groupIdsChanged: " + groupIdsChanged);
      message.append("]");

      // The error is only logged here; nothing is rethrown and handleError is not called.
      NautilusToolbox.logError(message.toString(), e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.nautilus.DiscoverableModule#getSourceUrl
   * (blackboard.platform.nautilus.SourceId, blackboard.persist.Id,
   * blackboard.persist.Id)
   */
  @Override
  public String getSourceUrl(SourceId sourceId, Id courseId, Id userId)
      throws NotificationException
  {
    // Attempt events carry the outcome definition id as parent and the attempt id as source, which
    // is the shape the submission handlers write; every other event falls through to the
    // assignment page.
    String event = sourceId.getEventType();
    
    if (NautilusToolbox.equalsAny(event, ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, 
    		GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT, GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT))
    {
      try
      {
        // The external id strings stored in the SourceId are turned back into typed ids for the
        // URL builders.
        Id outcomeDefId = Id.generateId(OutcomeDefinition.DATA_TYPE, sourceId.getParentIdString());
        Id attemptId = Id.generateId(Attempt.DATA_TYPE, sourceId.getSourceIdString());
        // The membership of the requesting user in the course supplies the courseMembershipId
        // parameter of the grading link.
        CourseMembership membership = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, userId);

        if (NautilusToolbox.equalsAny(event, ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, ASSIGNMENT_SUBMIT_ATTEMPT_EVENT))
        {
          // Individual attempts link straight to the attempt's grading page, wrapped in the portal
          // frameset.
          return getAssignmentSubmittedReturnUrl(outcomeDefId, courseId, attemptId, membership.getId(), true);
        }
        else
        {
          // The group grading page is keyed by group attempt, so the notified member attempt is
          // loaded to find the group attempt it belongs to.
          Id groupAttemptId = AttemptDAO.get().loadById(Id.generateId(AttemptDetail.DATA_TYPE, sourceId.getSourceIdString())).getGroupAttemptId();
          return getGroupAssignmentSubmittedReturnUrl(outcomeDefId, courseId, groupAttemptId, membership.getId(), true);
        }
      }
      catch (Exception e)
      {
        // Unlike the notification handlers, this method logs the failure and also rethrows it
        // wrapped, so the caller gets no URL.
        NautilusToolbox.logError("Error getting source url for assignment notification: " + sourceId, e);
        throw new NotificationException("Error getting source url for assignment notification: " + sourceId, e);
      }
    }

    // default url (for available and due events)
    return getAssignmentReturnUrl(sourceId.getContentId(), courseId, true);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.nautilus.DiscoverableModule#getRecipients
   * (blackboard.platform.nautilus.internal.NotificationItem)
   */
  @Override
  public NotificationItemComposite getRecipients(NotificationItem notification)
  {
    // Stays null for other source types, for unmatched event types and after any exception, so
    // callers must handle a null composite.
    NotificationItemComposite result = null;

    try
    {
      if (notification != null)
      {
        String event = notification.getEventType();

        // Only notifications created by this module, with source type "AS", are resolved; all
        // others return null.
        if (notification.getSourceType().equals(NAUTILUS_SOURCE_TYPE))
        {
          // Available events and due events of individual assignments go from instructors to all learners.
          if (ASSIGNMENT_AVAILABLE_EVENT.equals(event) || ("DUE".equals(event)
              && !ContentDbLoader.Default.getInstance().loadById(notification.getCourseContentId()).getIsGroupContent()))
          {
            // A DUE event for group content fails the test above and is caught by the group branch
            // below, so the content is loaded only to settle DUE events.
            return new NotificationItemComposite(notification, DiscoverableItem.defaultInstructors, DiscoverableItem.defaultLearners, DiscoverableItem.RecipientDeletionPolicy.NONE);
          }
          else if (NautilusToolbox.equalsAny(event, ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT))
          {
            // The stored owner of the attempt notification is the sender, and instructors receive
            // it; REPLACE_RELATED is passed as the recipient deletion policy.
            return new NotificationItemComposite(notification, NotificationActors.createUser(notification.getOwnerUserId(), null), 
                DiscoverableItem.defaultInstructors, DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED);
          }
          else if (NautilusToolbox.equalsAny(event, GROUPASSIGNMENT_AVAILABLE_EVENT, "DUE"))
          {
            // Recipients are the groups attached to the content; getGroupIdsByContentId returns
            // null rather than an empty set when none exist.
            return new NotificationItemComposite(notification, DiscoverableItem.defaultInstructors, NotificationActors.createGroups(
                getGroupIdsByContentId(notification.getCourseContentId())), DiscoverableItem.RecipientDeletionPolicy.NONE);
          }
          else if (NautilusToolbox.equalsAny(event, GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT, GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT))
          {
            // The source pk1 is the member attempt id. The group comes from attempt, then group
            // attempt, then group assignment; the submitting user comes from the attempt's grade,
            // then its course membership.
            AttemptDetail attempt = AttemptDAO.get().loadById(Id.generateId(AttemptDetail.DATA_TYPE, notification.getSourcePk1ExternalString()));
            GroupAttempt groupAttempt = attempt.getGroupAttempt();
            GroupAssignment groupAssignment = groupAttempt.getGroupAssignment();
            
            // each attempt belongs to a group, also for late attempts.
            Id groupId = groupAssignment.getGroupId();
            GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
            CourseMembership courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(gradeDetail.getCourseUserId());
            Id userId = courseUser.getUserId();
            
            return new NotificationItemComposite(notification, NotificationActors.createGroupUser(userId, groupId, null), DiscoverableItem.defaultInstructors, DiscoverableItem.RecipientDeletionPolicy.NONE); 
          }
        }
      }
    }
    catch (Exception e)
    {
      // Failures are logged with the notification id and the method falls through to return null.
      NautilusToolbox.logError("Error get recipients for notification id:  " + notification.getId().toExternalString(), e);
    }

    return result;
  }

  @Override
  public boolean isOutcomeDefinitionCategory(String categoryName)
  {
    // Assignment items are recognised by the fixed outcome-definition category "Assignment.name".
    return StringUtil.isEqual(categoryName, OUTCOME_DEFINITION_CATEGORY);
  }

  @Override
  public void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem)
  {
    // Items from other categories are ignored; the group flag is taken from the new item, not the
    // old one.
    if (newItem != null && isOutcomeDefinitionCategory(newItem.getOutcomeDefinitionCategory()))
    {
      updateAssignmentNotification(oldItem, newItem, newItem.getIsGroupContent());
    }
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see
   * blackboard.platform.nautilus.DiscoverableModule#getResourceBundleForNautilusMessages()
   */
  @Override
  public String getResourceBundleForNautilusMessages()
  {
    return BUNDLE_NAME;
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.nautilus.DiscoverableModule#getSourceInfo
   */
  @Override
  public NautilusSource getSourceInfo()
  {
    return sourceInfo;
  }

  @Override
  public void resendNewNotification(SimpleNotificationItem notification, NotificationActors senders, NotificationActors receivers)
  {
    // A null notification is ignored without logging.
    if (null == notification) 
      return; 
    
    try
    {
      // At least one actor set and a set content id are needed; the IllegalArgumentException
      // thrown here is caught below, logged and passed to handleError.
      if ((senders == null && receivers == null) || notification.getContentId() == null || !notification.getContentId().getIsSet())
      {
        throw new IllegalArgumentException("Invalid parameters passed in to resendNewNotification() in NautilusAssignmentModule.");
      }
      

      // If the notification is unavailable just return. 
      if(isNotificationAvailable(notification.getContentId()))
      {  
        // Reached only when the assignment's content is currently available.
        DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
        
        // Re-send the DUE notification to the given receivers.
        if(notification.getAttemptId() == null && receivers != null && notification.getDueDate() != null)
        {
          // Without an attempt id the DUE item is rebuilt from the notification, and the given
          // receivers are added or appended to it, with senders derived from the due date.
          SchedulableItem schedulable = populateSchedulableItemForAssignment(notification, "DUE");
          discoveryManager.addOrAppendActors(schedulable, getSendersForDueEvent(notification.getDueDate()), receivers, DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED); 
          
        }
        // For any of the attempt events, we add the original attempt's status with the 
        // recipient
        else if(notification.getAttemptId() != null && senders != null)
        {      
          // With an attempt id, the late or on-time event type is derived again from the stored
          // attempt date, so the resent item matches the original SourceId.
          AttemptDetail attemptDetail = AttemptDAO.get().loadById(notification.getAttemptId());
          
          String eventType =  getSubmitAttemptEvent(notification.getDueDate(), attemptDetail.getAttemptDate(),notification.getIsGroupContent());
          SchedulableItem schedulable = populateSchedulableItemForAssignment(notification,eventType);
          
          if(schedulable != null)
          {
            // The instructors are the recipients.
            receivers = DiscoverableItem.defaultInstructors;

            // Since we are just re-sending an existing notification, we will set the existing
            // registration status to NEUTER so that it is marked as already read
            senders.setInitialStatus(NotificationItemRecipient.Status.NEUTER);
            // Any receivers passed in are replaced by the default instructors before this call,
            // because attempt notifications always go to instructors.
            discoveryManager.addOrAppendActors(schedulable, senders, receivers, DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED);
          }
        }
      }   
    }
    catch (Exception e)
    {
      // Failures are logged with the course id and title and then handed to handleError under the
      // add-notification message key.
      NautilusToolbox.logError("Error in resending Assignment Available notification for course id:  " +
          notification.getCourseId().toExternalString() + ", and Assignment: " +
          notification.getTitle() , e);
      
      handleError(e, "nautilus.add.notification.generic.error");
    }
  } 
  
  /**
   * Returns the content's availability flag. It returns false when the content cannot be loaded,
   * throws IllegalArgumentException for a null or unset id, and logs and rethrows persistence
   * failures so callers' own handlers see them.
   */
  private static boolean isNotificationAvailable(Id contentId) throws PersistenceException
  {
    boolean isNotificationAvailable = false;
      
    if(contentId != null && contentId.getIsSet())
    {   
      try
      {
        Content content = ContentDbLoader.Default.getInstance().loadById(contentId);
        
        if(content != null)
        {
        
          isNotificationAvailable = content.getIsAvailable();
        }  
    
      }
      catch (PersistenceException pe)
      {
        NautilusToolbox.logError("Error to find Content associated with id :  " +
          contentId.toExternalString() + ", Exception: " + pe.getMessage(), pe);
        
        throw pe;
      }
    }
    else
    {
      throw new IllegalArgumentException("Invalid contentId passed in to isNotificationAvailable() in NautilusAssignmentModule");
    }
          
    return isNotificationAvailable;
  }
  
  /**
   * An attempt is late when a due date exists and the attempt date is missing or strictly after
   * it. With a due time of 10:00, an attempt at 10:00 is on time and one at 10:01 is late; with no
   * due date, every attempt is on time.
   */
  private static String getSubmitAttemptEvent(Calendar dueDate, Calendar attemptDate, boolean isGroupAssignment)
  {
    // This default is kept only for an individual assignment that is not late; the group branch
    // always overwrites it.
    String event = ASSIGNMENT_SUBMIT_ATTEMPT_EVENT;

    if(!isGroupAssignment)
    {
      if(dueDate != null && (attemptDate == null || attemptDate.after(dueDate)))
      {
        event = ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT;
      }
    }
    else
    {
      if(dueDate != null && (attemptDate == null || attemptDate.after(dueDate)))
      {
        event = GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT;
      }else
      {
        event = GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT;
      }
    }
    return event;
  }

  /**
   * Turns a grade action on one attempt notification into a URL. Items with no parent outcome
   * definition go to the grade center, the specific-attempt actions go to grading pages, and any
   * other action yields null. Every failure is logged and rethrown as a NotificationException.
   */
  @Override
  public String handleActorAction(SourceId sourceId, Id userId, String action)
  {
    DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
    
    try
    {
      CourseMembershipDbLoader courseMembershipLoader = CourseMembershipDbLoader.Default.getInstance();
      // The stored notification supplies the course id, which is needed to look up the acting
      // user's membership.
      DiscoverableItem item = discoveryManager.getNotification(sourceId);
      String outcomeDefExtStrId = sourceId.getParentPk1ExternalString();
      // The source pk1 is read as an attempt id before the action is known, so this id is unused
      // for branches that don't need it.
      Id attemptId = Id.generateId(AttemptDetail.DATA_TYPE, sourceId.getSourcePk1ExternalString());
      Id courseId = item.getCourseId();
      // The membership is loaded before the empty-parent check, so a user with no membership in
      // the course fails even on the grade-center path.
      Id membershipId = courseMembershipLoader.loadByCourseAndUserId(courseId, userId).getId();
      
      
      // Available and due items are built with a null parent, so their actions fall back to the
      // grade center.
      if(StringUtil.isEmpty(outcomeDefExtStrId)){
        return NautilusUtils.getGradeCenterUrl(courseId, false);
      }  
      
      Id outcomeDefId = Id.generateId(OutcomeDefinition.DATA_TYPE, outcomeDefExtStrId);
      
      // Either the GRADE_SPECIFIC_ATTEMPT_ACTION or the 
      // GRADE_OVERDUE_SPECIFIC_ATTEMPT_ACTION action type is passed in
      // to determine the link to the grading page
      if (action.equals(GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey()) ||
          action.equals(GRADE_OVERDUE_SPECIFIC_ATTEMPT_ACTION.getActionKey())) {
        return getAssignmentSubmittedReturnUrl(outcomeDefId, courseId, attemptId, membershipId, false);

      } else if (action.equals(GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey())){
        
        // For group grading, the notified member attempt is loaded to reach its group attempt,
        // which keys the group grading page.
        AttemptDetail attempt = AttemptDAO.get().loadById(attemptId);

        Id groupAttemptId = attempt.getGroupAttemptId();
        return getGroupAssignmentSubmittedReturnUrl(outcomeDefId, courseId, groupAttemptId, membershipId, false);
      }
      
      // Actions other than the three grade-specific keys produce no URL.
      return null;
    }
    catch (Exception e)
    {
      String message = "Assignment Module: Error handling action + [" + action + "]";
      
      NautilusToolbox.logError(message, e);
      
      throw new NotificationException(message, e);
    }
  }

  @Override
  public void handleAssignmentOperation(Operation notificationOperation, Content content,
      OutcomeDefinition outcomeDefinition, Content oldContent,
      OutcomeDefinition oldOutcomeDefinition, boolean isGroupAssignment, boolean groupIdsChanged)
  {
    // Create a simple notification item from old content and outcome
    // definition.
    SimpleNotificationItem oldNotification = populateSimpleNotificationItem(oldContent, oldOutcomeDefinition);
    // Call the notification handler.
    handleAssignmentNotification(content, outcomeDefinition, notificationOperation, oldNotification, isGroupAssignment, groupIdsChanged);
  }

  @Override
  public void handleGroupAssignmentAttemptSubmission(Content content, GroupAttempt groupAttempt, CourseMembership courseMembership)
  {
	  // All the work, including the checks for availability and nulls, is done by the static
	  // handler.
	  handleGroupAssignmentSubmittedNotification(groupAttempt, courseMembership, content);
  }  
  
  @Override
  public void handleAssignmentAttemptSubmission(Content content, OutcomeDefinition outcomeDefinition, Attempt attempt)
  {
    // Delegates to the static handler, which skips unavailable content and decides between the
    // late and on-time event.
    handleAssignmentSubmittedNotification(content, outcomeDefinition, attempt);
  }
  
  @Override
  public String handleNotificationAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type actorType, String action)
  {
    // Stays null when the action key matches none of the four branches.
    String targetUrl = null;

    // One of the grade actions was taken (both GRADE_ATTEMPT_ACTION & 
    // GROUP_GRADE_ATTEMPT_ACTION link to the grade center). 
    if (action.equals(GRADE_ATTEMPT_ACTION.getActionKey()) || action.equals(GROUP_GRADE_ATTEMPT_ACTION.getActionKey())) 
    {
      // Both grade actions open the course grade center, outside the portal frameset.
      targetUrl = NautilusUtils.getGradeCenterUrl(eventInfo.getCourseId(), false);
    }

    // View Assignment Action or Take Assignment action (both link to display
    // the assignment)
    else if (action.equals(VIEW_ASSIGNMENT_ACTION.getActionKey())) 
    {
      // Viewing and taking an assignment both open the content item with mode=reset.
      targetUrl = "/webapps/blackboard/execute/displayIndividualContent?" + "mode=reset" + "&content_id=" + eventInfo.getCourseContentId().getExternalString()
          + "&course_id=" + eventInfo.getCourseId().getExternalString();
    }
    else if (action.equals(TAKE_ASSIGNMENT_ACTION.getActionKey())) 
    {
      targetUrl = "/webapps/blackboard/execute/displayIndividualContent?" + "mode=reset" + "&content_id=" + eventInfo.getCourseContentId().getExternalString()
          + "&course_id=" + eventInfo.getCourseId().getExternalString();
    }
    else if (action.equals(VIEW_ATTEMPT_ACTION.getActionKey())) 
    {
      // Viewing an attempt opens the assignment upload page without the frameset wrapper.
      targetUrl = getAssignmentReturnUrl(eventInfo.getCourseContentId(), eventInfo.getCourseId(), false);
    }

    return targetUrl;
  }

  /**
   * Builds the available and optional due registrations for every assignment in a course. It
   * returns null when the tool is unavailable or no assignments exist, and it skips outcome
   * definitions named in excludeIds.
   */
  @Override
  public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId, StartupType startupType, Set<String> excludeIds)
  {
	  try
	  {
		  // A disabled content-area tool yields null, not an empty list.
		  if(!checkToolAvailablity(PARENT_TOOL, courseId))
		  {
			  return null;
		  }
	  }
	  catch (Exception e)
	  {
		  // A failure of the availability check is logged and passed to handleError, after which
		  // generation continues as if the tool were available.
		  NautilusToolbox.logError("Error in checking content tool availablity", e);

		  handleError(e, "nautilus.add.notification.generic.error");
	  }  

	  List<NotificationRegistrationInfo> notifications = null;

	  if (Id.isValid(courseId))
	  {
		  try
		  {
			  // Get all assignments in a course. 
			  CourseContentManager courseContentManager = CourseContentManagerFactory.getInstance();
			  // Loads the course's gradable content filtered to the assignment category and the
			  // assignment score provider.
			  List<GradableCourseContent> gradableContentList = courseContentManager.getGradableContent(courseId, OUTCOME_DEFINITION_CATEGORY, ScoreProviderStrings.ASSIGNMENT, true);

			  // A null or empty list leaves notifications null.
			  if (gradableContentList != null && gradableContentList.size() > 0)
			  {
				  notifications = new ArrayList<NotificationRegistrationInfo>();
				  
				  // Actors are added to the available notifications only when
				  // the startup type is not VIRGIN.
				  boolean addRecipientsForAvailable = startupType != DiscoverableModule.StartupType.VIRGIN;
				  
				  for (GradableCourseContent gradableContent : gradableContentList)
				  {
					  OutcomeDefinition outcomeDefinition = gradableContent.getOutcomeDefinition();
					  
					  // Exclusion is matched on the outcome definition's id-and-data-type string,
					  // and an excluded assignment gets neither an available nor a due
					  // registration.
					  if(!excludeIds.contains(BaseSourceId.getIdAndDataType(outcomeDefinition.getId())))
					  {
						  Content content = gradableContent.getContent();
						  
						  // Assignment Available
						  boolean isGroupAssignment = content.getIsGroupContent();
						  // The same receivers are used for both the available and the due
						  // registration of this assignment.
						  NotificationActors receivers =  isGroupAssignment ? 
								  NotificationActors.createGroups(NautilusAssignmentModule.getGroupIdsByContentId(content.getId())) :
									  DiscoverableItem.defaultLearners;
						  
						  String eventType = isGroupAssignment ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;
						  // The available item is keyed by the outcome definition id with a null
						  // parent, the same key later used by updates and deletes.
						  SchedulableItem availableSchedulable = populateSchedulableItem(content, outcomeDefinition,
								  eventType, isGroupAssignment);

						  // Only the available item carries this flag: its actors are added unless
						  // the startup type is VIRGIN, while the due item is always registered
						  // with its senders.
						  availableSchedulable.setAddActors(addRecipientsForAvailable);

						  NotificationRegistrationInfo availableNotification = new NotificationRegistrationInfo(availableSchedulable, 
								  DiscoverableItem.defaultInstructors, receivers);

						  notifications.add(availableNotification);

						  // Assignment Due (Optional)
						  if(outcomeDefinition.getDueDate() != null)
						  {
							  // Due items get DUE as their event type, which
							  // populateSchedulableItem marks important and replaceable.
							  SchedulableItem dueSchedulable = populateSchedulableItem(content, outcomeDefinition,
									  "DUE", isGroupAssignment);
							  notifications.add(new NotificationRegistrationInfo(dueSchedulable, getSendersForDueEvent(outcomeDefinition.getDueDate()), 
									  receivers));  
						  }
					  }
				  }
			  }
		  }
		  catch (PersistenceException pe)
		  {
			  // Persistence failures are logged, and whatever registrations were collected before
			  // the failure are still returned.
			  NautilusToolbox.logError("Error in generateStartupNotifications for Assignment.", pe);
		  }

		  return notifications;
	  }
	  else
	  {
		  // An invalid course id is rejected only after the tool check has already run.
		  throw new IllegalArgumentException("Invalid course id passed in to generateStartupNotifications in NautilusAssignmentModule");
	  }
  }  
  
  @Override
  public CourseNavigationApplicationType getParentTool() {
      return PARENT_TOOL;
  } 
  
  // ************************************************************************************************************
  
  // Update notification
  private static void updateAssignmentNotification(Content content, OutcomeDefinition outcomeDefinition,
      SimpleNotificationItem oldNotification, boolean isGroupAssignment, boolean groupIdsChanged)
  {
    try
    {
      // Nothing happens for a missing argument or for content that is not available; a missing old
      // snapshot arises when the old content or outcome definition was null.
      if (content == null || outcomeDefinition == null || oldNotification == null || !content.getIsAvailable())
      {
        return;
      }
      
      if(checkToolAvailablity(PARENT_TOOL, content.getCourseId()))
      {   
        // A snapshot of the current state is built with the same fields as the old one, so the two
        // can be compared by equals.
        SimpleNotificationItem newNotification = populateSimpleNotificationItem(content, outcomeDefinition);
        
        String eventType = isGroupAssignment ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;  
        // The available item is built first, and the inner overload later reuses this same object
        // for the due item.
        SchedulableItem assignmentNotification = populateSchedulableItem(content, outcomeDefinition, eventType, isGroupAssignment);
    
        // Scheduled items are touched only when the snapshots differ, so a save that changes none
        // of the snapshot's fields leaves them as they are.
        if (!newNotification.equals(oldNotification))
        {
          // Receivers are the groups for a group assignment and all learners otherwise; the inner
          // overload replaces them when groupIdsChanged is true.
          updateAssignmentNotification(oldNotification, assignmentNotification, getStudentReceivers(content.getId(), isGroupAssignment), isGroupAssignment, groupIdsChanged);
        }
      }
    }
    catch (Exception e)
    {
      NautilusToolbox.logError("Error in updating Assignment notification for assignment:  " + outcomeDefinition.getTitle() +
          ", in Course:  " + outcomeDefinition.getCourseId().toExternalString(), e);
          
      // Logged with the assignment title and course, then passed to handleError under the update
      // message key.
      handleError(e, "nautilus.update.notification.generic.error");

    }

  }
  
  // Update Assignment's notification. 
  private static void updateAssignmentNotification(SimpleNotificationItem oldNotification, SchedulableItem schedulable, NotificationActors receivers, boolean isGroupAssignment, boolean groupIdsChanged) throws PersistenceException
  {
    // All updates are skipped while the content is unavailable.
    if (isNotificationAvailable(schedulable.getContentId()))
    {
      // Add the notification if the original notification does
      // not exist, the due date has changed and the end date has not passed.
      boolean addNotificationIfNotFound = false;
       
      Calendar oldDueDate = oldNotification.getDueDate();
      Calendar newDueDate = schedulable.getDueDate();
      Calendar endDate = schedulable.getEndDate();

      // The flag is set only when both due dates exist, they differ, and the end date is absent or
      // still in the future. Moving a due date from the 3rd to the 5th with no end date sets it;
      // keeping the date unchanged leaves it false.
      if (newDueDate != null && oldDueDate != null && !oldDueDate.equals(newDueDate)
      		&&  ((endDate!= null && endDate.after(Calendar.getInstance())) || (endDate==null)))
      {
        addNotificationIfNotFound = true;
      }

      // When the group ids have changed, reload the receiver groups
      if (groupIdsChanged)
      {
        // The groups are looked up again from the content, so recipients follow the current group
        // assignments.
        Set<Id> receiverGroups = getGroupIdsByContentId(schedulable.getContentId());
        receivers = NotificationActors.createGroups(receiverGroups);
      }

      // Update Assignment available item.
      // The senders and receivers should only be updated if groupIdsChanged is true
      DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
      // The final argument tells the manager to replace senders and receivers only when the groups
      // have changed.
      discoveryManager.updateScheduledNotification(schedulable, 
          DiscoverableItem.defaultInstructors, receivers,
          DiscoverableItem.RecipientDeletionPolicy.NONE, addNotificationIfNotFound, groupIdsChanged);

      // The same item and SourceId are changed in place to address the DUE event, so this must
      // follow the available update above.
      SourceId sourceId = schedulable.getSourceId();
      sourceId.setEventType("DUE");
      schedulable.setCanReplace(true);

      if (oldDueDate != null && newDueDate != null)
      {
        // Update Assignment due item.
        discoveryManager.updateScheduledNotification(schedulable, 
            getSendersForDueEvent(newDueDate), receivers, 
            DiscoverableItem.RecipientDeletionPolicy.NONE, addNotificationIfNotFound, groupIdsChanged);
      }
      else if (oldDueDate == null && newDueDate != null)
      {
        // Add due item
        discoveryManager.addScheduledNotification(schedulable, 
            getSendersForDueEvent(newDueDate), receivers,
            DiscoverableItem.RecipientDeletionPolicy.NONE);
      }
      else if (oldDueDate != null && newDueDate == null)
      {
        // Delete due item
        deleteNotification(sourceId, false, false, isGroupAssignment);

        // After the DUE item is removed, the same SourceId is switched to OVERDUE and removed too;
        // nothing changes when both due dates are null.
        sourceId.setEventType("OVERDUE");
        deleteNotification(sourceId, false, false, isGroupAssignment);
      }
    }
  }

  // Delete the Assignment submitted notifications, due, overdue and assignment available notifications
  private static void deleteAssignmentNotification(OutcomeDefinition outcomeDefinition, boolean isGroupAssignment, 
      boolean removeAllEventTypes, boolean removeSubmittedAttempts)
  {

    // A null outcome definition gives no SourceId, so nothing is removed.
    if (outcomeDefinition != null)
    {
      // The SourceId carries the available event type for the group or individual kind; with
      // removeAllEventTypes set, the removal covers the other event types of this source as well.
      SourceId sourceId = getAssignmentSourceId(outcomeDefinition, isGroupAssignment);

      deleteNotification(sourceId, removeAllEventTypes, removeSubmittedAttempts, isGroupAssignment);
    }
  }

  private static SourceId getAssignmentSourceId(OutcomeDefinition outcomeDefinition,
      boolean isGroupAssignment)
  {
    String eventType = isGroupAssignment ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;
    Id sourcePk1 = outcomeDefinition.getId();
    
    // No parent: assignment-level items are identified by the outcome definition id alone.
    return new SourceId(null, sourcePk1, NAUTILUS_SOURCE_TYPE, eventType);
  }
  
  // Delete Notifications
  private static void deleteNotification(SourceId sourceId, boolean allEventTypes, boolean removeSubmittedAttempts, boolean isGroupAssignment)
  {
    // Removes the item for the given SourceId and, when asked, the attempt items beneath it.
    // Failures are logged and passed to handleError rather than thrown, so callers continue after
    // a failed removal.
    if (sourceId != null)
    {
      DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();

      try
      {
        // delete Assignment available, due, and overdue
        discoveryManager.removeItem(sourceId, allEventTypes);

        // delete assignment submitted
        if (removeSubmittedAttempts)
        {
          // Attempt notifications use the outcome definition id as their parent, so the
          // assignment's source id string acts as the parent filter.
          String parentId = sourceId.getSourceIdString();
          String sourceType = sourceId.getSourceType();

          // Only the two attempt event types matching the group flag are removed; attempt items of
          // the other kind under the same parent remain.
          if (!isGroupAssignment)
          {
            discoveryManager.removeByParentAndSourceTypeAndEventType(parentId, sourceType, ASSIGNMENT_SUBMIT_ATTEMPT_EVENT);
            discoveryManager.removeByParentAndSourceTypeAndEventType(parentId, sourceType, ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT);
          }
          else
          {
            discoveryManager.removeByParentAndSourceTypeAndEventType(parentId, sourceType, GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT);
            discoveryManager.removeByParentAndSourceTypeAndEventType(parentId, sourceType, GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT);
          }
        }
      }
      catch (Exception e)
      {
        NautilusToolbox.logError("Error in deleting Assignment notification for assignment with id:  " +
            sourceId.getSourceIdString() + ", and event type: " + sourceId.getEventType(), e);
        
        handleError(e, "nautilus.update.notification.generic.error");
      }
    }
  }

  private static NotificationActors getStudentReceivers(Id contentId, boolean isGroupAssignment)
  {
    // Same rule as the other paths: the groups attached to the content for group work, and all
    // learners otherwise.
    return isGroupAssignment ? NotificationActors.createGroups(NautilusAssignmentModule.getGroupIdsByContentId(contentId)) : DiscoverableItem.defaultLearners;
  }

  // ************************************************************************************************************
  
  // Add an Assignment notification
  private static void addAssignmentNotification(Content content,
      OutcomeDefinition outcomeDefinition, boolean isGroupAssignment)
  {
    try
    {
      // Unavailable content schedules nothing; the tool check has already been made by
      // handleAssignmentNotification.
      if (content == null || outcomeDefinition == null || !content.getIsAvailable())
      {
        return;
      }

      String eventType = isGroupAssignment ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;
      SchedulableItem assignmentNotification = populateSchedulableItem(content, outcomeDefinition, eventType, isGroupAssignment);
      // A group assignment with no groups yields null group ids, which are passed to createGroups
      // unchanged.
      NotificationActors receivers = isGroupAssignment ?  NotificationActors.createGroups(getGroupIdsByContentId(content.getId())) : DiscoverableItem.defaultLearners;

      // populateSchedulableItem returns null only for unavailable content, which the guard above
      // has already excluded.
      if (assignmentNotification != null)
      {
        DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();

        // Add an Assignment available notification
        discoveryManager.addScheduledNotification(assignmentNotification, DiscoverableItem.defaultInstructors, receivers,
            DiscoverableItem.RecipientDeletionPolicy.NONE);

        // Add an Assignment due on notification
        if (assignmentNotification.getDueDate() != null)
        {
          // A separate DUE item is built so that it gets its own SourceId, the important flag and
          // replace permission.
          SchedulableItem dueNotification = populateSchedulableItem(content, outcomeDefinition,
              "DUE", isGroupAssignment);
          discoveryManager.addScheduledNotification(dueNotification, 
              getSendersForDueEvent(outcomeDefinition.getDueDate()), receivers, 
              DiscoverableItem.RecipientDeletionPolicy.NONE);
        }
      }
    }
    catch (Exception e)
    {
      // Logged with course and title, then passed to handleError under the add message key.
      NautilusToolbox.logError("Error adding Assignment notification for course id:  " +
          content.getCourseId().toExternalString() + ", and Assignment: " + content.getTitle() , e);
      
      handleError(e, "nautilus.add.notification.generic.error");
    }

  }

  /**
   * Collects the group ids of every group assignment on the content into a set, so a group listed
   * twice appears once; returns null, not an empty set, when there are none.
   */
  private static Set<Id> getGroupIdsByContentId(Id contentId)
  {
    Set<Id> groupIds = null;
    GroupAssignmentManager gaMgr = GroupAssignmentManagerFactory
        .getInstance();
    List<GroupAssignment> ga = gaMgr.getGroupAssignmentsByContent(contentId);

    if (ga != null && ga.size() > 0)
    {
      groupIds = new HashSet<Id>();
      for (GroupAssignment groupAssignment : ga)
      {
        groupIds.add(groupAssignment.getGroupId());
      }
    }

    return groupIds;
  }

  // Populate a Schedulable item from the assignment's content and outcome definition;
  // returns null if the content is not available.
  private static SchedulableItem populateSchedulableItem(Content content,
      OutcomeDefinition outcomeDefinition, String eventType,
      boolean isGroupAssignment)
  {
    SchedulableItem item = null;

    // Unavailable content yields null, and callers must check for that.
    if (content.getIsAvailable())
    {

      Id courseId = content.getCourseId();
      Id contentId = content.getId();
      Id sourcePk1 = outcomeDefinition.getId();

      // Every key id must be valid: the failure is logged and an IllegalArgumentException is
      // thrown, which the calling handlers catch.
      if (!Id.isValid(courseId) || !Id.isValid(contentId) || !Id.isValid(sourcePk1))
      {
    	String message = "Invalid content item / grade details encountered when populated assignment scheduled item for content: " + content;
        NautilusToolbox.logError(message, null);
   
        throw new IllegalArgumentException(message);
      }
      
      // Dates are read from the content and the due date from the outcome definition, so each item
      // records its own copy of the schedule.
      Calendar startDate = content.getStartDate();
      Calendar endDate = content.getEndDate();
      Calendar dueDate = outcomeDefinition.getDueDate();
      String title = content.getTitle();
      Id ownerId = getOwnerId();

      // An empty event type falls back to the available event for the group or individual kind.
      if (StringUtil.isEmpty(eventType))
      {
        // ascertain event type from group or user assignment identity
        eventType = isGroupAssignment ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;
      }

      // No parent: assignment-level items are keyed only by the outcome definition id.
      SourceId sourceId = new SourceId(null, sourcePk1, NAUTILUS_SOURCE_TYPE, eventType);

      item = new SchedulableItem(sourceId);

      // Set the necessary properties to create the Assignment notification. 
      item.setCourseId(courseId);
      item.setTitle(title);
      item.setContentId(contentId);
      item.setStartDate(startDate);
      item.setEndDate(endDate);
      item.setDueDate(dueDate);
      item.setOriginatorUserId(ownerId);
      // Only DUE items are important, and replacement is allowed for every type except the two
      // available events, so DUE is both important and replaceable.
      item.setImportant(eventType.equals("DUE"));
      item.setCanReplace(!eventType.equals(ASSIGNMENT_AVAILABLE_EVENT) && !eventType.equals(GROUPASSIGNMENT_AVAILABLE_EVENT));  
    }

    return item;
  }

  /**
   * Builds the assignment upload link. With inFrameset, the whole link is URL-encoded into the
   * portal frameset's url parameter, so its own "&" separators become part of that one parameter.
   */
  private static String getAssignmentReturnUrl(Id contentId, Id courseId, boolean inFrameset)
  {
    String assignmentLink = "/webapps/blackboard/execute/uploadAssignment?content_id=" + contentId.toExternalString() + "&course_id=" +
        courseId.getExternalString();
    
    if (inFrameset)
    {
      assignmentLink = "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(assignmentLink);
    }
    
    return assignmentLink;
  }

  // A SimpleNotificationItem holds the notification attributes of an
  // assignment so that old and new versions can be compared.
  private static SimpleNotificationItem populateSimpleNotificationItem(Content content,
      OutcomeDefinition outcomeDefinition)
  {
    // Returns null when either input is null; it copies only title, dates and content id, so
    // course, owner and outcome ids stay unset.
    SimpleNotificationItem item = null;

    if (content != null && outcomeDefinition != null)
    {
      item = new SimpleNotificationItem();

      item.setTitle(content.getTitle());
      item.setStartDate(content.getStartDate());
      item.setEndDate(content.getEndDate());
      item.setDueDate(outcomeDefinition.getDueDate());
      item.setContentId(content.getId());
    }

    return item;
  }

  // Update the assignment notification.
  private static void updateAssignmentNotification(SimpleNotificationItem oldItem,
      SimpleNotificationItem newItem, boolean isGroupAssignment)
  {
    // Entered from updateNotification with two stored snapshots rather than content objects;
    // failures are logged and passed to handleError.
    try
    {
      // A new item without a set content id is ignored.
      if (newItem != null && newItem.getContentId() != null && newItem.getContentId().getIsSet())
      {
        String eventType = isGroupAssignment ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;
        SchedulableItem assignmentNotification = populateSchedulableItemForAssignment(newItem, eventType);
  
        if (assignmentNotification != null)
        {
          // The false flag keeps the existing senders and receivers, because no group change is
          // known on this path.
          updateAssignmentNotification(oldItem, assignmentNotification, getStudentReceivers(newItem.getContentId(), isGroupAssignment), isGroupAssignment, false);
        }
      }
    }
    catch (Exception e)
    {
      // The log text is built from the old item's course id and title.
      NautilusToolbox.logError("Error adding Assignment notification for course id:  " +
          oldItem.getCourseId().toExternalString() + ", and Assignment: " + oldItem.getTitle(), e);
        
      handleError(e, "nautilus.update.notification.generic.error");
    }

  }

  private static SchedulableItem populateSchedulableItemForAssignment(
      SimpleNotificationItem notification, String eventType)
  {
    // The course, content and outcome definition ids must be valid and an event type given; the
    // assertions fail before any item is built.
    NautilusToolbox.assertNotNull(notification, "notification");    
    NautilusToolbox.assertParam(Id.isValid(notification.getCourseId()), "notification.courseId", "Course Id not valid");
    NautilusToolbox.assertParam(Id.isValid(notification.getContentId()), "notification.contentId", "Content Id not valid");
    NautilusToolbox.assertParam(Id.isValid(notification.getOutcomeDefinitionId()), "notification.outcomeDefinitinId", "Outcome Definition Id not valid");
    NautilusToolbox.assertParam(StringUtil.notEmpty(eventType), "eventType", "Event type must be specified");

    Id courseId = notification.getCourseId();
    Id contentId = notification.getContentId();
    // The owner comes from the notification itself rather than from getOwnerId, so a resent item
    // keeps its original originator.
    Id ownerId = notification.getOwnId();
    Id parentPk1 = null;
    Id sourcePk1 = null;
    
    // With a set attempt id the key is parent outcome definition and source attempt, as the
    // submission handlers write it; otherwise it is the assignment-level key with no parent.
    if(notification.getAttemptId() != null && notification.getAttemptId().getIsSet())
    {
      parentPk1 = notification.getOutcomeDefinitionId();
      sourcePk1 = notification.getAttemptId();
    }
    else
    {
      sourcePk1 = notification.getOutcomeDefinitionId();
    }
    
    SourceId sourceId = new SourceId(parentPk1, sourcePk1,NAUTILUS_SOURCE_TYPE, eventType);
    SchedulableItem item = new SchedulableItem(sourceId);

    // Set the necessary properties to create the Assignment notification. 
    item.setCourseId(courseId);
    item.setTitle(notification.getTitle());
    item.setOriginatorUserId(ownerId);
    item.setContentId(contentId);
    item.setStartDate(notification.getStartDate());
    item.setDueDate(notification.getDueDate());
    item.setEndDate(notification.getEndDate());
    // Same rule as populateSchedulableItem: only DUE is important, and only the available events
    // are not replaceable.
    item.setImportant(eventType.equals("DUE"));
    item.setCanReplace(!eventType.equals(ASSIGNMENT_AVAILABLE_EVENT) && !eventType.equals(GROUPASSIGNMENT_AVAILABLE_EVENT));

    return item;
  }

  /**
   * Creates one attempt notification per member attempt in a group submission. Each is sent by
   * that member as a group user to the course instructors, and only the first is left unread for
   * them. Failures are logged and passed to handleError.
   */
  private static void handleGroupAssignmentSubmittedNotification(
		  GroupAttempt groupAttempt, CourseMembership courseMembership,
		  Content content)
  {
	  try
	  {
		  // The group assignment's content must be available; null inputs return silently.
		  if (groupAttempt == null || content == null || courseMembership == null || 
				  !isNotificationAvailable(groupAttempt.getGroupAssignment().getContentId()))
		  {
			  return;
		  }

		  Id courseId = content.getCourseId();
		  
		  if (checkToolAvailablity(PARENT_TOOL, courseId))
		  {
			  Id ownerId = courseMembership.getUserId();
			  // The outcome definition is looked up from the group assignment's content and
			  // supplies the parent id and due date.
			  OutcomeDefinition outcomeDefinition = AssignmentManagerFactory.getInstance().getOutcomeDefinition(groupAttempt.getGroupAssignment().getContentId());
			  Id parentId = outcomeDefinition.getId();
			  Calendar dueDate = outcomeDefinition.getDueDate();
			  String event = null;
			  
			  // Lateness is judged by the current time, not a stored attempt date: with a due time
			  // of 17:00, a submission at 17:05 gets the late group event.
			  if (dueDate != null && GregorianCalendar.getInstance().after(dueDate))
			  {             
				  event = GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT;
			  }
			  else
			  {
				  event = GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT;
			  }
			  
			  GroupAssignment groupAssignment = groupAttempt.getGroupAssignment();
			  Id groupId = groupAssignment.getGroupId();
			  DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
			  // Every member attempt in the group attempt gets its own notification keyed by its
			  // attempt id under the outcome definition.
			  Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttempt.getId());
			  // Only the first attempt handled leaves the instructor entries unread; the rest are
			  // given NEUTER status so instructors see one unread item per group submission.
			  boolean firstAttempt = true;
			  
			  for (AttemptDetail attempt : attempts)
			  {
				  GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
				  CourseMembership courseMember = CourseMembershipDbLoader.Default.getInstance().loadById(gradeDetail.getCourseUserId());
				  Id userId = courseMember.getUserId();
				  SourceId sourceId = new SourceId(parentId, attempt.getId(), NAUTILUS_SOURCE_TYPE, event);
				  AvailableItem availableItem = new AvailableItem(sourceId);

				  //set the necessary properties to add/update
				  availableItem.setTitle(content.getTitle());
				  availableItem.setOriginatorUserId(ownerId);
				  availableItem.setCourseId(courseId);
				  // The content id is taken from the outcome definition, so it matches the content
				  // used in the availability check.
				  availableItem.setContentId(outcomeDefinition.getContentId());

				  // the course instructors are the recipients; only the notification 
				  // of the first attempt is left unread for them, those of the 
				  // other attempts in the group are marked as read 
				  List<CourseMembership> members = CourseMembershipDbLoader.Default.getInstance().loadByCourseIdAndInstructorFlag(courseId);
				  // Instructor user ids are gathered so they can be addressed as group users of
				  // this submission's group.
				  ArrayList<Id> userIds = new ArrayList<Id>();
				  
				  for(CourseMembership member : members)
				  {
					  userIds.add(member.getUserId());
				  }
				  
				  discoveryManager.addAvailableNotification(availableItem, 
						  NotificationActors.createGroupUser(userId, groupId, null), 
						  NotificationActors.createGroupUsers(userIds, groupId, 
								  firstAttempt?null: NotificationItemRecipient.Status.NEUTER),
								  DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED);
				  // Cleared after the first pass, so every later attempt in the group uses NEUTER.
				  firstAttempt = false;
				  
				  // remove grade cleared notification so that another 
				  // grade cleared notification will be generated after the cleared grade is regraded
				  NautilusGradeColumnModule.removeGradeClearedNotification(outcomeDefinition.getId(), userId);
			  } 
		  }      
	  }  
	  catch (Exception e)
	  {
		  // Logged with course and title, then passed to handleError under the add message key.
		  NautilusToolbox.logError("Error Group Assignemnt Attempt notification for course id:  " +
				  content.getCourseId().toExternalString() + ", and group Assignment: " + content.getTitle() , e);

		  handleError(e, "nautilus.add.notification.generic.error");
	  }
  }
  
  /**
   * Creates the single attempt notification for an individual submission, sent by the owner with
   * NEUTER status to the instructors, and clears any grade-cleared notification so that a regrade
   * can raise one again.
   */
  private static void handleAssignmentSubmittedNotification(Content content,
      OutcomeDefinition outcomeDefinition, Attempt attempt)
  {
    try
    {
      // Availability is checked on the outcome definition's content, and a missing attempt or
      // content returns silently.
      if(attempt == null || content == null || !isNotificationAvailable(outcomeDefinition.getContentId()))
      {
        return;
      }     
             
      if(checkToolAvailablity(PARENT_TOOL, content.getCourseId()))
      {
        Id courseId = content.getCourseId();
        String title = content.getTitle();        
        // The attempt's external id is re-typed as an AttemptDetail id so that the SourceId source
        // matches what handleActorAction rebuilds.
        Id attemptId =  Id.generateId(AttemptDetail.DATA_TYPE, attempt.getId().toExternalString());
        Id ownerId = getOwnerId();
        Id parentId = outcomeDefinition.getId();

        Calendar dueDate = outcomeDefinition.getDueDate();
        String event = null;

        // Lateness uses the current time: if the due date has passed at submission, the late event
        // is used, otherwise the on-time event.
        if(dueDate != null && GregorianCalendar.getInstance().after(dueDate))
        {             
          event = ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT;
        }
        else
        {
          event = ASSIGNMENT_SUBMIT_ATTEMPT_EVENT;
        }
  
        SourceId sourceId = new SourceId(parentId, attemptId, NAUTILUS_SOURCE_TYPE, event);
        AvailableItem availableItem = new AvailableItem(sourceId);
  
        availableItem.setTitle(title);
        availableItem.setOriginatorUserId(ownerId);
        availableItem.setCourseId(courseId);
        availableItem.setContentId(outcomeDefinition.getContentId());
        
        // The sender entry is NEUTER, so the submitter's own copy starts as read, while
        // instructors receive an unread item.
        DiscoveryManagerFactory.getInstance().addAvailableNotification(availableItem, 
            NotificationActors.createUser(ownerId, NotificationItemRecipient.Status.NEUTER), 
            DiscoverableItem.defaultInstructors, DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED);
  
        // remove grade cleared notification so that another 
        // grade cleared notification will be generated after the cleared grade is regraded
        NautilusGradeColumnModule.removeGradeClearedNotification(outcomeDefinition.getId(), ownerId);
      }       
    }  
    catch (Exception e)
    {
      // Logged with course and title, then passed to handleError under the add message key.
      NautilusToolbox.logError("Error Assignemnt Attempt notification for course id:  " +
          content.getCourseId().toExternalString() + ", and Assignment: " + content.getTitle() , e);

      handleError(e, "nautilus.add.notification.generic.error");
    }
  }
  
  /**
   * Builds the group grading page link, with a URL-encoded cancel link back to the grade details,
   * and hands it to the grade-center forwarding URL, framed when inFrameset is true.
   */
  private static String getGroupAssignmentSubmittedReturnUrl(Id outcomeDefinitionId,
      Id courseId, Id groupAttemptId, Id courseMembershipId, boolean inFrameset)
  {
    String cancelURL = NautilusUtils.getGradeDetailsUrl(outcomeDefinitionId, courseId, courseMembershipId, false);

    String groupAttemptLink = "/webapps/blackboard/assignments/instructor/grade_assignment.jsp?course_id=" + courseId.toExternalString() + "&group_attempt_id="
        + groupAttemptId.toExternalString() + "&outcomeDefinitionId=" + outcomeDefinitionId.toExternalString() + "&courseMembershipId="
        + courseMembershipId.toExternalString() + "&cancelGradeUrl=" + UrlUtil.encodeUrl(cancelURL);

    return NautilusUtils.getGradeCenterGotoFwdUrl(courseId, groupAttemptLink, true, inFrameset);
  }
  
  /**
   * Same as the group variant but keyed by attempt_id, so the grading page opens one individual
   * attempt.
   */
  private static String getAssignmentSubmittedReturnUrl(Id outcomeDefinitionId, Id courseId, Id attemptId, Id courseMembershipId, boolean inFrameset)
  {

    String cancelURL = NautilusUtils.getGradeDetailsUrl(outcomeDefinitionId, courseId, courseMembershipId, false);

    String attemptLink = "/webapps/blackboard/assignments/instructor/grade_assignment.jsp?course_id="
        + courseId.toExternalString() + "&attempt_id=" + attemptId.toExternalString() + "&outcomeDefinitionId=" + outcomeDefinitionId.toExternalString()
        + "&courseMembershipId=" + courseMembershipId.toExternalString() + "&cancelGradeUrl=" + UrlUtil.encodeUrl(cancelURL);

    return NautilusUtils.getGradeCenterGotoFwdUrl(courseId, attemptLink, true, inFrameset);
  }
   
  // ************************************************************************************************************

  private static ArrayList<NautilusEvent> loadEvents()
  {
    // Builds the eight event definitions that getCharacteristics caches, each with its messages,
    // digest text, roles, default action and action sets.
    ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();
    // Messages are keyed by event type and passed to each event by the same key.
    HashMap<String, List<MessageBolus>> messages = loadDistributorMessages(NAUTILUS_SOURCE_TYPE);

    events.add(new NautilusEvent(ASSIGNMENT_AVAILABLE_EVENT, "event."
        + ASSIGNMENT_AVAILABLE_EVENT, messages.get(ASSIGNMENT_AVAILABLE_EVENT), getEmailDigestMessage(
        NAUTILUS_SOURCE_TYPE, ASSIGNMENT_AVAILABLE_EVENT), NautilusUtils.getInstructorAndStudentRoles(), 
        null,
        VIEW_ASSIGNMENT_ACTION, 
        new NautilusAction[] {VIEW_ASSIGNMENT_ACTION},
        new NautilusAction[] {TAKE_ASSIGNMENT_ACTION}, null));

    // DUE and OVERDUE use bare type names rather than the "AS" prefix; the source type keeps them
    // apart from other modules' events.
    events.add(new NautilusEvent("DUE", "event." + "DUE", 
        messages.get("DUE"), getEmailDigestMessage(NAUTILUS_SOURCE_TYPE, "DUE"),
        NautilusUtils.getInstructorAndStudentRoles(), null, 
        VIEW_ASSIGNMENT_ACTION, 
        new NautilusAction[] {VIEW_ASSIGNMENT_ACTION}, 
        new NautilusAction[] {TAKE_ASSIGNMENT_ACTION}, null));

    // OVERDUE adds a grade action and uses the overdue-specific grade action for per-attempt
    // grading.
    events.add(new NautilusEvent("OVERDUE", "event." + "OVERDUE",
        messages.get("OVERDUE"), getEmailDigestMessage(NAUTILUS_SOURCE_TYPE, "OVERDUE"),
        NautilusUtils.getInstructorAndStudentRoles(), null, 
        VIEW_ASSIGNMENT_ACTION, 
        new NautilusAction[] {VIEW_ASSIGNMENT_ACTION, GRADE_ATTEMPT_ACTION},
        new NautilusAction[] {TAKE_ASSIGNMENT_ACTION},
        new NautilusAction[] {GRADE_OVERDUE_SPECIFIC_ATTEMPT_ACTION}));

    events.add(new NautilusEvent(ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, "event."
            + ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, messages.get(ASSIGNMENT_SUBMIT_ATTEMPT_EVENT),
            getEmailDigestMessage(NAUTILUS_SOURCE_TYPE, ASSIGNMENT_SUBMIT_ATTEMPT_EVENT),
            NautilusUtils.getInstructorAndStudentRoles(), 
            null, 
            VIEW_ASSIGNMENT_ACTION, 
            null,
            new NautilusAction[] {VIEW_ASSIGNMENT_ACTION, GRADE_ATTEMPT_ACTION},
            new NautilusAction[] {GRADE_SPECIFIC_ATTEMPT_ACTION}));

    // The late event names the on-time attempt event in the slot that the plain events leave null,
    // and grades through the overdue-specific action.
    events.add(new NautilusEvent(ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, "event."
            + ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, 
            messages.get(ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT),
            getEmailDigestMessage(NAUTILUS_SOURCE_TYPE, ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT),
            NautilusUtils.getInstructorAndStudentRoles(), 
            ASSIGNMENT_SUBMIT_ATTEMPT_EVENT,
            VIEW_ASSIGNMENT_ACTION, 
            null, 
            new NautilusAction[] {VIEW_ASSIGNMENT_ACTION, GRADE_ATTEMPT_ACTION},
            new NautilusAction[] {GRADE_OVERDUE_SPECIFIC_ATTEMPT_ACTION}));

    // Group Assignment
 	events.add(new NautilusEvent(GROUPASSIGNMENT_AVAILABLE_EVENT, "event." + ASSIGNMENT_AVAILABLE_EVENT,
 			messages.get(GROUPASSIGNMENT_AVAILABLE_EVENT),
 			getEmailDigestMessage(NAUTILUS_SOURCE_TYPE, GROUPASSIGNMENT_AVAILABLE_EVENT),
 			NautilusUtils.getInstructorAndStudentRoles(), ASSIGNMENT_AVAILABLE_EVENT, VIEW_ASSIGNMENT_ACTION, 
 			new NautilusAction[] { VIEW_ASSIGNMENT_ACTION},
 			new NautilusAction[] { TAKE_ASSIGNMENT_ACTION}, null));

	// Group attempt events reuse the individual label keys, name the individual attempt event as
	// their related event, and grade through the group actions.
	events.add(new NautilusEvent(GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT, "event."
			+ ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, messages.get(GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT),
			getEmailDigestMessage(NAUTILUS_SOURCE_TYPE, GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT),
			NautilusUtils.getInstructorAndStudentRoles(), ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, VIEW_ASSIGNMENT_ACTION,
			new NautilusAction[] { VIEW_ATTEMPT_ACTION},
			new NautilusAction[] { VIEW_ASSIGNMENT_ACTION, GROUP_GRADE_ATTEMPT_ACTION},
			new NautilusAction[] { GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION}));
	events.add(new NautilusEvent(GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, "event."
			+ ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, messages.get(GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT),
			getEmailDigestMessage(NAUTILUS_SOURCE_TYPE, GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT),
			NautilusUtils.getInstructorAndStudentRoles(), ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, VIEW_ASSIGNMENT_ACTION,
			new NautilusAction[] { VIEW_ATTEMPT_ACTION},
			new NautilusAction[] { VIEW_ASSIGNMENT_ACTION, GROUP_GRADE_ATTEMPT_ACTION},
			new NautilusAction[] { GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION}));
	
    return events;
  }
}
