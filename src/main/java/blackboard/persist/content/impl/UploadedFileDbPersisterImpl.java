/*
 * Saves an UploadedFile by handing it to the base class's doPersist, together with the shared
 * UploadedFileDbMap and the caller's connection. Persistence and validation errors pass straight
 * up to the caller.
 */
package blackboard.persist.content.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.content.UploadedFile;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.UploadedFileDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

/**
 * The db persister for the uploadedFile data store.
 */
public class UploadedFileDbPersisterImpl extends NewBaseDbPersister<Identifiable>
  implements UploadedFileDbPersister
{
  public void persist(UploadedFile uf, Connection conn) throws PersistenceException, ValidationException
  {
    super.doPersist(UploadedFileDbMap.MAP, uf, conn);
  }
}
