package blackboard.platform.gradebook2;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes of student grades, attempts, overrides and comments for one gradable item. Most
 * methods declare BbSecurityException for a user outside the item's course or an item that is not
 * viewable. The update overloads take score as a primitive double, so a score cannot be passed as
 * null through them. GradeDetail.setManualScore is where a NaN score becomes null.
 */
public interface GradeManager {

  /**
   * Convenience method that is a call to others:
   * a grade detail is generated for the given arguments and a GradeWithAttemptScore is built based on the grade detail -->
   * which is returned.
   * @param gradableItemId
   * @param courseUserId
   * @return
   * @throws KeyNotFoundException if a record is not found
   * @throws BbSecurityException if the given user does not belong to this gradable item's course, or item is not viewable
   */
  GradeWithAttemptScore getGrade( Id gradableItemId, Id courseUserId )
    throws KeyNotFoundException, BbSecurityException;
  
  /**
   * Takes an already loaded item and grade detail rather than ids, and declares no checked
   * exception. A grade detail holds first, last, highest and lowest attempt ids; this returns a
   * single attempt id.
   */
  public Id getAttemptId(GradableItem item, GradeDetail gradeDetail);

  /**
   * Obtain a grade detail for the given arguments.
   * @param columnId  gradable item
   * @param courseUserId  user
   * @return grade detail
   * @throws BbSecurityException if the given user does not belong to this gradable item's course, or item is not viewable
   */
  GradeDetail getGradeDetail( Id columnId, Id courseUserId ) throws BbSecurityException;
  
  /**
   * Derive grade score from an input grade detail and its gradable item
   * @param detail grade detail to consider
   * @param gradableItem column to look at
   */
  void deriveGradeScore( GradeDetail detail, GradableItem gradableItem );

  /**
   * Finds the grade detail that owns the given attempt. Like the id-based lookups, it declares
   * BbSecurityException.
   */
  GradeDetail getGradeDetailForAttempt( Id attemptId )
       throws BbSecurityException;

  /**
   * Updates the exemption status of the grade detail for the current student and gradebable item in the database. 
   * @param gradableItemId
   * @param courseUserId
   * @param exempt the exemption status.
   * @throws BbSecurityException if the given user does not belong to this gradable item's course, or item is not viewable
   */
  @Transaction
  void updateExemption( Id gradableItemId, Id courseUserId, boolean exempt )
    throws BbSecurityException;

  /**
   * Updates the grade detail for the current student and gradebable item in the database.
   * @param score  updated score
   * @param manualEntryGrade updated instructor choice
   * @param gradableItemId
   * @param courseUserId
   * @throws BbSecurityException if the given user does not belong to this gradable item's course, or item is not viewable
   */
  @Transaction
  void updateGrade( double score, String manualEntryGrade, Id gradableItemId, Id courseUserId )
    throws BbSecurityException;

  /**
   * Clears all manually entered and/or attempt data from all of the students grades for the 
   * current gradable item.
   * @param clearOverrides
   * @param gradableItemId
   * @param courseId
   */
  @Transaction
  void clearAll( boolean clearOverrides, Id gradableItemId, Id courseId )
    throws BbSecurityException;

  /**
   * Clears all manually entered and/or attempt data from all of the grades for the given users.
   * @param selectedIds
   * @param clearOverrides
   * @param gradableItemId
   * @param courseId
   */
  @Transaction
  void clearSelected( Collection<Id> selectedIds, boolean clearOverrides, Id gradableItemId, Id courseId )
    throws BbSecurityException;

  /**
   * Retrieve grades that have user-visible changes after sinceTime.
   * 
   * @param courseId Course id
   * @param userId   User id
   * @param sinceTime Time to check against
   * @return Collection of GradeDTO's matching the query.
   */
  Collection<GradeDTO> getStudentChanges( Id courseId, Id userId, long sinceTime );

  /**
   * Update the attempt grade for the given parameters.
   * @param attemptId the attempt ID
   * @param gradableItemId
   * @param userId
   * @param score the score.
   * @param grade the grade.
   * @throws BbSecurityException if the given user does not belong to this gradable item's course, or item is not viewable
   */
  @Transaction
  void updateAttemptGrade( Id attemptId, 
                           Id gradableItemId, 
                           Id userId, 
                           double score, 
                           String grade  ) 
    throws BbSecurityException;

  /**
   * Update attempt grade.
   *
   * @param attemptId the attempt ID.
   * @param gradableItemId the gradable item ID.
   * @param userId the user ID.
   * @param score the score.
   * @param grade the grade.
   * @param comments the comments.
   * @param exempt the exemption flag to be set on the grade that contains this attempt.
   * @throws BbSecurityException If the user does not have the expected capabilities or permissions.
   */
  @Transaction
  void updateAttemptGrade( Id attemptId, 
                           Id gradableItemId, 
                           Id userId, 
                           double score, 
                           String grade,
                           String comments,
                           boolean exempt  ) 
      throws BbSecurityException;

  /**
   * Update attempt info for the given parameters.
   * @param attemptId the attempt ID
   * @param gradableItemId
   * @param userId
   * @param score
   * @param grade
   * @param comments
   * @param rubricComments
   * @throws BbSecurityException if the given user does not belong to this gradable item's course, or item is not viewable
   */
  @Transaction
  void updateAttemptGrade( Id attemptId, 
                           Id gradableItemId, 
                           Id userId, 
                           double score, 
                           String grade,
                           String comments,
                           String rubricComments  ) 
    throws BbSecurityException;

  /**
   *   Update the detail of the given attempt.
   *   
   * @param attempt The attempt having new values to be set.
   * @param gradableItemId
   * @param studentId
   * @param exempt the exemption flag to be set on the grade that contains this attempt.
   * @param overridden whether the grade detail is being overridden.
   * @param isFirstAttempt whether this is the first attempt.
   */
  @Transaction
  void updateAttemptGrade( AttemptDetail attempt, 
                           Id gradableItemId,
                           Id studentId, 
                           boolean exempt,
                           boolean overridden,
                           boolean isFirstAttempt ) 
          throws BbSecurityException; 
  
  /**
   * Update a grade override.
   * @param gradeDetail the grade detail.
   * @param exempt The exemption flag to be set on the grade.
   * @param override Indicates if an override should be removed or not. 
   * @param clear clears a teacher override.
   * @return The ID of the grade that got overridden.
   * @throws BbSecurityException
   */
  @Transaction
  public Id updateOverride(GradeDetail gradeDetail, boolean exempt, boolean override, boolean clear) throws BbSecurityException;
  
  /**
   * Update a grade override.
   * @param gradableItemId gradable item to which the grade overriden belongs.
   * @param userId student whose grade is overriden
   * @param score the score.
   * @param grade the grade.
   * @throws BbSecurityException if the given student does not belong to this gradable item's course, or item is not viewable
   */
  @Transaction
  Id updateOverride( Id gradableItemId, Id userId, double score, String grade ) 
       throws BbSecurityException;

  /**
   * Update a grade override.
   * @param gradableItemId gradable item to which the grade overriden belongs.
   * @param userId student whose grade is overriden.
   * @param score the score.
   * @param grade the grade.
   * @param comments the teacher's comments.
   * @param cleared whether the override is cleared
   * @throws BbSecurityException if the given student does not belong to this gradable item's course, or item is not viewable
   */
  @Transaction
  Id updateOverride( Id gradableItemId, Id userId, double score, String grade, String comments, boolean cleared ) 
      throws BbSecurityException;

  /**
   * Update a grade override.
   * @param gradableItemId gradable item to which the grade overriden belongs.
   * @param userId student whose grade is overriden.
   * @param score the score.
   * @param grade the grade.
   * @param comments the teacher's comments.
   * @param rubricComments the rubric comments.
   * @return The ID of the grade that got updated.
   * @throws BbSecurityException if the given student does not belong to this gradable item's course, or item is not viewable
   */
  @Transaction
  Id updateOverride( Id gradableItemId, Id userId, double score, String grade, String comments, String rubricComments )
       throws BbSecurityException;

  /**
   * Remove the given attempt.
   * 
   * @param attemptId
   * @throws BbSecurityException
   */
  @Transaction
  void removeAttempt(Id attemptId) throws BbSecurityException;

   /**
    * Get the grade ID for the associated user / item, creating the grade if needed.
    * @param gradableItemId
    * @param userId
    * @return grade Id
    */
   Id getOrCreateGradeId(Id gradableItemId, Id userId);

   /**
    * Return the attempt IDs for all attempts on a gradable item that fall between the given dates.
    * @param gradableItemId The gradable item.
    * @param mode  AttemptDAO mode
    * @param startDate Will return attempts as of or later this date. If null, will not regard earliest dates.
    * @param endDate Will return attempts as of or before this date . If null, will not regard latest dates.
    * @return collection of attempt IDs matching the query.
    * @throws BbSecurityException
    */
    List<Id> getAttemptIds(Id gradableItemId, String mode, Calendar startDate, Calendar endDate)
      throws BbSecurityException;

    /**
     * Return the latest attempt taken for the given parameters.
     * @param gradableItemId
     * @param studentId
     * @return attempt object
     */
    AttemptDetail getLatestAttemptTaken( Id gradableItemId, Id studentId );

    /**
     * @param gradableItemId
     * @param courseUserId
     * @return the attempts
     */
    List<AttemptDetail> getAttempts( Id gradableItemId, Id courseUserId );

    /**
     * Creates an attempt for the given gradable item and student.
     * @param gradableItemId
     * @param courseUserId
     *
     * @return The attempt.
     */
    @Transaction
    AttemptDetail createAttempt(Id gradableItemId, Id courseUserId );

    /**
     * Add a bonus attempt to the student.
     * @param gradableItemId
     * @return flag
     */
    boolean addBonusAttempt(Id gradableItemId);

    /**
     * Update the given grade.
     * @param detail  fully populated grade
     * @param setGradeRequired
     * @param userId
     */
    @Transaction
    void updateGrade(GradeDetail detail, boolean setGradeRequired, Id userId) throws BbSecurityException;

  /**
   * Update the attempt object.
   * @param attemptDetail - fully populated attempt
   * @param studentId - student ID
   */
  @Transaction
  void updateAttemptGrade(AttemptDetail attemptDetail, Id gradableItemId, Id studentId) throws BbSecurityException;

  /**
   * Get a list of attempts for a given status, item ID and user ID.
   *
   * @param reqStatus the status.
   * @param gradableItemId item ID
   * @param courseUserId the user.
   * @param courseId the course.
   */
  List<AttemptDTO> getAttemptsByStatusItemIdAndUserId(AttemptStatus reqStatus, Id gradableItemId, Id courseUserId, Id courseId);

    /**
     * @param gradableItemId
     * @param courseUserId
     * @return map containing the comments
     * @throws BbSecurityException if the given student does not belong to this gradable item's course, or item is not viewable
     */
    Map<String, String> getComments(Id gradableItemId, Id courseUserId) throws BbSecurityException;

    /**
     *
     * @param gradableItemId
     * @param courseUserId
     * @param instructorsComment
     * @param forStudentComments
     * @param notifyUsers
     * @param overwrite
     * @throws BbSecurityException if any of the given students does not belong to this gradable item's course, or item is not viewable
     */
    void setComments(Id gradableItemId, Id courseUserId, String instructorsComment, String forStudentComments, boolean notifyUsers, boolean overwrite) throws BbSecurityException;

  /**
   * Keyed by course rather than gradable item, yet it returns the same type as getGrade. Unlike
   * getGrade, it does not declare KeyNotFoundException.
   */
  GradeWithAttemptScore getCourseGrade( Id courseId, Id courseUserId ) throws BbSecurityException;

    /**
     *
     * Add each member of the course as an attendee of the gradable item.
     *
     * @param courseId the course ID.
     * @param gradableItemId group gradable item ID.
     */
    @Transaction
    void addAllAsAttendee(Id gradableItemId, Id courseId);

    /**
     * Sync attendance list with group.
     *
     * @param groupId group ID.
     * @param gradableItemId gradable item ID.
     */
    @Transaction
    void syncAttendanceWithGroup(Id groupId, Id gradableItemId);

}
