/*
 * Holds one reviewer's evaluation of one respondent, tied to a rubric link by id: the two user ids
 * and names, comments, a total and an override value, a submission date and editable, published
 * and completed flags. All accessors are plain, with no checks between fields, so for example
 * completed and editable can both be true at once.
 */
package blackboard.data.rubric;

import java.util.Calendar;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * A reviewer's evaluation of a respondent through a rubric link (table rubric_eval).
 */
public class RubricEvaluation extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(RubricEvaluation.class);

  private Id _rubricLinkId = Id.UNSET_ID;
  private Id _reviewerUserId = Id.UNSET_ID;
  private Id _respondentUserId = Id.UNSET_ID;
  /**
   * The user names, comments, values and submission date have no default and stay null until set,
   * unlike the ids, which start as Id.UNSET_ID.
   */
  private String _reviewerUserName;
  private String _respondentUserName;
  /**
   * A new evaluation starts editable, unpublished and not completed.
   */
  private boolean _editable = true;
  private Calendar _submissionDate;
  private String _comments;
  /**
   * Integer, so an unset total or override reads as null rather than 0; a caller unboxing it must
   * check for null first.
   */
  private Integer _totalValue;
  private Integer _overrideValue;
  private boolean _published = false;
  private boolean _completed = false;

  public Id getRubricLinkId()
  {
    return _rubricLinkId;
  }

  public void setRubricLinkId( Id rubricLinkId )
  {
    _rubricLinkId = rubricLinkId;
  }

  public Id getReviewerUserId()
  {
    return _reviewerUserId;
  }

  public void setReviewerUserId( Id reviewerUserId )
  {
    _reviewerUserId = reviewerUserId;
  }

  public Id getRespondentUserId()
  {
    return _respondentUserId;
  }

  public void setRespondentUserId( Id respondentUserId )
  {
    _respondentUserId = respondentUserId;
  }

  public String getReviewerUserName()
  {
    return _reviewerUserName;
  }

  public void setReviewerUserName( String reviewerUserName )
  {
    _reviewerUserName = reviewerUserName;
  }

  public String getRespondentUserName()
  {
    return _respondentUserName;
  }

  public void setRespondentUserName( String respondentUserName )
  {
    _respondentUserName = respondentUserName;
  }

  public boolean getEditable()
  {
    return _editable;
  }

  public void setEditable( boolean editable )
  {
    _editable = editable;
  }

  public Calendar getSubmissionDate()
  {
    return _submissionDate;
  }

  public void setSubmissionDate( Calendar submissionDate )
  {
    _submissionDate = submissionDate;
  }

  public String getComments()
  {
    return _comments;
  }

  public void setComments( String comments )
  {
    _comments = comments;
  }

  public Integer getTotalValue()
  {
    return _totalValue;
  }

  public void setTotalValue( Integer totalValue )
  {
    _totalValue = totalValue;
  }

  public Integer getOverrideValue()
  {
    return _overrideValue;
  }

  public void setOverrideValue( Integer overrideValue )
  {
    // Stores the override beside the total without changing _totalValue; both values are kept.
    _overrideValue = overrideValue;
  }

  public boolean getPublished()
  {
    return _published;
  }

  public void setPublished( boolean published )
  {
    _published = published;
  }

  public boolean getCompleted()
  {
    return _completed;
  }

  public void setCompleted( boolean completed )
  {
    _completed = completed;
  }
}
