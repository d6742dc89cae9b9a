package blackboard.platform.collab;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.security.authentication.BbSecurityException;

public interface CollabGradeManager
{

  /**
   * The supplied grade is persisted together with a grade history record.
   * 
   * @param collabObject
   * @param contributorCourseUserId
   * @param contributorGroupAttemptId
   * @param points
   * @param feedback
   * @param notes
   * @return
   */
  @Transaction
  public AttemptDetail grade(CollabObject collabObject, Id contributorCourseUserId, Id contributorGroupAttemptId, float points, String feedback, String notes)
      throws BbSecurityException, PersistenceException;

  @Transaction
  public AttemptDetail revertGrade(CollabObject collabObject, Id contributorCourseUserId) throws PersistenceException;

  /**
   * Reset the grade of the contributor's attempt or group attempt.
   * 
   * @param collabObject
   * @param contributorCourseUserId
   * @param contributorGroupAttemptId
   * @throws PersistenceException
   */
  @Transaction
  public AttemptDetail clearGrade(CollabObject collabObject, Id contributorCourseUserId, Id contributorGroupAttemptId) throws PersistenceException;

  /**
   * With a null course user id this returns a view built from the group attempt, or null when
   * there is no group attempt.
   */
  public AttemptDetail getAttempt(CollabObject collabObject, Id contributorCourseUserId, Id contributorGroupAttemptId) throws PersistenceException;

  public GradableItem getGradableItem(CollabObject collabObject);

  /**
   * Decides whether the grading result for the given contributor may be shown to the current
   * viewer.
   */
  public boolean canViewGradingResult(CollabObject collabObject, Id currentContributorId, boolean isCurrentViewerAGrader);

  /**
   * facade enforcing visibility rules
   * 
   * @param collabObject
   * @param contributorCourseUserId
   * @param contributorGroupAttemptId
   * @return
   * @throws PersistenceException
   */
  public CollabGradeData getGradeData(CollabObject collabObject, Id contributorCourseUserId, String contributorDisplayName, Id contributorGroupAttemptId,
      boolean isCurrentViewerAGrader) throws PersistenceException;

}
