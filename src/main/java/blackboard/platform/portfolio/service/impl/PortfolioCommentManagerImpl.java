/*
 * Reads, saves and deletes portfolio comments, and loads their authors, through the default
 * portfolio loader, persister and user loader. Each method is one delegated call inside a catch of
 * every Exception, so checked and unchecked failures alike reach the caller as a RuntimeException.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.portfolio.service.PortfolioCommentManager;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioDbPersister;
import blackboard.platform.security.AccessException;

import java.util.List;

/**
 * Implementation for PortfolioCommentManager
 */
public class PortfolioCommentManagerImpl 
implements PortfolioCommentManager {

	/**
	 * Get all comment for specified portfolio.
	 *  @param portfolioId
	 *            portfolio's id
	 *  @return a collection of comment
	 */
	@Override
	public List<Comment> getCommentListByPortfolioId(Id portfolioId) throws AccessException {
		try {
			return PortfolioDbLoader.Default.getInstance().loadComments(portfolioId);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(
					"error while loading all portfolio comment for a portfolio  ", e);
		}
	}
	
	/**
	 * Get the User with the given id
	 * 
	 * @param userId
	 *            user's id
	 */
	@Override
	public User  getUser(Id userId) throws AccessException {
		try {
			return UserDbLoader.Default.getInstance()
					.loadById(userId);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("error while loading user  ",
					e);
		}
	}
	
	  /** @see blackboard.platform.portfolio.service.PortfolioCommentManager#getCommentById(blackboard.persist.Id) */
	  @Override
	  public Comment getCommentById(Id commentId)throws AccessException {
		  // Shares its error message with the list lookup above, so the message alone doesn't tell
		  // the two failures apart.
		  try {
			return PortfolioDbLoader.Default.getInstance().loadCommentById(commentId);
		} catch (Exception e) {
			e.printStackTrace();
	         throw new RuntimeException("error while loading all portfolio comment for a portfolio  ", e);
		}
	  }

	  /**
	   * The comment is stored against the portfolio given by pId, which is passed separately from
	   * the comment itself.
	   */
	  @Override
	  public void savePortfolioComment(Id pId, Comment comment) throws AccessException {
	    try {
	      PortfolioDbPersister.Default.getInstance().persistComment(pId, comment);

	    } catch (Exception e) {
	      e.printStackTrace();
	      throw new RuntimeException("error while persisting portfolio page on save ", e);
	    }
	  } 
	  
	  @Override
	  public void deleteById(Id id) {
	    // Unlike the methods above, the caught exception is neither printed nor attached as a
	    // cause, so only the message reaches the caller; the method also declares no
	    // AccessException.
	    try {
	      PortfolioDbPersister.Default.getInstance().deleteComment(id);
	    } catch (Exception e) {
	      throw new RuntimeException("Error while deleting portfolio page by id");
	    }
	  }
}
