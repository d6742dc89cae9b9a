/*
 * Callbacks fired for gradebook events: item saves, column and grade removal, changes to attempts
 * and grades, and clearing of individual and group attempts. GradeEventManager finds
 * implementations in the extension registry and calls the matching method on each one.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.nautilus.SourceId;

import java.util.Collection;

public interface GradeEventHandler {

  public void gradeableItemSaved(GradableItem gradeItem, boolean isNewItem, GradableItem oldGradeItem);

  public void gradeColumnRemoved(GradableItem gradeItem);

  public void gradeRemoved(SourceId sourceId);

  /**
   * autoGrade travels with the attempt, membership and grade so a handler can tell the two ways of
   * grading apart.
   */
  public void gradeAttemptChanged(
      GradableItem gradableItem, AttemptDetail attempt,
      CourseMembership courseUser, GradeDetail grade, boolean autoGrade);

  public void gradeAttemptCleared(
      GradableItem gradableItem, Id attemptDetailId,
      Id gradeDetailId, CourseMembership courseUser);
  
  public void gradeDetailChanged(
      GradableItem gradableItem, GradeDetail grade, CourseMembership courseUser);

  public void groupGradeAttemptChanged(GroupAttempt groupAttempt);

  /**
   * hasAttemptsRemaining tells handlers whether other attempts are still left after this one is
   * cleared.
   */
  public void attemptCleared(
      GradableItem gradableItem, Id attemptId, CourseMembership courseUser, 
      boolean hasAttemptsRemaining);
  
  public void groupAttemptCleared(
      GradableItem gradeItem, GroupAttempt groupAttempt,
      Collection<AttemptDetail> individualAttempts
      );

}
