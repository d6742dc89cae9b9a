/*
 * Saves, copies and deletes portfolios and their comments, user and pass shares and reviews. The
 * multi-step operations wrap their work in a DatabaseTransaction that ConnectionManager runs on
 * the caller's connection, or on its own when the connection is null. Persisting a new portfolio
 * first creates a default style if none is set, and copying clones the row, its style, its pages
 * and its rubric associations. Deletion removes the rows whose parent is the portfolio before the
 * portfolio itself, and for each it clears comments, rubric associations, the row and the style.
 * Comment and review work is delegated to shared persisters, which receive the maps from
 * PortfolioDbMap.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.service.CommentDbPersister;
import blackboard.platform.contentarea.service.ReviewDbPersister;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioUser;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioDbPersister;
import blackboard.platform.portfolio.service.PortfolioPageDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageDbPersister;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.platform.rubric.RubricAssociationFactory;
import blackboard.platform.rubric.RubricAssociationManager;
import blackboard.platform.rubric.RubricDeletionManager;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;

public class PortfolioDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements PortfolioDbPersister
{
  
  /**
   * Default constructor.
   */
  public PortfolioDbPersisterImpl()
  {
    super(false);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#persist(blackboard.platform.portfolio.Portfolio)
   */
  @Override
  public void persist(Portfolio portfolio) throws ValidationException, PersistenceException
  {
    // A null connection makes the transaction below obtain its own.
    persist(portfolio, null);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#persist(blackboard.platform.portfolio.Portfolio, java.sql.Connection)
   */
  @Override
  public void persist(final Portfolio portfolio, Connection con) throws ValidationException, PersistenceException
  {
    // Style creation and the portfolio save share one transaction, so the portfolio row and its
    // new style are written together.
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      @Override
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        // The style check runs only when the portfolio has no persisted id yet. An update keeps
        // whatever style id the object already holds.
        if (PersistUtil.willRequireInsert(portfolio.getId())) {
          // Check to see if this portfolio has a style persisted already.  If not, persist a new default one.
          Id styleId = portfolio.getPortfolioStyleId();
          if (styleId == null || !styleId.isSet()) {
            PortfolioStyle ps = new PortfolioStyle();
            // Grab the Default portfolio layout
            Id layoutId = null;
            // Scans all layouts for the one whose layout id is the literal default and keeps the
            // first match.
            Collection<PortfolioLayout> layoutList = PortfolioStyleDbLoader.Default.getInstance().getAllPortfolioLayouts(con);
            for (PortfolioLayout layout : layoutList) {
              if ("default".equals(layout.getLayoutId())) {
                layoutId = layout.getId();
                break;
              }
            }
            // Without a default layout no style can be built, so the insert stops here with an
            // unchecked exception before any style or portfolio row is written.
            if (layoutId == null || !layoutId.isSet()) {
              throw new IllegalStateException();
            }
            ps.setPortfolioLayoutId(layoutId);
            // The style is saved before the portfolio so that its generated id exists when
            // prtfl_style_pk1 is written at the next step.
            PortfolioStyleDbPersister.Default.getInstance().persist(ps, con);
            portfolio.setPortfolioStyleId(ps.getId());
          }
        }
        
        // The full MAP is used, so every mapped column, including the style id set just above, is
        // written.
        doPersist(PortfolioDbMap.MAP, portfolio, con);
      }
    };
    
    // Joins the caller's connection when one is given, otherwise lets the manager supply one.
    if(con == null)
      ConnectionManager.getDefaultInstance().performTransaction(dt, true);
    else
      ConnectionManager.getDefaultInstance().performTransaction(dt, con, true);    
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#copy(blackboard.platform.portfolio.Portfolio, boolean)
   */
  @Override
  public Portfolio copy(Portfolio source, boolean copyFrozenContent) throws ValidationException, PersistenceException
  {
    return copy(source, copyFrozenContent, null);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#copy(blackboard.platform.portfolio.Portfolio, boolean, java.sql.Connection)
   */
  @Override
  public Portfolio copy(final Portfolio source, final boolean copyFrozenContent, Connection con) throws ValidationException, PersistenceException
  {
    // The local transaction class holds the new portfolio in a field so that copy can return it
    // after performTransaction has finished.
    final class CopyTransaction extends DatabaseTransaction
    {
      private Portfolio _target;
      
      CopyTransaction()
      {
        super(CopyTransaction.class.getName());
      }
      
      @Override
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        // Starts from a shallow copy of the source that has not been persisted.
        _target = source.unpersistedShallowCopy();

        Id sourceId = source.getId();

        Id parentId = source.getParentId();
        // Only a source without a set parent becomes the parent of the copy. Otherwise the target
        // keeps the parent that the shallow copy carries. For example, copying root 5 gives a copy
        // whose parent is 5.
        if (parentId == null || !parentId.isSet())
        {
          _target.setParentId(sourceId);
        }
        // Clearing the id makes the later save create a new row instead of writing over the
        // source's row.
        _target.setId(Id.UNSET_ID);
        
        // The copy gets its own style row. Deleting a portfolio also deletes its style by id, so a
        // shared style would be removed from under the other portfolio.
        PortfolioStyle newStyle = PortfolioStyleDbPersister.Default.getInstance().copy(source.getPortfolioStyleId(), con);
        _target.setPortfolioStyleId(newStyle.getId());
        
        // The target is saved before its pages so that its generated id can be given to each
        // copied page.
        doPersist(PortfolioDbMap.MAP, _target, con);
        Id targetId = _target.getId();

        List<PortfolioPage> pages = PortfolioPageDbLoader.Default.getInstance().loadListByPortfolioId(sourceId, con);
        if (pages != null && !pages.isEmpty())
        {
          PortfolioPageDbPersister persister = PortfolioPageDbPersister.Default.getInstance();
          for (PortfolioPage page : pages)
          {
            // Each page is loaded fresh from the source, re-pointed at the target and then copied.
            // This changes only the loaded instance, not the source's stored pages.
            page.setPortfolioId(targetId);
            persister.copy(page, copyFrozenContent, con);
          }
        }
        
        // Copy over Rubrics
        List<BaseRubricAssocComposite> rl = RubricAssociationFactory.getInstance().getBaseRubricAssocCompositeByEntityObjectId(sourceId, true);
        // A null or empty list means the source has no rubrics and nothing more is copied.
        if (rl != null && !rl.isEmpty())
        {
          RubricAssociationManager ram = RubricAssociationManager.getInstance();

          for (BaseRubricAssocComposite brac : rl) {
            // Recreates each association on the target id with the same rubric, visibility and
            // sub-association id as the source's association.
            ram.createNewRubricAssociation(brac.getRubric().getId(), targetId, brac.getRubricAssociation().getRubricVisible(), brac.getRubricAssociation().getSubRubricAssociationId(), con);
          }
        }
      }
    }
    
    CopyTransaction ct = new CopyTransaction();
    
    if(con == null)
      ConnectionManager.getDefaultInstance().performTransaction(ct, true);
    else
      ConnectionManager.getDefaultInstance().performTransaction(ct, con, true);
    
    // The field is set inside run, so it holds the saved copy once the transaction has run.
    return ct._target;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#deleteById(blackboard.persist.Id)
   */
  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#deleteById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteById(final Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Deletes child rows, then the portfolio itself, all within one transaction.
    DatabaseTransaction dt = new DatabaseTransaction(this.getClass().getName())
    {
      @Override
      public void run(Connection con) throws PersistenceException
      {
        try
        {
          // The portfolio is loaded up front because its style id is still needed after its row
          // has been deleted further down.
          Portfolio portfolio = PortfolioDbLoader.Default.getInstance().loadById(id, con);
          // Finds every portfolio whose parent is this id; each one is removed in full before the
          // parent.
          List<Portfolio> submittedVersions = PortfolioDbLoader.Default.getInstance().loadByParentId(id);
          for(Portfolio submittedPortfolio : submittedVersions)
          {
            // The order for each row is comments, then rubric associations, then the prtfl row,
            // then its style.
            List<Comment> commentList = PortfolioDbLoader.Default.getInstance().loadComments(submittedPortfolio.getId(), con);
            if (commentList != null && commentList.size() > 0)
            {
              for (Comment comment : commentList)
              {
                deleteComment(comment.getId(), con);
              }
            }
            //Delete entry from rubric association table 
            RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(submittedPortfolio.getId(), con);
            runQuery(new DeleteByIdQuery(PortfolioDbMap.MAP, "id", submittedPortfolio.getId()), con);
            
            // Delete the style for this portfolio (should only be one) as well
            PortfolioStyleDbPersister.Default.getInstance().deleteById(submittedPortfolio.getPortfolioStyleId(), con);
          }

          List<Comment> commentList = PortfolioDbLoader.Default.getInstance().loadComments(portfolio.getId(), con);
          if (commentList != null && commentList.size() > 0)
          {
            for (Comment comment : commentList)
            {
              deleteComment(comment.getId(), con);
            }
          }

          //Delete entry from rubric association table 
          RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(portfolio.getId(), con);
          // Deletes by the requested id, after all child rows have been removed.
          runQuery(new DeleteByIdQuery(PortfolioDbMap.MAP, "id", id), con);
          
          // Delete the style for this portfolio (should only be one) as well
          PortfolioStyleDbPersister.Default.getInstance().deleteById(portfolio.getPortfolioStyleId(), con);
        }
        catch (final KeyNotFoundException k)
        {
          // Rewraps each exception in its own type, so callers still see KeyNotFoundException
          // separately from other persistence errors.
          throw new KeyNotFoundException(k);
        }
        catch (final PersistenceException e)
        {
          throw new PersistenceException(e);
        }
      }
    };
    try 
    {
      if(con == null)
        ConnectionManager.getDefaultInstance().performTransaction(dt, true);
      else
        ConnectionManager.getDefaultInstance().performTransaction(dt, con, true);
    }
    catch(ValidationException e)
    {
      // performTransaction can raise a ValidationException, which this method does not declare, so
      // it is turned into a PersistenceException.
      throw new PersistenceException(e);
    }
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#deleteComment(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteComment(Id commentId, Connection con) throws PersistenceException
  {
    // Removal is delegated to the shared comment persister by comment id.
    CommentDbPersister.Default.getInstance().deleteByCommentId(commentId, con);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#deleteComment(blackboard.persist.Id)
   */
  @Override
  public void deleteComment(Id commentId) throws PersistenceException
  {
    deleteComment(commentId, null);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#persistComment(blackboard.persist.Id, blackboard.platform.contentarea.Comment, java.sql.Connection)
   */
  @Override
  public void persistComment(Id pId, Comment comment, Connection con) throws PersistenceException, ValidationException
  {
    // Passing PORTFOLIO_COMMENT_MAP makes the shared persister record the link in prtfl_comment,
    // keyed by the portfolio id pId.
    CommentDbPersister.Default.getInstance().persist(pId, comment, PortfolioDbMap.PORTFOLIO_COMMENT_MAP, con);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#persistComment(blackboard.persist.Id, blackboard.platform.contentarea.Comment)
   */
  @Override
  public void persistComment(Id pId, Comment comment) throws PersistenceException, ValidationException
  {
    persistComment(pId, comment, null);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#persistPortfolioUserShare(blackboard.platform.portfolio.PortfolioUser)
   */
  @Override
  public void persistPortfolioUserShare(PortfolioUser pUser) throws PersistenceException, ValidationException
  {
    persistPortfolioUserShare(pUser, null);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#persistPortfolioUserShare(blackboard.platform.portfolio.PortfolioUser, java.sql.Connection)
   */
  @Override
  public void persistPortfolioUserShare(PortfolioUser pUser, Connection con) throws PersistenceException, ValidationException
  {
    // Saves directly through the base doPersist with the user-share map, without a
    // DatabaseTransaction of its own.
    super.doPersist(PortfolioUserDbMap.MAP, pUser, con);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#persistPortfolioPassShare(blackboard.platform.portfolio.PortfolioPass)
   */
  @Override
  public void persistPortfolioPassShare(PortfolioPass pPass) throws PersistenceException, ValidationException
  {
    persistPortfolioPassShare(pPass, null);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#persistPortfolioPassShare(blackboard.platform.portfolio.PortfolioPass, java.sql.Connection)
   */
  @Override
  public void persistPortfolioPassShare(PortfolioPass pPass, Connection con) throws PersistenceException, ValidationException
  {
    // Saves in the same way as the user share, but with the pass-share map.
    super.doPersist(PortfolioPassDbMap.MAP, pPass, con);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#deleteReviewById(blackboard.persist.Id, java.sql.Connection)
   */
  @Override
  public void deleteReviewById(Id reviewId, Connection con) throws PersistenceException
  {
    // The shared review persister receives PORTFOLIO_REVIEW_MAP, so the delete targets
    // prtfl_review.
    ReviewDbPersister.Default.getInstance().deleteById(PortfolioDbMap.PORTFOLIO_REVIEW_MAP, reviewId, con);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#deleteReviewById(blackboard.persist.Id)
   */
  @Override
  public void deleteReviewById(Id reviewId) throws PersistenceException
  {
    deleteReviewById(reviewId, null);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#persistReview(blackboard.platform.portfolio.PortfolioReview, java.sql.Connection)
   */
  @Override
  public void persistReview(PortfolioReview review, Connection con) throws ValidationException, PersistenceException
  {
    // The shared review persister writes the review with PORTFOLIO_REVIEW_MAP, which includes the
    // created and modified timestamps.
    ReviewDbPersister.Default.getInstance().persist(PortfolioDbMap.PORTFOLIO_REVIEW_MAP, review, con);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.portfolio.service.PortfolioDbPersister#persistReview(blackboard.platform.portfolio.PortfolioReview)
   */
  @Override
  public void persistReview(PortfolioReview review) throws ValidationException, PersistenceException
  {
    persistReview(review, null);
  }
}
