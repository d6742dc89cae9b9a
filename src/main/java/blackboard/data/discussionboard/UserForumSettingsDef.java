/*
 * Attribute keys under which UserForumSettings stores per-user, per-forum values.
 */
package blackboard.data.discussionboard;

import blackboard.data.BbObjectDef;

/**
 * Definitions
 */
public interface UserForumSettingsDef
    extends BbObjectDef
{

    static final String ADMIN_IND = "AdminInd";

    static final String ALIAS = "alias";

    static final String DT_LAST_VISIT = "dt_last_visit";

    static final String FORUM_ID = "ForumId";

    /**
     * Holds a ForumRole; the lock-out and admin flags are derived from and written through this
     * key.
     */
    static final String FORUM_ROLE = "forum_role";

    static final String MESSAGE_SORT = "msg_sort";

    static final String SEARCH_SORT = "srch_sort";

    static final String SUBSCRIBED_IND = "subscribed_ind";
    
    static final String USER_ID = "users_pk1";

    static final String USER = "user";
}
