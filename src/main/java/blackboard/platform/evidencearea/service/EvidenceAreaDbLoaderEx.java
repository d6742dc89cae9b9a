package blackboard.platform.evidencearea.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaReview;

import java.util.List;

/**
 * This interface extends the normal evidence area  loader APIs and has additional evidence area 
 * loader APIs that are not publicly exposed in the {@link EvidenceAreaManager} and
 * also should not be a transactional API.  Hence, this interface was created.
 */
public interface EvidenceAreaDbLoaderEx extends EvidenceAreaDbLoader {
    /** Default evidence area DbLoader factory instance.
     *  @see blackboard.persist.DbLoaderFactory
     */
    public static final DbLoaderFactory<EvidenceAreaDbLoaderEx>    Default = DbLoaderFactory.newInstance(EvidenceAreaDbLoaderEx.class, EvidenceAreaDbLoader.TYPE);

    /**
     * Method will run a search for evidence areas using multiple search criteria.
     * @param  query EvidenceAreaSearch containing the search criteria
     * @return List of EvidenceAreaView objects matching the query
     * @throws PersistenceException
     */
    public List<EvidenceAreaView> search(EvidenceAreaSearch query) throws PersistenceException;

    /**
     * Method will run a search for evidence areas using multiple search criteria.
     * @param  query EvidenceAreaPickerSearch containing the search criteria
     * @return List of EvidenceAreaView objects matching the query
     * @throws PersistenceException
     */
    public List<EvidenceAreaView> pickerSearch(EvidenceAreaPickerSearch query) throws PersistenceException;

    /**
     * Method will run a search for evidence areas using multiple search criteria.
     * @param  query EvidenceAreaVersionpickerSearch containing the search criteria
     * @return List of EvidenceAreaView objects matching the query
     * @throws PersistenceException
     */
    public List<EvidenceAreaView> versionpickerSearch(UnmarshallSelectQuery query) throws PersistenceException;

    /**
     * Method will run a search for evidence areas using multiple search criteria.
     * @param  query EvidenceAreaSubmissionSearch containing the search criteria
     * @return List of EvidenceAreaView objects matching the query
     * @throws PersistenceException
     */
    public List<EvidenceAreaView> searchSubmission(EvidenceAreaSubmissionSearch query) throws PersistenceException;

    /**
   	 * Search all responses for an instant evidence area - for use by the editor portlet.
   	 * @param sq The query object
   	 * @return List The results
   	 * @throws KeyNotFoundException If no such instant evidence area exists.
   	 * @throws PersistenceException An error occurred
   	 */
   	public List<EvidenceAreaResponseDetailView> searchSubmissionDetail(EvidenceAreaResponseDetailQuery sq) throws KeyNotFoundException, PersistenceException;

    /**
     * Load all reviews for the evidence area
     * @param ea The EvidenceAreaObject
     * @return List The list of reviews
     * @throws PersistenceException
     */
    public List<EvidenceAreaReview> loadAllReviews(EvidenceArea ea) throws PersistenceException;

    /**
     * Load all published reviews for the evidence area
     * @param eaId the evidence area's ID
     * @return List The list of published reviews
     * @throws PersistenceException
     */
    public List<EvidenceAreaReview> loadAllPublishedReviews(Id eaId) throws PersistenceException;

    /**
     * Load all published unread reviews for the current user.
     * @param userId The user's ID
     * @return List The list of published unread reviews
     * @throws PersistenceException
     */
    public List<EvidenceAreaReview> loadAllPublishedUnreadReviews(Id userId) throws PersistenceException;

    /**
     * Returns untyped rows, one inner list per artifact of the given portfolio; callers must know
     * the column order the implementation uses.
     */
    public List<List<?>> loadArtifactInfo(Id portfolio) throws PersistenceException;
    /**
     * Loads live artifacts of the portfolio identified by liveId that correspond to the given
     * portfolio template.
     */
    public List<EvidenceArea> loadLiveArtifactsForPortfolioTemplate(Id templateId, Id liveId) throws PersistenceException;

    /**
    * Loads an evidence area using its response Id (evidence area artifact Id).
    * Will return null if the artifact Id in question is not a submission.
    * @param contentId
    * @param artifactId
    * @param loggedUserId
    * @return EvidenceArea
    * @throws  KeyNotFoundException if the artifact is not found
    * @throws PersistenceException
    */
   public EvidenceArea loadByResponse(Id contentId, Id artifactId, Id loggedUserId) throws KeyNotFoundException, PersistenceException;
}
