/*
 * Writes and deletes Review rows. Each operation is a pair whose overload without a Connection
 * forwards to the one taking a Connection, passing null, which then calls the inherited runQuery
 * or doPersist.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Review;
import blackboard.platform.contentarea.service.ReviewDbPersister;

import java.sql.Connection;

public class ReviewDbPersisterImpl extends NewBaseDbPersister<Review>
    implements ReviewDbPersister
{
  public ReviewDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void deleteById(DbObjectMap map, Id reviewId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Deletes the row whose mapped "id" column equals reviewId.
    runQuery(new DeleteByIdQuery(map, "id", reviewId), con);
  }

  @Override
  public void deleteById(DbObjectMap map, Id reviewId)
      throws KeyNotFoundException, PersistenceException
  {
    deleteById(map, reviewId, null);
  }

  @Override
  public void persist(DbObjectMap map, Review review, Connection con)
      throws ValidationException, PersistenceException
  {
    doPersist(map, review, con);
  }

  @Override
  public void persist(DbObjectMap map, Review review)
      throws ValidationException, PersistenceException
  {
    persist(map, review, null);
  }
}
