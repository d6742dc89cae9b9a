/*
 * Property names that MessageTag's column mappings cite for its message and tag ids.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObjectDef;

/**
 * Message tag definitions
 */

public interface MessageTagDef
    extends BbObjectDef
{

    final static String MESSAGE_ID = "messageId";
    final static String TAG_ID = "tagId";

}
