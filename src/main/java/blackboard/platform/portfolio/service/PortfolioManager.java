package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.PortfolioFolderAssociation;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.platform.rubric.common.RubricResultContainer;
import blackboard.platform.security.AccessException;

import java.util.List;

/**
 * Service-level portfolio operations; most methods declare Exception, while the review methods
 * declare AccessException, so callers need to handle each group differently.
 */
public interface PortfolioManager
{
    /*
     * How many basic portfolio does the current user has?
     */
    public int getMyPortfoliosBasicCount() throws Exception;
    
    /*
     * How many personalized portfolio does the current user has?
     */
    public int getMyPortfoliosPersonalCount() throws Exception;
    
    /*
     * How many outcomes portfolio does the current user has?
     */
    public int getMyPortfoliosOutcomesCount() throws Exception;
    
    /**
     * Counts of portfolios received by the current user, split by the same three types as the
     * My-portfolio counts above.
     */
    public int getReceivedPortfoliosBasicCount() throws Exception;
    
    public int getReceivedPortfoliosPersonalCount() throws Exception;
    
    public int getReceivedPortfoliosOutcomesCount() throws Exception;

    /*
     * Query for all portfolios for a given user.
     */
    public List<PortfolioView> getAllPortfoliosForUser(final PortfolioViewQuery portfolioQuery) throws Exception;

    /*
     * Query for a submission detail
     */
    public List<EPortfolioResponseDetailView> searchSubmissionDetail(EPortfolioResponseDetailQuery viewQuery) throws Exception;
    
    /*
     * Query for all submissions for a given user.
     */
    public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch search) throws Exception;
    
    /*
     * Query for received portfolios based on search criteria.
     */
    public List<ReceivedPortfolioView> getReceivedPortfolios(ReceivedPortfolioSearch receivedSearch) throws Exception;

    /*
     * Remove a Portfolio User share from the database
     * 
     * @param portfolioUserId - The Id of the Portfolio User from the database
     * @throws Exception
     */
    public void removePortfolioShare(final Id portfolioUserId, final Id userId)
            throws Exception;
    
    /*
     * Remove folder from the database
     */
    public void removeFolder(Id id) throws Exception;
    
    /*
     * Remove FolderAssociation from the database
     */
    public void removeFolderAssociation(Id id) throws Exception;
    
    /*
     * check if a folder has any children 
     */
    public boolean hasFolderDescendants(Id id) throws Exception;
    
    /*
     * check if a folder has any associations
     */
    public boolean hasFolderAssociations(Id id) throws Exception;

    /*
     * Get the folders of the given user from the database
     * 
     * @param userId
     */
    public List<PortfolioFolder> loadUserFolders(Id userId) throws Exception;
    
    /**
     * The parameter is named portfolioId; the id this lookup matches is whatever the
     * implementation uses.
     */
    public PortfolioFolderAssociation loadFolderAssociation(Id portfolioId) throws Exception;
    
    public void saveFolderAssociation(PortfolioFolderAssociation portfolioFolderAssociation) throws Exception;
    
    public PortfolioFolder loadFolder(Id folderId) throws Exception;
    
    public void saveFolder(PortfolioFolder portfolioFolder) throws Exception;

    /**
     * Parent and child folders come from the hierarchy of the given folder.
     */
    public List<PortfolioFolder> getParentPortfolioFolders(Id folderId) throws Exception;
    
    public List<PortfolioFolder> getChildPortfolioFolders(Id folderId) throws Exception;
    
    public List<PortfolioTemplate> getAllPortfolioTemplates() throws Exception;

    /*
     * Save the style info that the user picked for the portfolio
     */
    public void savePortfolioDesign(PortfolioStyle style) throws Exception;

    public List<PortfolioTemplate> getAllAvailBasicPortfolioTemplates() throws Exception;

    public void addPortfolio(Portfolio portfolio) throws Exception;

    /*
     * Update the Portfolio
     */
    public void editPortfolio(Portfolio portfolio) throws Exception;
    
    public PortfolioTemplate getPortfolioTemplate(Id templateId) throws Exception;
    
    public Portfolio getPortfolio(Id portfolioId) throws Exception;

    /**
     * Declares checked AccessException and ValidationException instead of the broad Exception used
     * by its neighbours, and returns a Portfolio.
     */
    public Portfolio submitForReview(final Portfolio portfolio) throws AccessException, ValidationException;

    public void deleteById(final Id id) throws Exception;

    /**
     * load required review
     * @param reviewId
     * @return PortfolioReview
     * @throws AccessException
     */
    public PortfolioReview loadReviewById(final Id reviewId) throws AccessException;

    /**
     * load specific review by userId
     * @param portfolioId
     * @param userId
     * @return PortfolioReview
     * @throws AccessException
     */
    public PortfolioReview loadReview(final Id portfolioId, final Id userId)
            throws KeyNotFoundException, AccessException;

    /**
     * load self review
     * @param portfolioId
     * @return PortfolioReview
     * @throws AccessException
     */
    public PortfolioReview loadSelfReview(final Id portfolioId)
            throws AccessException;

    /**
     * load all review
     * @param portfolioId
     * @return List of review for the target portfolioId
     * @throws AccessException
     */
    public List<PortfolioReview> loadReviews(final Id portfolioId)
            throws AccessException;

    /**
     * load published reviews
     * @param portfolioId
     * @return List of review for the portfolioId
     * @throws AccessException
     */
    public List<PortfolioReview> loadPublishedReviews(final Id portfolioId)
            throws AccessException;

    /**
     * persist review + rubric
     * @param review
     * @param memberResults
     * @throws AccessException
     */
    public void persistReview(final PortfolioReview review, final List<RubricMemberResult> memberResults)
            throws AccessException;

    /**
     * persist review (without rubric)
     * @param review
     * @throws AccessException
     */
    public void persistReview(final PortfolioReview review)
            throws AccessException;

    /**
     * delete review
     * @param review
     * @throws AccessException
     */
    public void deleteReview(final PortfolioReview review)
            throws AccessException;

    /**
     * publish review
     * @param review
     * @throws AccessException
     */
    public void publishReview(final PortfolioReview review) throws AccessException;

    /**
     * check if current user is entitled to be a candidate reviewer for a portfolio
     */
    public boolean isReviewerEntitled();

    /**
     * check if current user is entitled to publish the review
     */
    public boolean isReviewPublisherEntitled();

    /**
     * Get portfolio pass
     * @param portfolioPassPk
     * @throws KeyNotFoundException
     */
    public PortfolioPass getPortfolioPass(Id portfolioPassPk) throws KeyNotFoundException;

    /**
     * persist portfolio, review, rubric evaluation together.
     * 
     * @param portfolio
     *            portfolio to be peristed
     * @param review
     *            review to be persisted
     * @param containers
     *            container to be peristed
     */
    public void persist(Portfolio portfolio, PortfolioReview review, List<RubricResultContainer> containers);

    /**
     * update review status
     * 
     * @param reviewId
     *            id of the review
     * @param status
     *            boolean indicating status of the review
     */
    public void updateReviewStatus(Id reviewId, boolean status);

    /**
     * get all submissions for the portfolio represented by the input id
     * 
     * @param portfolioId
     *            id of the portfolio
     * @return List of all the submissions
     */
    public List<Portfolio> getSubmissions(Id portfolioId);

    /**
     * get all the unread published reviews for the given portfolio user
     * 
     * @param userId
     *            id of the portfolio user
     * @return List of all unread published reviews
     */
    public List<PortfolioReview> loadAllPublishedUnreadReviews(Id userId);

    /**
     * get all the published reviews for the given portfolio user
     * 
     * @param userId
     *            id of the portfolio user
     * @return List of all published reviews
     */
    public List<PortfolioReview> loadAllPublishedReviews(Id userId);

    /**
     * get the published unread reviews for the given portfolio user
     * 
     * @param userId
     *            id of the portfolio user
     * @return unread published reviews
     */
    public List<PortfolioReview> loadPublishedUnreadReviews(Id userId);

    /**
     * Return true if portfolio viewable by current user.
     * 
     * @param user
     * @param portfolio
     */
    public boolean canView(User user, Portfolio portfolio);
    
    /**
     * get the portfolio for the input userId, templateId and portfolioId
     * @param userId
     * @param templateId
     * @param portfolioId
     * @return Portfolio
     */
    public Portfolio getPortfolio(Id userId, Id templateId, Id portfolioId);
}
