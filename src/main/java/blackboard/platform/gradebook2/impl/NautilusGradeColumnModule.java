/*
 * Turns gradebook events into notification items for the discovery framework, and tells that
 * framework how to route and open them. Saving or removing a column adds, updates or deletes one
 * scheduled DUE item for that column, keyed by a SourceId built from the column id and the GB
 * source type. Grade and attempt callbacks add or reset per-grade items (GB_ATT_UPDATED,
 * GB_GRA_UPDATED, GB_GRA_CLEARED) for the affected student, who may be addressed as a member of a
 * group. Clearing callbacks also remove items tied to the cleared attempt and resend the linked
 * tool's own notification when the column is linked to course content. The five event types are
 * built once by loadEvents and cached in a static field that getCharacteristics returns.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.impl.GradebookUrlUtil;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.course.CourseEnrollmentManagerFactory;
import blackboard.platform.coursecontent.AssignmentManagerFactory;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.AvailableItem;
import blackboard.platform.nautilus.BaseDiscoverableModule;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.DiscoverableModuleCharacteristics;
import blackboard.platform.nautilus.MessageBolus;
import blackboard.platform.nautilus.NotificationEventInfo;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * Serves two roles: the framework calls the DiscoverableModule methods to describe and route
 * items, and the gradebook calls the GradeEventHandler methods when columns, grades or attempts
 * change. Apart from the static characteristics cache, every member is stateless, so all per-event
 * work goes through DiscoveryManagerFactory.getInstance().
 */
public class NautilusGradeColumnModule extends BaseDiscoverableModule implements DiscoverableModule, GradeEventHandler {
	
	/**
	 * Source type written into every SourceId this class builds. getRecipients only answers for
	 * this type, and the removals by source type use it to limit deletions to items created here.
	 */
	public static final String NAUTILUS_SOURCE_TYPE = "GB";
	
	/**
	 * Returned by getResourceBundleForNautilusMessages as the bundle name for this module's
	 * messages.
	 */
	public static final String BUNDLE_NAME = "gradebook2";
	/**
	 * Event type of a column's scheduled item; getGradeColumnSourceId always uses it, so every DUE
	 * add, update, delete and recipient removal targets the same key.
	 */
	public static final String COLUMN_DUE_EVENT = "DUE";
	/**
	 * No handler in this class creates OVERDUE items; the constant only appears in the event
	 * registration in loadEvents, where DUE is passed alongside it.
	 */
	public static final String COLUMN_OVERDUE_EVENT = "OVERDUE";
	
	/**
	 * Event types of per-grade items: attempt scored, grade entered manually, and grade cleared.
	 * Their SourceId takes a parent id (attempt or column) and a source id (grade or column), not
	 * only the column id.
	 */
	public static final String ATTEMPT_GRADE_UPDATED_EVENT = "GB_ATT_UPDATED";
	public static final String MANUAL_GRADE_UPDATED_EVENT = "GB_GRA_UPDATED";
	public static final String GRADE_CLEARED_EVENT = "GB_GRA_CLEARED";
	
	/**
	 * Also passed to the NautilusSource below and returned by getParentTool, so both report the
	 * same tool.
	 */
	public static final CourseNavigationApplicationType PARENT_TOOL = CourseNavigationApplicationType.STUDENT_GRADEBOOK;
	
	/**
	 * Built once per class load and returned as-is by getSourceInfo.
	 */
	private static final NautilusSource sourceInfo = new NautilusSource(NAUTILUS_SOURCE_TYPE, "module.name", PARENT_TOOL);
	
	/**
	 * Action keys that handleNotificationAction compares against: VMA leads to the student's My
	 * Grades page, GOC to the Grade Center.
	 */
	private static final NautilusAction VIEW_MYGRADE_ACTION = new NautilusAction("VMA", "action.viewMyGrade", NautilusAction.ActionKind.NAVIGATE);
    private static final NautilusAction GRADE_OVERDUE_COLUMN_ACTION= new NautilusAction("GOC", "action.gradeOverDueColumn", NautilusAction.ActionKind.NAVIGATE);
	
	/**
	 * Filled on the first getCharacteristics call from loadEvents and reused afterwards; being
	 * static, it is shared by every instance of the module.
	 */
	private static DiscoverableModuleCharacteristics _characteristics = null;
	
	public DiscoverableModuleCharacteristics getCharacteristics() {
        if (_characteristics == null) {
            _characteristics = new DiscoverableModuleCharacteristics(loadEvents());
        }
        return _characteristics;
    }

    /**
     * Returns null for every notification, so no base source id is derived from a notification
     * here.
     */
    public BaseSourceId getBaseSourceId(SimpleNotificationItem notification) {
    	return null;
    }

    /**
     * Only courseId affects the result. The My Grades URL is encoded before it is appended, so its
     * own query characters stay inside the frameset's url parameter instead of being read as
     * parameters of frameset.jsp.
     */
    public String getSourceUrl(SourceId sourceId, Id courseId, Id userId) {
    	String targetUrl = UrlUtil.encodeUrl(GradebookUrlUtil.getMyGradesUrl(courseId));
    	targetUrl = "/webapps/portal/frameset.jsp?url=" + targetUrl;
    	return  targetUrl;
    }
    
    /**
     * Only DUE items from this module's GB source get a composite, built with the default
     * instructor and learner actors and deletion policy NONE. Any other source or event type, or a
     * null notification, yields null.
     */
    public NotificationItemComposite getRecipients(NotificationItem notification) {
        NotificationItemComposite result = null;
        if(notification!=null && notification.getSourceType().equals(NAUTILUS_SOURCE_TYPE) && notification.getEventType().equals(COLUMN_DUE_EVENT)){
	        result = new NotificationItemComposite(notification,
	        									   DiscoverableItem.defaultInstructors, 
	        									   DiscoverableItem.defaultLearners,
	        									   DiscoverableItem.RecipientDeletionPolicy.NONE);
        }
        return result;
    }

    public String getResourceBundleForNautilusMessages() {
        return BUNDLE_NAME;
    }

    public NautilusSource getSourceInfo() {
        return sourceInfo;
    }
    
    public void resendNewNotification(SimpleNotificationItem notification, NotificationActors senders, NotificationActors receivers) {
    	// Not used for this item
    }
    
    public void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem) {
    	// Not used for this item
    }

    /**
     * Always throws, so a caller must not route actor actions to this module.
     */
    public String handleActorAction(SourceId sourceId, Id userId, String action) {
    	throw new RuntimeException("NautilusGradeColumn.handleActorAction not implemented");
    }
	
    /**
     * Maps an action key to a target URL. VMA gives the raw My Grades URL, without the frameset
     * wrapper that getSourceUrl adds; GOC gives the Grade Center URL built with false. Any other
     * key returns null.
     */
    public String handleNotificationAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type actorType, String action) {
    	String targetUrl = null;
		if( action.equals(VIEW_MYGRADE_ACTION.getActionKey()) ) {
			targetUrl = GradebookUrlUtil.getMyGradesUrl(eventInfo.getCourseId());
		}else if (action.equals(GRADE_OVERDUE_COLUMN_ACTION.getActionKey()) ) {
			targetUrl = NautilusUtils.getGradeCenterUrl(eventInfo.getCourseId(), false);
		}
		return targetUrl;
	}
	
	/**
	 * This method is invoked by the Nautilus Framework to generate the initial set of items
	 * for a course. It iterates the GradableItem objects in the course and returns a due
	 * notification for each visible column with a due date that does not already have one.
	 */
	public List<NotificationRegistrationInfo> generateStartupNotifications( Id courseId, DiscoverableModule.StartupType startupType, Set<String> existingNotifications )
	{
		// Stays null when the course has no gradable items or the column query fails, so callers
		// receive null rather than an empty list.
		List<NotificationRegistrationInfo> notifications = null;
		
		// Thrown before the try block, so it is not caught by the PersistenceException handler
		// below and reaches the caller.
		if(!Id.isValid(courseId)){
			throw new IllegalArgumentException("Invalid course id passed in to generateStartupNotifications in NautilusGradeColumnodule");
		}

		try{
			
			List<GradableItem> gradableItemList = (GradableItemDAO.get()).getGradableItemByCourse(courseId, true, true, true);
			
			if (gradableItemList != null && gradableItemList.size() > 0) {
				// Created before the owner lookup; if loading the owner fails, the catch below
				// returns this empty list, not null.
				notifications = new ArrayList<NotificationRegistrationInfo>();
			
				// the startup notifications are owned by the administrator user
				UserDbLoader userLoader = UserDbLoader.Default.getInstance();
				// One owner id is fetched here and passed into each SchedulableItem, so
				// populateSchedulableItemForColumn does not call getOwnerId once per column.
				User ownerUser = userLoader.loadByUserName("administrator");
				Id ownerId = ownerUser.getId();
				
				for (GradableItem gradableItem : gradableItemList) {
					// existingNotifications holds the id-and-data-type strings of columns that
					// already have items, so restarting does not duplicate them. With columns A, B
					// and C and a set holding only A's string, just B and C produce registrations.
					if(!existingNotifications.contains(BaseSourceId.getIdAndDataType(gradableItem.getId()))){
						SchedulableItem schedulable = populateSchedulableItemForColumn(gradableItem, ownerId);
						// The query above returns only visible columns with a due date, as
						// addGradeColumnNotification requires.
						NotificationActors senders = getSendersForDueEvent(gradableItem.getDueDate());
						// Learners are the receivers; only the senders depend on the column,
						// through getSendersForDueEvent with its due date.
						NotificationActors receivers = DiscoverableItem.defaultLearners;
						NotificationRegistrationInfo dueNotification = new NotificationRegistrationInfo(schedulable, senders, receivers);
						notifications.add(dueNotification);
					}
				}
			}
		}catch(PersistenceException pe){
			// Only persistence errors are caught; whatever the list held when the error occurred
			// is returned, so a failure partway through the loop gives a partial list.
			NautilusToolbox.logError("Error in generateStartupNotifications for Grade Column.", pe);
		}
		
		return notifications;
	}
	
	public CourseNavigationApplicationType getParentTool() {
		return PARENT_TOOL;
	}
	
	/**
	 * When a GradableItem object is saved, the following scenarios are supported:
	 * 1. New column (or no previous version): a due notification is added.
	 * 2. Column tied to a tool's content item (i.e. Discussion Board, Assignment, Blog, etc.):
	 *    the tool's notification is updated with the new title and due date.
	 * 3. Other columns: the due notification is updated, added or removed depending on
	 *    the due date and the visibility before and after the change.
	 *  When the column is hidden from students, the notifications for its grades are removed.
	 */
	public void gradeableItemSaved(GradableItem gradeItem, boolean isNewItem, GradableItem oldGradeItem) {
		
		try{
			
			// Declared before the branches so both versions of the column can be compared once
			// both are known.
			boolean newVisible;
			Calendar newDueDate;
			boolean oldVisible;
			Calendar oldDueDate;
			
			// A column without a set id has not been saved, so there is nothing to key a
			// notification on; the call does nothing.
			if(gradeItem == null || gradeItem.getId() == null || gradeItem.getId().getIsSet() == false){
				return;
			}
			
			// addGradeColumnNotification checks visibility and due date itself, so a new column
			// that is hidden or has no due date produces no item.
			if (isNewItem || oldGradeItem == null) {
				addGradeColumnNotification(gradeItem);
			} else if(!isNewItem && oldGradeItem != null) {
				
				// Visibility and due date of both versions decide below whether the DUE item is
				// updated, added or deleted.
				newVisible = gradeItem.isVisibleToStudents();
				newDueDate = gradeItem.getDueDate();
				oldVisible = oldGradeItem.isVisibleToStudents();
				oldDueDate = oldGradeItem.getDueDate();

				// Whether the column is tied to a tool's content item is read from the old
				// version. On this path the column's own DUE item is never touched; the tool's
				// notification is updated instead.
				if(oldGradeItem.getCourseContentId() != null && 
				   oldGradeItem.getCourseContentId().getIsSet() == true){
					
					// column belongs to a tool's content item: update the tool's notification
					updateGradeColumnByTool(oldGradeItem, gradeItem);
					// If visibility changed to false from true, remove the corresponding now stale graded items from the work list 
					if(oldVisible == true && newVisible == false){
						// Only a change from visible to hidden clears the stale grade items; a
						// column that stays hidden needs no removal.
						updateVisibleToStudentFlag(oldGradeItem, gradeItem);
					}
					
				}else if ( oldDueDate != null && oldVisible == true && newDueDate != null && newVisible == true) {
					// Visible with a due date both before and after, so the existing item is
					// updated in place.
					updateGradeColumnNotification(oldGradeItem, gradeItem);
				} else if( newDueDate != null && newVisible == true) {
					// Reached when the new version is visible with a due date but the old one was
					// hidden or had none. For example, a dated column changed from hidden to
					// visible gets a fresh DUE item here.
					addGradeColumnNotification(gradeItem);
				} else {

					// A due date that was removed or a column that became hidden deletes the
					// notification; a column that became hidden also loses its grade
					// notifications below.
					if(oldDueDate != null && (newDueDate == null || newVisible == false)){
						// Deletes only if a due date existed before. An old visible column dated
						// and now undated is deleted; an old undated hidden column that stays
						// hidden and undated deletes nothing. deleteGradeColumnNotification skips
						// columns whose gradebook type title is "Survey.name".
						deleteGradeColumnNotification(gradeItem);
					}
					
					// If visibility changed to false from true, remove the corresponding now stale graded items from the work list
					if(oldVisible == true && newVisible == false){
						updateVisibleToStudentFlag(oldGradeItem, gradeItem);
					}
				}
					
			}
			
		}catch(Exception e){
			
			// Failures are logged and not rethrown, so a notification error never reaches the code
			// that saved the column.
			StringBuilder message = new StringBuilder()
						.append("Error adding/updating notification for a gradeable item saved event : [")
						.append( "gradeItem: " + gradeItem)
						.append( "; oldGradeItem: " + oldGradeItem)
						.append( "; courseId: " + gradeItem.getCourseId().toExternalString() )
						.append( "; isNewItem: " + isNewItem )
						.append( "]" );
			
			NautilusToolbox.logError(message.toString(), e);
		}
	}
	
	/**
	 * For a scored attempt: when autoGrade is set, the student's existing items for the column are
	 * removed first; then the attempt item is added or reset if the column is visible, or the
	 * student is dropped as its recipient if hidden. Finally the student leaves the column's DUE
	 * recipients.
	 */
	public void gradeAttemptChanged(GradableItem gradableItem, AttemptDetail attempt, CourseMembership courseUser, GradeDetail grade, boolean autoGrade) {
		
		try{
			
			// A missing column or attempt ends the call silently, before the survey check.
			if(gradableItem == null || attempt == null){
				return;
			}
			
			if(canCreateGradeChangeNotifications(gradableItem)){
				
				// Removes every GB item whose source id is the column id and whose owner is this
				// student, whatever its event type.
				if(autoGrade == true){
					// remove this user's existing notifications for the column
					removeBySourceIdAndOwner(gradableItem.getId(), courseUser.getUserId());
				}
				
				if(gradableItem.isVisibleToStudents() == true){
					// getActors addresses the student as a group member when the attempt belongs
					// to a group attempt, otherwise as a single user.
					NotificationActors receivers = getActors(attempt, courseUser);
					// The SourceId takes the attempt id as parent and the grade id as source, with
					// REPLACE_RELATED as the policy.
					handleGradeChanged(gradableItem, attempt.getId(), grade.getId(), ATTEMPT_GRADE_UPDATED_EVENT, receivers, DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED, null);
				}else{
					// On a hidden column handleGradeChanged would throw, so the student is instead
					// removed as recipient of the same attempt/grade key.
					handleReplaceRecipients(gradableItem, attempt.getId(), grade.getId(), ATTEMPT_GRADE_UPDATED_EVENT, courseUser, DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED);
				}
				
				// Done for both visible and hidden columns; removeParentForManualColumns only acts
				// on visible, dated columns with no content link.
				removeParentForManualColumns(gradableItem, courseUser.getUserId());
			}
			
		} catch(Exception e) {
			
			StringBuilder message = new StringBuilder()
						.append("Error creating Attempt Grade Updated notification : [")
						.append( "gradeItem: " + gradableItem)
						.append( "; attempt: " + attempt)
						.append( "; courseId: " + gradableItem.getCourseId().toExternalString() )
						.append( "; courseUser: " + courseUser.getUserId().toExternalString())
						.append( "; grade: " + grade)
						.append( "; autoGrade: " + autoGrade )
						.append( "]" );
			
			NautilusToolbox.logError(message.toString(), e);
		}
	}
	
	/**
	 * Handles a changed group attempt score: the grade notification of every
	 * group member's attempt is updated, or removed if the column is hidden.
	 */
	public void groupGradeAttemptChanged(GroupAttempt groupAttempt){
		
		if (groupAttempt != null) {
			try{
					
	        // The group assignment's content id leads to the outcome definition; with none found,
	        // nothing happens.
	        OutcomeDefinition outcomeDefinition = AssignmentManagerFactory.getInstance().getOutcomeDefinition(groupAttempt.getGroupAssignment().getContentId());
	        
	        if(outcomeDefinition != null){
	        	
	        	// The column id reuses the outcome definition's external id string under the
	        	// GradableItem data type; updateGradeColumnByTool and
	        	// populateSimpleNotificationItem map in the opposite direction.
	        	Id gradableItemId = Id.generateId(GradableItem.DATA_TYPE, outcomeDefinition.getId().toExternalString() );
	        	
	        	GradableItem gradeItem = GradableItemDAO.get().loadById(gradableItemId);
	        	
	        	if(canCreateGradeChangeNotifications(gradeItem)){
	        		
	        	    // Visibility is read once and applied to every member's attempt in the loop.
	        	    boolean visible = gradeItem.isVisibleToStudents();
	        		
	        		GroupAssignment groupAssignment = groupAttempt.getGroupAssignment();
	    			Id groupId = groupAssignment.getGroupId();
	    			
	        	    // One AttemptDetail per group member, each with its own grade detail.
	        	    Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttempt.getId());
	        	    
	        	    for( AttemptDetail attempt : attempts ){
	        	    	
	        	    	// skip any attempt that is overridden at the individual level
	        	    	if(!attempt.isOverride()) {
	        	    	
		        	    	// The member is found through the grade detail's course user id, not
		        	    	// through the group.
		        	    	GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
		        	    	
			    			CourseMembership courseMember = CourseMembershipDbLoader.Default.getInstance().loadById(gradeDetail.getCourseUserId());
	        	    	
			    			// Visible: the member is addressed as a group user with the
			    			// assignment's group id, keyed by attempt id and grade id like a
			    			// single attempt.
			    			if(visible) {
			    				// update notification
			    				handleGradeChanged(gradeItem, attempt.getId(), attempt.getGradeId(), ATTEMPT_GRADE_UPDATED_EVENT ,NotificationActors.createGroupUser(courseMember.getUserId(), groupId, null) , DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED, null);
			    			} else {
			    				// remove any existing notification
			    				handleReplaceRecipients(gradeItem, attempt.getId(), attempt.getGradeId(), ATTEMPT_GRADE_UPDATED_EVENT, courseMember, DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED);
			    			}
	        	    	}            		
	        	    }
	        	}
	        }
			}catch(Exception e){
				
				// The group attempt id is the only context logged for this failure.
				StringBuilder message = new StringBuilder()
							.append("Error creating grade attempt changed notification : [")
							.append( "groupAttemptId: " + groupAttempt.getId().toExternalString() )
							.append( "]" );
				
				NautilusToolbox.logError(message.toString(), e);
			}
		}
	}
	
	public void gradeDetailChanged(GradableItem gradableItem, GradeDetail grade, CourseMembership courseUser) {
		
		// Hidden columns are ignored entirely here, before the try block, so a manual grade on a
		// hidden column neither adds nor removes items.
		if(gradableItem == null || grade == null || gradableItem.isVisibleToStudents() == false){
			return;
		}
		
		try{
			
			if(canCreateGradeChangeNotifications(gradableItem)){
				
				// Manual columns key the item on column id as parent; tool-linked columns use the
				// grade id. Column 12 with grade 45 gives parent 12, source 45 when manual, and
				// parent 45, source 45 when linked to content.
				Id parentId = gradableItem.getId();
				
				if(gradableItem.getCourseContentId() != null && gradableItem.getCourseContentId().getIsSet() == true){
					parentId = grade.getId();
				}
				
				// update notification
				
				handleGradeChanged(gradableItem, parentId, grade.getId(), MANUAL_GRADE_UPDATED_EVENT, NotificationActors.createUser(courseUser.getUserId(), null), DiscoverableItem.RecipientDeletionPolicy.NONE, null);
				
				// The student is taken off the column's DUE recipients once a grade is entered.
				removeParentForManualColumns(gradableItem, courseUser.getUserId());
			}
			
		}catch(Exception e){

			StringBuilder message = new StringBuilder()
						.append("Error creating grade detail changed notification : [")
						.append( "gradableItem: " + gradableItem )
						.append( "; courseId: " + gradableItem.getCourseId().toExternalString() )
						.append( "; grade: " + grade.getId().toExternalString())
						.append( "; courseUser: " + courseUser.getUserId().toExternalString() )
						.append( "]" );
			
			NautilusToolbox.logError(message.toString(), e);
		}
		
	}

	/**
	 * Updates the user's notifications after one of the user's attempts was cleared.
	 */
	public void attemptCleared(GradableItem gradableItem, Id attemptId, CourseMembership courseUser, boolean hasAttemptsRemaining) {

		// Declared outside the try block but only set inside it.
		NotificationActors receivers = null;

		try{

			if(canCreateGradeChangeNotifications(gradableItem)){
				
				// Always a single user here; group members are handled by groupAttemptCleared,
				// which builds group actors.
				receivers = NotificationActors.createUser(courseUser.getUserId(), null);
				processClearAttempt(gradableItem, attemptId, receivers, courseUser, hasAttemptsRemaining);
			}
			
		} catch (Exception e) {
			
			StringBuilder message = new StringBuilder()
						.append("Error processing Notification for clearing Individual Grades : [")
						.append( "gradableItem: " + gradableItem )
						.append( "; courseId: " + gradableItem.getCourseId().toExternalString() )
						.append( "; attemptId: " + attemptId)
						.append( "; courseUser: " + courseUser.getUserId().toExternalString() )
						.append( "; hasAttemptsRemaining: " + hasAttemptsRemaining )
						.append( "]" );
			
			NautilusToolbox.logError(message.toString(), e);
		}
	}
	
	public void groupAttemptCleared(GradableItem gradeItem, GroupAttempt groupAttempt, Collection<AttemptDetail> individualAttempts) {
		
		if(gradeItem == null || groupAttempt == null || individualAttempts == null || individualAttempts.size() <= 0){
			return;
		}
		
		try{
			
			if(canCreateGradeChangeNotifications(gradeItem)){
				
				// The group id is fetched once and shared by every member's receivers.
				GroupAssignment groupAssignment = groupAttempt.getGroupAssignment();
		 		Id groupId = groupAssignment.getGroupId();
		 		
				for(AttemptDetail attempt : individualAttempts) {
					
					// Each member is found through the grade detail's course user id.
					GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
					
					CourseMembership courseMember = CourseMembershipDbLoader.Default.getInstance().loadById(gradeDetail.getCourseUserId());
					
					boolean hasAttemptsRemaining;
					
					try{
						
						// Remaining attempts are looked up per member grade. A null or empty list
						// means none remain, which makes processClearAttempt resend the tool's
						// notification for content-linked columns.
						List<AttemptDetail> attemptsRemaining = (AttemptDAO.get()).getAttemptsOrderedByDate(gradeDetail.getId());
						hasAttemptsRemaining = attemptsRemaining != null && attemptsRemaining.size() > 0;
					
					}catch(PersistenceRuntimeException pre){
						// A lookup failure counts as no attempts remaining, so the resend still
						// happens.
						hasAttemptsRemaining = false;
					}
					
					// The member is addressed as part of the group, unlike attemptCleared's
					// single-user actors.
					NotificationActors receivers = NotificationActors.createGroupUser(courseMember.getUserId(), groupId, null);
					
					processClearAttempt(gradeItem, attempt.getId(), receivers, courseMember, hasAttemptsRemaining);
				}
				
			}
			
		} catch (Exception e) {
			
			// The log message lists every individual attempt id, each followed by " : ".
			StringBuilder message = new StringBuilder()
						.append("Error processing Notification for clearing Group Grades and Attempts : [")
						.append( "gradableItem: " + gradeItem)
						.append( "; courseId: " + gradeItem.getCourseId().toExternalString() )
						.append( "; groupAttempt: " + groupAttempt)
						.append( "; individualAttempts: " + "(")
						;
			
			for(AttemptDetail detail : individualAttempts) {
				message.append(detail.getId().toExternalString() + " : ");
			}
			
			message.append(")")
				   .append( "]" );
			
			NautilusToolbox.logError(message.toString(), e);
		}
	}

    public void gradeAttemptCleared(GradableItem gradableItem, Id attemptDetailId, Id gradeDetailId, CourseMembership courseUser)
    {
    	// Invalid input is logged with whatever context is available and the call returns without
    	// touching notifications.
    	if(gradableItem == null || Id.isValid(attemptDetailId) == false || courseUser == null){
    		NautilusToolbox.logError("Invalid parameter for clearing Individual Grades for Grade Center Column: " +
    				(gradableItem == null ? null : gradableItem.getTitle()) +
    				", course id:  " + (gradableItem == null ? null : gradableItem.getCourseId().toExternalString()) +
    				", user id:  " + (courseUser == null ? null : courseUser.getUserId().toExternalString()), null);
    		return;
    	}
    	
    	try{

    			if(canCreateGradeChangeNotifications(gradableItem)){
    				
	    			// The attempt is loaded to decide whether the student acts as a group member
	    			// and to pass on its group attempt id.
	    			AttemptDetail attempt = AttemptDAO.get().loadById(attemptDetailId);
	    			
	    			// The resulting actors are used as the senders of the tool notification that
	    			// processClearAttemptGrade resends.
	    			NotificationActors senders = getActors(attempt, courseUser);
	    				    			
	    			processClearAttemptGrade(gradableItem, attemptDetailId, gradeDetailId, attempt.getGroupAttemptId(), senders, courseUser);
    			}
    			
    	} catch (Exception e) {
    		
    		StringBuilder message = new StringBuilder()
			.append("Error processing Notification for clearing Individual Grades: [")
			.append( "gradableItem: " + gradableItem )
			.append( "; courseId: " + gradableItem.getCourseId().toExternalString() )
			.append( "; gradeDetailId: " + gradeDetailId)
			.append( "; courseUser: " + courseUser.getUserId().toExternalString() )
			.append( "]" );

			NautilusToolbox.logError(message.toString(), e);
    		NautilusToolbox.logError("Error processing Notification for clearing Individual Grades for Grade Center Column: " + gradableItem.getTitle() +
    				", course id:  " + gradableItem.getCourseId().toExternalString() +
    				", user id:  " + courseUser.getUserId().toExternalString(), e);
    		
            // handleError receives the exception with the generic update-error key after both log
            // entries are written.
            handleError(e, "nautilus.update.notification.generic.error");
    	}
	}
    
    /**
     * Removes the column's DUE item; columns whose gradebook type title is "Survey.name" are
     * skipped by deleteGradeColumnNotification.
     */
    public void gradeColumnRemoved(GradableItem gradeItem) {
    	deleteGradeColumnNotification(gradeItem);
    }
    
    public void gradeRemoved(SourceId sourceId) {
    	
    	// Removes whatever item matches the given SourceId; errors are logged and not rethrown.
    	deleteNotification(sourceId);
    	
    }
    
    /**
     * Removes the owner's notifications for the column of the given outcome definition.
     * 
     * @param outcomeDefinitionId
     * @param ownerId
     * @throws PersistenceException
     */
    public static void removeGradeClearedNotification(Id outcomeDefinitionId, Id ownerId) throws PersistenceException {
    	
    	// Unset or null ids do nothing. Otherwise the outcome definition id must be a PkId,
    	// because its pk1 is re-typed as a GradableItem id; the owner's GB items for that column
    	// are then removed whatever their event type.
    	if(outcomeDefinitionId != null && outcomeDefinitionId.getIsSet() && ownerId != null && ownerId.getIsSet()){
    		
    		Id sourcePk1 = Id.generateId(GradableItem.DATA_TYPE, ((PkId) outcomeDefinitionId).getPk1());
        	removeBySourceIdAndOwner(sourcePk1, ownerId);
    	}
    }
	
    /**
     * Grade changes of survey columns don't create notifications.
     * 
     * @param gradableItem
     * @return boolean whether this gradableItem can create a grade change notification
     */
 	private static boolean canCreateGradeChangeNotifications( GradableItem gradableItem ) throws PersistenceException
 	{
		// True unless the check below proves the column's gradebook type title is "Survey.name".
		boolean canCreate = true;
 		
		// An empty score provider handle or the ASSIGNMENT handle skips the gradebook type lookup,
		// so such columns always create notifications.
		if(StringUtil.notEmpty(gradableItem.getScoreProviderHandle()) && !gradableItem.getScoreProviderHandle().equals(ScoreProviderStrings.ASSIGNMENT)) {
			String gradeType = getGradeBookType(gradableItem);
			// For example, a column from another score provider whose gradebook type title is
			// "Survey.name" returns false, and every grade-change and column-delete path using
			// this check does nothing for it.
			if(gradeType.equals("Survey.name")){
				canCreate = false;
			}
		}
 		return canCreate;
 	}
 	
	/**
	 * Updates an existing DUE item with the new title, dates and senders, and may recreate it if
	 * it is missing.
	 */
	private static void updateGradeColumnNotification(GradableItem oldGradeItem, GradableItem newGradeItem) {

		try{

			if(oldGradeItem != null && newGradeItem != null){

				// A notification is only updated if:
				// The column is visible and the due date is set both before and after this update

				if(	oldGradeItem.isVisibleToStudents() && oldGradeItem.getDueDate() != null &&
				   	newGradeItem.isVisibleToStudents() && newGradeItem.getDueDate() != null ){

					// A null owner makes populateSchedulableItemForColumn fall back to getOwnerId.
					SchedulableItem schedulable = populateSchedulableItemForColumn(newGradeItem , null );

					if ( schedulable != null ) {
						// We want to add a new notification if there was a due date before this update, 
						// the due date was changed and the column is not already ended.
						boolean addNotificationIfNotFound = false;
						Calendar oldDueDate = oldGradeItem.getDueDate();
						Calendar newDueDate = newGradeItem.getDueDate();
						Calendar endDate = schedulable.getEndDate();

						// The item is recreated when missing only if the due date moved and the
						// grading period has no end or ends after now. A due date moved from day 1
						// to day 8 inside an open period gives true; an unchanged due date gives
						// false, so a missing item stays missing.
						if ( newDueDate != null && oldDueDate != null && 
								!oldDueDate.equals(newDueDate) && 
								(endDate == null || endDate.after(Calendar.getInstance()) ) ) {

							addNotificationIfNotFound = true;
						}

						// Learners stay the receivers with policy NONE; the senders are recomputed
						// from the new due date.
						DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
						discoveryManager.updateScheduledNotification( schedulable, 
															   getSendersForDueEvent(newGradeItem.getDueDate()), 
															   DiscoverableItem.defaultLearners, 
															   DiscoverableItem.RecipientDeletionPolicy.NONE,
															   addNotificationIfNotFound,
															   false);
					}
				}
			}
		}catch(Exception e){
			// Logged with course and column, then passed to handleError with the generic update
			// key.
			NautilusToolbox.logError("Error updating Grade Column notification for course id:  " + newGradeItem.getCourseId().toExternalString() +
									 ", and column: " + newGradeItem.getTitle() + ", Exception: " + e.getMessage(), e);
			handleError(e, "nautilus.update.notification.generic.error");
		}
	}
	
	/**
	 * Removes the notifications of the column's grades when the column is hidden from students.
	 * @param oldGradeItem
	 * @param newGradeItem
	 */
	private static void updateVisibleToStudentFlag(GradableItem oldGradeItem, GradableItem newGradeItem) {
		
		// Checked again here, so any caller that passes a column which did not go from visible to
		// hidden removes nothing.
		if( oldGradeItem.isVisibleToStudents() && !newGradeItem.isVisibleToStudents()) {
			try{
				
				
				// Every grade detail of the column is loaded so the grade items keyed on those
				// grade ids can be removed.
				List<GradeDetail> gradesList = (GradeDetailDAO.get()).getGradeDetails(oldGradeItem.getId()); 
					
				if (gradesList != null && gradesList.size() > 0) {
					
					// A set drops repeated grade ids, and grades with null or unset ids are
					// skipped; an empty set makes no removal call.
					Set<Id> sourcePk1Set = new HashSet<Id>();
				
					for (GradeDetail gradeDetail : gradesList) {
						if( gradeDetail != null && gradeDetail.getId() != null && gradeDetail.getId().getIsSet()){
							sourcePk1Set.add(gradeDetail.getId());
						}
					}
					if( sourcePk1Set.size() > 0){
						DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
						discoveryManager.removeBySourceAndSourceType(sourcePk1Set,NAUTILUS_SOURCE_TYPE);
					}
					
				}
			  
				
			}catch(Exception e){
			    // ignore "key not found" persistence errors, report everything else
				if(e instanceof PersistenceRuntimeException && !((PersistenceRuntimeException)e).getIsKeyNotFoundException() 
						|| !(e instanceof PersistenceRuntimeException)) {
					// Other failures are logged with course and column and passed to handleError
					// with the generic update key.
					NautilusToolbox.logError("Error updating Grade Column Visible to Student flag for course id:  " + newGradeItem.getCourseId().toExternalString() +
						                     ", and column: " + newGradeItem.getTitle() + ", Exception: " + e.getMessage(), e);
					
		            handleError(e, "nautilus.update.notification.generic.error");
				}
			}
		}
		
	}

	private static SourceId getGradeColumnSourceId(GradableItem gradeItem) {
		
        // The parent id is null and the event is always DUE, so one column maps to exactly one
        // scheduled item key.
        Id sourcePk1 = gradeItem.getId();
        return new SourceId(null, sourcePk1, NAUTILUS_SOURCE_TYPE, COLUMN_DUE_EVENT);
	}
	
	/**
	 * Builds the scheduled DUE item: title and due date come from the column, start and end dates
	 * from its grading period.
	 */
	private static SchedulableItem populateSchedulableItemForColumn( GradableItem gradeItem, Id ownerId ) {
		Id courseId = gradeItem.getCourseId();
		Calendar dueDate = gradeItem.getDueDate();
		String title = gradeItem.getTitle();
		Calendar startDate = null;
		Calendar endDate = null;
		
		// An invalid period id, or a period that fails to load, leaves both start and end null.
		if(Id.isValid(gradeItem.getGradingPeriodId())){
			
			GradingPeriod gradingPeriod = getGradingPeriod(gradeItem.getGradingPeriodId());

			if(gradingPeriod != null){
				startDate = gradingPeriod.getStartDate();
				endDate = gradingPeriod.getEndDate();
			}
		}
	
		// Callers that pass null get the module owner from getOwnerId.
		if ( !Id.isValid(ownerId) ) {
		     ownerId = getOwnerId();
		}
		
		
        SourceId sourceId = getGradeColumnSourceId(gradeItem);
        
        // The last argument is always true here, since getGradeColumnSourceId always sets the DUE
        // event type.
        SchedulableItem schedulable = new SchedulableItem( courseId, 
														   title, 
														   sourceId, 
														   ownerId,
														   gradeItem.getCourseContentId(), 
														   startDate, 
														   dueDate, 
														   endDate, 
														   sourceId.getEventType().equals(COLUMN_DUE_EVENT) );
		return schedulable;
	}
	
	/**
	 * Create a corresponding insert in Notification Distributor.
	 * @param gradeItem
	 */
	private static void addGradeColumnNotification(GradableItem gradeItem){
		
		try{
			
			if( gradeItem == null || gradeItem.getId() == null || gradeItem.getId().getIsSet() == false ){
				return;
			}
			
			// Only visible columns with a due date get an item; others return without any call.
			if(gradeItem.isVisibleToStudents() && gradeItem.getDueDate() != null){

				SchedulableItem schedulable = populateSchedulableItemForColumn(gradeItem, null);
				DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
				// Senders come from getSendersForDueEvent with the column's due date; receivers
				// are the default learners with policy NONE.
				discoveryManager.addScheduledNotification( schedulable, 
														   getSendersForDueEvent(gradeItem.getDueDate()), 
														   DiscoverableItem.defaultLearners, 
														   DiscoverableItem.RecipientDeletionPolicy.NONE);
			}
			
		}catch(Exception e){
			
			// Logged, then passed to handleError with the add-error key rather than the update
			// key.
			NautilusToolbox.logError("Error creating Grade Column notification for course id:  " + gradeItem.getCourseId().toExternalString() +
									 ", and Grade Center Column: " + gradeItem.getTitle()
									 + ", Exception: " + e.getMessage(), e);
			handleError(e, "nautilus.add.notification.generic.error");
		}
	}

	private static GradingPeriod getGradingPeriod(Id gradingPeriodId) {
		 
		// A new DAO is created on each call.
		GradingPeriodDAO gradingPeriodDAO = new GradingPeriodDAO();
		GradingPeriod gradingPeriod;
		
		try{
			
			gradingPeriod =  gradingPeriodDAO.loadById(gradingPeriodId);
			
		}catch(PersistenceException pe){
			// A persistence failure is treated as having no grading period, so the item gets no
			// start or end date.
			gradingPeriod = null;
		}
		
		return gradingPeriod;
	}
	
	/**
	 * Runs only when the title or due date differ; ObjectUtils.equals treats two null due dates as
	 * equal, so clearing an already empty date changes nothing.
	 */
	private static void updateGradeColumnByTool(GradableItem oldGradeItem, GradableItem newGradeItem) {
		
		if( oldGradeItem != null && newGradeItem != null ){
			
			Calendar oldDueDate = oldGradeItem.getDueDate();
			Calendar newDueDate = newGradeItem.getDueDate();
			
			if( !StringUtil.isEqual( oldGradeItem.getTitle(), newGradeItem.getTitle() ) || !ObjectUtils.equals(oldDueDate, newDueDate ) ){
				
	            SimpleNotificationItem newItem = new SimpleNotificationItem();
	            SimpleNotificationItem oldItem = new SimpleNotificationItem();
				
		
				try{
					
					// The column id's external string is re-typed as an outcome definition id,
					// which identifies the tool's item in both the old and new descriptions.
					Id outcomeDefId = Id.generateId(OutcomeDefinition.DATA_TYPE, newGradeItem.getId().toExternalString());
					
					// The old item carries only due date, title and outcome definition id; the new
					// item also gets the content, course, category, owner and content dates.
					oldItem.setDueDate(oldDueDate);
					oldItem.setTitle( oldGradeItem.getTitle() );
		            oldItem.setOutcomeDefinitionId(outcomeDefId);
		            
		            newItem.setDueDate(newDueDate);
		            newItem.setTitle( newGradeItem.getTitle() );
		            newItem.setContentId( oldGradeItem.getCourseContentId() );
		            newItem.setOutcomeDefinitionId(outcomeDefId);
		            newItem.setCourseId( newGradeItem.getCourseId() );
		            
		            // The category is the gradebook type title of the old column.
		            String gradebookType = getGradeBookType(oldGradeItem);
		            
		            newItem.setOutcomeDefinitionCategory(gradebookType);
		            newItem.setOwnId(getOwnerId());
		            
		            ContentDbLoader contentLoader = ContentDbLoader.Default.getInstance();
		            
		            // Start, end and group flag are read from the linked content, so the column's
		            // grading period plays no part here.
		            Content content = contentLoader.loadById(oldGradeItem.getCourseContentId());
		            
		            newItem.setStartDate(content.getStartDate());
		            newItem.setEndDate(content.getEndDate());
					newItem.setIsGroupContent(content.getIsGroupContent());
		            
		            DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
					
		            discoveryManager.updateNotificationBySourceTool(oldItem, newItem);
		            
				}catch(Exception e){
					
					NautilusToolbox.logError("Error Updating Grade Column attribute for course id:  " + oldGradeItem.getCourseId().toExternalString() +
											 ", and Grade Center Column: " + oldGradeItem.getTitle()
											 + ". Exception: " + e.getMessage(), e);
					handleError(e, "nautilus.update.notification.generic.error");
				}
			}
		}
			
	}
	
	private static void deleteGradeColumnNotification(GradableItem gradeItem){

		try{
			
			if(gradeItem != null){
				
		 		// Columns whose gradebook type title is "Survey.name" keep their DUE item, because
		 		// the same check used for grade changes gates the delete.
		 		if(canCreateGradeChangeNotifications(gradeItem)){

					SourceId sourceId = getGradeColumnSourceId(gradeItem);
					
					deleteNotification(sourceId);
		 		}
			}
			
		}catch(Exception e){
			
			StringBuilder message = new StringBuilder()
						.append("Error in deleting Grade Column notification for column : [")
						.append( "gradableItem: " + gradeItem )
						.append( "; courseId: " + gradeItem.getCourseId().toExternalString() )
						.append( "]" );
			
			NautilusToolbox.logError(message.toString(), e);
		}
	}

	private static void deleteNotification(SourceId sourceId) {
		
		// A null SourceId is ignored; removeItem failures are logged and not rethrown.
		if(sourceId != null){
			
			DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
			
			try{

				discoveryManager.removeItem(sourceId);
			
			}catch(Exception e){

				StringBuilder message = new StringBuilder()
							.append("Error in deleting Grade Column notification for column : [")
							.append( "sourceId: " + sourceId )
							.append( "]" );
				
				NautilusToolbox.logError(message.toString(), e);
			}
		}
	}
	
	/**
	 * Remove the user from the due notification of a manually added grade column.
	 * 
	 * @param gradableItem
	 * @param userId
	 */
	private static void removeParentForManualColumns(GradableItem gradableItem, Id userId){
		
		// action is only for grade columns that were added manually and are visible to student
		if( (gradableItem.getCourseContentId() == null || gradableItem.getCourseContentId().getIsSet() == false) &&
		    gradableItem.isVisibleToStudents() && gradableItem.getDueDate() != null){
			
			// Same DUE key as the one the column's item was added under, so only this student is
			// removed from its recipients.
			SourceId sourceId = getGradeColumnSourceId(gradableItem);

			DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
			discoveryManager.removeRecipientsBySourceIdAndUserId(sourceId, userId);

		}
	}

	/**
	 * Returns the user as a group member if the attempt belongs to a group attempt,
	 * otherwise as a single user.
	 * @param attempt
	 * @param courseUser
	 * @return
	 */
	private static NotificationActors getActors(AttemptDetail attempt, CourseMembership courseUser) {
		
		NotificationActors actors;
		
        // All three checks must pass for group addressing; otherwise, such as for an attempt with
        // no group attempt id, the student is addressed as a single user.
        if(Id.isValid(attempt.getGroupAttemptId()) && attempt.getGroupAttempt() != null && Id.isValid(attempt.getGroupAttempt().getGroupAssignmentId())){
    		
    		GroupAttempt groupAttempt = attempt.getGroupAttempt();
    		GroupAssignment groupAssignment = groupAttempt.getGroupAssignment();
    		Id groupId = groupAssignment.getGroupId();
    		// The group id comes from the group attempt's assignment.
    		actors = NotificationActors.createGroupUser(courseUser.getUserId(), groupId, null);
    	
    	}else{
    		actors = NotificationActors.createUser(courseUser.getUserId(), null);
    	}
        	

        return actors;
	}

	/**
	 * Remove the user as recipient of the notification sent by the course instructors
	 * @param gradableItem
	 * @param parentPk1
	 * @param sourcePk1
	 * @param eventType
	 * @param courseUser
	 * @param replacementPolicy
	 * @throws PersistenceException
	 */
	private static void handleReplaceRecipients(GradableItem gradableItem, Id parentPk1, Id sourcePk1, 
			  String eventType, CourseMembership courseUser, DiscoverableItem.RecipientDeletionPolicy replacementPolicy) 
			  	throws PersistenceException{
		
		// Built exactly as in handleGradeChanged, so the deletion targets the same item the grade
		// change would have reset.
		SourceId sourceId = new SourceId(parentPk1, sourcePk1, NAUTILUS_SOURCE_TYPE, eventType);
		
		Set<Id> receiverUserIds = new HashSet<Id>();
		// Only this student is removed as a recipient.
		receiverUserIds.add(courseUser.getUserId());

	    // Senders are every course user whose role is one of the default instructor roles.
	    Set<Id> senderUserIds = CourseEnrollmentManagerFactory.getInstance().loadUserIdsByCourseIdAndRolesList(gradableItem.getCourseId(), DiscoverableItem.defaultInstructors.getCourseRoles());
		
		DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
		discoveryManager.deleteOverridenRecipients(sourceId, senderUserIds, receiverUserIds, replacementPolicy);
	}

	/**
	 * Add or reset the recipients of a grade notification 
	 * @param gradableItem
	 * @param parentPk1
	 * @param sourcePk1
	 * @param eventType
	 * @param receivers
	 * @param replacementPolicy
	 * @param ownerId
	 */
	private static void handleGradeChanged(GradableItem gradableItem, Id parentPk1, Id sourcePk1, 
																			String eventType, NotificationActors receivers, 
																			DiscoverableItem.RecipientDeletionPolicy replacementPolicy, Id ownerId) {

		// Throws on a hidden column as well as on bad ids, so callers must check visibility first,
		// as gradeAttemptChanged and processClearAttempt do.
		if(gradableItem == null || gradableItem.isVisibleToStudents() == false || 
							!Id.isValid(parentPk1) || !Id.isValid(sourcePk1) || 
							!StringUtil.notEmpty(eventType) || replacementPolicy == null){
			
			throw new IllegalArgumentException("Invalid paremeters passed in to handleGradeChanged in NautilusGradeColumnModule.");
		}

		// Null owner falls back to getOwnerId; processClearAttempt instead passes the student's
		// user id.
		if(ownerId == null){
			ownerId = getOwnerId();
		}
		
		// Null receivers fall back to the default learners, not to a single user.
		if(receivers == null){
			receivers = DiscoverableItem.defaultLearners;
		}
		
		SourceId sourceId = new SourceId(parentPk1, sourcePk1, NAUTILUS_SOURCE_TYPE, eventType);
		
		// The item carries course, title, owner and content id; an unlinked column passes a null
		// or unset content id through unchanged.
		AvailableItem item = new AvailableItem(sourceId);
		item.setCourseId(gradableItem.getCourseId());
		item.setTitle(gradableItem.getTitle());
		item.setOriginatorUserId(ownerId);
		item.setContentId(gradableItem.getCourseContentId());

		DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
		// Default instructors and the given receivers, with the caller's deletion policy.
		discoveryManager.addOrResetRecipientStatus(item,DiscoverableItem.defaultInstructors, receivers, replacementPolicy);
	}

	/**
	 * Returns the source type of the tool that provides the column's scores
	 * @param item
	 * @return the source type for the column's gradebook type, or null if it can't be found
	 */
	private static String getSourceTypeOfExternalParent(GradableItem item) {
		
		// Null when the column has no score provider handle or the lookup fails; a failure is only
		// logged as a warning.
		String sourceTypeOfParent = null;
		
		if(item != null && StringUtil.notEmpty(item.getScoreProviderHandle())){
		
			try{
				DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
				
				String gradebookType = getGradeBookType(item);
				
				// The gradebook type title serves as the outcome definition category from which
				// the tool's source type is resolved.
				sourceTypeOfParent = discoveryManager.getSourceTypeByOutcomeDefinitionCategory(gradebookType);
				
			}catch(Exception e){
				LogServiceFactory.getInstance().log("Error getting Source Type for course id:  " + item.getCourseId().toExternalString() +
										 ", and Grade Center Column: " + item.getTitle()
										 + ". Exception: " + e.getMessage(), LogService.Verbosity.WARNING);
			}
		}
		
		return sourceTypeOfParent;
	}
	
	private static String getGradeBookType(GradableItem item) throws PersistenceException{
		
		// The column's category id is used to load its gradebook type; only the title is returned.
		GradebookType gradeBookType = (GradebookTypeDAO.get()).loadById(item.getCategoryId());
		return gradeBookType.getTitle();
	}

	/**
	 * For a cleared attempt: removes the items tied to it when the column links to content, adds a
	 * grade-cleared item if the column is visible, and resends the tool's notification when no
	 * attempts remain.
	 */
	private static void processClearAttempt(GradableItem gradableItem, Id attemptId, 
											NotificationActors receivers, 
											CourseMembership courseMember, 
											boolean hasAttemptsRemaining) throws PersistenceException {
		
		// A null column or an unset attempt id makes the call do nothing.
		if(gradableItem != null && attemptId != null && attemptId.getIsSet()){
			
			DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
			// Resolved before the branches because both the removal and the resend need the tool's
			// source type.
			String sourceTypeOfParent = getSourceTypeOfExternalParent(gradableItem);
			boolean hasContent = (gradableItem.getCourseContentId() != null && gradableItem.getCourseContentId().getIsSet());
            
            // Content-linked columns lose the GB items whose parent is the attempt and the tool's
            // items whose source id is the attempt.
            if(hasContent){
    			// remove any attempt items that are "tied" to the item
    			discoveryManager.removeByParentAndSourceType(attemptId, NAUTILUS_SOURCE_TYPE);
    			// remove the attempt's items of the parent tool
    			discoveryManager.removeBySourcePk1AndSourceType(attemptId, sourceTypeOfParent);
            }
            // Keyed by attempt id as parent and column id as source, owned by the student when one
            // is given.
            if(gradableItem.isVisibleToStudents()){
    			// add the grade cleared notification
    			handleGradeChanged(gradableItem, attemptId, gradableItem.getId(), GRADE_CLEARED_EVENT, receivers, DiscoverableItem.RecipientDeletionPolicy.NONE, 
    								courseMember == null ? null : courseMember.getUserId()  );
            }
            
			// For example, clearing the only attempt of a content-linked column resends the tool's
			// notification to the receivers with no senders; clearing one of two attempts does
			// not.
			if( hasAttemptsRemaining == false && hasContent){
				// no attempts left: resend the item's notification
				SimpleNotificationItem notificationItem = populateSimpleNotificationItem(gradableItem);
				// The resent item is owned by the module owner, unlike processClearAttemptGrade,
				// which uses the student's user id.
				notificationItem.setOwnId(getOwnerId());
				discoveryManager.resendNewNotification(notificationItem, null, receivers, sourceTypeOfParent);
			}
		}
	}

	private static SimpleNotificationItem populateSimpleNotificationItem(GradableItem gradableItem) throws PersistenceException {
		
		// Only content-linked columns can be described, since start, end and group flag come from
		// the content.
		if(gradableItem == null || gradableItem.getCourseContentId() == null || !gradableItem.getCourseContentId().getIsSet()){
			
			throw new IllegalArgumentException("Invalid GradableItem passed in to populateSimpleNotificationItem");
		}
		
		Id contentId = gradableItem.getCourseContentId();
	    // The column id's external string is re-typed as an outcome definition id, as in
	    // updateGradeColumnByTool.
	    Id outcomeDefId = Id.generateId(OutcomeDefinition.DATA_TYPE, gradableItem.getId().toExternalString());
	    
		SimpleNotificationItem notificationItem = new SimpleNotificationItem();
		notificationItem.setTitle(gradableItem.getTitle());
		notificationItem.setOutcomeDefinitionId(outcomeDefId);
		notificationItem.setContentId(contentId);
		notificationItem.setCourseId(gradableItem.getCourseId());
		notificationItem.setDueDate(gradableItem.getDueDate());
		
        Content content = ContentDbLoader.Default.getInstance().loadById(gradableItem.getCourseContentId());
        
		notificationItem.setStartDate(content.getStartDate());
		notificationItem.setEndDate(content.getEndDate());
		notificationItem.setIsGroupContent(content.getIsGroupContent());
		
		return notificationItem;
	}

	/**
	 * Clears an attempt's grade: removes GB items tied to the attempt for content-linked columns,
	 * adds a grade-cleared item on visible columns, then resends the tool's notification with the
	 * attempt details.
	 */
	private static void processClearAttemptGrade(GradableItem gradableItem, Id attemptDetailId, Id gradeDetailId, Id groupAttemptId,
			NotificationActors senders, CourseMembership courseMembership) throws PersistenceException {

		DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
        
        boolean hasContent = (gradableItem.getCourseContentId() != null && gradableItem.getCourseContentId().getIsSet());
		
        // Only GB items with the attempt as parent are removed here; the tool's own items for the
        // attempt are left alone.
        if(hasContent){
            // remove any existing attempt items that are "tied" to the item
            discoveryManager.removeByParentAndSourceType(attemptDetailId, NAUTILUS_SOURCE_TYPE);
        }
        
		if(gradableItem.isVisibleToStudents()){
			
			// The attempt is loaded again to address the student as a group member or a single
			// user.
			AttemptDetail attempt = (AttemptDAO.get()).loadById(attemptDetailId);
	    	
            NotificationActors receivers = getActors(attempt, courseMembership);
			// add the grade cleared notification
			
			handleGradeChanged( gradableItem, attemptDetailId, gradeDetailId, GRADE_CLEARED_EVENT, receivers, 
								DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED, null   );
		}
		
		// Resent for every content-linked column regardless of remaining attempts, carrying the
		// attempt, group attempt and membership so the tool can target this student.
		if( hasContent ) {
			SimpleNotificationItem notificationItem = populateSimpleNotificationItem(gradableItem);
			notificationItem.setAttemptId(attemptDetailId);
			notificationItem.setGroupAttemptId(groupAttemptId);
			notificationItem.setCourseMembershipId(courseMembership.getId());
			notificationItem.setOwnId(courseMembership.getUserId());
	    	
			String sourceTypeOfParent = getSourceTypeOfExternalParent(gradableItem);
	    	// The student's actors are the senders and receivers are null, the reverse of
	    	// processClearAttempt's resend.
	    	discoveryManager.resendNewNotification(notificationItem, senders, null, sourceTypeOfParent);
		}
	}

	private static void removeBySourceIdAndOwner(Id sourcePk1,Id ownerId) {
		// Null or unset ids make no call.
		if(sourcePk1 != null && sourcePk1.getIsSet() && ownerId != null && ownerId.getIsSet()){
			DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
			discoveryManager.removeBySourcePk1AndSourceTypeAndOwnerId(sourcePk1, NAUTILUS_SOURCE_TYPE, ownerId);
		}
	}

	private static ArrayList<NautilusEvent> loadEvents() {
		
        final ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();
        // Messages are looked up per event type in this map; an event without an entry gets null
        // messages.
        final HashMap<String, List<MessageBolus>> messages = loadDistributorMessages(NAUTILUS_SOURCE_TYPE);

        // DUE goes to instructor and student roles with an email digest and no related event or
        // actions.
        events.add(new NautilusEvent(
        		COLUMN_DUE_EVENT, 
        		"event.DUE", 
        		messages.get(COLUMN_DUE_EVENT), 
        		getEmailDigestMessage(NAUTILUS_SOURCE_TYPE, COLUMN_DUE_EVENT),
                NautilusUtils.getInstructorAndStudentRoles(),
                null,
                null, 
                null, 
                null,
                null));
        
        // OVERDUE names DUE as its related event and offers only the Grade Center action.
        events.add(new NautilusEvent(
        		COLUMN_OVERDUE_EVENT,
        		"event.OVERDUE", 
        		messages.get(COLUMN_OVERDUE_EVENT), 
        		getEmailDigestMessage(NAUTILUS_SOURCE_TYPE, COLUMN_OVERDUE_EVENT),
                NautilusUtils.getInstructorAndStudentRoles(),
                COLUMN_DUE_EVENT,
                null,
                new NautilusAction[]{GRADE_OVERDUE_COLUMN_ACTION},
                null,
                null));
        
        // Grade-updated goes to student roles only, with no email digest, and uses the My Grades
        // action both as default and as its only listed action.
        events.add(new NautilusEvent(
        		MANUAL_GRADE_UPDATED_EVENT, 
        		"event.GB_GRA_UPDATED", 
        		messages.get(MANUAL_GRADE_UPDATED_EVENT), 
        		null,
                NautilusUtils.getStudentRoles(),
                null,
                VIEW_MYGRADE_ACTION, 
                null,
                new NautilusAction[]{VIEW_MYGRADE_ACTION},
                null));
        
        // Grade-cleared names grade-updated as its related event, also without an email digest.
        events.add(new NautilusEvent(
        		GRADE_CLEARED_EVENT, 
        		"event.GB_GRA_CLEARED", 
        		messages.get(GRADE_CLEARED_EVENT), 
        		null,
        		NautilusUtils.getStudentRoles(),
        		MANUAL_GRADE_UPDATED_EVENT, 
        		VIEW_MYGRADE_ACTION,
        		null,
        		new NautilusAction[]{VIEW_MYGRADE_ACTION},
        		null));
        
        // Attempt-updated has an email digest, unlike the other two grade events, and names
        // grade-updated as its related event.
        events.add(new NautilusEvent(
        		ATTEMPT_GRADE_UPDATED_EVENT, 
        		"event.GB_ATT_UPDATED", 
        		messages.get(ATTEMPT_GRADE_UPDATED_EVENT), 
        		getEmailDigestMessage(NAUTILUS_SOURCE_TYPE, ATTEMPT_GRADE_UPDATED_EVENT),
                NautilusUtils.getStudentRoles(),
                MANUAL_GRADE_UPDATED_EVENT,
                VIEW_MYGRADE_ACTION,
                null, 
                new NautilusAction[]{VIEW_MYGRADE_ACTION},
                null));
        
        return events;
	}

}
