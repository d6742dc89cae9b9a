/*
 * Attribute keys under which UserMsgState stores one user's state for one message; its constructor
 * seeds each key, using "N" for both indicator strings.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObjectDef;
import blackboard.util.lang.Prerelease;

/**
 * Prerelease
 *  User Message State Definitions
 */
@Prerelease
public interface UserMsgStateDef extends BbObjectDef
{
    static final String MSGMAIN_ID = "msgmain_id";
    static final String MSG_READ_COUNT = "msg_read_count";
    static final String RATING = "rating";
    static final String IMPORTANT_IND = "important_ind";
    static final String USER_ID = "user_id";
    static final String SUBSCRIBED_IND = "subscribed_ind";
    /**
     * Holds a boolean, unlike the two indicator keys, which hold strings.
     */
    static final String READ_STATE_IND = "read_state_ind";
    static final String USER = "user";
}
