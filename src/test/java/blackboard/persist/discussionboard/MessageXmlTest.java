package blackboard.persist.discussionboard;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import blackboard.base.FormattedText;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DefaultPersistenceContext;
import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * A discussion board message, and the readers' message states, written to XML and read back
 * by the bound XML persisters and loaders (course copy / archive of the board's posts). The
 * message loader asks the content system for its attachment's picker metadata: none, as no content
 * system is installed.
 */
public class MessageXmlTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Runs once before any test here. The XML persistence manager below is looked up through the
    // service factory, so the platform has to be up first.
    PlatformTestSupport.start();
  }

  @Test
  public void messageAndReadStatesRoundTrip() throws Exception
  {
    // an archive writes ids through a persistence context
    BbPersistenceManager xmlPm = BbPersistenceManager.getInstance(
        PersistenceServiceFactory.getInstance().getXmlPersistenceManager().getContainer(), new DefaultPersistenceContext());
    // Elements are only created by this document, never appended to it. The loaders read them
    // straight from memory, so no XML text is written or parsed.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    Message msg = new Message();
    msg.setSubject("Exam dates");
    msg.setBody(new FormattedText("<p>Monday</p>", FormattedText.Type.HTML));
    msg.setPostDate(Calendar.getInstance());
    msg.setHitCount(7);
    // Hit count 7 and the draft lifecycle are checked after loading, so the round trip has to
    // carry more than the text fields.
    msg.setLifecycle(Message.MessageLifecycle.DRAFT);
    Element msgElement = ((MessageXmlPersister) xmlPm.getPersister(MessageXmlPersister.TYPE)).persist(msg, doc);
    Message loaded = ((MessageXmlLoader) xmlPm.getLoader(MessageXmlLoader.TYPE)).load(msgElement);
    assertEquals("Exam dates", loaded.getSubject());
    assertEquals("<p>Monday</p>", loaded.getBody().getText());
    assertEquals(7, loaded.getHitCount());
    assertEquals(Message.MessageLifecycle.DRAFT, loaded.getLifecycle());

    // States come back as a list checked by position. The loader must keep the written order: read
    // count 3 first, rating 4 second.
    UserMsgState read = state(3, "Y");
    UserMsgState rated = state(0, "N");
    rated.setRating(4);
    Element statesElement = ((UserMsgStateXmlPersister) xmlPm.getPersister(UserMsgStateXmlPersister.TYPE))
        .persistList(Arrays.asList(read, rated), doc);
    List<UserMsgState> states = ((UserMsgStateXmlLoader) xmlPm.getLoader(UserMsgStateXmlLoader.TYPE)).loadList(statesElement);
    assertEquals(2, states.size());
    assertEquals(3, states.get(0).getMsgReadCount());
    assertEquals("Y", states.get(0).getSubscribedInd());
    assertEquals(4, states.get(1).getRating());
  }

  private static UserMsgState state(int readCount, String subscribed) throws Exception
  {
    UserMsgState state = new UserMsgState();
    state.setUserId(Id.generateId(User.DATA_TYPE, 990020));
    state.setMsgMainId(Id.generateId(Message.DATA_TYPE, 990021));
    state.setMsgReadCount(readCount);
    state.setSubscribedInd(subscribed);
    return state;
  }
}
