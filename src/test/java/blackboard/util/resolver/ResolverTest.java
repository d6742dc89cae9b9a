/*
 * Registers resolver components on a base resolver and resolves strings that hold variables.
 */
package blackboard.util.resolver;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The @X@key.method@X@ variables.
 */
public class ResolverTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void variablesAreResolvedByTheComponentsOfTheirKey()
  {
    Course course = new Course();
    course.setCourseId("BIO101");
    Resolver resolver = Resolver.getBaseResolver();
    resolver.registerResolverComponent(new CourseResolver(course));
    resolver.registerResolverComponent(new BlogResolver("Diary", Id.UNSET_ID, Id.UNSET_ID));

    // course.course_id gives the course id BIO101, and blog.blog_title gives the title passed to
    // BlogResolver.
    assertEquals("c=BIO101&t=Diary", resolver.resolve("c=@X@course.course_id@X@&t=@X@blog.blog_title@X@"));
  }

  @Test
  public void unresolvedVariableIsEmptiedOrKeptForALaterPass()
  {
    Resolver resolver = Resolver.getBaseResolver();
    resolver.registerResolverComponent(new GroupResolver(new Group()));

    // A group variable with an unknown method becomes empty. The user variable has no registered
    // component and is left as written.
    assertEquals("x=&y=@X@user.pk_string@X@", resolver.resolve("x=@X@group.no_such@X@&y=@X@user.pk_string@X@"));
    // With the second argument true, the unknown group variable is kept for a later pass.
    assertEquals("x=@X@group.no_such@X@", resolver.resolve("x=@X@group.no_such@X@", true));
  }
}
