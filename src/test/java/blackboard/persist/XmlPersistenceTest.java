/*
 * Round-trips one ButtonStyle through the XML persistence manager. The persister builds an element
 * that is appended to a new DOM document, the document is serialised to a string, and the loader
 * reads the style back from that string's bytes. The name holds an ampersand and angle brackets,
 * so an equal name after reading back shows that the markup was escaped on the way out and
 * unescaped on the way in.
 */
package blackboard.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.course.ButtonStyleXmlLoader;
import blackboard.persist.course.ButtonStyleXmlPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.xml.XmlUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Export and import of an object through the XML container's persister and loader.
 */
public class XmlPersistenceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void exportedObjectIsReadBack() throws Exception
  {
    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
    ButtonStyle style = new ButtonStyle();
    style.setName("Blue & <bold>");
    style.setShape(ButtonStyle.Shape.ROUNDED_ENDS);

    Document doc = XmlUtil.buildDocument();
    // getPersister returns a general type, so it is cast to the button style persister to call
    // persist with the style and the owning document.
    doc.appendChild(((ButtonStyleXmlPersister) pm.getPersister(ButtonStyleXmlPersister.TYPE)).persist(style, doc));
    String xml = XmlUtil.createStringFromDoc(doc);
    // The shape is expected as a SHAPE element whose value attribute is "re"; the whole xml string
    // serves as the failure message.
    assertTrue(xml, xml.contains("<SHAPE value=\"re\"/>"));

    ButtonStyle read = ((ButtonStyleXmlLoader) pm.getLoader(ButtonStyleXmlLoader.TYPE))
        .load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    assertEquals("Blue & <bold>", read.getName());
    assertEquals(ButtonStyle.Shape.ROUNDED_ENDS, read.getShape());
  }
}
