package blackboard.ls.ews.service;

import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.CourseMembershipWarnedCount;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

/**
 * An interface for loading {@link CourseMembershipRuleStatus }objects from the database.
 */
public interface CourseMembershipRuleStatusDbLoader extends Loader
{
  /**
   * Name under which the loader implementation is registered. Default looks the implementation up
   * by this value.
   */
  public static final String TYPE = "CourseMembershipRuleStatusDbLoader";

  /**
   * Shared factory that resolves the registered implementation of this interface for TYPE.
   */
  public static final DbLoaderFactory<CourseMembershipRuleStatusDbLoader> Default = 
      DbLoaderFactory.newInstance(CourseMembershipRuleStatusDbLoader.class, TYPE);


  /**
   * Load Rule Status object using the Rule Status Id.
   * 
   * @param ruleStatusId
   * @return a Rule Status Object
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public CourseMembershipRuleStatus loadById(Id ruleStatusId) throws KeyNotFoundException, 
                                                                            PersistenceException;

  /**
   *  Load Rule Status object using the Rule Status Id within a transaction.
   * 
   * @param ruleStatusId
   * @param connection
   * @return a Rule Status Object
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public CourseMembershipRuleStatus loadById(Id ruleStatusId, Connection connection)
      throws KeyNotFoundException, PersistenceException;


  /**
   * Load list of Rule Status object given Course Membership Id.
   * 
   * @param courseMembershipId
   * @return a List of Rule Status Objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<CourseMembershipRuleStatus> loadByCourseMembershipId(Id courseMembershipId)
      throws KeyNotFoundException, PersistenceException;


  /**
   * Load list of Rule Status object given Course Membership Id within a transaction.
   * 
   * @param courseMembershipId
   * @param connection
   * @return a List of Rule Status Objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<CourseMembershipRuleStatus> loadByCourseMembershipId(Id courseMembershipId, Connection connection)
          throws KeyNotFoundException, PersistenceException;


  /**
   * Load list of Rule Status object given Rule Id.
   * 
   * @param ruleId
   * @return a List of Rule Status Objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<CourseMembershipRuleStatus> loadByRuleId(Id ruleId)
      throws KeyNotFoundException, PersistenceException;


  /**
   * Load list of Rule Status object given Rule Id within a transaction.
   * 
   * @param ruleId
   * @param connection
   * @return a List of Rule Status Objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<CourseMembershipRuleStatus> loadByRuleId(Id ruleId, Connection connection)
          throws KeyNotFoundException, PersistenceException;


  /**
   * Load list of Rule Status object given Course Id.
   * 
   * @param courseId
   * @return a List of Rule Status Objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<CourseMembershipRuleStatus> loadByCourseId(Id courseId)
      throws KeyNotFoundException, PersistenceException;


  /**
   * Load list of Rule Status object given Course Id within a transaction.
   * 
   * @param courseId
   * @param connection
   * @return a List of Rule Status Objects
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<CourseMembershipRuleStatus> loadByCourseId(Id courseId, Connection connection)
          throws KeyNotFoundException, PersistenceException;


  /**
   * Load list of Course Membership Warned Count given Course Id.
   * 
   * @param courseId
   * @return a List of Course Membership Warned Counts
   */
  public List<CourseMembershipWarnedCount> loadWarnedCountsByCourseId(Id courseId);
  

  /**
   * Load list of Course Membership Warned Count given Course Id within a transaction.
   * 
   * @param courseId
   * @param connection
   * @return a List of Course Membership Warned Counts
   */
  public List<CourseMembershipWarnedCount> loadWarnedCountsByCourseId(Id courseId, Connection connection);


  /**
   * Load rule count for a course.
   * 
   * @param courseId
   * @return rule count
   */
  public int loadRuleCountByCourseId(Id courseId);


  /**
   * Load rule count for a course within a transaction.
   * 
   * @param courseId
   * @param connection
   * @return rule count
   */
  public int loadRuleCountByCourseId(Id courseId, Connection connection);
}
