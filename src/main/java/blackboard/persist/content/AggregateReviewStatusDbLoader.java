package blackboard.persist.content;

import blackboard.data.content.AggregateReviewStatus;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * The aggregate review status loader can load an AggregateReviewStatus
 * data object.<br/><br/>
 *
 * This interface is an indirect way to load an AggregateReviewStatus data 
 * objects. Use the AggregateReviewStatusDbLoader.Default to retrieve an
 * AggregateReviewStatusDbLoader. Then call the loadByCourseId() method which
 * will return all the information needed to determine review status.
 */
public interface AggregateReviewStatusDbLoader extends Loader
{
  /** The type identifier for this data loader. */
  public static final String TYPE = "AggregateReviewStatusDbLoader";

  /**
   * Loads a list of AggregateReviewStatus entries for a course.
   * 
   * @param courseId The id of the course.
   * @return List of AggregateReviewStatus entries for the course.
   * @throws PersistenceException
   */
  List<AggregateReviewStatus> loadByCourseId(final Id courseId) throws PersistenceException;

  /**
   * Loads a list of AggregateReviewStatus entries for a course.
   * 
   * @param courseId The id of the course.
   * @param connection A database connection.
   * @return List of AggregateReviewStatus entries for the course.
   * @throws PersistenceException
   */
  List<AggregateReviewStatus> loadByCourseId(final Id courseId, final Connection connection) 
    throws PersistenceException;

  /**
   * A static inner class that provides access to the default loader implementation.
   * You make any calls against the default loader provided in this static Default
   * class.<br/>
   * <b>e.g.</b> <em>aggregateReviewStatusloader = AggregateReviewStatusDbLoader.Default.getInstance();</em>
   * 
   */
  public static final class Default
  {
    /**
     * Each call fetches the database persistence manager again and asks it for the loader
     * registered under TYPE. This class keeps no instance of its own.
     */
    public static AggregateReviewStatusDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast assumes the loader registered under TYPE implements this interface. If it does
      // not, this throws ClassCastException.
      return (AggregateReviewStatusDbLoader)bbPm.getLoader(TYPE);
    }
  }
}
