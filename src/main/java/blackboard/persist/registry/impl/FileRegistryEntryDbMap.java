/*
 * Builds, once at class load, the mapping between FileRegistryEntry objects and rows of the
 * files_registries table, which FileRegistryEntryDbPersisterImpl hands to every query it runs.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.FileRegistryEntry;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Database map for blackboard.data.registry.FileRegistryEntry
 */
public class FileRegistryEntryDbMap
{
  /**
   * Persistence Mapping
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(FileRegistryEntry.class, "files_registries");
  
  static {
    // The id maps to pk1 with Use.OUTPUT then Use.NONE, unlike the other three columns, which use
    // INPUT for both.
    MAP.addMapping(new DbIdMapping("id", FileRegistryEntry.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // "Key" and "FileId" are the property names the persister passes to addWhere, so renaming
    // either here changes what deleteByKeyAndFileId filters on.
    MAP.addMapping(new DbStringMapping("Key", "registry_key", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Value", "registry_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // FileId is typed with DataType.NULL_DATA_TYPE rather than a file type.
    MAP.addMapping(new DbIdMapping("FileId", DataType.NULL_DATA_TYPE, "files_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }
}
