/*
 * Saves a course, hangs related rows and a content folder on it with the persisters and plain SQL,
 * then removes it through the course manager. Counting queries then check that each related row is
 * gone and that the folder sits in the recycle folder. The count and insert helpers of
 * PlatformTestSupport run the given SQL with the ids and numbers passed as parameters.
 */
package blackboard.data.course;

import static blackboard.platform.PlatformTestSupport.count;
import static blackboard.platform.PlatformTestSupport.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import blackboard.data.registry.CourseRegistryUtil;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.course.CourseGroupManagerFactory;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A course saved and removed through CourseManagerFactory: the row goes (course_main_rm),
 * its course_users rows with it (by their foreign key) and their group_users rows, its group (with
 * the group's discussion board and page tab), registry entry, enrolment request and discussion
 * board with a forum and a message, and the course's folder is moved to the recycle folder, after
 * which the content system (here the stand-in of an uninstalled one, which holds nothing of the
 * course) purges its resources.
 */
public class CourseManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void removedCourseGoesWithItsFolderToTheRecycleFolder() throws Exception
  {
    // nanoTime keeps the course id, and so its folder, new on each run.
    String courseId = "P3-RM-" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(courseId);
    course.setBatchUid(courseId);
    course.setTitle("To be removed");
    CourseManagerExFactory.getInstance().persist(course);
    File dir = ((CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE))
        .getRootDirectory(courseId);
    // mkdirs returning true also shows that no folder of that name was there before.
    assertTrue(new File(dir, "content").mkdirs());
    // Two course_users rows are added in one statement; the key that insert returns is used below
    // as the course_users row put in the group.
    int member = insert("INSERT INTO course_users (crsmain_pk1, users_pk1, role) VALUES (?, 1, 'P'), (?, 2, 'S')", course.getId(), course.getId());
    Group group = new Group();
    group.setCourseId(course.getId());
    group.setTitle("Team");
    CourseGroupManagerFactory.getInstance().persistGroup(group);
    insert("INSERT INTO group_users (groups_pk1, course_users_pk1) VALUES (?, ?)", group.getId(), member);
    CourseRegistryUtil.setString(course.getId(), "p3_test", "Y");
    insert("INSERT INTO enroll_requests (crsmain_pk1, users_pk1) VALUES (?, 2)", course.getId());
    // Finds the newest board owned by a given table and row; count returns the one value the query
    // selects, so the course's and the group's boards must already exist at this point.
    String board = "SELECT MAX(cm.pk1) FROM conference_main cm JOIN conference_owner co ON co.pk1 = cm.conference_owner_pk1"
                   + " WHERE co.owner_table = ? AND co.owner_pk1 = ?";
    int courseBoard = count(board, "COURSE_MAIN", course.getId());
    int groupBoard = count(board, "GROUPS", group.getId());
    // The forum sits on the course's board and the message in that forum, so removal has to reach
    // two levels below the board.
    int forum = insert("INSERT INTO forum_main (confmain_pk1, name) VALUES (?, 'Forum')", courseBoard);
    insert("INSERT INTO msg_main (forummain_pk1, subject) VALUES (?, 'Hello')", forum);

    // Removal goes through CourseManagerFactory, while the course was saved through
    // CourseManagerExFactory.
    CourseManagerFactory.getInstance().remove(course.getId());

    try
    {
      CourseDbLoader.Default.getInstance().loadById(course.getId());
      fail("the removed course still loads");
    }
    catch (KeyNotFoundException expected)
    {
    }
    assertEquals(0, count("SELECT COUNT(*) FROM course_users WHERE crsmain_pk1 = ?", course.getId()));
    // Each of these tables has a crsmain_pk1 column; the table name is passed as the failure
    // message, so a failing table is named.
    for (String table : new String[] { "groups", "tab", "course_registry", "enroll_requests" })
      assertEquals(table, 0, count("SELECT COUNT(*) FROM " + table + " WHERE crsmain_pk1 = ?", course.getId()));
    assertEquals(0, count("SELECT COUNT(*) FROM group_users WHERE course_users_pk1 = ?", member));
    assertEquals(0, count("SELECT COUNT(*) FROM conference_main WHERE pk1 IN (?, ?)", courseBoard, groupBoard));
    // AND binds tighter than OR, so this counts owner rows of either the course or the group.
    assertEquals(0, count("SELECT COUNT(*) FROM conference_owner WHERE owner_table = 'COURSE_MAIN' AND owner_pk1 = ?"
                          + " OR owner_table = 'GROUPS' AND owner_pk1 = ?", course.getId(), group.getId()));
    assertEquals(0, count("SELECT COUNT(*) FROM forum_main WHERE pk1 = ?", forum));
    assertEquals(0, count("SELECT COUNT(*) FROM msg_main WHERE forummain_pk1 = ?", forum));
    assertFalse(dir.exists());
    // The course folder, with the content subfolder made above, is expected in the recycle folder
    // under 1/ and the course id.
    assertTrue(new File(FileSystemServiceFactory.getInstance().getRecycleDirectory(), "1/" + courseId + "/content").isDirectory());
  }
}
