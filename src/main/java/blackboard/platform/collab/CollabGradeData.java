/*
 * Holds one contributor's grade view for a collaboration collection and chooses where each
 * displayed value comes from. When the grade detail carries a manual grade, that override supplies
 * the points, feedback and notes. Otherwise these values come from the attempt, or are null when
 * there is no attempt. A separate group attempt is kept so a group-level override grade can be
 * reported. Every field is final, so an instance reflects only the data it was built with.
 */
package blackboard.platform.collab;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.util.StringUtil;

import java.text.DateFormat;

/**
 * Model object holding grade data for collaboration collection
 *
 */
public class CollabGradeData
{
  private final CollabObject   _collabObject;
  private final Id             _courseUserId;
  private final String         _courseUserName;
  private final Id             _groupAttemptId;
  private final AttemptDetail  _attempt;
  /** This is populated if _attempt is overriden */
  private final AttemptDetail  _groupAttempt;
  private final GradeDetail    _gradeDetail;
  private final double         _possiblePoints;

  public CollabGradeData(CollabObject collabObject, Id courseUserId,
      String courseUserName, Id groupAttemptId, AttemptDetail attempt,
      AttemptDetail groupAttempt, GradeDetail gradeDetail, double possiblePoints)
  {
    _collabObject = collabObject;
    _courseUserId = courseUserId;
    _courseUserName = courseUserName;
    _groupAttemptId = groupAttemptId;
    _attempt = attempt;
    _groupAttempt = groupAttempt;
    _gradeDetail = gradeDetail;
    _possiblePoints = possiblePoints;
  }

  public CollabObject getCollabObject()
  {
    return _collabObject;
  }

  public Id getCourseUserId()
  {
    return _courseUserId;
  }

  public String getCourseUserName()
  {
    return _courseUserName;
  }

  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  /**
   * Example: a manual grade of "8" and an attempt grade of "10" return "8". With no manual grade
   * on the grade detail, "10" is returned.
   */
  public String getGradePoints()
  {
    if (useManualGrade())
    {
      return _gradeDetail.getManualGrade();
    }
    return _attempt == null ? null : _attempt.getGrade();
  }

  /**
   * Will be null if attempt does not exist
   * @return
   */
  public String getFeedbackComment()
  {
    if (useManualGrade())
    {
      return _gradeDetail.getStudentComments();
    }
    return (null != _attempt ? _attempt.getFeedBackToUser() : null);
  }

  /**
   * Will be null if attempt does not exist
   * @return
   */
  public String getGradingNotes()
  {
    if (useManualGrade())
    {
      return _gradeDetail.getInstructorComments();
    }
    return (null != _attempt ? _attempt.getInstructorNotes() : null);
  }

  /**
   * Will be null if attempt does not exist
   * @return
   */
  public String getGradingDate()
  {
    if (null == _attempt)
      return null;
    // Formats with the short date and time style of the current platform locale, so the text
    // differs per user. The attempt is expected to have an attempt date.
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, LocaleManagerFactory.getInstance().getLocale().getLocaleObject());
    return df.format(_attempt.getAttemptDate().getTime());
  }

  /**
   * Did the instructor override the group's grade?
   * @return
   */
  public boolean getOverride()
  {
    // True only for a group collection where both the member attempt and the group attempt exist
    // and the group attempt has a non-empty grade. The attempt's own override flag is not
    // consulted.
    return (null != getCollabObject().getGroupId()) && (null != _attempt) && (null != _groupAttempt) && StringUtil.notEmpty(_groupAttempt.getGrade());
  }

  /**
   * If override == true, the group's override grade
   * @return
   */
  public String getOverridenGrade()
  {
    // The group attempt's grade is preferred when the member attempt is flagged as override.
    // Otherwise the manual grade is used, and it may itself be null.
    if (null != _attempt && _attempt.isOverride() && null != _groupAttempt)
    {
      return _groupAttempt.getGrade();
    }
    else if (null != _gradeDetail)
    {
      return _gradeDetail.getManualGrade();
    }
    return null;
  }

  public double getPossiblePoints()
  {
    return _possiblePoints;
  }

  /**
   * Any non-null manual grade, including an empty string, makes the grade detail take precedence
   * in the three getters above.
   */
  private boolean useManualGrade()
  {
    if (_gradeDetail != null)
    {
      if (_gradeDetail.getManualGrade() != null)
      {
        return true;
      }
    }
    return false;
  }
}
