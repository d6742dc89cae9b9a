/*
 * Declares the read operations for portfolios and the data attached to them: comments, reviews,
 * submissions, and portfolios received by a user. It also offers searches driven by criteria
 * objects that return view rows instead of Portfolio entities. Every method has an overload taking
 * a java.sql.Connection, so a caller can run several reads on one connection it owns. Review
 * lookups come as all reviews, published reviews, and unread published reviews, keyed by portfolio
 * id or by user id.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioReview;

import java.sql.Connection;
import java.util.List;

public interface PortfolioDbLoader
    extends Loader
{
    /**
     * TYPE is the string key handed to DbLoaderFactory.newInstance together with the interface
     * class. Each loader and persister interface here uses its own simple name as its TYPE in the
     * same way.
     */
    public final static String TYPE = "PortfolioDbLoader";

    public static final DbLoaderFactory<PortfolioDbLoader> Default = DbLoaderFactory.newInstance(PortfolioDbLoader.class, TYPE);

    public Portfolio loadById(Id id)
        throws KeyNotFoundException, PersistenceException;

    public Portfolio loadById(Id id, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * The parameter is named containerId, and the result is a list of the portfolios whose parent
     * is that id.
     */
    public List<Portfolio> loadByParentId(final Id containerId)
        throws KeyNotFoundException, PersistenceException;

    public List<Portfolio> loadByParentId(final Id containerId, final Connection connection)
        throws KeyNotFoundException, PersistenceException;

    public List<Portfolio> loadAll()
        throws KeyNotFoundException, PersistenceException;

    public List<Portfolio> loadAll(Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Comments come back as blackboard.platform.contentarea.Comment objects. Only
     * PersistenceException is declared here, while loadCommentById also declares
     * KeyNotFoundException for its single-comment lookup.
     */
    public List<Comment> loadComments(Id containerId)
        throws PersistenceException;

    public List<Comment> loadComments(Id containerId, Connection connection)
        throws PersistenceException;

    public Comment loadCommentById(Id commentId)
        throws KeyNotFoundException, PersistenceException;

    public Comment loadCommentById(Id commentId, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    public List<Portfolio> loadReceivedPortfoliosByUserId(Id userId)
        throws KeyNotFoundException, PersistenceException;

    public List<Portfolio> loadReceivedPortfoliosByUserId(Id userId, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * The search methods take criteria objects and return view rows (PortfolioView,
     * EPortfolioResponseDetailView, ReceivedPortfolioView) rather than Portfolio entities. These
     * types are used without imports, so they live in this same package.
     */
    public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch searchCriteria)
        throws KeyNotFoundException, PersistenceException;
    
    public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch searchCriteria, Connection connection)
        throws KeyNotFoundException, PersistenceException;
    
    public List<EPortfolioResponseDetailView> searchSubmissionDetail(EPortfolioResponseDetailQuery viewQuery)
    throws KeyNotFoundException, PersistenceException;

    public List<EPortfolioResponseDetailView> searchSubmissionDetail(EPortfolioResponseDetailQuery viewQuery, Connection connection)
    throws KeyNotFoundException, PersistenceException;
    
    public List<ReceivedPortfolioView> searchReceivedPortfolios(ReceivedPortfolioSearch searchCriteria)
        throws KeyNotFoundException, PersistenceException;
    
    public List<ReceivedPortfolioView> searchReceivedPortfolios(ReceivedPortfolioSearch searchCriteria, Connection connection)
        throws KeyNotFoundException, PersistenceException;
    
    /**
     * This is the connection-taking variant of search. Its counterpart without a connection is
     * declared further down and takes a PortfolioViewQuery named query.
     */
    public List<PortfolioView> search(PortfolioViewQuery viewQuery, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    public PortfolioReview loadReviewById(final Id id)
            throws KeyNotFoundException, PersistenceException;

    public PortfolioReview loadReviewById(final Id id, final Connection connection)
            throws KeyNotFoundException, PersistenceException;

    /**
     * Looks up one review by the pair of portfolio id and user id, whereas loadReviewById takes
     * the review's own id.
     */
    public PortfolioReview loadReview(final Id portfolioId, final Id userId)
            throws KeyNotFoundException, PersistenceException;

    public PortfolioReview loadReview(final Id portfolioId, final Id userId, final Connection connection)
            throws KeyNotFoundException, PersistenceException;

    /**
     * Takes only a portfolio id and declares only PersistenceException, unlike loadReview.
     */
    public PortfolioReview loadSelfReview(final Id portfolioId)
            throws PersistenceException;

    public PortfolioReview loadSelfReview(final Id portfolioId, final Connection connection)
            throws PersistenceException;

    public List<PortfolioReview> loadReviews(final Id portfolioId)
            throws PersistenceException;

    public List<PortfolioReview> loadReviews(final Id portfolioId, final Connection connection)
            throws PersistenceException;

    public List<PortfolioReview> loadPublishedReviews(final Id portfolioId)
            throws PersistenceException;

    public List<PortfolioReview> loadPublishedReviews(final Id portfolioId, final Connection connection)
            throws PersistenceException;

    public List<PortfolioView> search(final PortfolioViewQuery query)
            throws KeyNotFoundException, PersistenceException;
    
    /**
     * The boolean isDef is part of the lookup along with the user id, and the result is a list
     * that can hold several portfolios.
     */
    public List<Portfolio> loadByUserIdAndType(Id userId, boolean isDef)
        throws KeyNotFoundException, PersistenceException;

    public List<Portfolio> loadByUserIdAndType(Id userId, boolean isDef, Connection connection)
        throws KeyNotFoundException, PersistenceException;

    /**
     * The overloads without a connection for loadSubmissionsById and the three published-review
     * methods are grouped here. Their connection-taking versions follow below rather than sitting
     * next to them.
     */
    public List<Portfolio> loadSubmissionsById(final Id portfolioId)
            throws PersistenceException;

    public List<PortfolioReview> loadAllPublishedReviews(Id portfolioId)
            throws PersistenceException;

    public List<PortfolioReview> loadAllPublishedUnreadReviews(Id portfolioId)
            throws PersistenceException;

    /**
     * Unlike the two methods above, this one takes a user id rather than a portfolio id.
     */
    public List<PortfolioReview> loadPublishedUnreadReviews(Id userId)
            throws PersistenceException;

    public List<Portfolio> loadSubmissionsById(final Id portfolioId,
            final Connection connection)
            throws PersistenceException;

    public List<PortfolioReview> loadAllPublishedReviews(Id portfolioId,
            final Connection connection)
            throws PersistenceException;

    public List<PortfolioReview> loadAllPublishedUnreadReviews(Id portfolioId,
            final Connection connection)
            throws PersistenceException;

    public List<PortfolioReview> loadPublishedUnreadReviews(Id userId,
            final Connection connection)
            throws PersistenceException;
    
    /**
     * Resolves a single Portfolio from three ids at once: template, response and user.
     */
    public Portfolio loadByTemplateIdAndResponseIdForUserId(final Id templateId,final Id responseId, final Id userId)
            throws KeyNotFoundException, PersistenceException;
    
    public Portfolio loadByTemplateIdAndResponseIdForUserId(final Id templateId,final Id responseId, final Id userId, final Connection connection)
            throws KeyNotFoundException, PersistenceException;
}
