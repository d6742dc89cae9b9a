/*
 * Finds or creates course P3-DESIGN, puts a known button style row into buttonstyles by plain SQL,
 * and then sets the course menu through the design manager. The style, shape and type strings
 * passed to updateCourseMenuStyle must match that row. The course's stored button style id is
 * compared with the id the loader finds by name, shape and type. The menu view style is then
 * written and read back through the same manager.
 */
package blackboard.platform.course;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.ButtonStyle;
import blackboard.data.course.Course;
import blackboard.data.navigation.CourseMenu;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.ButtonStyleDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.PlatformTestSupport;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A course's menu given text colours and a button style named by style, shape and type, and its
 * menu view style kept in the course registry and read back.
 */
public class CourseDesignManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void menuStyleAndView() throws Exception
  {
    Course course;
    // The course from an earlier run is reused; KeyNotFoundException means it does not exist yet,
    // so it is created.
    try
    {
      course = CourseDbLoader.Default.getInstance().loadByCourseId("P3-DESIGN");
    }
    catch (KeyNotFoundException e)
    {
      course = new Course();
      course.setCourseId("P3-DESIGN");
      course.setTitle("Design");
      CourseDbPersister.Default.getInstance().persist(course);
    }
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement delete = con.prepareStatement("DELETE FROM buttonstyles WHERE style = ?");
         PreparedStatement insert = con.prepareStatement(
             "INSERT INTO buttonstyles (bttnstyls_type, shape, style) VALUES (?, ?, ?)"))
    {
      // Deleting by style before inserting leaves exactly one p3-green row across repeated runs,
      // so the later lookup by name, shape and type finds a single id.
      delete.setString(1, "p3-green");
      delete.executeUpdate();
      insert.setString(1, "striped");
      // The codes rc and striped are what the later lookup must find as ROUNDED_CORNERS and
      // STRIPED.
      insert.setString(2, "rc");
      insert.setString(3, "p3-green");
      insert.executeUpdate();
    }
    finally
    {
      // Releasing in finally returns the connection even when an insert fails.
      cm.releaseConnection(con);
    }

    CourseDesignManager manager = CourseDesignManagerFactory.getInstance();
    manager.updateCourseMenuStyle(course, Course.NavStyle.BUTTON, "#000000", "#FFFFFF", "p3-green", "rc", "striped");
    Course loaded = CourseDbLoader.Default.getInstance().loadById(course.getId());
    // Of the two colours passed, the second is the one that reads back as the menu background.
    assertEquals("#FFFFFF", loaded.getNavColorBg());
    assertEquals(ButtonStyleDbLoader.Default.getInstance()
        .loadByNameAndShapeAndType("p3-green", ButtonStyle.Shape.ROUNDED_CORNERS, ButtonStyle.Type.STRIPED).getId(),
                 loaded.getButtonStyleId());

    manager.updateCourseMenuViewStyle(course, CourseMenu.MenuStyle.FOLDER_VIEW);
    assertEquals(CourseMenu.MenuStyle.FOLDER_VIEW, manager.loadCourseMenuViewStyle(course));
  }
}
