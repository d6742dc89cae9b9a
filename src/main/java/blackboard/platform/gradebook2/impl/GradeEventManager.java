/*
 * Fans gradebook events out to every GradeEventHandler registered under the extension point
 * "blackboard.platform.gradeEventHandler". Each static register method fetches the current
 * handlers and passes its arguments, unchanged, to the matching handler method, in the
 * collection's iteration order. Nothing is caught, so an exception from one handler stops the
 * loop, and later handlers are not notified.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.nautilus.SourceId;

import java.util.Collection;

public class GradeEventManager {
  
  /**
   * oldItem is handed over as received, so handlers can compare it with the saved item.
   */
  public static void registerGradeableItemSaved(
      GradableItem gradeItem, boolean isNewItem, GradableItem oldItem)
  {
    for ( GradeEventHandler handler : getHandlers() )
      handler.gradeableItemSaved(gradeItem, isNewItem, oldItem);
  }

  public static void registerGradeColumnRemoved(GradableItem gradeItem)
  {
    for ( GradeEventHandler handler : getHandlers() )
      handler.gradeColumnRemoved(gradeItem);
  }

  public static void registerGradeRemoved( SourceId sourceId ) {
    for ( GradeEventHandler handler : getHandlers() )
      handler.gradeRemoved( sourceId );
  }

  /**
   * The grade and the autoGrade flag go to handlers unchanged. The manager keeps no state between
   * events.
   */
  public static void registerGradeAttemptChanged( 
      GradableItem gradableItem, AttemptDetail attempt, 
      CourseMembership courseUser, GradeDetail grade, boolean autoGrade){
    
    for ( GradeEventHandler handler : getHandlers() )
      handler.gradeAttemptChanged(
          gradableItem, attempt, courseUser, grade, autoGrade );
  }

  public static void registerGradeDetailChanged(
      GradableItem gradableItem, GradeDetail grade, CourseMembership courseUser ) {

    for ( GradeEventHandler handler : getHandlers() ) 
      handler.gradeDetailChanged(gradableItem, grade, courseUser);
  }
  
  public static void registerGroupGradeAttemptChanged(GroupAttempt groupAttempt) {
    for ( GradeEventHandler handler : getHandlers() )
      handler.groupGradeAttemptChanged(groupAttempt);
  }
  
  public static void registerAttemptCleared(
      GradableItem gradableItem, Id attemptId, CourseMembership courseUser,
      boolean hasAttemptsRemaining)
  {
    for ( GradeEventHandler handler : getHandlers() ) {
      handler.attemptCleared(
          gradableItem, attemptId, courseUser, hasAttemptsRemaining);
    }
  }
  
  public static void registerGroupAttemptCleared(
      GradableItem gradeItem, GroupAttempt groupAttempt, 
      Collection<AttemptDetail> individualAttempts)
  {
    // The individual attempts are passed alongside the group attempt, so a handler can act on each
    // member's attempt.
    for ( GradeEventHandler handler : getHandlers() ) {
      handler.groupAttemptCleared(gradeItem, groupAttempt, individualAttempts);
                                  
    }
  }
  
  public static void registerGradeAttemptCleared(
      GradableItem gradableItem, Id attemptDetailId, Id gradeDetailId,
      CourseMembership courseUser) {
    
    for (GradeEventHandler handler : getHandlers()) {
      handler.gradeAttemptCleared(
          gradableItem, attemptDetailId, gradeDetailId, courseUser);
    }
  }

  /**
   * Looked up anew on each event rather than cached, so every event reaches the handlers
   * registered at the moment it fires.
   */
  private static Collection<GradeEventHandler> getHandlers () {
    return ExtensionRegistryFactory.getInstance().getExtensions(
        "blackboard.platform.gradeEventHandler");
  }
  
}
