/*
 * Exercises course menu entries against the started platform. One test stores a URL entry, reads
 * it back by course and by id, and deletes it. The other stores an unavailable content item and
 * two menu entries, then asks the loader for the menu as a user and as an observer would see it.
 * Each test makes its course key from the clock, so rows from earlier runs do not match the
 * loader's course filter.
 */
package blackboard.persist.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseToc;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.user.observer.impl.ObserverManagerImpl;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Course menu entries through their loader and persister.
 */
public class CourseTocDbPersisterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void entryIsStoredLoadedAndRemoved() throws Exception
  {
    // a course key of its own for each run, so earlier runs leave nothing to count
    Id courseId = Id.generateId(Course.DATA_TYPE, 900000 + (int) (System.currentTimeMillis() % 90000));
    // No id is set here; the test relies on persist giving toc its id, since the delete and the
    // load by id below both use toc.getId().
    CourseToc toc = new CourseToc();
    toc.setCourseId(courseId);
    toc.setLabel("Syllabus link");
    toc.setUrl("http://localhost/syllabus");
    toc.setTargetType(CourseToc.Target.URL);
    toc.setIsEnabled(true);
    CourseTocDbPersister.Default.getInstance().persist(toc);

    // Only one entry lives under this one-off course key, so exactly one row is expected, and its
    // persistent label must equal the label set above.
    List<CourseToc> tocs = CourseTocDbLoader.Default.getInstance().loadByCourseId(courseId);
    assertEquals(1, tocs.size());
    assertEquals("Syllabus link", tocs.get(0).getPersistentLabel());
    assertEquals(CourseToc.Target.URL, tocs.get(0).getTargetType());

    // After the delete by id, loading by the same id must throw KeyNotFoundException; reaching
    // fail means the row survived.
    CourseTocDbPersister.Default.getInstance().deleteById(toc.getId());
    try
    {
      CourseTocDbLoader.Default.getInstance().loadById(toc.getId());
      fail("deleted entry still loads");
    }
    catch (KeyNotFoundException e)
    {
      // removed
    }
  }

  /**
   * The menu as a user sees it (the named query coursetoc/coursetoc): an entry whose content is
   * not available to the user is marked so, an entry without content is available. An observer of a
   * user who is not enrolled gets the same menu.
   */
  @Test
  public void menuForUserMarksUnavailableContent() throws Exception
  {
    // Same key scheme as the first test but from nanoTime, whose remainder keeps its sign, so the
    // key lies between 810001 and 989999.
    Id courseId = Id.generateId(Course.DATA_TYPE, 900000 + (int) (System.nanoTime() % 90000));
    Content hidden = new Content();
    hidden.setCourseId(courseId);
    hidden.setTitle("Hidden");
    hidden.setIsAvailable(false);
    // The content row is written directly as an insert procedure query on ContentDbMap through the
    // database persistence manager; setContentId below reads the id this insert gives hidden.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, hidden));
    CourseToc content = new CourseToc();
    content.setCourseId(courseId);
    content.setLabel("Content");
    // Linking the entry to content stored with availability false is what should make its content
    // unavailable in the user's menu.
    content.setContentId(hidden.getId());
    content.setTargetType(CourseToc.Target.CONTENT);
    content.setIsEnabled(true);
    CourseTocDbPersister.Default.getInstance().persist(content);
    // Persisted after the content entry, so the test expects it at index 1 of the loaded menu.
    CourseToc link = new CourseToc();
    link.setCourseId(courseId);
    link.setLabel("Link");
    link.setTargetType(CourseToc.Target.URL);
    link.setIsEnabled(true);
    CourseTocDbPersister.Default.getInstance().persist(link);

    User user = new User();
    // nanoTime in each name keeps the three users of one run, and of different runs, apart.
    user.setUserName("p4-menu-" + System.nanoTime());
    user.setGivenName("Menu");
    user.setFamilyName("Reader");
    UserDbPersister.Default.getInstance().persist(user);
    User observer = new User();
    observer.setUserName("p4-observer-" + System.nanoTime());
    observer.setGivenName("Menu");
    observer.setFamilyName("Observer");
    observer.setSystemRole(User.SystemRole.OBSERVER);
    UserDbPersister.Default.getInstance().persist(observer);
    User observee = new User();
    observee.setUserName("p4-observee-" + System.nanoTime());
    observee.setGivenName("Menu");
    observee.setFamilyName("Observee");
    UserDbPersister.Default.getInstance().persist(observee);
    // The observer is tied to an observee who has no enrolment in this course, the case the second
    // menu load checks.
    ObserverManagerImpl observers = new ObserverManagerImpl();
    observers.associateObservee(observer, observee);
    try
    {
      // Two entries are expected, with the content entry first: it must be marked unavailable and
      // the URL entry available.
      List<CourseToc> tocs = CourseTocDbLoader.Default.getInstance().loadAvailableByCourseId(courseId, user.getId(), null);
      assertEquals(2, tocs.size());
      assertFalse(tocs.get(0).getContentAvailable());
      assertTrue(tocs.get(1).getContentAvailable());
      // an observer whose observee is not enrolled in the course still gets the course's menu
      assertEquals(2, CourseTocDbLoader.Default.getInstance().loadAvailableByCourseId(courseId, observer.getId(), null).size());
    }
    finally
    {
      // Cleanup runs even when an assertion fails; the association is removed first, then each of
      // the three users.
      observers.dissociateObservee(observer, observee);
      UserDbPersister.Default.getInstance().deleteById(user.getId());
      UserDbPersister.Default.getInstance().deleteById(observer.getId());
      UserDbPersister.Default.getInstance().deleteById(observee.getId());
    }
  }
}
