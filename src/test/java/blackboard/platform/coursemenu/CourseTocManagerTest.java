/*
 * Exercises the course menu manager: creating an external link and a course link, reading the Link
 * behind a course link, moving the entry point, and saving a course link both when it already has
 * an id and when it is new. Each test builds its own course id, so loadByCourseId counts only that
 * test's entries. Results are read back through CourseTocDbLoader, so they are checked against
 * stored rows rather than the objects in memory.
 */
package blackboard.platform.coursemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import blackboard.data.content.Link;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.persist.Id;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.platform.PlatformTestSupport;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing a course menu through CourseTocManagerFactory. A course link is a menu entry with
 * a link whose target type is named by its table; a course has one entry point at a time.
 */
public class CourseTocManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void courseLinkAndSingleEntryPoint() throws Exception
  {
    // The course id number is 100000 plus System.nanoTime() modulo 90000, which varies per test.
    Id courseId = Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000));
    CourseTocManager mgr = CourseTocManagerFactory.getInstance();
    CourseToc web = mgr.createExternalLink(courseId, "Library", true, "http://localhost/library");
    // The last argument is a table name; the test expects "FORUM_MAIN" to give a link of type
    // FORUM. The id string is expected to come back unchanged from toExternalString.
    CourseToc forum = mgr.createCourseLink(courseId, "Forum", true, "_123_1", "FORUM_MAIN");

    Link link = mgr.getTocAssociatedCourseLink(forum.getId());
    assertEquals(Link.ReferredToType.FORUM, link.getReferredToType());
    assertEquals("_123_1", link.getReferredToId().toExternalString());

    // Sets the entry point on the web link and then on the forum link. The assertions expect the
    // second call to clear the first, leaving a single entry point per course.
    mgr.updateCourseEntryPoint(courseId, web.getId());
    mgr.updateCourseEntryPoint(courseId, forum.getId());
    CourseTocDbLoader loader = CourseTocDbLoader.Default.getInstance();
    assertFalse(loader.loadById(web.getId()).getIsEntryPoint());
    assertTrue(loader.loadById(forum.getId()).getIsEntryPoint());
  }

  @Test
  public void savedCourseLinkIsUpdatedInPlace() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000));
    CourseTocManager mgr = CourseTocManagerFactory.getInstance();
    CourseToc forum = mgr.createCourseLink(courseId, "Forum", true, "_123_1", "FORUM_MAIN");
    forum.setLabel("Discussions");
    // The entry already has an id and its existing Link is passed back, so the save is expected to
    // update the row in place: the course still has one entry, now with the new label.
    mgr.persistCourseLinkToc(forum, mgr.getTocAssociatedCourseLink(forum.getId()));

    CourseTocDbLoader loader = CourseTocDbLoader.Default.getInstance();
    assertEquals(1, loader.loadByCourseId(courseId).size());
    assertEquals("Discussions", loader.loadById(forum.getId()).getLabel());
    assertEquals(Link.ReferredToType.FORUM, mgr.getTocAssociatedCourseLink(forum.getId()).getReferredToType());
  }

  @Test
  public void newCourseLinkIsCreatedAsLink() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000));
    CourseTocManager mgr = CourseTocManagerFactory.getInstance();
    // A new entry with no id and no target type; persistCourseLinkToc is expected to store it with
    // target type LINK and to attach the given Link.
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setLabel("Forum");
    toc.setIsEnabled(true);
    Link link = new Link();
    // The referred-to id is generated from Course.DATA_TYPE and 123; only its FORUM type is
    // checked afterwards.
    link.setReferredToId(Id.generateId(Course.DATA_TYPE, 123));
    link.setReferredToType(Link.ReferredToType.FORUM);
    mgr.persistCourseLinkToc(toc, link);

    List<CourseToc> tocs = CourseTocDbLoader.Default.getInstance().loadByCourseId(courseId);
    assertEquals(1, tocs.size());
    assertEquals(CourseToc.Target.LINK, tocs.get(0).getTargetType());
    assertEquals(Link.ReferredToType.FORUM, mgr.getTocAssociatedCourseLink(tocs.get(0).getId()).getReferredToType());
  }
}
