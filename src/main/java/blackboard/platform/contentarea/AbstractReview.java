/*
 * Holds one review of a submission as plain fields with getters and setters, and is abstract so
 * concrete review types extend it to satisfy Review. No method validates or derives anything: each
 * setter stores its argument as given, and each getter returns the stored value.
 */
package blackboard.platform.contentarea;

import blackboard.base.FormattedText;
import blackboard.data.user.User;
import blackboard.persist.Id;

import java.util.Calendar;

public abstract class AbstractReview implements Review
{
  /**
   * The three Id fields start as Id.UNSET_ID rather than null, so their getters return Id.UNSET_ID
   * until a setter runs.
   */
  private Id _id = Id.UNSET_ID;
  private Id _submissionId = Id.UNSET_ID;
  private Id _reviewerId = Id.UNSET_ID;
  /**
   * _reviewer and _reviewerId are independent: setReviewer does not change _reviewerId, so callers
   * keep the two consistent.
   */
  private User _reviewer;
  private boolean _selfReview = false;
  private FormattedText _comment;
  private boolean _commentVisible = false;
  /**
   * The flag and _publishedDate are set separately; setPublished(true) leaves the date null unless
   * setPublishedDate is also called.
   */
  private boolean published = false;
  private boolean _read = false;
  /**
   * The three Calendar fields default to null, and the setters store the caller's reference.
   */
  private Calendar _publishedDate;
  private Calendar _createdDate;
  private Calendar _modifiedDate;

  public Id getId()
  {
    return _id;
  }
  public void setId(Id id)
  {
    _id = id;
  }
  public Id getSubmissionId()
  {
    return _submissionId;
  }
  public void setSubmissionId(Id id)
  {
    _submissionId = id;
  }
  public Id getReviewerId()
  {
    return _reviewerId;
  }
  public void setReviewerId(Id id)
  {
    _reviewerId = id;
  }
  public User getReviewer()
  {
    return _reviewer;
  }
  public void setReviewer(User user)
  {
    _reviewer = user;
  }
  public boolean isSelfReview()
  {
    return _selfReview;
  }
  public void setSelfReview(boolean selfReview)
  {
    _selfReview = selfReview;
  }
  public FormattedText getComment()
  {
    return _comment;
  }
  public void setComment(FormattedText comment)
  {
    _comment = comment;
  }
  public boolean isCommentVisible()
  {
    return _commentVisible;
  }
  public void setCommentVisible(boolean visible)
  {
    _commentVisible = visible;
  }
  public boolean isPublished()
  {
    return published;
  }
  public void setPublished(boolean published)
  {
    this.published = published;
  }
  public boolean isRead()
  {
    return _read;
  }
  public void setRead(boolean read)
  {
    _read = read;
  }
  public Calendar getPublishedDate()
  {
    return _publishedDate;
  }
  public void setPublishedDate(Calendar publishedDate)
  {
    _publishedDate = publishedDate;
  }
  public Calendar getCreatedDate()
  {
    return _createdDate;
  }
  public void setCreatedDate(Calendar createdDate)
  {
    _createdDate = createdDate;
  }
  public Calendar getModifiedDate()
  {
    return _modifiedDate;
  }
  public void setModifiedDate(Calendar modifiedDate)
  {
    _modifiedDate = modifiedDate;
  }
}
