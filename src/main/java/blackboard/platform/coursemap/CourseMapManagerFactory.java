/*
 * Hands out one CourseMapManagerImpl, made on the first call and shared by every later caller; the
 * class lock guards its creation.
 */
package blackboard.platform.coursemap;

import blackboard.platform.coursemap.impl.CourseMapManagerImpl;

public class CourseMapManagerFactory
{
  private static CourseMapManager _manager;

  public CourseMapManagerFactory()
  {

  }

  public static synchronized CourseMapManager getInstance()
  {
    if (_manager == null)
      _manager = new CourseMapManagerImpl();
    return _manager;
  }
}
