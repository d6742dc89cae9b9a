/*
 * Each getInstance call returns a newly built CourseSyllabusManager, never a shared instance.
 */
package blackboard.platform.syllabus;

public class  CourseSyllabusManagerFactory
{

  /**
   *
   * @return CourseSyllabusManager
   */
  public static CourseSyllabusManager getInstance()
  {
    return( new CourseSyllabusManager() );
  }
}
