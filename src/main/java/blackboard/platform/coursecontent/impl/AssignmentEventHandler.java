/*
 * Contract for receivers of assignment notifications. AssignmentEventManager calls each registered
 * implementation for assignment changes, for single-student attempt submissions and for group
 * attempt submissions.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.platform.gradebook2.GroupAttempt;

/**
 * Interface used to centralize an entry point into the notification system 
 *
 */
public interface AssignmentEventHandler {

    enum Operation { ADD, MODIFY, DELETE }

    /**
     * Receives the new and old content and outcome definitions side by side, along with flags for
     * group assignments and for changed group ids.
     */
    void handleAssignmentOperation(Operation notificationOperation, Content content, OutcomeDefinition outcomeDefinition,
                                   Content oldContent, OutcomeDefinition oldOutcomeDefinition, boolean isGroupAssignment,
                                   boolean groupIdsChanged);
    
    void handleGroupAssignmentAttemptSubmission(Content content, GroupAttempt groupAttempt, CourseMembership courseMembership);
    
	void handleAssignmentAttemptSubmission(Content content, OutcomeDefinition outcomeDefinition, 
	                                       Attempt attempt);

}
