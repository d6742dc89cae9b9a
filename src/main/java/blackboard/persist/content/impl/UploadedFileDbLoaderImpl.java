/*
 * Loads one UploadedFile by primary key. It runs a select built from the files table mapping,
 * filtered on the id property, and passes it to the base loader's loadObject on the caller's
 * connection.
 */
package blackboard.persist.content.impl;

import blackboard.data.content.UploadedFile;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;

/**
 * The db loader for the UploadedFile data store.
 *
 */
public class UploadedFileDbLoaderImpl extends NewBaseDbLoader<UploadedFile>
  implements UploadedFileDbLoader
{
  public UploadedFile loadById(Id id, Connection conn) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UploadedFileDbMap.MAP);
    // In UploadedFileDbMap the "id" property maps to column pk1.
    query.addWhere("id", id);
    return loadObject(query, conn);
  }
}
