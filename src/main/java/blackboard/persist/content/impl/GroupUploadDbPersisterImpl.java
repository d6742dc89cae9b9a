/*
 * Saves a GroupUpload to the database in two steps. First its uploaded file goes through the
 * UploadedFileDbPersister, looked up by name. Then the upload row goes through GroupUploadDbMap.
 * Both writes use the Connection passed in.
 */
package blackboard.persist.content.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.content.GroupUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.GroupUploadDbPersister;
import blackboard.persist.content.UploadedFileDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

public class GroupUploadDbPersisterImpl extends NewBaseDbPersister<Identifiable>
  implements GroupUploadDbPersister
{
  public void persist(GroupUpload groupUpload, Connection con) throws PersistenceException, 
                                                                ValidationException
  {
    // The file is persisted first and syncFileId runs next, so the FileId column that the mapping
    // writes in doPersist reflects the saved file.
    persistFile(groupUpload, con);
    super.doPersist(GroupUploadDbMap.MAP, groupUpload, con);
  }

  private void persistFile(GroupUpload groupUpload, Connection con) throws PersistenceException, 
                                                                          ValidationException
  {
    UploadedFileDbPersister persister = (UploadedFileDbPersister)getPersister("UploadedFileDbPersister");
    persister.persist(groupUpload.getFile(), con);
    // This must stay after persister.persist so that syncFileId sees the file as it is after it
    // was stored.
    groupUpload.syncFileId();
  }
}
