/*
 * Declares the database persister for reviews, reached through Default, which DbPersisterFactory
 * builds from this interface and TYPE. Deleting and saving each come as two overloads, one running
 * on a caller's Connection and one without, and each takes the DbObjectMap for the review rows.
 */
package blackboard.platform.contentarea.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Review;
import java.sql.Connection;

public interface ReviewDbPersister extends Persister
{
  public static final String TYPE = "blackboard.platform.contentarea.service.ReviewDbPersister";

  public static final DbPersisterFactory<ReviewDbPersister> Default = DbPersisterFactory.newInstance(ReviewDbPersister.class, TYPE);

  /**
   * Pass a Connection to work within the caller's transaction; the overload without one leaves the
   * connection to the implementation.
   */
  void deleteById(DbObjectMap map, Id reviewId, Connection con) throws KeyNotFoundException, PersistenceException;

  void deleteById(DbObjectMap map, Id reviewId) throws KeyNotFoundException, PersistenceException;

  void persist(DbObjectMap map, Review review, Connection con) throws ValidationException, PersistenceException;

  void persist(DbObjectMap map, Review review) throws ValidationException, PersistenceException;

}
