/*
 * Holds the static mapping between UploadedFile properties and the files table, which the loader
 * and persister in this package both use. A static initializer registers each property with its
 * column name and two Use flags. Each registration is a typed mapping (id, calendar, string, long,
 * enum or boolean).
 */
package blackboard.persist.content.impl;

import blackboard.data.content.UploadedFile;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * The data mapping for the uploadedFile data store.
 *
 */
public class UploadedFileDbMap
{
  /** The db map that describes the mapping between UploadedFile and the database store. */
  public static final DbObjectMap MAP = new DbBbObjectMap(UploadedFile.class, "files");
  static
  {
    // Only the id (column pk1) is marked Use.OUTPUT and takes a final true argument. modifiedDate
    // uses NONE for both flags.
    MAP.addMapping(new DbIdMapping("id", UploadedFile.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", Use.NONE, Use.NONE, false));

    MAP.addMapping(new DbIdMapping("ParentId", UploadedFile.DATA_TYPE, "parent_pk1", 
      Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("FileName", "file_name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbLongMapping("FileSize", "file_size", Use.INPUT, Use.INPUT, false));
    // FileAction is stored as a text code: for example, Action.EMBED is written as "EMBED" and
    // Action.BROKEN_IMAGE as "BRKIMG". setDefault registers Action.DEFAULT as the mapping's
    // default.
    DbBbEnumMapping ACTION_MAPPING = new DbBbEnumMapping("FileAction", "file_action", Use.INPUT, Use.INPUT, false);
    ACTION_MAPPING.bind(UploadedFile.Action.BROKEN_IMAGE, "BRKIMG");
    ACTION_MAPPING.bind(UploadedFile.Action.EMBED, "EMBED");
    ACTION_MAPPING.bind(UploadedFile.Action.LINK, "LINK");
    ACTION_MAPPING.bind(UploadedFile.Action.PACKAGE, "PACKAGE");
    ACTION_MAPPING.setDefault(UploadedFile.Action.DEFAULT);
    MAP.addMapping(ACTION_MAPPING);
    MAP.addMapping(new DbStringMapping("LinkName", "link_name", Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("Recycled", "recycled", Use.INPUT, Use.INPUT, false));
  }
}
