/*
 * Writes content areas. It saves an area through ContentAreaDbMap.MAP, deletes an area together
 * with its file links, and copies an area along with its attachments and the files in its
 * directory. It also adds or removes comment and file links through the shared comment and
 * attachment persisters. Delete and copy each run their steps inside one DatabaseTransaction,
 * started fresh or run on the caller's connection when one is given. Copy reads the source's
 * attachments through ContentAreaDbLoader and re-adds them with this class's addFile, so the
 * source must carry the id of a stored area for its files to be found.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.AttachmentDbPersister;
import blackboard.platform.contentarea.service.CommentDbPersister;
import blackboard.platform.contentarea.service.ContentAreaDbLoader;
import blackboard.platform.contentarea.service.ContentAreaDbPersister;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

public class ContentAreaDbPersisterImpl extends NewBaseDbPersister<ContentArea> implements ContentAreaDbPersister
{
  public ContentAreaDbPersisterImpl()
  {
    super(false);
  }

  public void persist(final ContentArea contentArea) throws ValidationException, PersistenceException
  {
    persist(contentArea, null);
  }
  
  public void persist(final ContentArea contentArea, Connection con) throws ValidationException, PersistenceException
  {
    doPersist(ContentAreaDbMap.MAP, contentArea, con);
  }

  public void deleteById(final Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }
  
  public void deleteById(final Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Both steps run in the same transaction: the area's cntnt_file link rows are deleted first,
    // then the area row itself.
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName()) 
    {
      public void run(Connection con) throws PersistenceException
      {
        AttachmentDbPersister.Default.getInstance().deleteByEntityId(id, ContentAreaDbMap.CONTENT_AREA_FILE_MAP, con);
        runQuery(new DeleteByIdQuery(ContentAreaDbMap.MAP, "id", id), con);
      }
    };

    try 
    {
      // With no connection, the transaction manager is called without one; otherwise the work runs
      // on the caller's connection and joins the caller's unit of work.
      if (con == null) 
      {
        ConnectionManager.getDefaultInstance().performTransaction(dt);
      }
      else
      {
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
      }
    }
    catch (ValidationException e)
    {
      // deleteById does not declare ValidationException, so one raised by the transaction is
      // wrapped as a PersistenceException.
      throw new PersistenceException(e);
    }
  }

  public ContentArea copy(final ContentArea source) throws ValidationException, PersistenceException
  {
    return copy(source, null);
  }
  
  public ContentArea copy(final ContentArea source, Connection con) throws ValidationException, PersistenceException
  {
    // This is a named local class rather than an anonymous one, so the copied area can be read
    // back through getTarget after performTransaction returns.
    final class CopyTransaction extends DatabaseTransaction
    {
      private ContentArea _target;

      CopyTransaction()
      {
        super(CopyTransaction.class.getName());
      }

      public void run(Connection con) throws PersistenceException, ValidationException
      {
        // the source object itself is re-inserted as the copy
        _target = source;

        // The source id is captured before the object's id is cleared, because it is still needed
        // afterwards to find the source's file directory.
        Id sourceId = source.getId();
        Id parentId = source.getParentId();

        // set the copy's parentId to the original Id
        if (parentId == null || !parentId.isSet())
        {
          // Only a source without a parent gets its own id as the parent; a source that already
          // has one keeps it. For example, copying A (no parent) inserts a row whose parent is A,
          // and copying that copy keeps parent A, so copies of copies all point to one original.
          _target.setParentId(sourceId);
        }
        // Attachments must be loaded while _target still carries the source id; once the id is
        // unset on the next line, this lookup could not find them.
        List<Attachment> attachments = ContentAreaDbLoader.Default.getInstance().loadFiles(_target.getId(), con);
        // clear the id for insertion into the db
        _target.setId(Id.UNSET_ID);
        // With the id unset, the object is saved as a new row, and from here on _target.getId() is
        // used as the copy's id for the file links and the target directory.
        doPersist(ContentAreaDbMap.MAP, _target, con);

        // copy attachments
        FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(ContentArea.DATA_TYPE);

        try
        {
          File sourceRoot = fm.getRootDirectory(sourceId);

          if (attachments != null && !attachments.isEmpty())
          {
            Iterator<Attachment> iter = attachments.iterator();
            while (iter.hasNext())
            {
              Attachment fileAttachment = iter.next();
              // Points each attachment at its file under the source area's directory, passing the
              // stored name through FileUtil.getSafeFile before joining it to the path.
              fileAttachment.setFile(new File(sourceRoot, FileUtil.getSafeFile(fileAttachment.getFileName())));
              // DO_NOT_COPY_LOCAL_FILE leaves the file contents alone; the directory copy after
              // the loop copies the source directory's files into the new area's directory.
              Attachment newAttachment = Attachment.copy(fileAttachment, Attachment.CopyMode.DO_NOT_COPY_LOCAL_FILE);
              addFile(_target.getId(), newAttachment, con);
            }
          }

          // copy any remaining files in the directory
          FileUtil.copyDirectoryFiles(sourceRoot, fm.getRootDirectory(_target.getId()));
        }
        catch (FileSystemException e)
        {
          // File system and I/O failures are rethrown as PersistenceException, the type that run
          // declares.
          throw new PersistenceException(e);
        }
        catch (IOException e)
        {
          throw new PersistenceException(e);
        }
      }

      public ContentArea getTarget()
      {
        return _target;
      }
    };

    CopyTransaction ct = new CopyTransaction();
    if (con == null)
    {
      ConnectionManager.getDefaultInstance().performTransaction(ct);
    }
    else
    {
      ConnectionManager.getDefaultInstance().performTransaction(ct, con);
    }

    // Returns the object set in run, which is the same instance that was passed in as source.
    return ct.getTarget();
  }

  public void persistComment(Id caId, Comment comment, Connection con) throws PersistenceException, ValidationException
  {
    // Stores the comment through the cntnt_comment link map, tying it to the area caId.
    CommentDbPersister.Default.getInstance().persist(caId, comment, ContentAreaDbMap.CONTENT_AREA_COMMENT_MAP, con);
  }
  public void persistComment(Id caId, Comment comment) throws PersistenceException, ValidationException
  {
    persistComment(caId, comment, null);
  }
  public void deleteComment(Id commentId, Connection con) throws PersistenceException
  {
    // Deletes by comment id alone; no content area map is passed.
    CommentDbPersister.Default.getInstance().deleteByCommentId(commentId, con);
  }
  public void deleteComment(Id commentId) throws PersistenceException
  {
    deleteComment(commentId, null);
  }

  public void addFile(Id caId, Attachment attachment, Connection con) throws PersistenceException, ValidationException
  {
    // Used both by copy, inside its transaction, and by ContentAreaManagerImpl when saving an
    // area; the link goes into cntnt_file.
    AttachmentDbPersister.Default.getInstance().persist(caId, attachment, ContentAreaDbMap.CONTENT_AREA_FILE_MAP, con);
  }
  public void addFile(Id caId, Attachment attachment) throws PersistenceException, ValidationException
  {
    addFile(caId, attachment, null);
  }
  public void removeFile(Id fileId, Connection con) throws PersistenceException
  {
    // Removes by file id through the cntnt_file map; no area id is needed.
    AttachmentDbPersister.Default.getInstance().deleteByFileId(fileId, ContentAreaDbMap.CONTENT_AREA_FILE_MAP, con);
  }
  public void removeFile(Id fileId) throws PersistenceException
  {
    removeFile(fileId, null);
  }
  
}
