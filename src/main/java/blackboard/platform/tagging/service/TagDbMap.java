/*
 * Describes how Tag fields map to the tag table for the reflection-based persistence layer; the
 * static block adds both column mappings when the class loads.
 */
package blackboard.platform.tagging.service;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.tagging.Tag;

/**
 * Maps Tag onto the tag table: "id" (pk1) and "value" (tag_value).
 */
public class TagDbMap
{
  public static final DbObjectMap MAP = new ReflectionObjectMap(Tag.class, "tag");

  static
  {
    MAP.addMapping(new DbIdMapping("id", Tag.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The value column is input on both insert and update.
    MAP.addMapping(new DbStringMapping("value", "tag_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
  }
}
