/*
 * Defines two database maps for EntityContentFile. MAP covers the files table, and the static
 * block fills it by copying every mapping of ContentFileDbMap.MAP. ENTITY_CONTENTS_FILES_MAP
 * covers the entity_contents_files link table, which ties a file (files_pk1) to an entity id
 * stored as a number plus a datatype key. The loader joins the two maps, and the persister writes
 * the files row through MAP and then the link row through the link map.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.ContentFile;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

import java.util.List;
import java.util.ListIterator;

/**
 * Map class for the EntityContentFileDbMap
 *
 */
public class EntityContentFileDbMap extends DbBbObjectMap
{
  /**
   * Constructor.
   */
  public EntityContentFileDbMap(Class<?> objectClass, String strTableName)
  {
    super(objectClass, strTableName);
  }

  /**
   * Base Mapping
   */
  public static final DbObjectMap MAP = new EntityContentFileDbMap(EntityContentFile.class, "files");

  /**
   * Assigned once in the static block below.
   */
  public static final DbObjectMap ENTITY_CONTENTS_FILES_MAP;

  /**
   * Runs after MAP's initializer, which appears earlier in the class, so MAP already exists when
   * mappings are appended to it.
   */
  static
  {
    appendMapping(ContentFileDbMap.MAP, MAP);

    // PK1 ID from entity_contents_files.
	ENTITY_CONTENTS_FILES_MAP = new DbBbObjectMap(EntityContentFile.class, "entity_contents_files");
	// ContentId is the link table's pk1. It is OUTPUT on insert and NONE on update, so
	// SaveJoinQuery either binds a valid id or obtains a generated one.
	ENTITY_CONTENTS_FILES_MAP.addMapping( new DbIdMapping("ContentId", EntityContentFile.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true ) );
	// The entity id spans two columns: the numeric part and the entity-type key.
	ENTITY_CONTENTS_FILES_MAP.addMapping( new DbEntityIdMapping("entityId", "entity_data_pk1", "entity_data_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false) );
	ENTITY_CONTENTS_FILES_MAP.addMapping( new DbIdMapping("filePk1", ContentFile.DATA_TYPE, "files_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
	ENTITY_CONTENTS_FILES_MAP.addMapping( new DbStringMapping("linkType", "link_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
	ENTITY_CONTENTS_FILES_MAP.addMapping( new DbStringMapping("xythosId", "xythos_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false ) );
  }

  /**
   * Append mapping from one map to another
   */
  public static void appendMapping(DbObjectMap src, DbObjectMap tgt)
  {
    // The same DbMapping instances are added to the target, so both maps share them.
    List<DbMapping> list = src.getMappingList();
    ListIterator<DbMapping> iter = list.listIterator();
    while (iter.hasNext())
    {
      DbMapping map = iter.next();
      tgt.addMapping(map);
    }
  }

}
