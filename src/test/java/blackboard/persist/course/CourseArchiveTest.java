/*
 * Covers three round trips through the database and XML persistence managers. A cartridge is found
 * by identifier and publisher but not when the e-pack type is added to the key. A course carrying
 * a button style and a classification, both loaded from rows the test inserts with raw SQL, is
 * written to an archive document and read back. A course loaded, exported and loaded again still
 * saves as the same row. The platform has to be started first, because every loader, persister and
 * connection comes from it.
 */
package blackboard.persist.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import blackboard.data.course.ButtonStyle;
import blackboard.data.course.Cartridge;
import blackboard.data.course.Course;
import blackboard.db.BbDatabase;
import blackboard.db.ConnectionManager;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Cartridges saved, found by identifier and publisher, and deleted.
 * A button style and a classification read from their tables, then written with a course to the
 * course archive and read back; a cached course exported to the archive saves again as itself.
 */
public class CourseArchiveTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void cartridgePersistFindDelete() throws Exception
  {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    CartridgeDbLoader loader = (CartridgeDbLoader) pm.getLoader(CartridgeDbLoader.TYPE);
    Cartridge cartridge = new Cartridge();
    // Fixed identifier and publisher; the row is deleted at the end of the test so the next run's
    // lookup finds only its own cartridge.
    cartridge.setIdentifier("P3-CART");
    cartridge.setPublisherName("Archive Press");
    cartridge.setTitle("Cartridge");
    ((CartridgeDbPersister) pm.getPersister(CartridgeDbPersister.TYPE)).persist(cartridge);

    // The two-field lookup must return the row just saved, matched by its generated id.
    assertEquals(cartridge.getId(), loader.loadByIdentifierAndPublisherName("P3-CART", "Archive Press").getId());
    try
    {
      ((CartridgeDbLoaderEx) loader).loadByIdentifierAndPublisherNameAndType("P3-CART", "Archive Press",
                                                                               Cartridge.Type.EPACK, null);
      fail("a cartridge was found as an e-pack");
    }
    catch (KeyNotFoundException e)
    {
      // type is part of the key
    }
    ((CartridgeDbPersister) pm.getPersister(CartridgeDbPersister.TYPE)).deleteById(cartridge.getId());
  }

  @Test
  public void courseWithStyleAndClassificationRoundTrip() throws Exception
  {
    // Old rows are deleted before inserting, so a rerun does not leave two rows under the same
    // style name or batch uid for the loaders to choose between.
    execute("DELETE FROM buttonstyles WHERE style = ?", "p3-blue");
    execute("DELETE FROM classifications WHERE batch_uid = ?", "p3-class");
    // Type and shape go in as the table's stored codes; the lookup below asks for them by enum
    // value, and the assert after it checks that the type reads back as SOLID.
    execute("INSERT INTO buttonstyles (bttnstyls_type, shape, style) VALUES ('solid', 're', ?)", "p3-blue");
    execute("INSERT INTO classifications (title, batch_uid, row_status, parent_pk1) VALUES ('Physics', ?, 0, -1)",
            "p3-class");
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    Course course = new Course();
    course.setCourseId("P3-ARCHIVE");
    course.setTitle("Archived");
    // The style and the classification come from their loaders rather than being built here, so
    // the course carries the ids and fields of the inserted rows.
    course.setButtonStyle(ButtonStyleDbLoader.Default.getInstance()
        .loadByNameAndShape("p3-blue", ButtonStyle.Shape.ROUNDED_ENDS));
    course.setClassification(((ClassificationDbLoader) pm.getLoader(ClassificationDbLoader.TYPE))
        .loadByBatchUid("p3-class"));
    assertEquals(ButtonStyle.Type.SOLID, course.getButtonStyle().getType());

    BbPersistenceManager xml = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
    Document doc = XmlUtil.buildDocument();
    // The persister returns the course element, which is appended as the document root before it
    // is turned into text.
    doc.appendChild(((CourseXmlPersister) xml.getPersister(CourseXmlPersister.TYPE)).persist(course, doc));
    // The course loader reads a stream, so the document is serialized to a string and encoded as
    // UTF-8 bytes, and the round trip goes through real XML text.
    Course read = ((CourseXmlLoader) xml.getLoader(CourseXmlLoader.TYPE)).load(
        new ByteArrayInputStream(XmlUtil.createStringFromDoc(doc).getBytes(StandardCharsets.UTF_8)));

    assertEquals("P3-ARCHIVE", read.getCourseId());
    assertEquals("p3-blue", read.getButtonStyle().getName());
    assertEquals(ButtonStyle.Shape.ROUNDED_ENDS, read.getButtonStyle().getShape());
    assertEquals("Physics", read.getClassification().getTitle());
  }

  /**
   * A course loaded from the course cache and exported to the archive saves again as itself (an
   * update of its row), while a second course keeps its own title.
   */
  @Test
  public void cachedCourseSavesAfterExport() throws Exception
  {
    // The nanoTime suffix keeps both course ids unique per run, so loadByCourseId below finds only
    // this run's course.
    long run = System.nanoTime();
    CourseDbLoader loader = CourseDbLoader.Default.getInstance();
    Course course = new Course();
    course.setCourseId("P3-EXPORT-" + run);
    course.setTitle("Exported");
    CourseDbPersister.Default.getInstance().persist(course);
    Course other = new Course();
    other.setCourseId("P3-KEPT-" + run);
    other.setTitle("Kept");
    CourseDbPersister.Default.getInstance().persist(other);
    // The other course is loaded once before the export, so the last assert checks that the export
    // and the later save leave its title unchanged.
    loader.loadById(other.getId());

    BbPersistenceManager xml = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
    Document doc = XmlUtil.buildDocument();
    doc.appendChild(((CourseXmlPersister) xml.getPersister(CourseXmlPersister.TYPE)).persist(loader.loadById(course.getId()), doc));

    Course again = loader.loadById(course.getId());
    again.setTitle("Exported again");
    // The object already has the id of an existing row, so this save is an update. The lookup by
    // course id below must still return that id, meaning no new course row was added.
    CourseDbPersister.Default.getInstance().persist(again);
    assertEquals(course.getId(), loader.loadByCourseId("P3-EXPORT-" + run).getId());
    assertEquals("Exported again", loader.loadById(course.getId()).getTitle());
    assertEquals("Kept", loader.loadById(other.getId()).getTitle());
  }

  /**
   * Runs one statement with a single string parameter. try-with-resources closes the statement
   * before finally hands the connection back to the manager, and the connection is released even
   * if the update throws.
   */
  private static void execute(String sql, String value) throws Exception
  {
    ConnectionManager cm = BbDatabase.getDefaultInstance().getConnectionManager();
    Connection con = cm.getConnection();
    try (PreparedStatement stmt = con.prepareStatement(sql))
    {
      stmt.setString(1, value);
      stmt.executeUpdate();
    }
    finally
    {
      cm.releaseConnection(con);
    }
  }
}
