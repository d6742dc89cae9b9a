/*
 * Declares the static column mapping between UserForumSettings and the user_forum_settings table,
 * which the loaders and the persister share. MAP is created first, and the static block then
 * registers every column, so the full mapping is in place once the class is initialized. The forum
 * role mapping is also exposed on its own so that its stored strings can be reached directly.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Forum;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * The DbMap for the UserForumSettings class.
 */
public class UserForumSettingsDbMap
  {
  public static final DbObjectMap MAP =
    new DbBbObjectMap(UserForumSettings.class, "user_forum_settings");

  public static final DbBbEnumMapping FORUM_ROLE_MAPPING;
  /**
   * These are the stored values of subscribed_ind, which is mapped as a plain string, and the
   * subscriber query filters on "Y".
   */
  public static final String DB_FORUM_SUBSCRIBED = "Y";
  public static final String DB_FORUM_UNSUBSCRIBED = "N";

  static
    {
    // Only the id is marked OUTPUT and NONE, while the other data columns are INPUT in both
    // positions, and only the id carries true as its final argument.
    MAP.addMapping(new DbIdMapping
      ("id", UserForumSettings.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE,
      true));

    MAP.addMapping(new DbIdMapping
      ("users_pk1", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT,
      DbMapping.Use.INPUT, false));

    // The ForumId property maps to forummain_pk1, the column the forum lookup filters on, and
    // queries built from this map use the property name "ForumId".
    MAP.addMapping(new DbIdMapping
      ("ForumId", Forum.DATA_TYPE, "forummain_pk1", DbMapping.Use.INPUT,
      DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping
      ("srch_sort", "srch_sort", DbMapping.Use.INPUT,
      DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping
      ("msg_sort", "msg_sort", DbMapping.Use.INPUT,
      DbMapping.Use.INPUT, false));

     MAP.addMapping(new DbStringMapping
         ("alias", "alias", DbMapping.Use.INPUT,
         DbMapping.Use.INPUT, false, true));

    MAP.addMapping(new DbStringMapping
      ("subscribed_ind", "subscribed_ind", DbMapping.Use.INPUT,
      DbMapping.Use.INPUT, false));

    // Each ForumRole constant is stored as its bound string, for example MANAGER as
    // "Forum.MANAGER". A new ForumRole value needs its own bind here before it can be written or
    // read.
    FORUM_ROLE_MAPPING = new DbBbEnumMapping
                                  ("forum_role", "forum_role", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    FORUM_ROLE_MAPPING.bind(UserForumSettings.ForumRole.MANAGER, "Forum.MANAGER");
    FORUM_ROLE_MAPPING.bind(UserForumSettings.ForumRole.BUILDER, "Forum.BUILDER");
    FORUM_ROLE_MAPPING.bind(UserForumSettings.ForumRole.PARTICIPANT, "Forum.PARTICIPANT");
    FORUM_ROLE_MAPPING.bind(UserForumSettings.ForumRole.READER, "Forum.READER");
    FORUM_ROLE_MAPPING.bind(UserForumSettings.ForumRole.GRADER, "Forum.GRADER");
    FORUM_ROLE_MAPPING.bind(UserForumSettings.ForumRole.MODERATOR, "Forum.MODERATOR");
    FORUM_ROLE_MAPPING.bind(UserForumSettings.ForumRole.BLOCKED, "Forum.BLOCKED");
    // The enum mapping is added only after all seven binds are in place.
    MAP.addMapping(FORUM_ROLE_MAPPING);
    MAP.addMapping(new DbCalendarMapping
               ("dt_last_visit", "dt_last_visit", DbMapping.Use.INPUT,
                DbMapping.Use.INPUT, false));
    // Created and modified dates are NONE in both positions, unlike dt_last_visit, which is INPUT.
    MAP.addMapping(new DbCalendarMapping
                ("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE,
                false));
    MAP.addMapping(new DbCalendarMapping
                ("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE,
                false));
    }
  }
