/*
 * Builds the shared map between MessageLabel objects and the msg_label table, once, when the class
 * loads. The label loader and the label persister both use it. Each row holds its own key, fixed
 * created and modified dates, its message key in msgmain_pk1 and the label text. The loader's
 * forum query joins on msgmain_pk1 and orders by dtcreated.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageLabel;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class MessageLabelDbMap
{

  public static final DbObjectMap MAP;

  static 
  {
    MAP = new DbBbObjectMap(MessageLabel.class, "msg_label");
    MAP.addMapping(new DbIdMapping("id", Message.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", Use.NONE, Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", Use.NONE, Use.NONE, false));
    MAP.addMapping(new DbIdMapping("ParentMsgId", Message.DATA_TYPE, "msgmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Label", "label", Use.INPUT, Use.INPUT, false, true));
  }
}
