package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserMsgStateXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlStreamWriteUtil;
import blackboard.xml.XmlUtil;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * @see blackboard.persist.discussionboard.impl.UserMsgStateXmlDef
 */
public class UserMsgStateXmlPersisterImpl extends BaseXmlPersister
implements UserMsgStateXmlDef, UserMsgStateXmlPersister
{

  /**
   * The stream writer is flushed after every 1000 states.
   */
  private static final int USERMSGSTATES_FLUSH_FREQUENCY = 1000;

  /**
   * This will perists a UserMsgState object to a XML DOM object.
   *
   * @param obj The UserMsgState object to be persisted.
   * @param doc The document object use to create the new XML element.
   *
   * @return Element The new XML element presenting the UserMsgState object.
   */
  public Element persist(UserMsgState obj, Document doc) throws PersistenceException
  {
    // The element names match those read by UserMsgStateXmlLoaderImpl.load. The two must change
    // together.
    Element rootElement = doc.createElement(STR_XML_USERMSGSTATE);
    persistId(obj, rootElement);

    Element userIdElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_USERID, null);
    // The loader reads both ids back with getValueElementValue, so they are written under the
    // "value" name.
    persistMappedId(obj.getUserId(), userIdElement, "value");

    Element msgMainIdElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_MESSAGEMAINID, null);
    persistMappedId(obj.getMsgMainId(), msgMainIdElement, "value");

    // Written as decimal strings, which the loader parses back as integers.
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_MSGREADCOUNT, String.valueOf(obj.getMsgReadCount()));
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_RATING, String.valueOf(obj.getRating()));
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ISIMPORTANT, obj.getImportantInd());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_ISSUBSCRIBED, obj.getSubscribedInd());

    return rootElement;
  }

  /**
   * This will perists a list of UserMsgState objects to a XML DOM object.
   *
   * @param list The list object holding all the UserMsgState objects.
   * @param doc The document object use to create the new XML element.
   *
   * @return Element The new XML element presenting the UserMsgState object list.
   */
  public Element persistList(List<UserMsgState> list, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_USERMSGSTATES);

    int iMax = list.size();
    for (int i = 0; i < iMax; i++)
    {
      rootElement.appendChild(persist(list.get(i), doc));
    }

    return rootElement;
  }
  
  /**
   * Each state is built as a DOM element with doc and then written to the stream. The element is
   * never appended to doc, so only one state's element is held at a time.
   */
  public void persistStreamWriteList(List<UserMsgState> list, Document doc, XMLStreamWriter writer) 
     throws PersistenceException,  XMLStreamException
  {
    Element element = null;
    int i = 0;
     
    writer.writeStartElement(STR_XML_USERMSGSTATES);    

    for (UserMsgState usermsagestate : list)
    {
      i++;

      element = persist(usermsagestate, doc);
      XmlStreamWriteUtil.visitNode(element, writer);

      // The counter starts at 1. For example, 2500 states flush after the 1000th and the 2000th,
      // and the rest is left to the caller's flush.
      if ((i % USERMSGSTATES_FLUSH_FREQUENCY) == 0)
      {
        writer.flush();
      }
    }
    
    writer.writeEndElement();     
  }
}
