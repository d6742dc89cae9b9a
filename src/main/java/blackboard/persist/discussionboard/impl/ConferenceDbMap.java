/*
 * Builds, once at class load, the static mapping between Conference fields and the columns of the
 * conference_main table. ConferenceDbPersisterImpl passes MAP to doPersist and to its delete
 * queries, so the mapping names registered here, such as "id" and "ConferenceOwnerId", must stay
 * in step with the parameter names those queries set.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.impl.mapping.DbBbFileMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * This is the db map for ConferenceDbPersist.
 *
 */
public class ConferenceDbMap
{
  public static final DbObjectMap MAP;
  static
  {
    MAP = new DbBbObjectMap(Conference.class, "conference_main");
    
    // Primary key pk1 is exposed under the name "id", which is the name deleteById sets on its
    // delete query.
    MAP.addMapping( new DbIdMapping("id", Conference.DATA_TYPE, "pk1", Use.OUTPUT,
        Use.NONE, true));

    MAP.addMapping( new DbCalendarMapping("createdDate", "dtcreated", Use.NONE,
        Use.NONE, false));

    MAP.addMapping( new DbCalendarMapping("modifiedDate", "dtmodified", Use.NONE,
        Use.NONE, false));
    
    // Foreign key to the owning ConferenceOwner, typed with ConferenceOwner.DATA_TYPE;
    // deleteByOwnerId, deleteByCourseId and deleteByGroupId all filter on this "ConferenceOwnerId"
    // name.
    MAP.addMapping( new DbIdMapping("ConferenceOwnerId", ConferenceOwner.DATA_TYPE, "conference_owner_pk1", Use.INPUT,
        Use.INPUT, false));
    
    MAP.addMapping( new DbBooleanMapping("IsAvailable", "available_ind", Use.INPUT,
        Use.INPUT, false));
    
    MAP.addMapping( new DbPositionMapping("Position", "order_num", Use.INPUT,
        Use.INPUT, false));
    
    MAP.addMapping( new DbStringMapping("Title", "name", Use.INPUT,
        Use.INPUT, false, true));
    
    MAP.addMapping( new DbBbFileMapping("Icon", "icon", null, Use.INPUT, Use.INPUT, false));

    // Description spans two columns: the text goes in description and its format goes in
    // text_format_type.
    MAP.addMapping(
        new DbFormattedTextClobMapping("Description", "description", "text_format_type", Use.INPUT, Use.INPUT, false, true));
  }
}
