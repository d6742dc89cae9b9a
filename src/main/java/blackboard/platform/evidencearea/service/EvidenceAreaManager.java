package blackboard.platform.evidencearea.service;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.platform.security.AccessException;

import java.util.List;

/**
 * This interface defines the APIs to move Evidence Areas into and out of the repository.
 */
public interface EvidenceAreaManager
{

   /**
    * Loads an evidence area by its unique id. The evidence area associated with the specified id
    * will be returned.
    * @param id Id of the evidence area.
    * @return EvidenceArea The evidence area.
    * @throws KeyNotFoundException If no such evidence area exists.
    * @throws AccessException If the user does not have permission to view this evidence area.
    */
   public EvidenceArea loadById(Id id)
       throws AccessException, KeyNotFoundException;

   /**
    * Deletes an Evidence Area with a given id.
    * @param id Evidence Area id.
    */
   public void deleteById(Id id);

   /**
    * Get the Evidence Area content items
    * @param eaId Evidence Area Id.
    */
    public List<EvidenceAreaContent> getContent(Id eaId);

    /**
     * Loads a list of all comments for an evidence area.
     * @return List  The list of all comments.
     * @throws AccessException If the user is not entitled
     */
    public List<Comment> loadComments(Id id) throws AccessException;

    /**
     * Deletes an evidence area comment by its unique id.
     * @param commentId  id Id of the EvidenceArea Comment.
     */
    public void deleteCommentById(Id commentId);

    /**
     * Persists the changes for a Comment.
     * @param parentId  The container ID the comment belongs to
     * @param evidenceAreaComment The comment to persist
     * @throws AccessException If the user is not entitled
     */
    public void persistComment(Id parentId, Comment evidenceAreaComment) throws AccessException;

    /**
     * Loads a review by its unique id.
     * @param reviewId The Id of the review to load.
     * @return The review.
     * @throws AccessException If the user is not entitled to view
     */
    public EvidenceAreaReview loadReviewById(final Id reviewId) throws AccessException;

    /**
     * Returns the self-review for the given Instant EA Id
     * @param  evidenceAreaId Instant EA Id
     * @return The self-review
     * @throws AccessException If the user is not entitled
     */
    public EvidenceAreaReview loadSelfReview(final Id evidenceAreaId)  throws AccessException;


    /**
     * Loads a review by evidence area id and reviewer id.
     * @param evidenceAreaId the evidence area ID of the review to load
     * @param reviewerId the reviewer ID of the review to load
     * @return the review
     * @throws  KeyNotFoundException If no such review exists.
     * @throws AccessException if the given evidence area does not exist, or the user doesn't have permission to access it.
     */
    public EvidenceAreaReview loadReview(final Id evidenceAreaId, final Id reviewerId)
       throws KeyNotFoundException, AccessException;

    /**
     * Loads the list of reviews for an evidence area.
     * @param evidenceAreaId the evidence area id to load reviews for
     * @return The list of reviews
     * @throws AccessException if the given evidence area does not exist, or the user doesn't have permission to access it.
     */
    public List<EvidenceAreaReview> loadReviews(final Id evidenceAreaId)
       throws AccessException;

    /**
     * Loads the list of published reviews for an evidence area.
     * @param evidenceAreaId the evidence area id to load reviews for
     * @return The list of published reviews
     * @throws AccessException if the given evidence area does not exist, or the user doesn't have permission to access it.
     */
    public List<EvidenceAreaReview> loadPublishedReviews(final Id evidenceAreaId)
       throws AccessException;

    /**
     * Loads the list of published reviews for a user.
     * @param userId the user id to load reviews for
     * @return The list of published reviews
     * @throws AccessException if the user doesn't have permission to access them.
     */
    public List<EvidenceAreaReview> loadPublishedUnreadReviews(final Id userId) throws AccessException;


    /**
     * Persists a review and all its associated rubric results.
     * @param review The review to persist.
     * @param rubricResults The rubric results to persist.
     * @throws AccessException if the given review does not exist, or the user doesn't have permission to access it.
     */
    public void persistReview(EvidenceAreaReview review, List<RubricMemberResult> rubricResults) throws AccessException;

    /**
     * Persists a review without associated rubric results.
     * @param review The review to persist.
     * @throws AccessException if the given review does not exist, or the user doesn't have permission to access it.
     */
    public void persistReview(EvidenceAreaReview review) throws AccessException;

    /**
     * Deletes the specified review.
     * @param review The review to delete.
     * @throws AccessException  if the given review does not exist, or the user doesn't have permission to access it.
     */
    public void deleteReview(EvidenceAreaReview review) throws AccessException;

    /**
     * Publishes a review to the original submitter.
     * @param review The review to publish.
     * @throws AccessException if the given review does not exist, or the user doesn't have permission to access it.
     */
    public void publishReview(EvidenceAreaReview review) throws AccessException;

    /**
    * Loads an evidence area using its response Id (evidence area artifact Id).
    * Will return null if the artifact Id in question is not a submission.
    * @param contentId
    * @param artifactId
    * @param loggedUserId
    * @return EvidenceArea
    */
   public EvidenceArea loadByResponse(Id contentId, Id artifactId, Id loggedUserId);

   public boolean canView(User user, EvidenceArea ea); 

   public boolean isSubmissionAllowed(EvidenceArea ea) throws PersistenceException;
}
