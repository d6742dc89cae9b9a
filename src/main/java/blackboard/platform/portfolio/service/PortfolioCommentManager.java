/*
 * Declares comment operations for portfolios: listing, loading, saving and deleting comments, plus
 * loading a user, with each call able to throw AccessException.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.security.AccessException;

import java.util.List;

public interface PortfolioCommentManager {
    List<Comment> getCommentListByPortfolioId(Id portfolioId) throws AccessException;

    User getUser(Id userId) throws AccessException;

    Comment getCommentById(Id commentId)throws AccessException;

    void savePortfolioComment(Id portfolioId,Comment comment) throws AccessException;

    void deleteById(Id id)throws AccessException;
}
