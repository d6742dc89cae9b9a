/*
 * Maps Forum properties to forum_main columns in one shared DbObjectMap, which the static
 * initializer fills once when the class loads. The loaders use these property names, such as "id",
 * "ConferenceId", "Position" and "startDate", in filters, sort orders and filtered maps, so
 * renaming one here breaks those queries.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.Forum;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbPositionMapping;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * The ForumDbMap defines the DbObjectMap for the Forum class.
 *
 */
public class ForumDbMap
{
    /** The Map defining the mapping between the Forum and forum_main */
    public static final DbObjectMap MAP = new DbBbObjectMap(Forum.class, "forum_main");
   
    static
    {
        // The id property maps to the pk1 column, with Forum.DATA_TYPE as the type used for the
        // loaded Id values.
        MAP.addMapping(
            new DbIdMapping("id", Forum.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

        // createdDate and modifiedDate carry Use.NONE in both use slots, unlike the INPUT/INPUT
        // pair given to the editable fields below.
        MAP.addMapping(
            new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
        
        MAP.addMapping(
            new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));

        MAP.addMapping(
            new DbIdMapping("ConferenceId", Conference.DATA_TYPE, "confmain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

        MAP.addMapping(
            new DbPositionMapping("Position", "order_num", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

        MAP.addMapping(
            new DbStringMapping("Title", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

        // Force the description to CLOB type
        MAP.addMapping(
            new DbFormattedTextClobMapping("Description", "description", "text_format_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

        MAP.addMapping(
            new DbBooleanMapping("IsAvailable", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

        // start_date and end_date reach callers only through loaders whose filtered field lists
        // name startDate and endDate.
        MAP.addMapping(
            new DbCalendarMapping("startDate", "start_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

        MAP.addMapping(
            new DbCalendarMapping("endDate", "end_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }
}
