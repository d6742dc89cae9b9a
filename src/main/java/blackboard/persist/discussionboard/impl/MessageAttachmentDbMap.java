/*
 * Builds the shared table map that ties message attachment objects to rows of msg_attachment,
 * once, when the class loads. The attachment persister passes MAP to its save and delete queries.
 * Any code that names the properties "id" or "ParentMsgId" must use the names registered here.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.impl.mapping.DbBbFileMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;

public class MessageAttachmentDbMap
{

  public static final DbObjectMap MAP;

  static 
  {
    MAP = new DbBbObjectMap(MessageAttachment.class, "msg_attachment");
    // Only this key column passes true as its final flag, and it is marked OUTPUT/NONE rather than
    // INPUT/INPUT like the data columns.
    MAP.addMapping(new DbIdMapping("id", Message.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", Use.NONE, Use.NONE, false));
    MAP.addMapping(new DbIdMapping("ParentMsgId", Message.DATA_TYPE, "msgmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBbFileMapping("File", "attachment", "m_size", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("MsgHasEmbeds", "msg_has_embeds", Use.INPUT, Use.INPUT, false));
  }
}
