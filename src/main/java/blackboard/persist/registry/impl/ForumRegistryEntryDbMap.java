/*
 * Builds the mapping between ForumRegistryEntry objects and forum_registry rows at class load.
 * Both the forum loader and the persister pass this MAP into every query they build and use the
 * property names registered here in their where clauses.
 */
package blackboard.persist.registry.impl;

import blackboard.data.discussionboard.Forum;
import blackboard.data.registry.ForumRegistryEntry;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class ForumRegistryEntryDbMap
{
  /**
   * Persistence Mapping
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(ForumRegistryEntry.class, "forum_registry");
  
  static {
    // map id
    MAP.addMapping(new DbIdMapping("id", ForumRegistryEntry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // The creation and modification dates use Use.NONE for both uses, unlike key, value and forum
    // id, which use INPUT for both.
    MAP.addMapping(new DbCalendarMapping("createdDate", "dtcreated", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false)); 
    
    MAP.addMapping(new DbStringMapping("Key", 	"registry_key",     DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Value", 	"registry_value",   DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // ForumId is typed with Forum.DATA_TYPE and stored in forummain_pk1, the column that the
    // loader's nested query also filters on.
    MAP.addMapping(new DbIdMapping("ForumId", Forum.DATA_TYPE, "forummain_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
