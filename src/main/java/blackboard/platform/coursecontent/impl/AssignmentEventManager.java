/*
 * Fans assignment events out to every handler registered under the extension point
 * "blackboard.platform.assignmentEventHandler". Each static method loops over the handler
 * collection and forwards its arguments, calling handlers in the collection's iteration order. The
 * collection is fetched from the extension registry on first use and then cached in a static
 * field.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.gradebook2.GroupAttempt;

import java.util.Collection;

/**
 * Class used to interop with the notification system 
 *
 */
public class AssignmentEventManager {

    /**
     * Null until getHandlers first runs. After that it holds the cached registry result, which is
     * never refreshed, so later registrations are not picked up.
     */
    private static Collection<AssignmentEventHandler> _handlers;

    public static void handleAssignmentOperation(AssignmentEventHandler.Operation notificationOperation, Content content, OutcomeDefinition outcomeDefinition,
                                                 Content oldContent, OutcomeDefinition oldOutcomeDefinition, boolean isGroupAssignment,
                                                 boolean groupIdsChanged) {
    	for (AssignmentEventHandler handler : getHandlers()) {
    		handler.handleAssignmentOperation(notificationOperation, content, outcomeDefinition,
    		                                  oldContent, oldOutcomeDefinition, isGroupAssignment, groupIdsChanged);
    	}
    }

    /**
     * Takes its parameters in a different order from the handler interface: content comes last
     * here and is passed first when forwarded.
     */
    public static void handleGroupAssignmentAttemptSubmission(GroupAttempt groupAttempt, CourseMembership courseMembership, 
    		Content content) {
    	for (AssignmentEventHandler handler : getHandlers()) {
    		handler.handleGroupAssignmentAttemptSubmission(content, groupAttempt, courseMembership);
    	}
    }

    public static void handleAssignmentAttemptSubmission(Content content, OutcomeDefinition outcomeDefinition,
                                                         Attempt attempt) {
    	for (AssignmentEventHandler handler : getHandlers()) {
    		handler.handleAssignmentAttemptSubmission(content, outcomeDefinition, attempt);
    	}
    }

    private static Collection<AssignmentEventHandler> getHandlers() {
    	if (_handlers == null) {
    		_handlers = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.assignmentEventHandler");
    	}
    	return _handlers;
    }
}
