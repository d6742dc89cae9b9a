/*
 * Serializes a discussion message, and recursively every response beneath it, into a DOM element
 * tree rooted at MSG. The element holds the message's identity, title, body text with its format
 * flags, dates, status flags and counters. It also holds the mapped user and forum ids, the
 * lifecycle, an optional attachment with content-system picker metadata, and any tags. The user
 * and forum ids on the message are overwritten with the values persistMappedId returns, so calling
 * persist changes its input.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.MessageXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.tagging.Tag;
import blackboard.xml.XmlUtil;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class persists the Message business object to XML.
 */
public class MessageXmlPersisterImpl
    extends BaseXmlPersister
    implements MessageXmlPersister, MessageXmlDef
{
@Override
public Element persist(Message obj, Document doc)
   throws ValidationException, PersistenceException
   {
   Element rootElement = XmlUtil.buildElement(doc, "MSG", null);
   persistId(obj, rootElement);
   XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", obj.getSubject());


   // persists the message text.
   Element textElement = XmlUtil.buildChildElement(doc, rootElement, "MESSAGETEXT", null);
   // The body must be non-null, or this line throws a NullPointerException, and the raw text goes
   // into a TEXT child under MESSAGETEXT.
   XmlUtil.buildChildElement(doc, textElement, "TEXT", obj.getBody().getText());

   Element textFlagsElement = XmlUtil.buildChildElement(doc, textElement, "FLAGS", null);
   // ISHTML and ISNEWLINELITERAL both come from the same body type through DbFormattedTextMapping,
   // so together they describe how TEXT is to be read back.
   XmlUtil.buildChildValueElement(doc, textFlagsElement, "ISHTML",
      String.valueOf(DbFormattedTextMapping.typeToHtmlInd(obj.getBody().getType())));
   XmlUtil.buildChildValueElement(doc, textFlagsElement, "ISNEWLINELITERAL",
     String.valueOf(DbFormattedTextMapping.typeToLineBreakInd(obj.getBody().getType())));
   // The inherited helper writes the common date elements, and the edit and post dates follow as
   // explicitly formatted values.
   persistDates(obj, doc, rootElement);
   XmlUtil.buildChildValueElement
      (doc, rootElement, "LASTEDITDATE", XmlUtil.formatDate(obj.getEditDate()));
   XmlUtil.buildChildValueElement
        (doc, rootElement, "LASTPOSTDATE", XmlUtil.formatDate(obj.getPostDate()));

   Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
   XmlUtil.buildChildValueElement(doc, flagsElement, "ISANONYMOUS", String.valueOf(obj.getPostAsAnonymous()));
   XmlUtil.buildChildValueElement(doc, flagsElement, "ISTHREADLOCKED", String.valueOf(obj.getIsThreadLocked()));
   XmlUtil.buildChildValueElement(doc, flagsElement, "ISFROMCARTRIDGE", String.valueOf(obj.getIsFromCartridge()));

   XmlUtil.buildChildValueElement(doc, rootElement, "HITCOUNT", Integer.toString(obj.getHitCount()));
   XmlUtil.buildChildValueElement(doc, rootElement, "POSTEDNAME", obj.getPostedName());
   XmlUtil.buildChildValueElement(doc, rootElement, "LINKREFID", obj.getLinkRefId());

   Element userElement = XmlUtil.buildChildElement(doc, rootElement, "USERID", null);
   // The returned Id replaces the message's own user id, so after this call getUserId may differ
   // from its value before serialization.
   obj.setUserId(persistMappedId(obj.getUserId(), userElement, "value"));

   Element forumElement = XmlUtil.buildChildElement(doc, rootElement, "FORUMID", null);
   obj.setForumId(persistMappedId(obj.getForumId(), forumElement, "value"));

   // getLifecycle must be non-null here.
   XmlUtil.buildChildValueElement(doc, rootElement, "LIFECYCLE", obj.getLifecycle().getName());

   // FILELIST is always emitted, even when nothing is added to it below.
   Element filesElement = XmlUtil.buildChildElement(doc, rootElement, "FILELIST", null);
   MessageAttachment attach = obj.getAttachment();

   // An IMAGE is written only when an attachment exists and it either has a file larger than zero
   // bytes or the message has embeds. For example, a zero-byte file with no embeds adds nothing,
   // while embeds with a null file add an IMAGE with a null path.
   if(attach != null && (attach.getFile() != null && attach.getFile().getSize() > 0 || attach.getMsgHasEmbeds()) )
      {
        Element imageElement = XmlUtil.buildChildValueElement(doc, filesElement, "IMAGE",
                                attach.getFile() == null ? null : attach.getFile().getPath());
        // The attachment id is read before persistId runs, and the metadata lookups below use this
        // earlier value.
        Id origId = attach.getId();
        persistId(attach, imageElement);

        MetadataManager mMgr = ContentSystemServiceExFactory.getInstance().getMetadataManager();
        Element prefElement = mMgr.marshallPickerUserPreferenceElement(origId, doc);

        // Attribute values are marshalled only when a user-preference element exists, so an IMAGE
        // carries zero, one or both picker children.
        if (prefElement != null)
        {
          imageElement.appendChild(prefElement);

          prefElement = mMgr.marshallPickerAttributeValuesElement(origId, doc);
          if (prefElement != null)
            imageElement.appendChild(prefElement);
        }
      }

   List<Tag> tags = obj.getTags();
   // TAGS is omitted entirely for a null or empty tag list rather than written empty.
   if(tags != null && ! tags.isEmpty())
   {
     Element tagsElement = XmlUtil.buildChildElement(doc, rootElement, "TAGS", null);
     for(Tag t : tags)
     {
       XmlUtil.buildChildValueElement(doc, tagsElement, "TAG", t.getValue());
     }
   }

   // persist responses
   List<Message> list = obj.getResponses();
   // A null or empty response list adds nothing, and each response gets a nested MSG with its own
   // responses, so nesting depth follows thread depth.
   if(list != null && list.size() > 0)
       {
       for(Iterator<Message> i = list.iterator(); i.hasNext();)
           {
           Message response = i.next();
           // The recursive call also rewrites each response's user and forum ids.
           rootElement.appendChild(persist(response, doc));
           }
       }
   return rootElement;
   }
}
