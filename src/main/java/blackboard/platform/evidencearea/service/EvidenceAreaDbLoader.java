package blackboard.platform.evidencearea.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaReview;

import java.sql.Connection;
import java.util.List;

/**
 * This interface defines the APIs to load the evidence areas from the repository.
 */
public interface EvidenceAreaDbLoader extends Loader {
    /**
     * Evidence area  DbLoader type constant.
     */
    String TYPE = "EvidenceAreaDbLoader";

    /**
     * Default evidence area  DbLoader factory instance.  {@link DbLoaderFactory}
     */
    DbLoaderFactory<EvidenceAreaDbLoader> Default = DbLoaderFactory.newInstance(EvidenceAreaDbLoader.class, TYPE);

    /**
     * Loads an evidence area  by its unique id. The evidence area  associated with the specified id
     * will be returned.
     * @param id  id Id of the evidence area .
     * @return EvidenceArea The evidence area .
     * @throws  KeyNotFoundException If no such evidence area  exists.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public EvidenceArea loadById(Id id)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Loads an evidence area  's artifacts by its unique id. Only the artifacts associated with the specified id
     * will be returned.
     * @param id  id Id of the evidence area .
     * @return List The evidence area 's artifacts
     * @throws  KeyNotFoundException If no such evidence area  exists.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public List<EvidenceArea> loadChildrenById(Id id, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the submissions of an evidence area  by its unique id.
     * @param id  id Id of the evidence area .
     * @return List The submissions of the evidence area .
     * @throws  KeyNotFoundException If no such evidence area  exists.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public List<EvidenceArea> loadSubmissionsById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a list of all evidence areas in the management console.
     * @return List  The list of all evidence areas.
     * @throws  KeyNotFoundException If no such evidence area  exists.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public List<EvidenceArea> loadAll()
        throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a list of all comments for an evidence area .
     * @return List  The list of all comments.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public List<Comment> loadComments(Id id) throws PersistenceException;

    /**
     * Loads a review by its unique id.
     * @param reviewId The id of the review to be loaded.
     * @return The review.
     * @throws  KeyNotFoundException If no such review exists.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public EvidenceAreaReview loadReviewById(Id reviewId) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a review by its unique id.
     * @param reviewId The id of the review to be loaded.
     * @return The review.
     * @throws  KeyNotFoundException If no such review exists.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public EvidenceAreaReview loadReviewById(Id reviewId, Connection connection) throws KeyNotFoundException, PersistenceException;

    /**
     * Returns the self-review for the given Instant EA Id
     * @param  evidenceAreaId Instant EA Id
     * @return The self-review
     * @throws  KeyNotFoundException If no such review exists.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public EvidenceAreaReview loadSelfReview(Id evidenceAreaId)  throws KeyNotFoundException, PersistenceException;

    /**
     * Loads a review by evidence area id and reviewer id.
     * @param evidenceAreaId the evidence area ID of the review to load
     * @param reviewerId the reviewer ID of the review to load
     * @return the review
     * @throws  KeyNotFoundException If no such review exists.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public EvidenceAreaReview loadReview(Id evidenceAreaId, Id reviewerId) throws KeyNotFoundException, PersistenceException;

    /**
     * Loads the list of reviews for an evidence area.
     * @param evidenceAreaId the evidence area id to load reviews for
     * @return The list of reviews
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public List<EvidenceAreaReview> loadReviews(Id evidenceAreaId) throws PersistenceException;

    /**
     * Loads the list of published reviews for an evidence area.
     * @param evidenceAreaId the evidence area id to load reviews for
     * @return The list of published reviews
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public List<EvidenceAreaReview> loadPublishedReviews(Id evidenceAreaId) throws PersistenceException;

    /**
     * Loads the list of published reviews for a user.
     * @param userId the user id to load reviews for
     * @return The list of published reviews
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public List<EvidenceAreaReview> loadPublishedUnreadReviews(Id userId) throws PersistenceException;


} // end EvidenceAreaDbLoader interface
