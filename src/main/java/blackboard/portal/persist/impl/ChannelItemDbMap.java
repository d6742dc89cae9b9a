/*
 * Builds, once when the class loads, the static mapping between ChannelItem objects and the
 * channel_item table that ChannelItemDbPersisterImpl uses for its saves and deletes. Each
 * addMapping call ties a property name to a column: id to pk1, ChannelId to channel_pk1 holding a
 * Channel id, Title, Url and SearchField to string columns, and Description to a clob column.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.portal.data.Channel;
import blackboard.portal.data.ChannelItem;

/**
 * The db map implementation for ChannelItem.
 *  
 */
public class ChannelItemDbMap
{
  public static final DbObjectMap MAP;
  
  static
  {
    MAP = new DbBbObjectMap(ChannelItem.class, "channel_item");

    // The id mapping is marked OUTPUT for insert and NONE for update, while every other column
    // here is INPUT for both.
    MAP.addMapping(new DbIdMapping("id", ChannelItem.DATA_TYPE,
                                   "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE,
                                   true));
    // The property names registered here, such as "id" and "ChannelId", are the names the
    // persister passes to addParameter when it deletes, so renaming one breaks those deletes.
    MAP.addMapping(new DbIdMapping("ChannelId", Channel.DATA_TYPE,
                                   "channel_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT,
                                   false));
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("Url", "url", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("SearchField", "search_field", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbClobMapping("Description", "description", DbMapping.Use.INPUT,
                                       DbMapping.Use.INPUT, false, true));
  }
}
