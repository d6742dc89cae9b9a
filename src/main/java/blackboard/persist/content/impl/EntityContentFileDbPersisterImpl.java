/*
 * Saves an EntityContentFile in two steps. The base persister writes the files row through MAP,
 * then SaveJoinQuery inserts one entity_contents_files link row. deleteById removes link rows and
 * the files row that match one id. deleteByEntityId loads the entity's files through the loader
 * and deletes each one by id. deleteByXythodId removes only link rows. One-argument overloads pass
 * a null Connection.
 */
package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.EntityContentFileDbLoader;
import blackboard.persist.content.EntityContentFileDbPersister;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.LiteralDbMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

public class EntityContentFileDbPersisterImpl extends NewBaseDbPersister<EntityContentFile>
	implements EntityContentFileDbPersister
{
  /**
   * Persist the target object
   */
  public void persist(EntityContentFile target)
          throws ValidationException, PersistenceException
  {
    persist(target, (Connection) null);
  }

  public void persist(EntityContentFile target, Connection con)
          throws ValidationException, PersistenceException
  {
    // The files row is written before the fileId fallback and the link insert, both of which read
    // the target's state.
    super.doPersist(EntityContentFileDbMap.MAP, target, con);

	// set the fileId if not already set
	if (!target.getFileId().isSet())
	{
	  // When no fileId was given, the target's own id is used as the fileId.
	  target.setFileId(target.getId());
	}

	// really only doing an insert
	runQuery(new SaveJoinQuery(EntityContentFileDbMap.ENTITY_CONTENTS_FILES_MAP, target),con);
  }

  /**
   * Delete by entity ID
   */
  public void deleteByEntityId(Id id)
          throws KeyNotFoundException, PersistenceException
  {
    deleteByEntityId(id, (Connection) null);
  }

  /**
   * Delete by entity ID
   */
  public void deleteByEntityId(Id id, Connection con)
          throws KeyNotFoundException, PersistenceException
  {
	// The loader joins files to links by entityId, so each returned id is a files-table id.
	// deleteById then matches that same id against the link table's ContentId and the files
	// table's id.
	List<EntityContentFile> list = EntityContentFileDbLoader.Default.getInstance().loadByEntityId(id, con);
	Iterator<EntityContentFile> iterObj = list.iterator();
	while(iterObj.hasNext())
	{
	  deleteById(iterObj.next().getId(), con);
	}
  }

  /**
   * Delete by id
   */
  public void deleteById(Id id)
          throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, (Connection) null);
  }

  /**
   * Delete by id
   */
  public void deleteById(Id id, Connection con)
          throws KeyNotFoundException, PersistenceException
  {
    // The same id is used for both deletes: first the link map's ContentId, then the files map's
    // id.
    SimpleDeleteQuery query = new SimpleDeleteQuery(EntityContentFileDbMap.ENTITY_CONTENTS_FILES_MAP);
    query.addWhere("ContentId", id);

    runQuery(query,con);

    query = new SimpleDeleteQuery(EntityContentFileDbMap.MAP);
    query.addWhere("id", id);

    runQuery(query,con);
  }

  /**
   * Delete by Xythos ID
   */
  public void deleteByXythodId(String xythosid)
          throws KeyNotFoundException, PersistenceException
  {
	deleteByXythodId(xythosid, (Connection) null);
  }

  /**
   * Delete by Xythos ID
   */
  public void deleteByXythodId(String xythosid, Connection con)
          throws KeyNotFoundException, PersistenceException
  {
    // Only link rows are removed; any matching files rows remain.
    SimpleDeleteQuery query = new SimpleDeleteQuery(EntityContentFileDbMap.ENTITY_CONTENTS_FILES_MAP);
    query.addWhere("xythosId", xythosid);

    runQuery(query,con);
  }

  /**
   * Builds its own INSERT so the ContentId column can be handled in three ways. A valid id is
   * bound as a parameter. On Oracle without a valid id, a sequence is used. Otherwise the id
   * column is left out and the key is read back after execution.
   */
  private static class SaveJoinQuery extends InsertQuery
  {
    public SaveJoinQuery(DbObjectMap map, Object obj)
    {
      super(map, obj);
    }

    protected Statement prepareStatement(Connection con)
            throws SQLException, PersistenceException
    {
      String template = "INSERT INTO %s ( %s ) VALUES ( %s )";

      StringBuilder columns = new StringBuilder();
      StringBuilder values = new StringBuilder();

      // Stays empty unless the Oracle sequence branch fills it with the id mapping's columns.
      String[] generatedKeyColumns = EMPTY_COLUMN_LIST;

      DbMapping idMapping = getDbObjectMap().getMapping("ContentId");
      Id id = (Id) getDbObjectMap().getTargetValue(_obj, "ContentId");
      if (getContainer().isValidId(id))
      {
        addColumns(columns, values, idMapping);
      }
      else if (getBbDatabase().isOracle())
      {
        // For the table entity_contents_files the sequence name is entity_contents_files_seq.
        addSequenceColumns(columns, values, idMapping, getDbObjectMap().getTableName() + "_seq");
        generatedKeyColumns = idMapping.getColumns();
      }

      List<DbMapping> mappings = getDbObjectMap().getMappingList();
      for (DbMapping mapping : mappings)
      {
        if (!mapping.equals(idMapping))
        {
          addColumns(columns, values, mapping);
        }
      }

      String sql = String.format(template, getDbObjectMap().getTableName(), columns, values);
      PreparedStatement stmt;
      // With Oracle and no generated-key columns (a valid id was supplied), a plain statement is
      // prepared. Every other case requests generatedKeyColumns, which outside Oracle is
      // EMPTY_COLUMN_LIST.
      if (getBbDatabase().isOracle() && (generatedKeyColumns == null || generatedKeyColumns.length == 0))
      {
        stmt = con.prepareStatement(sql);
      }
      else
        stmt = con.prepareStatement(sql, generatedKeyColumns);

      // Parameters are bound in the same order the columns were added, with the id first only when
      // it is valid. Each marshall returns how many parameters it set; entityId's
      // DbEntityIdMapping returns 2, so nStartPos moves past both of its columns.
      int nStartPos = 1;
      if (getContainer().isValidId(id))
      {
        nStartPos += idMapping.marshall(getContainer(), stmt, nStartPos,
                 getDbObjectMap().getTargetValue(_obj, idMapping.getName()));
      }

      for (DbMapping mapping : mappings)
      {
        // Skips the id, literal mappings, and any mapping not used as INPUT on insert.
        if (!mapping.equals(idMapping)
          && !(mapping instanceof LiteralDbMapping)
          && mapping.getInsertUse() == DbMapping.Use.INPUT)
        {
          nStartPos += mapping.marshall(getContainer(), stmt, nStartPos,
                 getDbObjectMap().getTargetValue(_obj, mapping.getName()));
        }
      }

      return stmt;
    }

    protected void doExecute(Connection con)
            throws SQLException, PersistenceException
    {
      super.doExecute(con);

      // When no valid ContentId was supplied, the first generated-key column is read back and
      // stored on the object as its ContentId.
      Id id = (Id) getDbObjectMap().getTargetValue(_obj, "ContentId");
      if (!getContainer().isValidId(id))
      {
        // get the generated keys so that we can set the Id into the object
        ResultSet rs = getStatement().getGeneratedKeys();
        if (rs != null && rs.next())
        {
          DbIdMapping mapping = (DbIdMapping) getDbObjectMap().getMapping("ContentId");
          id = Bb5Util.unmarshallId(rs, 1, mapping.getDataType(), _container);
          getDbObjectMap().setTargetValue(_obj, "ContentId", id);
        }
      }
    }
  }
}
