package blackboard.platform.coursecontent;

import blackboard.data.ValidationException;
import blackboard.data.content.LessonPlan;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

/**
 * Contract for loading, saving and deleting lesson plans by id, plus a check for date criteria;
 * checked exceptions separate a missing key from other persistence failures.
 */
public interface LessonPlanManager
{
  /**
   * Retrieve LessonPlan using id
   *
   * @param id
   * @return Returns an LessonPlan object.
   */
  LessonPlan getContentById(Id id)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Persists LessonPlan.
   *
   * @param lessonPlan
   */
  void persistContent(LessonPlan lessonPlan)
      throws KeyNotFoundException, PersistenceException, ValidationException;

  /**
   * Delete LessonPlan using Id
   * 
   * @param id
   */
  void deleteContentById(Id id)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Check if a Lesson Plan has Date Criteria
   * @param id
   */
  boolean hasDateCriteria(Id id) throws KeyNotFoundException, PersistenceException;
}
