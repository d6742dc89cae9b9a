/*
 * Tests the announcement services against the platform that PlatformTestSupport.start prepares.
 * Each test builds unsaved announcements with the announcement helper and saves them through
 * AnnouncementManagerFactory or the persister. It then checks positions, lists and counts through
 * AnnouncementDbLoader and AnnouncementManagerExFactory, and deletes what it made. Two tests
 * delete in a finally block, so a failed assertion still cleans up. Course ids are either fixed
 * numbers or derived from System.nanoTime, so reruns do not meet each other's rows.
 */
package blackboard.platform.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.base.FormattedText;
import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.announcement.AnnouncementDbLoader;
import blackboard.persist.announcement.AnnouncementDbPersister;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.user.observer.impl.ObserverManagerImpl;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.announcement.service.AnnouncementManagerExFactory;
import blackboard.platform.announcement.service.AnnouncementManagerFactory;

/**
 * Course announcements saved by the announcement service (a new one goes on top and moves the
 * others down; announcements_cr; its body's links find no content system installed to
 * register with), listed with its external query (ordered by position, only available ones), and
 * deleted (announcements_rm).
 */
public class AnnouncementServiceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Runs once before any test, and every test below reads and writes through the platform it
    // starts.
    PlatformTestSupport.start();
  }

  @Test
  public void listedByPositionAndAvailability() throws Exception
  {
    // The course id is fixed, so rows left by an earlier run that failed before its deletes are
    // cleared first. They are loaded with unavailable ones included, so ended announcements go
    // too.
    Id courseId = Id.generateId(Course.DATA_TYPE, 990004);
    for (ExtendedAnnouncement old : AnnouncementManagerExFactory.getInstance().loadExtendedByCourseWithUnavailable(courseId))
    {
      AnnouncementDbPersister.Default.getInstance().deleteById(old.getAnnouncement().getId());
    }
    Announcement first = announcement(courseId, "Welcome");
    Announcement second = announcement(courseId, "Exam moved");
    Announcement ended = announcement(courseId, "Old news");
    // Not permanent, so the restriction dates apply. The window runs from two days ago to one day
    // ago, which has already ended, so this announcement is unavailable now.
    ended.setIsPermanent(false);
    Calendar past = Calendar.getInstance();
    past.add(Calendar.DATE, -2);
    // Passing a clone keeps the start at two days ago even though past is moved forward on the
    // next line.
    ended.setRestrictionStartDate((Calendar) past.clone());
    past.add(Calendar.DATE, 1);
    ended.setRestrictionEndDate(past);
    // Each save puts the new one at position 1 and pushes the others down. Saving first, ended,
    // second leaves second at 1, ended at 2 and first at 3, which the assertion below checks.
    AnnouncementManagerFactory.getInstance().saveAnnouncement(first, null);
    AnnouncementManagerFactory.getInstance().saveAnnouncement(ended, null);
    AnnouncementManagerFactory.getInstance().saveAnnouncement(second, null);
    assertEquals(3, AnnouncementDbLoader.Default.getInstance().loadById(first.getId()).getPosition());

    // Only available announcements, ordered by position. The ended one is left out, so two remain
    // and second, at position 1, leads.
    List<ExtendedAnnouncement> list = AnnouncementManagerExFactory.getInstance().loadExtendedByCourse(courseId, false);
    assertEquals(2, list.size());
    assertEquals("Exam moved", list.get(0).getAnnouncement().getTitle());
    assertEquals(3, AnnouncementManagerExFactory.getInstance().loadExtendedByCourseWithUnavailable(courseId).size());

    AnnouncementDbPersister persister = AnnouncementDbPersister.Default.getInstance();
    persister.deleteById(first.getId());
    persister.deleteById(second.getId());
    persister.deleteById(ended.getId());
    // Once all three are deleted the course has none, not even unavailable ones, so the next run
    // starts empty.
    assertEquals(0, AnnouncementManagerExFactory.getInstance().loadExtendedByCourseWithUnavailable(courseId).size());
  }

  /**
   * A user's lists (announcement.get_announcement_list_*): a student sees the course announcements
   * of the courses the student is in; an observer, only as an observer, those of the observed
   * student's courses that admit observers.
   */
  @Test
  public void userListsCountOwnAndObservedCourses() throws Exception
  {
    // The nanoTime suffix makes the course id and both user names new on every run.
    String key = "p5-ann-" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(key);
    course.setTitle("Announcements for a user");
    // Without this the observer's list would hold none of this course's announcements.
    course.setAllowObservers(true);
    CourseDbPersister.Default.getInstance().persist(course);
    User student = user(key + "-s", User.SystemRole.NONE);
    User observer = user(key + "-o", User.SystemRole.OBSERVER);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(student.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    // The observer becomes linked to the student but gets no membership in the course, so any
    // announcement of the course reaches the observer only through that link.
    new ObserverManagerImpl().associateObservee(observer, student);
    Announcement a = announcement(course.getId(), "For the class");
    AnnouncementManagerFactory.getInstance().saveAnnouncement(a, null);
    try
    {
      // One day back, so the announcement saved just above falls inside the window.
      Calendar since = Calendar.getInstance();
      since.add(Calendar.DATE, -1);
      List<ExtendedAnnouncement> own = AnnouncementManagerExFactory.getInstance()
          .loadExtendedByUserAndType('C', student.getId(), User.SystemRole.NONE, since);
      assertEquals(1, own.size());
      assertEquals("For the class", own.get(0).getAnnouncement().getTitle());
      // ofCourse counts only this course's entries, since the observer's list may also hold other
      // announcements. Asked as OBSERVER the observer gets the one course announcement; asked as
      // NONE, with no membership of their own, they get none.
      assertEquals(1, ofCourse(AnnouncementManagerExFactory.getInstance()
          .loadExtendedByUser(observer.getId(), User.SystemRole.OBSERVER), course.getId()));
      assertEquals(0, ofCourse(AnnouncementManagerExFactory.getInstance()
          .loadExtendedByUser(observer.getId(), User.SystemRole.NONE), course.getId()));
    }
    finally
    {
      // Undone roughly in reverse order of creation: the announcement and observer link first, the
      // membership before the course, the users last.
      AnnouncementDbPersister.Default.getInstance().deleteById(a.getId());
      new ObserverManagerImpl().dissociateObservee(observer, student);
      CourseMembershipDbPersister.Default.getInstance().deleteByCourseId(course.getId());
      CourseDbPersister.Default.getInstance().deleteById(course.getId());
      UserDbPersister.Default.getInstance().deleteById(student.getId());
      UserDbPersister.Default.getInstance().deleteById(observer.getId());
    }
  }

  /**
   * Moving an announcement (reposition_announcements): it takes the new place in its course, the
   * ones in between move up by one.
   */
  @Test
  public void repositionMovesTheOthers() throws Exception
  {
    // The id is 6000000 plus the remainder of nanoTime divided by 900000. A remainder of 123456,
    // for example, gives course 6123456, so each run most likely gets an empty course and needs no
    // cleanup beforehand.
    Id courseId = Id.generateId(Course.DATA_TYPE, 6000000 + (int) (System.nanoTime() % 900000));
    Announcement a = announcement(courseId, "A");
    Announcement b = announcement(courseId, "B");
    Announcement c = announcement(courseId, "C");
    // Saved as a, b, c, which leaves c at 1, b at 2 and a at 3.
    for (Announcement x : new Announcement[] { a, b, c })
    {
      AnnouncementManagerFactory.getInstance().saveAnnouncement(x, null);
    }
    AnnouncementDbPersister persister = AnnouncementDbPersister.Default.getInstance();
    // Moves c from 1 to 3. The ones in between, b at 2 and a at 3, each move up one, so b becomes
    // 1 and a becomes 2, as asserted below.
    persister.reposition(c.getId(), 3);
    AnnouncementDbLoader loader = AnnouncementDbLoader.Default.getInstance();
    assertEquals(2, loader.loadById(a.getId()).getPosition());
    assertEquals(1, loader.loadById(b.getId()).getPosition());
    assertEquals(3, loader.loadById(c.getId()).getPosition());
    for (Announcement x : new Announcement[] { a, b, c })
    {
      persister.deleteById(x.getId());
    }
  }

  /**
   * A new announcement moves an ended one down too, and the next order number of a course
   * (getNextOrderNum) follows its highest one, also when an ended announcement holds it.
   */
  @Test
  public void nextOrderNumFollowsTheHighest() throws Exception
  {
    Id courseId = Id.generateId(Course.DATA_TYPE, 6000000 + (int) (System.nanoTime() % 900000));
    Announcement open = announcement(courseId, "Open");
    Announcement ended = announcement(courseId, "Ended");
    ended.setIsPermanent(false);
    Calendar past = Calendar.getInstance();
    past.add(Calendar.DATE, -2);
    ended.setRestrictionStartDate((Calendar) past.clone());
    past.add(Calendar.DATE, 1);
    ended.setRestrictionEndDate(past);
    Announcement newest = announcement(courseId, "Newest");
    // After the three saves newest is 1, ended is 2 and open is 3. The unavailable ended one was
    // pushed down like any other.
    AnnouncementManagerFactory.getInstance().saveAnnouncement(open, null);
    AnnouncementManagerFactory.getInstance().saveAnnouncement(ended, null);
    AnnouncementManagerFactory.getInstance().saveAnnouncement(newest, null);
    assertEquals(2, AnnouncementDbLoader.Default.getInstance().loadById(ended.getId()).getPosition());
    assertEquals(3, AnnouncementDbLoader.Default.getInstance().loadById(open.getId()).getPosition());
    // The highest position is 3, so the next order number is 3 + 1 = 4.
    assertEquals(4, AnnouncementManagerExFactory.getInstance().getNextOrderNum(courseId));
    for (Announcement x : new Announcement[] { open, ended, newest })
    {
      AnnouncementDbPersister.Default.getInstance().deleteById(x.getId());
    }
  }

  /**
   * A user's list asked for without a user on the context (as after the start) holds the system
   * announcements shown on login, and not the others.
   */
  @Test
  public void userListWithoutUserKeepsLoginAnnouncements() throws Exception
  {
    // Called again so this test sees the context as start leaves it, whatever earlier tests set on
    // it.
    PlatformTestSupport.start();
    Announcement login = announcement(Id.generateId(Course.DATA_TYPE, 990005), "Shown on login");
    // Both are made by the course helper and then switched to SYSTEM type; only the first is
    // marked to show on login.
    login.setType(Announcement.Type.SYSTEM);
    login.setShowOnLogin(true);
    Announcement inside = announcement(Id.generateId(Course.DATA_TYPE, 990005), "Shown inside");
    inside.setType(Announcement.Type.SYSTEM);
    AnnouncementDbPersister persister = AnnouncementDbPersister.Default.getInstance();
    // Persisted directly, not through saveAnnouncement, so the manager's save logic plays no part
    // here.
    persister.persist(login);
    persister.persist(inside);
    try
    {
      List<ExtendedAnnouncement> list = AnnouncementManagerFactory.getInstance()
          .getAnnouncementsList(Id.generateId(User.DATA_TYPE, 990004), null, null);
      // Each title is followed by a semicolon, so the contains checks match whole titles. The
      // joined string is also the failure message, showing what the list held.
      String titles = "";
      for (ExtendedAnnouncement e : list)
      {
        titles += e.getAnnouncement().getTitle() + ";";
      }
      assertTrue(titles, titles.contains("Shown on login;") && !titles.contains("Shown inside;"));
    }
    finally
    {
      persister.deleteById(login.getId());
      persister.deleteById(inside.getId());
    }
  }

  /**
   * Counts the entries whose course id equals the given one. equals is called on courseId, so
   * entries without a course id are simply not counted.
   */
  private static int ofCourse(List<ExtendedAnnouncement> list, Id courseId)
  {
    int n = 0;
    for (ExtendedAnnouncement e : list)
    {
      if (courseId.equals(e.getAnnouncement().getCourseId()))
      {
        n++;
      }
    }
    return n;
  }

  /**
   * Persists a user whose given name repeats the user name; the caller owns the user and must
   * delete it.
   */
  private static User user(String userName, User.SystemRole role) throws Exception
  {
    User user = new User();
    user.setUserName(userName);
    user.setGivenName(userName);
    user.setFamilyName("Announcement reader");
    user.setSystemRole(role);
    UserDbPersister.Default.getInstance().persist(user);
    return user;
  }

  /**
   * Returns an unsaved permanent COURSE announcement with a plain-text body and the fixed creator
   * id 990004. Callers change the type or permanence before saving it.
   */
  private static Announcement announcement(Id courseId, String title) throws Exception
  {
    Announcement a = new Announcement();
    a.setCourseId(courseId);
    a.setCreatorUserId(Id.generateId(User.DATA_TYPE, 990004));
    a.setType(Announcement.Type.COURSE);
    a.setIsPermanent(true);
    a.setTitle(title);
    a.setBody(new FormattedText("text", FormattedText.Type.PLAIN_TEXT));
    return a;
  }
}
