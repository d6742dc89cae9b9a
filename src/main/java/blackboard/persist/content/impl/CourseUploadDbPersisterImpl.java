/*
 * Saves a CourseUpload by first saving its UploadedFile and then writing the upload row through
 * CourseUploadDbMap.
 */
package blackboard.persist.content.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.data.content.CourseUpload;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.CourseUploadDbPersister;
import blackboard.persist.content.UploadedFileDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.sql.Connection;

/**
 * The CourseUploadDbPersisterImpl can persist a CourseUpload object.
 */
public class CourseUploadDbPersisterImpl extends NewBaseDbPersister<Identifiable>
    implements CourseUploadDbPersister
{
  /*
   * (non-Javadoc)
   * 
   * @see blackboard.persist.content.CourseUploadDbPersister#persist(blackboard.data.content.CourseUpload,
   * java.sql.Connection)
   */
  @Override
  public void persist(final CourseUpload courseUpload, final Connection con)
      throws PersistenceException, ValidationException
  {
    // The file is saved and syncFileId is called before the row is written, so the FileId stored
    // in files_pk1 is read only after the file has been persisted.
    persistFile(courseUpload, con);

    super.doPersist(CourseUploadDbMap.MAP, courseUpload, con);
  }

  private void persistFile(final CourseUpload courseUpload, final Connection con)
      throws PersistenceException, ValidationException
  {
    // The file persister is looked up by name through the base class; any exception it throws
    // propagates before the upload row is written.
    UploadedFileDbPersister persister = (UploadedFileDbPersister) getPersister("UploadedFileDbPersister");
    persister.persist(courseUpload.getFile(), con);
    courseUpload.syncFileId();
  }
}
