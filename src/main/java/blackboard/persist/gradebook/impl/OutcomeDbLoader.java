package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface OutcomeDbLoader extends Loader
{
  public static final String TYPE = "OutcomeDbLoader";

  /**
   * Factory used to look up the registered OutcomeDbLoader under the name in TYPE.
   */
  public static final DbLoaderFactory<OutcomeDbLoader> Default = DbLoaderFactory.newInstance(OutcomeDbLoader.class, TYPE);

  /**
   * @param id
   * @return Outcome object
   * @throws KeyNotFoundException
   */
  public Outcome loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * @param id
   * @param con
   * @return Outcome object
   * @throws KeyNotFoundException
   */
  public Outcome loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Load Outcomes for a given outcome definition id
   * 
   * @param outcomeDefinitionId Id
   * @return List of Outcome
   * @throws KeyNotFoundException, PersistenceException
   */
  public List<Outcome> loadByOutcomeDefinitionId(Id outcomeDefinitionId) throws KeyNotFoundException, PersistenceException;

  /**
   * Load Outcomes for a given outcomeDefinitionId. An optional flag can be set to set whether to filter only to students.
   * 
   * @param outcomeDefinitionId
   * @param isStudentsOnly
   *          Whether to filter to students
   * @return List<Outcome> The list of Outcomes
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Outcome> loadByOutcomeDefinitionIdOnlyStudents(Id outcomeDefinitionId, boolean isStudentsOnly) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Load Outcomes for a given outcome definition id
   * 
   * @param outcomeDefinitionId Id
   * @return List of Outcome
   * @throws KeyNotFoundException, PersistenceException
   */
  public List<Outcome> loadByOutcomeDefinitionId(Id outcomeDefinitionId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads one or more outcomes based on a CourseUser ID.
   * 
   * @param courseUserId The PK1 of the CourseUser to lookup
   * @return List of Outcome
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Outcome> loadByCourseUserId(Id courseUserId) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads one or more outcomes based on a CourseUser ID.
   * 
   * @param courseUserId The PK1 of the CourseUser to lookup
   * @return List of Outcome
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<Outcome> loadByCourseUserId(Id courseUserId, Connection con) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads an Outcome by uses the Outcome definition and Course User.
   * 
   * @param outcomeDefinitionId
   *          The ID of the outcome definition.
   * @param courseUserId
   *          The ID of the course user.
   * @return Outcome matching both parameters or null if not found.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @throws IllegalArgumentException
   *           if either outcomeDefinitionId or courseUserId are null
   */
  public Outcome loadByOutcomeDefinitionIdAndCourseUserId(Id outcomeDefinitionId, Id courseUserId) throws KeyNotFoundException, PersistenceException;

  /**
   * @param outcomeDefinitionId
   * @param courseUserId
   * @param con
   * @return Outcome
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Outcome loadByOutcomeDefinitionIdAndCourseUserId(Id outcomeDefinitionId, Id courseUserId, Connection con) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Loads a list of Outcomes by an Outcome Definition ID and a list of Course User IDs. The size of the outcomeDefinitionIds and courseUserIds lists must
   * be the same for the method to work. The first Outcome Definition ID in the outcomeDefinitionIds list maps to the first Course User ID in the
   * courseUserIds list, the second Outcome Definition ID maps to second Course User ID, etc. The results should be expected in the same order as the
   * passed in parameters.
   * 
   * One common use of this loader is to get list of Outcomes for a student and a set of Outcome Definition IDs. The courseUserIds list can be generated
   * by this statement ...
   * 
   * <code>
   * List<CourseUser> list = courseUserDbLoader.loadByUserAndCourseId(studentUserId, courseId);
   * List<Id> courseUserIds = Collections.nCopies(outcomeDefinitionIds.size(), list.get(0).getId());
   * </code>
   * 
   * @param outcomeDefinitionIds
   *          the list of Outcome Definition IDs to retrieve.
   * @param courseUserIds
   *          the list of Course User IDs to retrieve.
   * @return List of Outcomes matching both parameters.
   * @throws PersistenceException
   * @throws IllegalArgumentException
   *           if either outcomeDefinitionIds or courseUserIds are null
   */
  public List<Outcome> loadByOutcomeDefinitionIdsAndCourseUserIds(List<Id> outcomeDefinitionIds, List<Id> courseUserIds) throws PersistenceException;

  /**
   * Loads a list of Outcomes by an Outcome Definition ID and a list of Course User IDs. The size of the outcomeDefinitionIds and courseUserIds lists must
   * be the same for the method to work. The first Outcome Definition ID in the outcomeDefinitionIds list maps to the first Course User ID in the
   * courseUserIds list, the second Outcome Definition ID maps to second Course User ID, etc. The results should be expected in the same order as the
   * passed in parameters.
   * 
   * One common use of this loader is to get list of Outcomes for a student and a set of Outcome Definition IDs. The courseUserIds list can be generated
   * by this statement ...
   * 
   * <code>
   * List<CourseUser> list = courseUserDbLoader.loadByUserAndCourseId(studentUserId, courseId);
   * List<Id> courseUserIds = Collections.nCopies(outcomeDefinitionIds.size(), list.get(0).getId());
   * </code>
   * 
   * @param outcomeDefinitionIds
   *          the list of Outcome Definition IDs to retrieve.
   * @param courseUserIds
   *          the list of Course User IDs to retrieve.
   * @param con
   *          Connection to use for loading
   * @return List of Outcomes matching both parameters.
   * @throws PersistenceException
   * @throws IllegalArgumentException
   *           if either outcomeDefinitionIds or courseUserIds are null
   */
  public List<Outcome> loadByOutcomeDefinitionIdsAndCourseUserIds(List<Id> outcomeDefinitionIds, List<Id> courseUserIds, Connection con)
      throws PersistenceException;

  /**
   *
   * Loads a list of Outcomes for all the users in a course section.
   *
   * @param categoryFilterId  category filter ID
   * @param courseId
   *          Course ID to load for
   *
   * @return List of all Outcomes for all students in a section
   * @throws PersistenceException
   *
   */
  public List<Outcome> loadByCategoryFilterIdAndCourseId(Id categoryFilterId, Id courseId) throws PersistenceException;

}
