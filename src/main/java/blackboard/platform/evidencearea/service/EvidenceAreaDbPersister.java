package blackboard.platform.evidencearea.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaReview;

import java.sql.Connection;

/**
 * This iterface defines Ea persistence service.
 */
public interface EvidenceAreaDbPersister extends Persister {
    /**
     *  Default Ea db persister type.
     */
    public static final String TYPE = "EvidenceAreaDbPersister";

    /**
     *  Default Ea db persister factory instance.
     */
    public static final DbPersisterFactory<EvidenceAreaDbPersister>  Default = DbPersisterFactory.newInstance(EvidenceAreaDbPersister.class, TYPE);

    /**
     * Persists the changes for an evidence area.
     * @param ea {@link EvidenceArea}.
     * @throws ValidationException  An error occurred while performing the operation.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public void persist(EvidenceArea ea) throws ValidationException, PersistenceException;

    /**
     * Persists the changes for an evidence area.
     * @param ea {@link EvidenceArea}.
     * @throws ValidationException  An error occurred while performing the operation.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public void persist(EvidenceArea ea, Connection con) throws ValidationException, PersistenceException;

    /**
     * Deletes an evidence area with the given Id.
     * @param eaId The evidence area id.
     * @throws KeyNotFoundException  An error occurred while performing the operation.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public void deleteById(final Id eaId) throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes an evidence area with the given Id.
     * @param eaId The evidence area id.
     * @throws KeyNotFoundException  An error occurred while performing the operation.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public void deleteById(final Id eaId, final Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes an evidence area with the given Id.
     * @param eaId evidence area Id
     * @param inEa identify if it's current EA
     * @throws KeyNotFoundException  An error occurred while performing the operation.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public void deleteById(Id eaId, boolean inEa) throws KeyNotFoundException, PersistenceException;

    /**
     * Deletes an evidence area with the given Id.
     * @param eaId evidence area Id
     * @param inEa identify if it's current EA
     * @throws KeyNotFoundException  An error occurred while performing the operation.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public void deleteById(Id eaId, boolean inEa, final Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * Persists the changes for an evidence area comment.
     * @param parentId  The container id the comment belongs to
     * @param evidenceAreaComment  Comment {@link Comment} object.
     * @throws ValidationException  An error occurred while performing the operation.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public void persistComment(Id parentId, Comment evidenceAreaComment) throws PersistenceException, ValidationException;

    /**
     * Variant that runs on the caller's connection, so the comment write can share the caller's
     * transaction.
     */
    public void persistComment(Id parentId, Comment evidenceAreaComment, Connection con) throws PersistenceException, ValidationException;

    /**
     * Deletes an evidence area comment.
     * @param commentId  Comment Id to delete
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public void deleteComment(Id commentId) throws PersistenceException;

    /**
     * Variant that deletes the comment using the caller's connection instead of opening its own.
     */
    public void deleteComment(Id commentId, Connection con) throws PersistenceException;

    /**
     * Persist the changes to an evidence area rubric review.
     * @param eaReview  Review to persist
     * @throws ValidationException
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public void persistReview(EvidenceAreaReview eaReview) throws ValidationException, PersistenceException;

    /**
     * Variant that persists the review on the caller's connection so it commits or rolls back with
     * the caller's other work.
     */
    public void persistReview(EvidenceAreaReview eaReview, Connection con) throws ValidationException, PersistenceException;

    /**
     * Deletes an evidence area review.
     * @param reviewId  The evidence area review ID.
     * @throws PersistenceException  An error occurred while performing the operation.
     */
    public void deleteReviewById(Id reviewId) throws PersistenceException;

    /**
     * Variant that deletes the review on the caller's connection.
     */
    public void deleteReviewById(Id reviewId, Connection con) throws PersistenceException;

    /**
     * Persists instant submissions for the target evidence area; always needs the caller's
     * connection, since there is no overload without one.
     */
    public void persistInstantSubmissions(Id targetId, Connection con) throws KeyNotFoundException, PersistenceException;

} // end EvidenceAreaDbPersister interface
