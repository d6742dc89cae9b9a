/*
 * Round-trips a module through XML. The persister writes it as a MODULE element in a fresh DOM
 * document, and the loader builds a new Module from that element, which is checked for its title
 * and formatted description. A second test hands the loader an element with another tag name and
 * expects an IllegalArgumentException.
 */
package blackboard.portal;

import static org.junit.Assert.assertEquals;

import blackboard.base.FormattedText;
import blackboard.platform.PlatformTestSupport;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.ModuleXmlLoader;
import blackboard.portal.persist.ModuleXmlPersister;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Module XML export and import through the XML persistence manager's ModuleXmlPersister
 * and ModuleXmlLoader (bindings-portal-integration-reporting.xml).
 */
public class ModuleXmlTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void exportedModuleReadsBack() throws Exception
  {
    Module m = new Module();
    m.setTitle("Campus news");
    m.setDescription(new FormattedText("Plain news", FormattedText.Type.PLAIN_TEXT));
    // Extra info is set so the persister has a url value to write; only the title and the
    // description are checked after loading.
    m.setPortalExtraInfo(new PortalExtraInfo());
    m.getPortalExtraInfo().getExtraInfo().setValue("url", "http://localhost/news");

    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    // The element is never appended to doc; the loader reads it detached, so only its own subtree
    // matters.
    Element el = ModuleXmlPersister.Default.getInstance().persist(m, doc);
    assertEquals("MODULE", el.getNodeName());

    Module loaded = ModuleXmlLoader.Default.getInstance().load(el);
    assertEquals("Campus news", loaded.getTitle());
    assertEquals("Plain news", loaded.getDescriptionFormatted().getText());
    assertEquals(FormattedText.Type.PLAIN_TEXT, loaded.getDescriptionFormatted().getType());
  }

  /** Any root other than MODULE is refused. */
  @Test(expected = IllegalArgumentException.class)
  public void otherRootIsRefused() throws Exception
  {
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    // createElement gives a detached element whose tag is COURSE, which the loader is expected to
    // reject as a root.
    ModuleXmlLoader.Default.getInstance().load(doc.createElement("COURSE"));
  }
}
