/*
 * Maps one row of the gradebook_grade table to an object that ties a gradable item to a course
 * user. It carries the manual override, the first, last, highest and lowest attempt references,
 * the exemption and exclusion flags, and the comments. Fields without a @Column mapping, such as
 * the display grade, calculated grade, attempts and history, are filled in by callers. The
 * gradable item is loaded through GradableItemDAO unless one has been set. Long comments are cut
 * to a cached short form for display.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.gradebook2.impl.GradableItemDAO;

import java.util.List;

@Table("gradebook_grade")
public class GradeDetail extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GradeDetail.class);
  /**
   * Cut-off used by both short-comment getters: text longer than this keeps its first 80
   * characters and gains a " ..." suffix.
   */
  public static final int MAX_COMMENT_LENGTH = 80;
  
  @Column("gradebook_main_pk1")
  @UpdateUse(Use.None)
  @RefersTo(GradableItem.class)
  private Id _gradableItemId;

  @Column("course_users_pk1")
  @UpdateUse(Use.None)
  @RefersTo(CourseUserInformation.class)
  private Id _courseUserId;

  @Column(value = "manual_grade", multiByte = true)
  private String _manualGrade;

  @Column("manual_score")
  private Double _manualScore;

  @Column("average_score")
  @UpdateUse(Use.None)
  private Double _averageScore;

  @Column("highest_attempt_pk1")
  @UpdateUse(Use.None)
  @RefersTo(AttemptDetail.class)
  private Id _highestAttemptId;

  @Column("lowest_attempt_pk1")
  @UpdateUse(Use.None)
  @RefersTo(AttemptDetail.class)
  private Id _lowestAttemptId;

  @Column("last_attempt_pk1")
  @UpdateUse(Use.None)
  @RefersTo(AttemptDetail.class)
  private Id _lastAttemptId;

  @Column("first_attempt_pk1")
  @UpdateUse(Use.None)
  @RefersTo(AttemptDetail.class)
  private Id _firstAttemptId;

  @Column("exempt_attempt_ind")
  @UpdateUse(Use.None)
  private boolean _hasExemptAttempt = false;
  
  /**
   * Read-only flag from the row; hasAttempt treats it as an attempt even when no first attempt id
   * is present.
   */
  public boolean isHasExemptAttempt()
  {
    return _hasExemptAttempt;
  }

  // 1 = grading not required, 2 = grading required
  @Column("status")
  @UpdateUse(Use.None)
  private int status = 1;

  @Column("exempt_ind")
  private boolean _exempt = false;

  @Column("excluded_ind")
  private boolean _excluded = false;

  /**
   * Has no column mapping; it holds whatever display grade setGrade receives, and it is null until
   * that call.
   */
  private String _grade;

  private String _shortInstructorComments;

  private String _shortStudentComments;

  private String calculatedGrade;

  private String gradeStatusKey;

  @Column(value = "comments", multiByte = true, lob = true)
  private String _instructorComments;

  @Column(value = "for_student_comments", multiByte = true, lob = true)
  private String _studentComments;

  /**
   * The attempts and history lists are not mapped to columns; their getters return whatever was
   * set, so they can be null.
   */
  private List<AttemptDetail> attempts;
  
  private List<GradeHistoryEntry> history;
  
  private GradableItem gradableItem;
     
  public boolean isExcluded()
  {
    return _excluded;
  }

  public void setExcluded(boolean _excluded)
  {
    this._excluded = _excluded;
  }

  /** User id. */
  public Id getCourseUserId()
  {
    return _courseUserId;
  }

  public void setCourseUserId(Id userId)
  {
    this._courseUserId = userId;
  }

  /** Gradable Item id. */
  public Id getGradableItemId()
  {
    return _gradableItemId;
  }

  public void setGradableItemId(Id itemId)
  {
    this._gradableItemId = itemId;
  }

  /** Comments of the instructor. */
  public String getInstructorComments()
  {
    return _instructorComments;
  }

  public void setInstructorComments(String comments)
  {
    this._instructorComments = comments;
  }

  /** The score. */
  public Double getManualScore()
  {
    return _manualScore;
  }

  public void setManualScore(Double score)
  {
    // NaN is turned into null so the stored score is either a real number or absent;
    // setManualScore(Double.NaN) makes getManualScore() return null.
    if(score !=null && score.isNaN())
    {
    	score =null;
    }
    _manualScore = score;
  }

  /** Comments for the student. */
  public String getStudentComments()
  {
    return _studentComments;
  }

  public void setStudentComments(String comments)
  {
    this._studentComments = comments;
  }

  /** The grade that was manually entered by the instructor. */
  public String getManualGrade()
  {
    return _manualGrade;
  }

  public void setManualGrade(String input)
  {
    this._manualGrade = input;
  }

  public List<AttemptDetail> getAttempts()
  {
    return attempts;
  }

  public void setAttempts(List<AttemptDetail> attempts)
  {
    this.attempts = attempts;
  }

  public List<GradeHistoryEntry> getHistory()
  {
    return history;
  }

  public void setHistory(List<GradeHistoryEntry> history)
  {
    this.history = history;
  }

  public GradableItem getGradableItem()
  {
    // An item passed to setGradableItem takes precedence over the stored id, even if the two refer
    // to different items.
    if (null != gradableItem) {
      return gradableItem;
    }
    try {
      // The loaded item is returned without being cached, so each call made before setGradableItem
      // queries the DAO again.
      return GradableItemDAO.get().loadById(_gradableItemId);
    } catch (KeyNotFoundException e) {
      // A missing item yields null instead of an exception, so callers must handle a null result.
      return null;
    } catch (PersistenceRuntimeException e) {
      // Persistence failures are rethrown wrapped in an unchecked RuntimeException.
      throw new RuntimeException(e);
    }
  }
  
  public void setGradableItem(GradableItem gradableItem)
  {
    this.gradableItem = gradableItem;
  }
   
  public String getGrade()
  {
    return _grade;
  }

  public void setGrade(String convertedDisplayGrade)
  {
    this._grade = convertedDisplayGrade;
  }

  public Double getAverageScore()
  {
    return _averageScore;
  }

  public void setAverageScore(Double score)
  {
    this._averageScore = score;
  }

  public Id getFirstAttemptId()
  {
    return _firstAttemptId;
  }

  public void setFirstAttemptId(Id attemptId)
  {
    this._firstAttemptId = attemptId;
  }

  public Id getHighestAttemptId()
  {
    return _highestAttemptId;
  }

  public void setHighestAttemptId(Id attemptId)
  {
    this._highestAttemptId = attemptId;
  }

  public Id getLastAttemptId()
  {
    return _lastAttemptId;
  }

  public void setLastAttemptId(Id attemptId)
  {
    this._lastAttemptId = attemptId;
  }

  public Id getLowestAttemptId()
  {
    return _lowestAttemptId;
  }

  public void setLowestAttemptId(Id attemptId)
  {
    this._lowestAttemptId = attemptId;
  }

  public boolean isGradingRequired()
  {
    // Only status value 2 counts as grading required; 1 and any other value read from the row give
    // false.
    return status == 2;
  }
  
  public int getStatus()
  {
    return status;
  }
  
  public void setGradingRequired(boolean needsGrading)
  {
    // Maps the flag onto the two status codes: true gives 2 and false gives 1.
    this.status = needsGrading ? 2 : 1;
  }

  public String getShortInstructorComments()
  {
    // The short form is built lazily, and only when the full comment exceeds 80 characters. A
    // 100-character comment becomes its first 80 characters plus " ..." (84 in all). A comment of
    // 80 characters or fewer leaves this null unless it was set explicitly. Once built, the value
    // is cached, so a later setInstructorComments does not refresh it.
    if (null==_shortInstructorComments && null!=_instructorComments && _instructorComments.length() > MAX_COMMENT_LENGTH) {
      _shortInstructorComments = _instructorComments.substring(0, MAX_COMMENT_LENGTH) + " ...";
    }
    return _shortInstructorComments;
  }
  
  public void setShortInstructorComments(String shortInstructorComments)
  {
    this._shortInstructorComments = shortInstructorComments;
  }

  public String getShortStudentComments()
  {
    // Same lazy truncation and caching as the instructor version, applied to the student comments.
    if (null==_shortStudentComments && null!=_studentComments && _studentComments.length() > MAX_COMMENT_LENGTH) {
      _shortStudentComments = _studentComments.substring(0, MAX_COMMENT_LENGTH) + " ...";
    }
    return _shortStudentComments;
  }

  public void setShortStudentComments(String shortStudentComments)
  {
    this._shortStudentComments = shortStudentComments;
  }
     
  public String getCalculatedGrade()
  {
    return calculatedGrade;
  }

  public void setCalculatedGrade(String calculatedGrade)
  {
    this.calculatedGrade = calculatedGrade;
  }
  
  public String getGradeStatusKey()
  {
    return gradeStatusKey;
  }

  public void setGradeStatusKey(String gradeStatusKey)
  {
    this.gradeStatusKey = gradeStatusKey;
  }

  /**
   * Get whether or not this grade detail is explicitly exempt.
   * @return true if explicitly exempt.
   */
  public boolean isExempt()
  {
    return _exempt;
  }

  /**
   * Set manual exemption flag.
   * @param exempt the explicit exemption flag to set.
   */
  public void setExempt(boolean exempt)
  {
    _exempt = exempt;
  }
  
  /**
   * Return true if this is a null-grade - it has no attempt or grade override.
   */
  public boolean isNullGrade()
  {
    // Checks the last attempt id, whereas hasAttempt checks the first attempt id; a grade can be
    // non-null through its override alone.
    return getManualGrade() == null && getLastAttemptId() == null;
  }
  
  public boolean isOverridden()
  {
    // Any non-null manual grade, including an empty string, counts as an override; the manual
    // score is not considered.
    if (_manualGrade != null) {
      return true;
    }
    return false;
  }
  
  public boolean hasAttempt()
  {
    // True when a first attempt exists or the row carries the exempt-attempt flag, even if no
    // attempt id is set.
    return _firstAttemptId != null || _hasExemptAttempt == true;
  }
  
}
