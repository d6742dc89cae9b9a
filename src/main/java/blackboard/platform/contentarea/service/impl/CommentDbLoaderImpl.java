/*
 * Loads comments through CommentDbMap, joined on a caller-supplied entity-to-comment link map
 * aliased "m" whose commentId matches the comment's id. loadByEntityId returns the comments linked
 * to one entity. loadByCommentId returns a single comment, and finds it only if a link row exists
 * for it in the given map. The overloads without a connection pass null.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.service.CommentDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class CommentDbLoaderImpl extends NewBaseDbLoader<Comment> implements CommentDbLoader
  {

  @Override
  public List<Comment> loadByEntityId(Id entityId, DbObjectMap entityCommentDbMap, Connection con)
      throws PersistenceException
    {
    SimpleJoinQuery query = new SimpleJoinQuery(CommentDbMap.MAP, "c");
    // Because the join is inner, a comment with no link row in this map is excluded, and an entity
    // without links matches none.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, entityCommentDbMap, "m", "commentId", "id", false);
    Criteria c = query.getCriteria();
    c.add(c.equal("entityId", entityId));
    // Returns Comment objects only, not rows that also carry the link object.
    query.setSingleObject(true);
    return loadList(query, con);
    }

  @Override
  public List<Comment> loadByEntityId(Id entityId, DbObjectMap entityCommentDbMap)
      throws PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    return loadByEntityId(entityId, entityCommentDbMap, null);
    }

  @Override
  public Comment loadByCommentId(Id commentId, DbObjectMap entityCommentDbMap, Connection con)
      throws PersistenceException
    {
    SimpleJoinQuery query = new SimpleJoinQuery(CommentDbMap.MAP, "f");
    // The join is kept even though the comment is selected by its own id, so only a comment that
    // has a link in this map matches.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, entityCommentDbMap, "m", "commentId", "id", false);
    Criteria c = query.getCriteria();
    c.add(c.equal("id", commentId));
    query.setSingleObject(true);
    return loadObject(query, con);
    }

  @Override
  public Comment loadByCommentId(Id commentId, DbObjectMap entityCommentDbMap)
      throws PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    return loadByCommentId(commentId, entityCommentDbMap, null);
    }

  }
