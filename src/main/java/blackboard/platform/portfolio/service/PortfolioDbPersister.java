/*
 * Declares the write operations for portfolios: saving and deleting portfolios, adding and
 * deleting comments, recording user and pass shares, copying a portfolio, and saving or deleting
 * reviews. Every operation also has an overload taking a java.sql.Connection, so several writes
 * can use one connection the caller holds.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.PortfolioUser;

import java.sql.Connection;

/**
 * database persister class for Portfolios.
 */
public interface PortfolioDbPersister
        extends Persister
{
    public final static String TYPE = "PortfolioDbPersister";

    public static final DbPersisterFactory<PortfolioDbPersister> Default = DbPersisterFactory.newInstance(PortfolioDbPersister.class, TYPE);

    public void persist(Portfolio portfolio)
            throws ValidationException, PersistenceException;

    public void persist(Portfolio portfolio, Connection connection)
            throws ValidationException, PersistenceException;

    public void deleteById(Id id)
            throws KeyNotFoundException, PersistenceException;

    public void deleteById(Id id, Connection connection)
            throws KeyNotFoundException, PersistenceException;

    /**
     * A comment is saved together with the id of the portfolio it belongs to, which is passed as a
     * separate argument.
     */
    public void persistComment(final Id portfolioId, final Comment comment)
            throws PersistenceException, ValidationException;

    public void persistComment(final Id portfolioId, final Comment comment, final Connection connection)
            throws PersistenceException, ValidationException;

    /**
     * Shares are stored as PortfolioUser or PortfolioPass records, and both share methods can
     * raise ValidationException as well as PersistenceException.
     */
    public void persistPortfolioUserShare(final PortfolioUser portfolioUser)
            throws PersistenceException, ValidationException;

    public void persistPortfolioUserShare(final PortfolioUser portfolioUser, final Connection connection)
            throws PersistenceException, ValidationException;

    public void persistPortfolioPassShare(final PortfolioPass portfolioPass)
            throws PersistenceException, ValidationException;

    public void persistPortfolioPassShare(final PortfolioPass portfolioPass, final Connection connection)
            throws PersistenceException, ValidationException;

    public void deleteComment(final Id commentId)
            throws PersistenceException;

    public void deleteComment(final Id commentId, final Connection connection)
            throws PersistenceException;

    /**
     * copy returns a Portfolio rather than void, so callers get the copy back. The withContent
     * flag is passed through to the implementation.
     */
    public Portfolio copy(final Portfolio portfolio, boolean withContent)
            throws PersistenceException, ValidationException;

    public Portfolio copy(final Portfolio portfolio, boolean withContent, final Connection connection)
            throws PersistenceException, ValidationException;

    public void persistReview(final PortfolioReview review)
            throws ValidationException, PersistenceException;

    public void persistReview(final PortfolioReview review, final Connection connection)
            throws ValidationException, PersistenceException;

    /**
     * Review and comment deletion declare only PersistenceException, while deleteById also
     * declares KeyNotFoundException.
     */
    public void deleteReviewById(final Id reviewId)
            throws PersistenceException;

    public void deleteReviewById(final Id reviewId, final Connection connection)
            throws PersistenceException;
}
