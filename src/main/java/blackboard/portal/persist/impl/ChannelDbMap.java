/*
 * Builds, once at class load, the table description that ties Channel's properties to the columns
 * of the channel table. ChannelDbPersisterImpl hands this map to its base persister's doPersist,
 * so the property and column names here decide what a channel save writes.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.PlugIn;
import blackboard.portal.data.Channel;

/**
 * Maps Channel properties to channel columns.
 */
public class ChannelDbMap
{
  /**
   * Shared by every caller and filled only in the static block below, so any mapping added here
   * applies to every later channel save.
   */
  public static final DbObjectMap MAP;

  static
  {
    MAP = new DbBbObjectMap(Channel.class, "channel");
    // The key row is the only mapping here that passes OUTPUT, NONE and true in place of the
    // INPUT, INPUT and false that the other mappings pass.
    MAP.addMapping(new DbIdMapping("id", Channel.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("ExtRef", "ext_ref", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("DataUrl", "data_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("ChannelUrl", "channel_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("ImageUrl", "image_url", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIntegerMapping("UpdateFrequency", "update_frequency", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbCalendarMapping("LastUpdated", "last_updated", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // The owning plug-in is stored in plugins_pk1 as an id typed with PlugIn's data type, not as a
    // string.
    MAP.addMapping(new DbIdMapping("PlugInId", PlugIn.DATA_TYPE, "plugins_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
