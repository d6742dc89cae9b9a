package blackboard.persist.content;

import static org.junit.Assert.assertEquals;

import blackboard.data.content.ContentFolder;
import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.xml.XmlUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A content item loaded from the database, written as a CONTENT element through the XML
 * persistence manager; with no data version set it is written as version 3, and a content item
 * with no files gets an empty FILES element.
 */
public class ContentXmlPersisterTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  private static String text(Element parent, String name)
  {
    // Each field is an element whose value attribute holds its text; the first element of that
    // name in document order is read.
    return parent.getElementsByTagName(name).item(0).getAttributes().getNamedItem("value").getNodeValue();
  }

  @Test
  public void folderIsExportedWithItsFlagsAndDefaultVersion() throws Exception
  {
    ContentFolder folder = new ContentFolder();
    folder.setCourseId(Id.generateId(Course.DATA_TYPE, 100000 + (int) (System.nanoTime() % 90000)));
    folder.setTitle("Week 1");
    // Inserted and then reloaded, so the export runs on a database-loaded item with no data
    // version set.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertProcedureQuery(ContentDbMap.MAP, folder));

    BbPersistenceManager xml = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
    Document doc = XmlUtil.buildDocument();
    // The returned element is not appended to doc; only its own subtree is inspected.
    Element root = ((ContentXmlPersister) xml.getPersister(ContentXmlPersister.TYPE))
        .persist(ContentDbLoader.Default.getInstance().loadById(folder.getId()), doc);

    assertEquals("Week 1", text(root, "TITLE"));
    assertEquals("true", text(root, "ISFOLDER"));
    // No data version was set, so version 3 is written.
    assertEquals("3", text(root, "VERSION"));
    // No files are attached: FILES is still written, but with no children.
    assertEquals(0, root.getElementsByTagName("FILES").item(0).getChildNodes().getLength());
  }
}
