/*
 * Defines the shared mapping between Message objects and the msg_main table, once, when the class
 * loads. The message persister uses it, and the label loader joins against its table name. Fixed
 * columns such as the key and the created and modified dates sit beside INPUT/INPUT columns copied
 * from the object's properties. The lifecycle column is built separately as an enum mapping, so
 * its stored strings can be bound first and the mapping stays reachable as MSG_LIFECYCLE_MAPPING.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.Message;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class MessageDbMap
{

  public static final DbObjectMap MAP;
  public static final DbBbEnumMapping MSG_LIFECYCLE_MAPPING;

  static 
  {
    MAP = new DbBbObjectMap(Message.class, "msg_main");
    // pk1 is the key column, and delete queries address it through the property name "id".
    MAP.addMapping(new DbIdMapping("id", Message.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", Use.NONE, Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", Use.NONE, Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("PostDate", "posted_date", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("EditDate", "last_edit_date", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("UserId", User.DATA_TYPE, "users_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ForumId", Forum.DATA_TYPE, "forummain_pk1", Use.INPUT, Use.INPUT, false));
    // ParentId refers back into msg_main itself and uses the same Message data type as the key.
    MAP.addMapping(new DbIdMapping("ParentId", Message.DATA_TYPE, "msgmain_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsFromCartridge", "cartrg_flag", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("PostAsAnonymous", "post_as_annon_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("IsThreadLocked", "thread_locked", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("HitCount", "hit_count", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("PostedName", "posted_name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Subject", "subject", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbIntegerMapping("BodyLength", "body_length", Use.INPUT, Use.INPUT, false));
    // The body is kept as a CLOB in msg_text, with its text format in a second column,
    // text_format_type, so one mapping covers both columns.
    MAP.addMapping(new DbFormattedTextClobMapping("Body", "msg_text", "text_format_type", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Linkrefid", "linkrefid", Use.INPUT, Use.INPUT, false));
    // Each of the seven lifecycle constants is bound to a string equal to its own constant name. A
    // constant left unbound here has no stored string in this mapping.
    MSG_LIFECYCLE_MAPPING = new DbBbEnumMapping("Lifecycle", "lifecycle", Use.INPUT, Use.INPUT, false);
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.DRAFT, "DRAFT");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.PUBLISHED, "PUBLISHED");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.UNAVAILABLE, "UNAVAILABLE");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.HIDDEN, "HIDDEN");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.MODQUEUE, "MODQUEUE");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.REJECTED, "REJECTED");
    MSG_LIFECYCLE_MAPPING.bind(Message.MessageLifecycle.REJECTED_EXPLANATION, "REJECTED_EXPLANATION");
    // The enum mapping joins MAP only after all of its bindings, so MAP never holds it partly
    // bound.
    MAP.addMapping(MSG_LIFECYCLE_MAPPING);
  }
}
