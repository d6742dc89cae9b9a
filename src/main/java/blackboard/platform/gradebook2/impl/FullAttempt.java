package blackboard.platform.gradebook2.impl;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GroupAttempt;

import java.util.Calendar;

/**
 * A simplified attempt record that refers to an assessment attempt and a group attempt.
 *
 */
@Table("attempt")
public class FullAttempt extends AbstractIdentifiable {
  /**
   * The data type is built from AttemptDetail, not FullAttempt, so ids generated with it carry the
   * AttemptDetail type.
   */
  public static final DataType DATA_TYPE = new DataType(AttemptDetail.class);

  public FormattedText getStudentSubmission() {
    return _studentSubmission;
  }

  public void setStudentSubmission(FormattedText studentSubmission) {
    _studentSubmission = studentSubmission;
  }

  /**
   * With UpdateUse None the grade link is written on insert but left out of updates, so changing
   * it after persisting has no effect.
   */
  @Column("gradebook_grade_pk1")
  @UpdateUse(Use.None)
  @RefersTo(GradeDetail.class)
  private Id _gradeId;

  /**
   * Actually a GroupAttemptId
   */
  public Id getGroupAttemptId() {
    return _groupAttemptId;
  }

  public void setGroupAttemptId(Id groupAttemptId) {
    _groupAttemptId = groupAttemptId;
  }

  /**
   * The target type is named by string and mapped as Object, so no compile-time dependency on the
   * result class is needed.
   */
  @Column("qti_result_data_pk1")
  @RefersTo(value = Object.class, name = "blackboard.data.qti.results.ResultObject")
  private Id _assessmentAttemptId;

  public Id getAssessmentAttemptId() {
    return _assessmentAttemptId;
  }

  public void setAssessmentAttemptId(Id assessmentAttemptId) {
    _assessmentAttemptId = assessmentAttemptId;
  }
  
  /**
   * Defaults to the time the object is constructed; like the grade link, it is excluded from
   * updates.
   */
  @Column("attempt_date")
  @UpdateUse(Use.None)
  private Calendar _attemptDate = Calendar.getInstance();
  
  /**
   * Gets the date the Attempt was created.
   */
  public Calendar getAttemptDate() {
    return _attemptDate;
  }

  /**
   * Sets the date the Attempt was created.
   * 
   * @param attemptDate
   *          the creation date.
   */
  public void setAttemptDate(Calendar attemptDate) {
    _attemptDate = attemptDate;
  }
  
  /**
   * multiByte marks the column as holding text beyond single-byte characters.
   */
  @Column(value = "grade", multiByte = true)
  private String _grade;

  /**
   * A primitive float, so an unset score reads as 0 rather than null.
   */
  @Column("score")
  private float _score;
  
  /**
   * The three comment columns are mapped as LOBs, so their length is not bound by a normal string
   * column.
   */
  @Column(value = "instructor_notes", multiByte = true, lob = true)
  private String _instructorNotes;
  
  /**
   * The Java field is named for feedback to the user, but it maps to the instructor_comments
   * column.
   */
  @Column(value = "instructor_comments", multiByte = true, lob = true)
  private String _feedbackToUser;
  
  @Column(value = "student_comments", multiByte = true, lob = true)
  private String _assignmentStudentComments;


   /**
   * Return the student comments for the attempt.
   * 
   * @return the student comments.
   */
  public String getAssignmentStudentComments() {
    return _assignmentStudentComments;
  }

  public void setAssignmentStudentComments(String assignmentStudentComments) {
    _assignmentStudentComments = assignmentStudentComments;
  }
  
  /**
   * The AttemptStatus enum is stored in the status column.
   */
  @Column("status")
  private AttemptStatus _status;
  

  @Column("comment_public_ind")
  private boolean _commentPublic;

  /**
   * Returns whether instructor feedback is public or private.
   * 
   * Note: this represents if external(instructor) feedback is visible to student
   * (true = visible)
   * 
   * @return how the status is marked
   */
  public boolean isCommentPublic() {
    return _commentPublic;
  }

  /**
   * Sets whether instructor feedback is public or private.
   * 
   * Note: this represents if external(instructor) feedback is visible to student
   * (true = visible)
   * 
   * @param commentPublic
   *          whether the feedback is visible to the student
   */
  public void setCommentPublic(boolean commentPublic) {
    _commentPublic = commentPublic;
  }

  /**
   * Gets the additional feedback to the user for the submitted attempt.
   * 
   * @return the additional feedback string.
   */
  public String getFeedbackToUser() {
    return _feedbackToUser;
  }

  /**
   * Sets the additional feedback to the user for the submitted attempt.
   * 
   * @param feedbackToUser
   *          the additional feedback string for the submitted attempt.
   */
  public void setFeedbackToUser(String feedbackToUser) {
    _feedbackToUser = feedbackToUser;
  }

  /**
   * Gets the graded attempt's grade.
   * 
   * @return the graded attempt's grade.
   */
  public String getGrade() {
    return _grade;
  }

  /**
   * Sets the graded attempt's grade.
   * 
   * @param grade
   *          the graded attempt's grade.
   */
  public void setGrade(String grade) {
    _grade = grade;
  }

  /**
   * Gets the ID of the GradeDetail that this grade detail value is part of.
   * 
   * @return the grade detail id.
   */
  public Id getGradeId() {
    return _gradeId;
  }

  /**
   * Sets the ID of the GradeDetail that this grade detail value is part of.
   */
  public void setGradeId(Id gradeId) {
    _gradeId = gradeId;
  }
  /**
   * Gets the instructor notes.
   * 
   * @return the instructor notes.
   */
  public String getInstructorNotes() {
    return _instructorNotes;
  }

  /**
   * Sets the instructor notes.
   * 
   * @param instructorNotes
   *          the instructor notes.
   */
  public void setInstructorNotes(String instructorNotes) {
    _instructorNotes = instructorNotes;
  }

  /**
   * Only a stored flag; nothing here keeps a single attempt per user marked latest.
   */
  @Column("latest_ind")
  private boolean _latest;

  /**
   * Gets whether this attempt is the most recent attempt for the user.
   * 
   * @return whether this attempt is the most recent attempt for the user.
   */
  public boolean isLatest() {
    return _latest;
  }

  /**
   * Sets whether this attempt is the latest one.
   * 
   * @param latest
   *          whether this attempt is the latest one.
   */
  public void setLatest(boolean latest) {
    _latest = latest;
  }

  @Column("linkrefid")
  private String _linkRefId;

  /**
   * Gets the LinkRefID.
   * 
   * @return the LinkRefID.
   */
  public String getLinkRefId() {
    return _linkRefId;
  }

  /**
   * Sets the LinkRefID.
   * 
   * @param linkRefId
   *          the LinkRefID.
   */
  public void setLinkRefId(String linkRefId) {
    _linkRefId = linkRefId;
  }

  public float getScore() {
    return _score;
  }

  public void setScore(float score) {
    _score = score;
  }
  
  /**
   * Gets the status of the Attempt.
   * 
   * @return the status of the Attempt.
   */
  public AttemptStatus getStatus() {
    return _status;
  }

  /**
   * Sets the status of the Attempt.
   * 
   * @param status
   *          the status of the Attempt.
   */
  public void setStatus(AttemptStatus status) {
    _status = status;
  }
  
  @Column("exempt_ind")
  private boolean _exempt;

  /**
   * Return if the student is exempt.
   * 
   * @return true if the student was marked exempt, or false otherwise
   */
  public boolean isExempt() {
    return _exempt;
  }

  public void setExempt(boolean exempt) {
    _exempt = exempt;
  }

  /**
   * Declared last, but it is still mapped through its annotations; field order does not matter.
   */
  @Column("group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;
  
  /**
   * One FormattedText is spread over two columns: the text and its format type.
   */
  @Column(value = {"student_submission", "text_format_type"}, multiByte = true, lob = true)
  private FormattedText _studentSubmission;
}
