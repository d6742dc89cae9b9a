/*
 * Declares how ContentFile properties map to columns of the files table, plus a second map for
 * course_contents_files rows that link a file id to a content id. The static block fills the
 * shared MAP and the enum mappings once at class load. The loader reads MAP for its select lists
 * and row unmarshalling, and the persister uses MAP for saves and COURSE_CONTENTS_FILES_MAP for
 * deletes.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbLongMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * ContentFile data mapping.
 */
public class ContentFileDbMap extends DbBbObjectMap
{

  /**
   * file_action enum mapping.
   */
  public static final DbBbEnumMapping ACTION_MAPPING;

  /**
   * DbBbObjectMap Mapping class.
   */
  public static final DbObjectMap MAP = new ContentFileDbMap(ContentFile.class, "files");

  /**
   * Default map for the join between Content and ContentFile.
   */
  public static final DbObjectMap COURSE_CONTENTS_FILES_MAP;

  /**
   * storage_type enum mapping.
   */
  public static final DbBbEnumMapping STORAGE_TYPE_MAPPING;


  /**
   * The constructor.
   *
   * @param objectClass
   *          The class that this map represents
   * @param strTableName
   *          The table from which to read/write data
   */
  public ContentFileDbMap(Class<?> objectClass, String strTableName) {
    super(objectClass, strTableName);
  }

  /*
   * Generates the mappings of java class to SQL Bridge table/columns.
   */
  static
  {
    // MAP's initializer appears above this block in the source, so it is already constructed here;
    // moving the block above that declaration would leave MAP null when these calls run.
    MAP.addMapping(new DbIdMapping("id", ContentFile.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    MAP.addMapping(new DbCalendarMapping("modifiedDate", "dtmodified", DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    MAP.addMapping(new DbBooleanMapping("IsRecycled", "recycled", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbLongMapping("Size", "file_size", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("Name", "file_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("LinkName", "link_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // ContentFile.Action mapping
    ACTION_MAPPING = new DbBbEnumMapping("Action", "file_action", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // These strings are what file_action holds for each constant; changing one stops rows already
    // stored with the old string from mapping to that constant.
    ACTION_MAPPING.bind(ContentFile.Action.BROKEN_IMAGE, "BRKIMG");
    ACTION_MAPPING.bind(ContentFile.Action.EMBED, "EMBED");
    ACTION_MAPPING.bind(ContentFile.Action.LINK, "LINK");
    ACTION_MAPPING.bind(ContentFile.Action.PACKAGE, "PACKAGE");
    ACTION_MAPPING.setDefault(ContentFile.Action.DEFAULT);
    MAP.addMapping(ACTION_MAPPING);

    // AbstractContentFile.StorageType mapping
    STORAGE_TYPE_MAPPING = new DbBbEnumMapping("StorageType", "storage_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // The persister tests for StorageType.CS to skip files already placed in the content system,
    // so this binding must keep matching stored "CS" values.
    STORAGE_TYPE_MAPPING.bind(AbstractContentFile.StorageType.LOCAL, "LOCAL");
    STORAGE_TYPE_MAPPING.bind(AbstractContentFile.StorageType.CS, "CS");
    STORAGE_TYPE_MAPPING.setDefault(AbstractContentFile.StorageType.DEFAULT);
    MAP.addMapping(STORAGE_TYPE_MAPPING);

    // Mapping for joining files to content.
    COURSE_CONTENTS_FILES_MAP = new DbBbObjectMap(ContentFile.class, "course_contents_files");
    // The join map reuses the "id" property name for files_pk1, so the persister's delete keyed on
    // "id" removes the join row for that file rather than the files row.
    COURSE_CONTENTS_FILES_MAP.addMapping(new DbIdMapping("id", ContentFile.DATA_TYPE, "files_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    COURSE_CONTENTS_FILES_MAP.addMapping(new DbIdMapping("ContentId", Content.DATA_TYPE, "course_contents_pk1",
        DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
  }

}
