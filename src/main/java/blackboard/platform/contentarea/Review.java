/*
 * Declares the data contract for a review of a submission. It records which submission and
 * reviewer it belongs to, whether it is a self-review, a formatted comment with a visibility flag,
 * read and published flags, and created, modified and published timestamps. As an Identifiable it
 * also carries its own id.
 */
package blackboard.platform.contentarea;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * A review of a submission, written by a reviewer, with an optional comment
 * and publishing state.
 */
public interface Review extends Identifiable
{
  void setRead (boolean b);
  boolean isRead ();

  Id getSubmissionId();
  void setSubmissionId(Id id);

  Id getReviewerId();
  void setReviewerId(Id id);

  /**
   * Set separately from the reviewer id; nothing in this interface keeps the two in step.
   */
  User getReviewer();
  void setReviewer(User reviewer);

  boolean isSelfReview();
  void setSelfReview(boolean selfReview);

  FormattedText getComment();
  void setComment(FormattedText comment);

  boolean isCommentVisible();
  void setCommentVisible(boolean commentVisible);

  boolean   isPublished();

  void      setPublished(boolean published);

  Calendar getPublishedDate();
  void     setPublishedDate(Calendar date);

  Calendar getCreatedDate();
  void     setCreatedDate(Calendar date);

  Calendar getModifiedDate();
  void     setModifiedDate(Calendar date);

}
