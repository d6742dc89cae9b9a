/*
 * Stores a column in a Labs category and a settings row for a generated course id, then loads the
 * course's Gradebook. It writes the gradebook into a DOM with GradebookXmlPersister, turns it into
 * UTF-8 bytes and parses them back with GradebookXmlLoader. The persister and the loader are each
 * initialised with the same persistence manager and app version before use.
 */
package blackboard.platform.gradebook2.integration;

import static org.junit.Assert.assertEquals;

import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DefaultPersistenceContext;
import blackboard.persist.Id;
import blackboard.persist.XmlContainer;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.gradebook2.impl.GradebookSettingsDAO;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.xml.XmlUtil;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The Grade Center archive from the program's start: a course's gradebook (a column in its
 * category) is loaded, written as archive XML and read back.
 */
public class GradebookArchiveJobsTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void gradebookWrittenAndReadBack() throws Exception
  {
    // The course number is 6000000 plus the seconds since the epoch modulo 800000, so a later run
    // uses another course.
    Id courseId = Id.generateId(Course.DATA_TYPE, 6000000 + (int) (System.currentTimeMillis() / 1000 % 800000));
    GradebookManagerFactory.getInstanceWithoutSecurityCheck().createGradableItem("Lab 1", courseId, 5.0, null, null, "Labs", null, false);
    GradebookSettings settings = new GradebookSettings();
    settings.setCourseId(courseId);
    // The settings row is stored before the gradebook is loaded, so the load sees both it and the
    // column.
    GradebookSettingsDAO.get().persist(settings);
    Gradebook gradebook = Gradebook.getInstance(courseId, false);

    // an archive writes ids through a persistence context, as course archives do
    BbPersistenceManager xmlPm = BbPersistenceManager.getInstance(
        PersistenceServiceFactory.getInstance().getXmlPersistenceManager().getContainer(), new DefaultPersistenceContext());
    GradebookXmlPersister persister = new GradebookXmlPersister();
    // init must run before persist, giving the persister the manager that writes ids.
    persister.init(xmlPm, XmlContainer.BB6X_APPVERSION);
    Document doc = XmlUtil.buildDocument();
    // The element returned by persist becomes the document's root.
    doc.appendChild(persister.persist(gradebook, doc, false, false));
    // The loader reads a stream, so the text is turned into UTF-8 bytes.
    byte[] xml = XmlUtil.createStringFromDoc(doc).getBytes("UTF-8");

    GradebookXmlLoader loader = new GradebookXmlLoader();
    loader.init(xmlPm, XmlContainer.BB6X_APPVERSION);
    Gradebook read = loader.load(new ByteArrayInputStream(xml), false);
    // One column and one category went out, so exactly one of each must come back.
    assertEquals(1, read.getGradableItems().size());
    assertEquals("Lab 1", read.getGradableItems().get(0).getTitle());
    assertEquals(1, read.getTypes().size());
  }
}
