package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.RowVersion;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.PrimaryKey;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.BbLocale;

import java.util.Calendar;

/**
 * Persistent domain object mapped to the gb2_score_and_attempt_vw view, combining the manual grade
 * and the attempt grade of a user for a gradable item.
 */
@Table("gb2_score_and_attempt_vw")
public class GradeWithAttemptScore extends AbstractIdentifiable
{
  /**
   * Type token used by the persistence layer to identify this view-backed object when loading it.
   */
  public static final DataType DATA_TYPE = new DataType(GradeWithAttemptScore.class);

  /**
   * The book row key is the primary key, so one instance stands for one row of the combined score
   * and attempt view.
   */
  @Column("book_pk1")
  @PrimaryKey
  private Id _bookPk1;

  @Column("gradebook_main_pk1")
  @RefersTo(GradableItem.class)
  private Id _gradableItemId;

  @RefersTo(GradingPeriod.class)
  @Column("grading_term_pk1")
  private Id _gradingPeriodId;


  @Column("course_users_pk1")
  @RefersTo(CourseUserInformation.class)
  private Id _courseUserId;
  
  @Column("attempt_pk1")
  @RefersTo(AttemptDetail.class)
  private Id _attemptId;

  @Column("status")
  private String _status;

  @Column("attempt_score")
  private Double _attemptScore;

  @Column("attempt_grade")
  private String _attemptGrade;

  @Column("attempt_date")
  private Calendar _attemptDate;

  @Column("manual_score")
  private Double _manualScore;


  /**
   * Has no column mapping, so it is never loaded from the view; it stays null until set, and the
   * getter then falls back to the bound item's points.
   */
  private Double _pointsPossible;

  @Column("manual_grade")
  private String _manualGrade;

  /**
   * Column for the row version tracking.
   */
  @Column("version")
  private RowVersion _version;


  @Column(value = "comments", multiByte = true, lob = true)
  private String _instructorComments;


  @Column("attempt_feedback_public_ind")
  private Boolean _attemptFeedbackPublic;

  @Column("attempt_feedback")
  private String _attemptFeedback;

  @Column(value = "for_student_comments", multiByte = true, lob = true)
  private String _studentFeedbackComment;

  @Column("exempt_ind")
  private boolean _exempt;

  /**
   * Explicit false defaults mirror the primitive default; a row loaded from the view overwrites
   * them.
   */
  @Column("excluded_ind")
  private boolean _excluded = false;

  @Column("exempt_attempt_ind")
  private boolean _hasExemptAttempt = false;
  
  /**
   * Holds the attempt cardinality code; "M" means multiple attempts and "1" a single attempt, any
   * other value makes both checks false.
   */
  @Column("num_attempts")
  private String _numAttempts;
  // Object references
  private GradableItem _gradableItem;

  public GradeWithAttemptScore()
  {
  }
  
  public boolean isHasExemptAttempt()
  {
    return _hasExemptAttempt;
  }

  public void setHasExemptAttempt(boolean hasExemptAttempt)
  {
    _hasExemptAttempt = hasExemptAttempt;
  }



  public Id getBookPk1()
  {
    return _bookPk1;
  }

  public void setBookPk1(Id pk1)
  {
    _bookPk1 = pk1;

  }
  
  public Id getGradingPeriodId()
  {
    return _gradingPeriodId;
  }

  public void setGradingPeriod(Id gradingPeriodId)
  {
    _gradingPeriodId = gradingPeriodId;
  }

  public Id getGradableItemId()
  {
    return _gradableItemId;
  }

  public void setGradableItemId(Id gradableItemId)
  {
    _gradableItemId = gradableItemId;
  }

  public Id getCourseUserId()
  {
    return _courseUserId;
  }

  public void setCourseUserId(Id rowId)
  {
    _courseUserId = rowId;
  }

  public Double getManualScore()
  {
    return _manualScore;
  }

  public void setManualScore(Double originalValue)
  {
    _manualScore = originalValue;
  }

  public String getManualGrade()
  {
    return _manualGrade;
  }

  public void setManualGrade(String overRiddenValue)
  {
    _manualGrade = overRiddenValue;
  }

  public Double getAttemptScore()
  {
      return _attemptScore;
  }

  public void setAttemptScore(Double score)
  {
    _attemptScore = score;
  }

  public String getStatus()
  {
    return _status;
  }

  public void setStatus(String _status)
  {
    this._status = _status;
  }

  /**
   * A row with no version yet reports 0 rather than failing, so callers comparing versions can
   * treat it as never written.
   */
  public long getVersion()
  {
    if (_version == null)
    {
      return 0L;
    }
    return _version.getValue();
  }

  /**
   * Rejects null so that a loaded row version is never cleared by a setter.
   */
  public void setVersion(RowVersion version)
  {

    //throw excpetion if version was null
    if (version == null)
    {
      throw new IllegalArgumentException();
    }
    _version = version;
  }

  /**
   * Gets the actual value for the score: the manual score if a manual grade is set,
   * the attempt score otherwise.
   * @return the score value, or null if there is none
   */
  public Double getScoreValue()
  {
    // The manual grade, not the manual score, decides the override: a manual grade with a null
    // manual score returns null even when an attempt score exists.
    if (_manualGrade != null)
    {
      return _manualScore;

    }
    else
    {
      if(_attemptScore != null)
      {
        return _attemptScore;
      }else
      {
        return null;
      }

    }
  }

  /**
   * Gets the <code>String</code> value associated with this grade. If
   * this grade has an overridden (manual) grade, this
   * method will return the overridden value; otherwise it returns the attempt
   * grade, or an empty string if there is none.
   * @return the <code>String</code> value associated with this grade.
   */
  public String getTextValue()
  {
    // Same precedence as getScoreValue: any manual grade hides the attempt grade.
    if (this._manualGrade != null)
    {
      return this.getManualGrade();
    }
    if(this._attemptGrade !=null)
    {
      return this.getAttemptGrade();
    }
    else
    {
      // The empty string here is what isNullGrade tests for, so the two must stay in step.
      return "";
    }
  }

  /**
   * Returns the grade schema value after applying the associated
   * grading schema to the associated score.  If the schema
   * is a text schema or if the score is null,
   * this method returns the text value for the data. This method will throw an
   * IllegalStateException if the grading schema has not been bound to this
   * object.
   * @return the grade schema value for this score
   * @throws IllegalStateException if no gradable item with a grading schema is bound to this object
   */
  public String getSchemaValue()
  {
    if (this.getGradableItem() != null && this.getGradableItem().getGradingSchema() != null)
    {
      Double value = this.getScoreValue();
      // A null score or a text scale falls back to the text value; numeric schemas map the score
      // against points possible, e.g. 45 of 50 points is evaluated by the schema as 90%.
      if (value != null && this.getGradableItem().getGradingSchema().getScaleType() !=
          BaseGradingSchema.Type.TEXT)
      {
        // Points possible never returns null from its own branches except when the bound item's
        // points are null.
        return this.getGradableItem().getGradingSchema().getSchemaValue(value,
            getPointsPossible().doubleValue());
      }
      else
      {
        return this.getTextValue();
      }
    }
    throw new IllegalStateException("A gradable item instance with a grading schema "
                                      + "needs to be bound to this object first");
  }

  /**
   * Returns the grade schema value for the given locale after applying the associated
   * grading schema to the associated score.  If the schema
   * is a text schema or if the score is null,
   * this method returns the text value for the data. This method will throw an
   * IllegalStateException if the grading schema has not been bound to this
   * object.
   * @return the grade schema value for this score
   * @throws IllegalStateException if no gradable item with a grading schema is bound to this object
   */
  public String getSchemaValue(BbLocale bbLocale)
  {
    // Locale-aware variant; the rules match getSchemaValue() and only the schema call receives the
    // locale.
    if (this.getGradableItem() != null && this.getGradableItem().getGradingSchema() != null)
    {
      Double value = this.getScoreValue();
      if (value != null && this.getGradableItem().getGradingSchema().getScaleType() !=
          BaseGradingSchema.Type.TEXT)
      {
        return this.getGradableItem().getGradingSchema().getSchemaValue(value,
            getPointsPossible().doubleValue(), bbLocale);
      }
      else
      {
        return this.getTextValue();
      }
    }
    throw new IllegalStateException("A gradable item instance with a grading schema "
                                      + "needs to be bound to this object first");
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("\nGradeWithAttemptScore[");
    // Dereferences the three ids directly, so calling this on an instance whose book, item or
    // course user id is unset throws a NullPointerException.
    sb.append("[bookId:" + _bookPk1.getExternalString() + "]");
    sb.append("[gradableItemId:" + _gradableItemId.getExternalString() + "]");
    sb.append("[courseUserId:" + _courseUserId.getExternalString() + "]");
    sb.append("[Manual Score:" + _manualScore + "]");
    sb.append("[Manual Grade:" + _manualGrade + "]");
    // The label reads grade but the value printed is the attempt score.
    sb.append("[Attemp Grade:" + _attemptScore + "]");

    return sb.toString();
  }

  public String getAttemptGrade()
  {
    return _attemptGrade;
  }

  public void setAttemptGrade(String attemptGrade)
  {
    this._attemptGrade = attemptGrade;
  }

  public void setGradableItem(GradableItem item)
  {
    _gradableItem = item;
  }

  public GradableItem getGradableItem()
  {
    return _gradableItem;
  }

  /**
   * Null comments are returned as an empty string so callers can render them without a null check.
   */
  public String getInstructorComments()
  {
    if (_instructorComments == null)
    {
      return "";
    }
    else
    {
      return _instructorComments;
    }
  }

  public void setInstructorComments(String comments)
  {
    _instructorComments = comments;
  }

  public String getStudentFeedbackComment()
  {
    if (_studentFeedbackComment == null)
    {
      return "";
    }
    else
    {
      return _studentFeedbackComment;
    }
  }

  public void setStudentFeedbackComment(String feedback)
  {
    _studentFeedbackComment = feedback;
  }

  /**
   * Overridden means only that a manual grade is present; a manual score alone does not count.
   */
  public boolean isOverridden()
  {
    if (_manualGrade != null)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  public boolean isExempt()
  {
    return _exempt;
  }

  public void setExempt(boolean exempt)
  {
    _exempt = exempt;
  }

  public boolean isExcluded()
  {
    return _excluded;
  }

  public void setExcluded(boolean excluded)
  {
    _excluded = excluded;
  }

  /**
   * True when either flag is set, so callers that skip exempt grades also skip excluded ones.
   */
  public boolean isExempted()
  {
    return _exempt || _excluded;
  }

  /**
   * Returns true if the text value of the grade is an empty string
   * @return true if the text value of the grade is an empty string
   */
  public boolean isNullGrade()
  {
    return this.getTextValue().length() == 0;
  }

  /**
   * This returns the points possible. If this value has not been set, it
   * returns the points for the gradable item associated with this grade. If
   * a gradable item is not set, it defaults to 0.0d.
   * @return the maximum number of points the associated score may have
   */
  public Double getPointsPossible()
  {
    // Resolution order: explicit points, then the bound item's points, then 0.0; with a zero,
    // percentage-based schema mapping has no meaningful range.
    if (_pointsPossible != null)
    {
      return _pointsPossible;
    }
    else if (_gradableItem != null)
    {
      return _gradableItem.getPoints();
    }
    else
    {
      return 0.0d;
    }
  }

  public void setPointsPossible(Double pointsPossible)
  {
     _pointsPossible = pointsPossible;
  }

   public Id getAttemptId()
  {
    return _attemptId;
  }

  public void setAttemptId(Id attemptId)
  {
     _attemptId = attemptId;
  }


  public Calendar getAttemptDate()
  {
    return _attemptDate;
  }

  public void setAttemptDate(Calendar attemptDate)
  {
    _attemptDate = attemptDate;
  }

  public Boolean getAttemptFeedbackPublic()
  {
    return _attemptFeedbackPublic;
  }

  public void setAttemptFeedbackPublic(Boolean attemptFeedbackPublic)
  {
    _attemptFeedbackPublic = attemptFeedbackPublic;
  }

  public String getAttemptFeedback()
  {
    if (_attemptFeedback == null)
    {
      return "";
    }
    else
    {
      return _attemptFeedback;
    }
  }

  public void setAttemptFeedback(String attemptFeedback)
  {
    _attemptFeedback = attemptFeedback;
  }
  
  /**
   * Compares against the constant so a null cardinality yields false instead of throwing.
   */
  public boolean isMutlipleAttempts()
  {
    return "M".equals(_numAttempts);
  }
  
  public boolean isSingleAttempt()
  {
    return "1".equals(_numAttempts);
  }

  public String getAttemptCardinality()
  {
    return _numAttempts;
  }

  public void setAttemptCardinality(String attemptCardinality)
  {
    this._numAttempts= attemptCardinality;
  }
}
