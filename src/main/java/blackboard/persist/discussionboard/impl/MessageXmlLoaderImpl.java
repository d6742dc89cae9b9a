/*
 * Turns a MSG element, or an XML stream holding one, into a Message object with its nested
 * replies. load(Element) walks the root's direct child elements once and dispatches on each name
 * to set the subject, body, dates, flags, counts, author, forum, attachment and tags. A nested MSG
 * is loaded recursively and appended as a response. After the walk it turns an empty link
 * reference into null and fills in the post and edit dates so that both are set. Ids are resolved
 * through the inherited loadId and _pm, together with _pm's container and context.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.tagging.Tag;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageXmlLoaderImpl extends BaseXmlLoader implements MessageXmlLoader, MessageXmlDef
{
  /**
   * Parse the message element and construct a new discussion board message data object,
   * including its nested response messages.
   * 
   * @param rootElement Document element of XML document that contains a root message
   *          element.
   * @return new discussion board data object constructed from XML data.
   */
  public Message load(Element rootElement)
  throws IllegalArgumentException, PersistenceException
  {
    Node childNode = null;
    Element childElement = null;
    String strEltName = null;

    // Any root other than MSG is rejected with an IllegalArgumentException that carries no
    // message.
    if (!rootElement.getNodeName().equals("MSG"))
      throw new IllegalArgumentException();

    Message obj = new Message();

    // The Id is loaded before the children are read, because the FILELIST branch compares against
    // it and may replace it.
    obj.setId(loadId(obj.getDataType(), rootElement));
    
    NodeList childList = rootElement.getChildNodes();

    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      childNode = childList.item(nLoop);

      if (childNode instanceof Element)
      {
        childElement = (Element)childNode;
        strEltName = childElement.getNodeName();

        // Reset for each child element; only the FILELIST branch can set it to true.
        boolean msgHasEmbeds = false;
        
        if (strEltName.equals("TITLE"))
        {
          obj.setSubject(XmlUtil.getValueElementValue(childElement));
        }
        else if (strEltName.equals("LINKREFID"))
        {
          obj.setLinkRefId(XmlUtil.getValueElementValue(childElement));
        }
        else if (strEltName.equals("MESSAGETEXT"))
        {
          // The body text comes from the TEXT child. The ISHTML and ISNEWLINELITERAL flags are
          // combined by flagsToType into the text type.
          obj.setBody(new FormattedText(XmlUtil.getElementValue(childElement,
              STR_XML_TEXT), DbFormattedTextMapping.flagsToType(XmlUtil
                  .parseBoolean(XmlUtil.getValueElementValue(childElement,
                      STR_XML_ISHTML)), XmlUtil
                      .parseBoolean(XmlUtil.getValueElementValue(childElement,
                          STR_XML_ISNEWLINELITERAL)))));
        }
        else if (strEltName.equals("DATES"))
        {
          // Child elements are applied in document order, so a later LASTEDITDATE or LASTPOSTDATE
          // overwrites any date loadDates set here, and an earlier one can itself be overwritten.
          loadDates(obj, childElement);
        }
        else if (strEltName.equals("LASTEDITDATE"))
        {
          obj.setEditDate(XmlUtil.parseDate(XmlUtil
              .getValueElementValue(childElement)));
        }
        else if (strEltName.equals("LASTPOSTDATE"))
        {
          obj.setPostDate(XmlUtil.parseDate(XmlUtil
              .getValueElementValue(childElement)));
        }
        else if (strEltName.equals("FLAGS"))
        {
          // The message's current value is passed as the default, so a missing ISANONYMOUS flag
          // leaves it unchanged.
          obj.setPostAsAnonymous(XmlUtil.parseBoolean(XmlUtil
              .getValueElementValue(childElement, STR_XML_ISANONYMOUS),
              obj.getPostAsAnonymous().booleanValue()));

          // ISTHREADLOCKED wins; ISLOCKEDEXPLICITY is consulted only when the first is empty or
          // missing.
          String flagValue = XmlUtil.getValueElementValue(childElement,
          STR_XML_ISTHREADLOCKED);
          if (StringUtil.isEmpty(flagValue))
          {
            flagValue = XmlUtil.getValueElementValue(childElement,
                STR_XML_ISLOCKEDEXPLICITLY);
          }

          obj.setIsThreadLocked(XmlUtil.parseBoolean(flagValue, obj
              .getIsThreadLocked()));

          flagValue = XmlUtil.getValueElementValue(childElement,
              STR_XML_ISFROMCARTRIDGE);
          if (StringUtil.isEmpty(flagValue))
          {
            flagValue = XmlUtil.getValueElementValue(childElement,
                STR_XML_FROMCARTRIDGE);
          }

          obj.setIsFromCartridge(XmlUtil.parseBoolean(flagValue, obj
              .getIsFromCartridge()));
        }
        else if (strEltName.equals(STR_XML_HITCOUNT)
            || strEltName.equals(STR_XML_READCOUNT))
        {
          // A missing or non-numeric value gives 0. When both HITCOUNT and READCOUNT appear, the
          // later one wins.
          obj.setHitCount(XmlUtil.parseInteger(
              XmlUtil.getValueElementValue(childElement), 0));
        }
        else if (strEltName.equals(STR_XML_LIFECYCLE))
        {
          obj.setLifecycle((Message.MessageLifecycle) XmlUtil.parseBbEnum(
              XmlUtil.getValueElementValue(childElement),
              Message.MessageLifecycle.class));
        }
        else if (strEltName.equals(STR_XML_POSTEDEMAIL))
        {
          // the posted e-mail is not imported
        }
        else if (strEltName.equals(STR_XML_POSTEDNAME))
        {
          obj.setPostedName(XmlUtil.getValueElementValue(childElement));
        }
        else if (strEltName.equals(STR_XML_FORUMID))
        {
          String forumId = XmlUtil.getValueElementValue(childElement);
          // An empty FORUMID leaves the forum Id unchanged rather than parsing an empty string.
          if (StringUtil.notEmpty(forumId))
          {
            obj.setForumId(XmlUtil.parseId(_pm.getContainer(),
                                           Forum.DATA_TYPE, forumId));
          }
        }
        else if (strEltName.equals(STR_XML_USERID))
        {
          String strUserId = XmlUtil.getValueElementValue(childElement);

          if (strUserId != null && strUserId.length() > 0)
          {
            // The message's current user Id is passed to the context's mapId with the container
            // before it is replaced below.
            _pm.getContext().mapId(obj.getUserId(), _pm.getContainer());
            obj.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE,
                strUserId));
          }
        }
        else if (strEltName.equals(STR_XML_USER))
        {
          String strUserId = XmlUtil.getValueElementValue(childElement,
              STR_XML_USERID);

          if (StringUtil.notEmpty(strUserId))
          {
            obj.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE,
                strUserId));
          }

          // The posted name is set from USERNAME whether or not a USERID was present, and it
          // overwrites any earlier POSTEDNAME.
          obj.setPostedName(XmlUtil.getValueElementValue(childElement,
          STR_XML_USERNAME));
        }
        else if (strEltName.equals(STR_XML_FILELIST))
        {
          // Only the first IMAGE element is read.
        	Element imageElement = XmlUtil.getFirstNamedElement(childElement, STR_XML_IMAGE, false);
          MessageAttachment attachment = new MessageAttachment();
          // This empty file of length 0 stays in place when there is no IMAGE element or no usable
          // file name.
          BbFile bbFile = new BbFile("", 0L);
          if (imageElement != null) {
        	attachment.setId(loadId(attachment.getDataType(), imageElement));
        	// The source attribute is tried first, then the element text. If both are empty, no
        	// file is set and the attachment is marked as having embeds.
        	String strFile = imageElement.getAttribute(STR_XML_ATTR_SOURCE);
        	if(StringUtil.isEmpty(strFile)){
        		String fileValue =XmlUtil.getValueElementValue(imageElement);
        		if(StringUtil.isEmpty(fileValue)){
        			msgHasEmbeds=true;
        		}else{
        			bbFile= new BbFile(fileValue);
        		}
        	}else{
        		bbFile= new BbFile(strFile);
        		String strPath = XmlUtil.getValueElementValue(imageElement);
        		if (StringUtil.notEmpty(strPath))
                {
                  int nIndex = -1;
                  // The path's first segment is compared with the message's external Id. Example:
                  // if "123" followed by File.separator and a file name gives strId "123" and the
                  // message's Id differs, the message gets a new Id generated from "123".
                  strPath = FileUtil.formatPath(strPath);
                  if ( (nIndex = strPath.indexOf(File.separator)) != -1 )
                  {
                    String strId = strPath.substring(0, nIndex);
                   
                    if (!obj.getId().toExternalString().equals(strId))
                      obj.setId(_pm.generateId(obj.getDataType(), strId));
                  }
                }
        	}
          }

          attachment.setFile(bbFile);
          attachment.setMsgHasEmbeds(msgHasEmbeds);
          // Uses the message Id as it stands here, after any replacement above.
          attachment.setParentMsgId(obj.getId());
          MetadataManager mMgr = ContentSystemServiceExFactory.getInstance().getMetadataManager();
          Object pref = mMgr.unmarshallPickerUserPreferenceElement(imageElement);
          // Attribute values are looked up only when a picker preference was found.
          if(pref !=null)
          { attachment.getBbAttributes().setObject("user.preferences",  pref);
            pref = mMgr.unmarshallPickerAttributeValuesElement(imageElement);
            if(pref !=null)
            {  attachment.getBbAttributes().setObject("user.attributesvalues",  pref);
            }
          }

          // A later FILELIST element replaces this attachment.
          obj.setAttachment(attachment);
        }

        else if (strEltName.equals(STR_XML_TAGS) ) 
        {
            // Only TAG children count, each becoming a new Tag from its text. A later TAGS element
            // replaces the whole list.
            List<Tag> tags = new ArrayList<Tag>();
            NodeList tagNodes = childElement.getChildNodes();
            for (int tagLoop = 0; tagLoop < tagNodes.getLength(); tagLoop++) 
            {

                Node tagNode = tagNodes.item(tagLoop);
                if (tagNode instanceof Element) 
                {
                    Element tagElement = (Element) tagNode;
                    if (tagElement.getNodeName().equals(STR_XML_TAG)) 
                    {
                        tags.add(new Tag(XmlUtil.getValueElementValue(tagElement)));
                    }

                }
            }
            obj.setTags(tags);
        } 
        else if (strEltName.equals("MSG"))
        {
          // Nested messages are responses to this one.
          obj.appendResponse(load(childElement));
        }
      }
    }
         
    // An empty link reference is stored as null, the same as a missing one.
    if ( obj.getLinkRefId() == null || obj.getLinkRefId().length() < 1 )
      obj.setLinkRefId(null);
    
   // fill a missing post or edit date from the other one, else from the created or modified date, else the current time
    if ((null == obj.getPostDate()) || (null == obj.getEditDate())){
    	if((null == obj.getPostDate()) && (null != obj.getEditDate())) 
    		   obj.setPostDate(obj.getEditDate());
    	else if ((null != obj.getPostDate()) && (null == obj.getEditDate()))
    		obj.setEditDate(obj.getPostDate());
    	else if((null == obj.getPostDate()) && (null == obj.getEditDate())){
    		// Example: with no post or edit date, no created date and a set modified date, both
    		// post and edit dates become the modified date.
    		if (null!=obj.getCreatedDate())	    		
	    		obj.setPostDate(obj.getCreatedDate());
    		else if(null!= obj.getModifiedDate())    		
    			obj.setPostDate(obj.getModifiedDate());
    		else 
    			obj.setPostDate(Calendar.getInstance());
    		obj.setEditDate(obj.getPostDate());
    	} 
    
    }
      
    return obj;
  }

  public Message load(InputStream is)
  throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // Any failure, including the IllegalArgumentException for a non-MSG root, is rethrown as
      // PersistenceException.
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }
}
