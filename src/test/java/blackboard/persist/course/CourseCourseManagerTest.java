package blackboard.persist.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManager;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A child course cross-listed under a parent (course_course_cr): the parent then counts as cross-listed and
 * is found as the child's parent.
 */
public class CourseCourseManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  private static Course newCourse(String courseId) throws Exception
  {
    try
    {
      Course old = CourseDbLoaderEx.Default_2.getInstance().loadByCourseIdIgnoreRowStatus(courseId);
      for (CourseCourse link : CourseCourseDbLoader.Default.getInstance().loadByParentId(old.getId()))
      {
        CourseCourseDbPersister.Default.getInstance().deleteById(link.getId());
      }
      CourseDbPersister.Default.getInstance().deleteById(old.getId());
    }
    catch (KeyNotFoundException e)
    {
      // not there
    }
    Course course = new Course();
    course.setCourseId(courseId);
    course.setTitle(courseId);
    CourseDbPersister.Default.getInstance().persist(course);
    return course;
  }

  @Test
  public void crossListChildUnderParent() throws Exception
  {
    Course parent = newCourse("P3-PARENT");
    Course child = newCourse("P3-CHILD");
    CourseCourseManager manager = CourseCourseManagerFactory.getInstance();
    assertFalse(manager.isCourseCrossListed(child.getId()));

    CourseCourse link = new CourseCourse();
    link.setParentCourseId(parent.getId());
    link.setChildCourseId(child.getId());
    CourseCourseDbPersister.Default.getInstance().persist(link);

    assertTrue(manager.isCourseCrossListed(parent.getId()));
    assertEquals(parent.getId(), manager.loadParent(child.getId()).getParentCourseId());
  }
}
