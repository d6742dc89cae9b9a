/*
 * Declares the database loader for reviews, reached through Default, which DbLoaderFactory builds
 * from this interface and TYPE. Each method takes a DbObjectMap describing the review rows; the
 * list loaders with a second entityMap also take one for a related entity. Reviews are selected by
 * id, by submission, by a submission and reviewer, by response, or across an eaId.
 */
package blackboard.platform.contentarea.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Review;
import java.sql.Connection;
import java.util.List;

public interface ReviewDbLoader extends Loader
{
  /**
   * The same string goes with the interface class into DbLoaderFactory.newInstance to build
   * Default.
   */
  public static final String TYPE = "blackboard.platform.contentarea.service.ReviewDbLoader";

  public static final DbLoaderFactory<ReviewDbLoader> Default = DbLoaderFactory.newInstance(ReviewDbLoader.class, TYPE);

  Review loadById(DbObjectMap map, Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  Review loadSelfReviewBySubmissionId(DbObjectMap map, Id submissionId, Connection con) throws KeyNotFoundException, PersistenceException;

  <T extends Review> T loadReviewBySubmissionAndReviewer( DbObjectMap map, Id submissionId, Id userId, Connection con) throws KeyNotFoundException, PersistenceException;

  List<? extends Review> loadReviewsBySubmissionId(DbObjectMap map, Id submissionId, Connection con) throws KeyNotFoundException, PersistenceException;

  List<? extends Review> loadPublishedReviewsBySubmissionId( DbObjectMap map, Id submissionId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Unlike the other submission loaders, this one declares no KeyNotFoundException.
   */
  List<? extends Review> loadPublishedUnreadReviewsBySubmissionId( DbObjectMap map, Id submissionId, Connection con) throws PersistenceException;

  /**
   * The only loader here without a Connection parameter.
   */
  List<? extends Review> loadAllReviewsByResponseId(DbObjectMap map, DbObjectMap entityMap, Id responseId) throws PersistenceException;

  List<? extends Review> loadAllPublishedReviews(DbObjectMap map, DbObjectMap entityMap, Id eaId, Connection con) throws PersistenceException;

  List<? extends Review> loadAllPublishedUnreadReviews(DbObjectMap map, DbObjectMap entityMap, Id eaId, Connection con) throws PersistenceException;

}
