package blackboard.persist.discussionboard;

import static org.junit.Assert.assertEquals;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import blackboard.base.FormattedText;
import blackboard.data.discussionboard.Conference;
import blackboard.persist.BbPersistenceManager;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * A conference written to XML and read back through the XML persistence manager's bound
 * ConferenceXmlPersister and ConferenceXmlLoader (course copy / archive).
 */
public class ConferenceXmlTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void roundTrip() throws Exception
  {
    BbPersistenceManager xmlPm = PersistenceServiceFactory.getInstance().getXmlPersistenceManager();
    Conference conf = new Conference();
    conf.setTitle("Board");
    conf.setDescription(new FormattedText("About the course", FormattedText.Type.PLAIN_TEXT));
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Element element = ((ConferenceXmlPersister) xmlPm.getPersister(ConferenceXmlPersister.TYPE)).persist(conf, doc);

    Conference back = ((ConferenceXmlLoader) xmlPm.getLoader(ConferenceXmlLoader.TYPE)).load(element);
    assertEquals("Board", back.getTitle());
    assertEquals("About the course", back.getDescription().getText());
  }
}
