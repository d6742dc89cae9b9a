/*
 * Loads EntityContentFile records in two ways. Lookups by id or by entity id read the files table,
 * and the entity-id lookup joins it to the entity_contents_files link table. Lookups by xythos id,
 * with or without a link type, read only the link table. Each one-argument overload passes a null
 * Connection to its two-argument form. loadByEntityId merges each joined pair of row objects into
 * one entry, so callers get the files data together with its link columns.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.EntityContentFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.EntityContentFileDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity Content File Db Loader
 *
 */
public class EntityContentFileDbLoaderImpl extends NewBaseDbLoader<EntityContentFile> 
  implements EntityContentFileDbLoader
{
	
	/**
	 * Aliases for the files table and the link table in the loadByEntityId join. The criterion
	 * builder is created on the link alias, so entityId is matched against the link table's
	 * columns.
	 */
	private static final String FILE_ALIAS = "f";
	private static final String FILES_LINK_ALIAS = "l";

  /**
   * Load by ID
   */
  public EntityContentFile loadById(Id id)
          throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, (Connection) null);
  }

  /**
   * Load by ID
   */
  public EntityContentFile loadById(Id id, Connection con)
          throws KeyNotFoundException, PersistenceException
  {
    // Selects from the files map by its "id" mapping, and loadObject returns the single matching
    // EntityContentFile.
    SimpleSelectQuery query = new SimpleSelectQuery(EntityContentFileDbMap.MAP);
    query.addWhere("id", id);

    EntityContentFile contentFile = (EntityContentFile) super.loadObject(query, con);

    return contentFile;
  }

  /**
   * Load by entity ID
   */
  public List<EntityContentFile> loadByEntityId(Id entityId)
          throws KeyNotFoundException, PersistenceException
  {
    return loadByEntityId(entityId, (Connection) null);
  }

  /**
   * Load by entity ID
   */
  public List<EntityContentFile> loadByEntityId(Id entityId, Connection con)
          throws KeyNotFoundException, PersistenceException
  {
	// Inner-joins the link map to the files map, matching the link's filePk1 (files_pk1) to the
	// files row's id. A file with no link row is therefore never returned here.
	SimpleJoinQuery query = new SimpleJoinQuery(EntityContentFileDbMap.MAP, FILE_ALIAS);
	query.addJoin(SimpleJoinQuery.JoinType.Inner, EntityContentFileDbMap.ENTITY_CONTENTS_FILES_MAP, FILES_LINK_ALIAS, "filePk1", "id", true);

	Criteria criteria = query.getCriteria();
	CriterionBuilder builder = criteria.createBuilder(FILES_LINK_ALIAS);
	// entityId is mapped on the link table by DbEntityIdMapping, so the filter covers both
	// entity_data_pk1 and entity_data_type.
	Criterion entityFilter = builder.equal("entityId", entityId);
	criteria.add(entityFilter);

	List<EntityContentFile> results = new ArrayList<>();
	// Each result row is a list of objects. The code treats index 0 as the files-table object and
	// index 1 as the link-table object.
	List<List<?>> rows = new QueryLoader<>().loadList(this, query, con);
	for (List<?> row : rows)
	{
	  EntityContentFile filesEntry = (EntityContentFile) row.get(0);
	  EntityContentFile entityContentsFilesEntry = (EntityContentFile) row.get(1);
	  // Only these four link fields are copied onto the files entry. The entry keeps its
	  // files-table id, and the link row's ContentId is dropped.
	  filesEntry.setEntityId(entityContentsFilesEntry.getEntityId());
	  filesEntry.setFileId(entityContentsFilesEntry.getFileId());
	  filesEntry.setLinkType(entityContentsFilesEntry.getLinkType());
	  filesEntry.setXythosId(entityContentsFilesEntry.getXythosId());
	  results.add(filesEntry);
	}

	return results;
  }

  /**
   * Load by xythos ID
   */
  public List<EntityContentFile> loadByXythosId(String xythosId)
          throws KeyNotFoundException, PersistenceException
  {
    return loadByXythosId(xythosId, (Connection) null);
  }

  /**
   * Load by xythos ID
   */
  public List<EntityContentFile> loadByXythosId(String xythosId, Connection con)
          throws KeyNotFoundException, PersistenceException
  {
    // Both xythos lookups query only the link map. The returned objects carry only link columns
    // (ContentId, entityId, filePk1, linkType, xythosId), not the files-table fields.
    SimpleSelectQuery query = new SimpleSelectQuery(EntityContentFileDbMap.ENTITY_CONTENTS_FILES_MAP);
    query.addWhere("xythosId", xythosId);

    return super.loadList(query, con);
  }

  /**
   * Load by xythos ID and link type
   */
  public List<EntityContentFile> loadByXythosIdLinkType(String xythosId, String linkType)
          throws KeyNotFoundException, PersistenceException
  {
    return loadByXythosIdLinkType(xythosId, linkType, (Connection) null);
  }

  /**
   * Load by xythos ID and link type
   */
  public List<EntityContentFile> loadByXythosIdLinkType(String xythosId, String linkType, Connection con)
          throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(EntityContentFileDbMap.ENTITY_CONTENTS_FILES_MAP);
    query.addWhere("xythosId", xythosId);
    // Adds a second condition on link_type next to the xythos_id one.
    query.addWhere("linkType", linkType);

    return super.loadList(query, con);
  }
}
