package blackboard.persist;

/**
 * Course types to select memberships by.
 * 
 */

public enum CourseTypes
{
  /**
   * Return only course memberships
   */
  COURSES,
  /**
   * Return only organization memberships.
   */
  CLUBS,
  /**
   * Return all course and organization memberships.
   */
  ALL;

}
