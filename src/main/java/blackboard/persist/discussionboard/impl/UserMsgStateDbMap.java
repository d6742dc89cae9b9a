/*
 * Maps UserMsgState fields to the columns of the user_msg_state table. The static block registers
 * every mapping once, when the class is loaded. UserMsgStateDbLoaderImpl refers to the field names
 * defined here, such as "user_id", "msgmain_id" and "subscribed_ind", in its queries.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class UserMsgStateDbMap
{
	public static final DbObjectMap MAP = new DbBbObjectMap(UserMsgState.class, "user_msg_state");
	/**
	 * subscribed_ind is mapped as a string, so callers compare it with these "Y"/"N" values rather
	 * than reading a boolean.
	 */
	public static final String DB_MESSAGE_SUBSCRIBED = "Y";
	public static final String DB_MESSAGE_UNSUBSCRIBED = "N";

	static 
	{
		// Only pk1 uses OUTPUT and NONE; every other mapping uses INPUT for both uses.
		MAP.addMapping(new DbIdMapping("id", UserMsgState.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
		MAP.addMapping(new DbIdMapping("msgmain_id", Message.DATA_TYPE, "msgmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIdMapping("user_id", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("important_ind", "important_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIntegerMapping("msg_read_count", "msg_read_count", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbIntegerMapping("rating", "rating", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		MAP.addMapping(new DbStringMapping("subscribed_ind", "subscribed_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
		// Unlike subscribed_ind, the read state goes through DbBooleanMapping, so it reaches the
		// object as a boolean.
		MAP.addMapping(new DbBooleanMapping("read_state_ind", "read_state_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	}
}
