package blackboard.platform.evidencearea.service;

import blackboard.data.BbFile;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.portfolio.service.impl.RegistrationException;
import blackboard.platform.portfolio.service.impl.ResponseValidationException;
import blackboard.platform.rubric.common.RubricResultContainer;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.EntitlementResolverFactory;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;
import java.util.List;

/**
 * An additional Evidence Area Manager API that is not publicly exposed in the
 * {@link EvidenceAreaManager}
 */
public interface EvidenceAreaManagerEx extends EvidenceAreaManager
{

 /**
 * Simple immutable container for an {@link EvidenceAreaContent} together with
 * the files to add and the ids to remove.
 */
 public final class ArtifactDataContainer
  {

    /**
     * The lists are stored as given, not copied, so a caller's later changes to them are visible
     * here.
     */
    private final EvidenceAreaContent _content;
    private final List<BbFile> _additions;
    private final List<Id> _removals;

    public ArtifactDataContainer(EvidenceAreaContent content, List<BbFile> additions, List<Id> removals)
    {
      _content = content;
      _additions = additions;
      _removals = removals;
    }

    public EvidenceAreaContent getContent()
    {
      return _content;
    }

    public List<BbFile> getAdditions()
    {
      return _additions;
    }

    public List<Id> getRemovals()
    {
      return _removals;
    }
  }

    /**
     * This enum represents the entitlements that are specific to EvidenceArea.  The entitlements are
     * expressed as constants for the uids to make it easy to resolve context entitlements and lookup
     * entitlement descriptions.
     */
    public enum Entitlement
    {
        /**
         * evidence areas can be reviewed
         */
        REVIEW("@X@workContextEntitlement.context@X@.evidencearea.review.EXECUTE", true),

        /**
         * evidence area reviews can be published
         */
        PUBLISH("@X@workContextEntitlement.context@X@.evidencearea.publish.EXECUTE", true);

        private final String _uid;
        private final boolean _contextEntitlement;

        Entitlement(String uid, boolean contextEntitlement)
        {
            _uid = uid;
            _contextEntitlement = contextEntitlement;
        }

        /**
         * Returns the uid associated with this entitlement.  If this is a context entitlement, it is resolved
         * by the entitlement resolver. Otherwise the uid is returned as is.
         *
         * @return the uid associated with this entitlement
         */
        public String getUid()
        {
            if (_contextEntitlement)
            {
                // Context entitlements hold a placeholder that the resolver replaces for the
                // current context; the uid is resolved again on every call.
                return EntitlementResolverFactory.createResolver().resolve(_uid);
            }

            return _uid;
        }

        /**
         * @return true if the calling user has this entitlement
         */
        public boolean isEntitled()
        {
            // Checks against the resolved uid, so the answer depends on the context active at call
            // time.
            return SecurityUtil.userHasEntitlement(getUid());
        }

		/**
		 * Throws a security exception if the user does not have this entitlement
		 */
        public void checkEntitlement()
        {
            // Throws instead of returning false when the user lacks the entitlement.
            SecurityUtil.checkEntitlement(getUid());
        }
    }

    /**
     * Persist an evidence area together with its review, artifact changes and rubric results.
     * @param parentHolder The evidence area to persist
     * @param eaReviewHolder The review to persist
     * @param contentData The artifact content with its additions and removals
     * @param rrc The rubric results to persist
     * @param shouldValidate whether the data should be validated
     */
    @Transaction
    public void persist(EvidenceArea parentHolder, EvidenceAreaReview eaReviewHolder,
    		            List<ArtifactDataContainer> contentData, List<RubricResultContainer> rrc,
    		            boolean shouldValidate) throws RegistrationException, ResponseValidationException, PersistenceException, RuntimeException;

    /**
     * Make a copy of the given evidence area.
     * @param parentHolder the evidence area to copy
     * @return EvidenceArea A copy of the evidence area
     */
    @Transaction
    public EvidenceArea copy(EvidenceArea parentHolder);

    /**
     * Submit an evidence area for review.
     * @param container The container holding the evidence area to submit for review
     * @return the new pending submission copy of the container
     * @throws RegistrationException if check out fails
     * @throws ResponseValidationException if rubric attempts fail
     */
    @Transaction
    public EvidenceArea submitForReview(EvidenceArea container)
        throws RegistrationException, ResponseValidationException;

     /**
   	 * Deletes an evidence area with a given id.
   	 * @param id evidence area id.
   	 * @param saveNeeded set the save indicator for the content area
   	 */
   	public void deleteById(final Id id, final boolean saveNeeded);

    /**
     * Method will run a search for evidence areas using multiple search criteria.
     * @param  query EvidenceAreaSearch containing the search criteria
     * @return List of EvidenceAreaView objects matching the query
     * @throws AccessException if the user doesn't have permission to perform the search.
     */
    public List<EvidenceAreaView> search(EvidenceAreaSearch query) throws AccessException;

    /**
     * Method will run a search for evidence areas using multiple search criteria.
     * @param  query EvidenceAreaPickerSearch containing the search criteria
     * @return List of EvidenceAreaView objects matching the query
     * @throws AccessException if the user doesn't have permission to perform the search.
     */
    public List<EvidenceAreaView> pickerSearch(EvidenceAreaPickerSearch query) throws AccessException;

    /**
     * Method will run a search for evidence areas version using multiple search criteria.
     * @param  query EaVersionpickerSearch containing the search criteria
     * @return List of EvidenceAreaView objects matching the query
     * @throws AccessException if the user doesn't have permission to perform the search.
     */
    public List<EvidenceAreaView> versionpickerSearch(UnmarshallSelectQuery query) throws AccessException;

    /**
     * Method will run a search for evidence areas submissions using multiple search criteria.
     * @param  query EvidenceAreaSubmissionSearch containing the search criteria
     * @return List of EvidenceAreaView objects matching the query
     * @throws AccessException if the user doesn't have permission to perform the search.
     */
    public List<EvidenceAreaView> searchSubmission(EvidenceAreaSubmissionSearch query) throws AccessException;


    /**
	 * Search all responses for an instant evidence area - for use by the editor portlet.
	 * @param esrq The query object
	 * @return List of EvidenceAreaResponseDetailView objects matching the query
	 * @throws Exception if the user doesn't have permission to perform the search
	 */
	public List<EvidenceAreaResponseDetailView> searchSubmissionDetail(EvidenceAreaResponseDetailQuery esrq) throws Exception;


    /**
     * Checks to see if the context user can review ea's
     * @return true if the current user is a reviewer
     */
    public boolean isReviewerEntitled();

    /**
     * Checks to see if the context user can publish ea reviews
     * @return true if the current user is a review publisher
     */
    public boolean isReviewPublisherEntitled();


    /**
	 * Load the submissions of an evidence area.
	 * @param id The evidence area id
	 * @return List The list of submissions
	 */
	public List<EvidenceArea> getSubmissions(Id id);

    /**
     * Load all published reviews for the evidence area
     * @param eaId the ea ID
     * @return List The list of published reviews
     */
    public List<EvidenceAreaReview> loadAllPublishedReviews(Id eaId);

    /**
     * Load all published unread reviews for a user
     * @param userId The user's ID
     * @return List The list of published unread reviews
     */
    public List<EvidenceAreaReview> loadAllPublishedUnreadReviews(Id userId);

    /**
     * Mark this review as read/unread, depending on the value of b.
     * Context user must be the student who's been reviewed.
     * @param anchorId The review anchor id
     * @param b boolean indicating the new value for the state
     */
    public void updateReviewStatus(Id anchorId, boolean b);

    /**
     * All artifacts in a portfolio
     * @param portfolioId
     */
    public List<List<?>> getArtifactInfo(Id portfolioId);

    /**
     * Returns all live artifacts from the portfolio corresponding to the portfolio template.
     * @param templateId
     * @param liveId
     */
    public List<EvidenceArea> loadLiveArtifactsForPortfolioTemplate(Id templateId, Id liveId);


   	/**
   	 * Submit an instant evidence area pre-fully created instant evaluations.
   	 * @param instantEvalId the instant evidence area id
   	 * @param conn the connection to use
   	 * @throws KeyNotFoundException If no such instant evidence area exists.
   	 * @throws PersistenceException An error occurred
   	 */
   	public void persistInstantSubmissions(Id instantEvalId, Connection conn) throws KeyNotFoundException, PersistenceException;

    /**
     * Returns the number of content areas for the logged-on user; may throw any exception.
     */
    public int getContentAreaCountForLoggedOnUser() throws Exception;
} // end EvidenceAreaManagerEx interface
