/*
 * Stores and removes attachments in the database together with the files they name on disk. Each
 * public operation wraps its work in a DatabaseTransaction that ConnectionManager runs either on
 * the caller's connection or, when that is null, through the one-argument performTransaction. The
 * overloads without a connection just pass null. An attachment is tied to its owning entity in one
 * of two ways: through an EntityAttachment link row stored in a caller-supplied DbObjectMap, or
 * through an EntityPersister that saves the entity with or without the attachment. For LOCAL
 * storage the file is moved into the entity's root directory under the name FileUtil.getSafeFile
 * gives it, and the delete paths rebuild that same path to remove it.
 */
package blackboard.platform.contentarea.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.service.AttachmentDbLoader;
import blackboard.platform.contentarea.service.AttachmentDbPersister;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.List;

public class AttachmentDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements AttachmentDbPersister
  {
  
  public AttachmentDbPersisterImpl()
    {
    super(false);
    }
  
  @Override
  public void deleteByEntityId(final Id entityId, final DbObjectMap entityAttachmentDbMap, 
      Connection con)
      throws KeyNotFoundException, PersistenceException
    {
    // The reads and row deletes below all use txCon, so they run in this one transaction.
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
      {
      @Override
      public void run(Connection txCon) throws PersistenceException
        {
        // Each element is one joined row: index 0 holds the Attachment and index 1 holds its
        // EntityAttachment link, in the order the loader returns them.
        List<List<Object>> objects = AttachmentDbLoader.Default.getInstance()
            .loadObjectsByEntityId(entityId, entityAttachmentDbMap, txCon);
        
        for (List<Object> object : objects)
          {
          Attachment attachment = (Attachment) object.get(0);
          // The row is deleted through the attachment map by the link's attachmentId. The link
          // supplies the entity id used below to find the directory.
          EntityAttachment ea = (EntityAttachment) object.get(1);
          // delete the attachment
          runQuery(new DeleteByIdQuery(AttachmentDbMap.MAP, "id", ea.getAttachmentId()), txCon);
          // delete the underlying file
          try
            {
            // The file manager is chosen by the entity id's data type. Its root directory for that
            // entity is where persist moved the file.
            FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(ea.getEntityId().getDataType());
            // The file name is made safe the same way it was when the file was written, so the path
            // resolves to the stored file.
            FileUtil.delete(new File(fm.getRootDirectory(ea.getEntityId()), FileUtil.getSafeFile(attachment.getFileName())));
            }
          catch (FileSystemException e)
            {
            // Wrapping as PersistenceException lets a file system failure leave run under its
            // declared exception and fail the transaction call.
            throw new PersistenceException(e);
            }         
          }
        }
      };
    
    try
      {
      // With a null connection the single-argument performTransaction is used. Otherwise the
      // transaction runs on the caller's connection.
      if (con == null)
        ConnectionManager.getDefaultInstance().performTransaction(dt);
      else
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
      }
    catch (ValidationException ve)
      {
      // ValidationException is not declared by this method, so it is rethrown wrapped as
      // PersistenceException.
      throw new PersistenceException(ve);
      }
    }

  @Override
  public void deleteByEntityId(Id entityId, DbObjectMap entityAttachmentDbMap)
      throws KeyNotFoundException, PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    deleteByEntityId(entityId, entityAttachmentDbMap, null);
    }

  @Override
  public void deleteByFileId(final Id fileId, final DbObjectMap entityAttachmentDbMap,
      Connection con)
        throws KeyNotFoundException, PersistenceException
    {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
      {
      @Override
      public void run(Connection txCon) throws PersistenceException
        {
        // The lookup joins the link map, so fileId must have a link row in entityAttachmentDbMap.
        // That link's entity id decides the directory of the file.
        List<Object> objects = AttachmentDbLoader.Default.getInstance()
            .loadObjectByFileId(fileId, entityAttachmentDbMap, txCon);
        
        // Index 0 is the Attachment and index 1 is the EntityAttachment, as loadObjectByFileId
        // builds the row.
        Attachment attachment = (Attachment) objects.get(0);
        EntityAttachment ea = (EntityAttachment) objects.get(1);
        // delete the attachment
        DeleteProcedureQuery query = new DeleteProcedureQuery(AttachmentDbMap.MAP);
        // Unlike deleteByEntityId, this path removes the attachment through a DeleteProcedureQuery
        // keyed by the "id" parameter.
        query.addParameter("id", fileId);
        runQuery(query, txCon);
        // delete the underlying file
        try
          {
          // The directory is resolved the same way persist resolved it when the file was moved, so
          // the path reaches the stored file.
          FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(ea.getEntityId().getDataType());
          FileUtil.delete(new File(fm.getRootDirectory(ea.getEntityId()),
              FileUtil.getSafeFile(attachment.getFileName())));
          }
        catch (FileSystemException e)
          {
          // Wrapping as PersistenceException lets a file system failure leave run under its
          // declared exception.
          throw new PersistenceException(e);
          }         
        }
      };
    
    try
      {
      if (con == null)
        ConnectionManager.getDefaultInstance().performTransaction(dt);
      else
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
      }
    catch (ValidationException ve)
      {
      // ValidationException is not declared by this method, so it is rethrown wrapped as
      // PersistenceException.
      throw new PersistenceException(ve);
      }
    }

  @Override
  public void deleteByFileId(Id fileId, DbObjectMap entityAttachmentDbMap)
        throws KeyNotFoundException, PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    deleteByFileId(fileId, entityAttachmentDbMap, null);
    }

  @Override
  public void deleteByFileId(final EntityPersister entityPersister, final Id fileId,
      Connection con) throws KeyNotFoundException, PersistenceException
    {
    // This form has no link map. The entity is first re-saved without an attachment, and the
    // entity id it returns locates the file.
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
      {
      @Override
      public void run(Connection txCon) throws PersistenceException, ValidationException
        {
        // retrieve the file
        Attachment attachment = AttachmentDbLoader.Default.getInstance().loadById(fileId);
        // update the entity without an attachment
        Identifiable entity = entityPersister.persistEntity(null, txCon);
        // delete the attachment
        Id entityId = entity.getId();
        // The attachment was read before this delete because its file name is still needed
        // afterwards to build the path of the file to remove.
        runQuery(new DeleteByIdQuery(AttachmentDbMap.MAP, "id", fileId), txCon);
        
        // delete the underlying file
        try
          {
          // The directory comes from the id of the entity that persistEntity returned, not from a
          // link row.
          FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(entityId.getDataType());
          FileUtil.delete(new File(fm.getRootDirectory(entityId),
              FileUtil.getSafeFile(attachment.getFileName())));
          }
        catch (FileSystemException e)
          {
          throw new PersistenceException(e);
          }         
        }
      };
    
    try
      {
      if (con == null)
        ConnectionManager.getDefaultInstance().performTransaction(dt);
      else
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
      }
    catch (ValidationException ve)
      {
      // ValidationException is not declared by this method, so it is rethrown wrapped as
      // PersistenceException.
      throw new PersistenceException(ve);
      }
    }

  @Override
  public void deleteByFileId(EntityPersister entityPersister, Id fileId)
      throws KeyNotFoundException, PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    deleteByFileId(entityPersister, fileId, null);
    }

  @Override
  public void persist(final Id entityId, final Attachment attachment, 
      final DbObjectMap entityAttachmentDbMap, Connection con)
        throws ValidationException, PersistenceException
    {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
      {
      @Override
      public void run(Connection txCon) throws PersistenceException, ValidationException
        {
        try
          {
          // Only LOCAL attachments get a link name and have their file moved. Other storage types
          // store just the attachment row and its link row.
          if (attachment.getStorageType() == Attachment.StorageType.LOCAL)
            {
            // construct a link name and set it on the attachment prior to persisting
            // the link name will be the web root directory of the entity followed by the file name
            FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(entityId.getDataType());
            // The link name uses the raw file name, while the copy on disk below uses
            // FileUtil.getSafeFile of that name.
            attachment.setLinkName(fm.getWebRootDirectory(entityId) + attachment.getFileName());
            
            // need to persist the attachment prior to setting the entity attachment
            doPersist(AttachmentDbMap.MAP, attachment, txCon);
            
            // set the entityAttachment link
            EntityAttachment ea = new EntityAttachment();
            // The attachment id read on the next line is available because doPersist has already
            // stored the attachment above.
            ea.setEntityId(entityId);
            ea.setAttachmentId(attachment.getId());
            doPersist(entityAttachmentDbMap, ea, txCon);
            
            // copy the file
            File dir = fm.getRootDirectory(entityId);
            // mkdirs creates the root directory and any missing parents. Its result is not
            // checked, so a directory that already exists does not stop the move.
            dir.mkdirs();
            
            // Without a file, only the attachment row and link row are written and nothing is
            // moved.
            if (attachment.getFile() != null)
              FileUtil.moveFile(attachment.getFile(),
                  new File(dir, FileUtil.getSafeFile(attachment.getFileName())));
            }
          else
            {
            // Non-local attachments get no link name and no file handling, but they are linked to
            // the entity the same way.
            doPersist(AttachmentDbMap.MAP, attachment, txCon);
            
            // set the entityAttachment link
            EntityAttachment ea = new EntityAttachment();
            ea.setEntityId(entityId);            
            ea.setAttachmentId(attachment.getId());
            doPersist(entityAttachmentDbMap, ea, txCon);
            }
          }
        catch (IOException ioe)
          {
          // A failed move is wrapped as PersistenceException so it leaves run under its declared
          // exception.
          throw new PersistenceException(ioe);
          }
        catch (FileSystemException fse)
          {
          throw new PersistenceException(fse);
          }
        }
      };
    
    // No catch is needed here because this method itself declares ValidationException.
    if (con == null)
      ConnectionManager.getDefaultInstance().performTransaction(dt);
    else
      ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }

  @Override
  public void persist(Id entityId, Attachment attachment, DbObjectMap entityAttachmentDbMap)
      throws ValidationException, PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    persist(entityId, attachment, entityAttachmentDbMap, null);
    }

  @Override
  public void persist(final EntityPersister entityPersister, final Attachment attachment, 
      Connection con) throws ValidationException, PersistenceException
    {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
      {
      @Override
      public void run(Connection txCon) throws PersistenceException, ValidationException
        {
        // Both branches save the attachment first and then the entity. Only LOCAL storage also
        // moves a file.
        if (attachment.getStorageType() == Attachment.StorageType.LOCAL)
          {
          // persist the attachment
          doPersist(AttachmentDbMap.MAP, attachment, txCon);
          // Persist the entity so that we have an id to store. This is done prior to
          // copying the file.
          Identifiable entity = entityPersister.persistEntity(attachment, txCon);
          // The entity is saved before the file is moved because its id decides the target
          // directory.
          Id entityId = entity.getId();
          
          // copy the file
          if (attachment.getFile() != null)
            {
            try
              {
              // Same directory and safe-file naming that the delete paths use, so a later delete
              // resolves the same path.
              File dir = FileSystemServiceFactory.getInstance().getFileManager(entityId.getDataType()).getRootDirectory(entityId);
              dir.mkdirs();
              FileUtil.moveFile(attachment.getFile(),
                  new File(dir, FileUtil.getSafeFile(attachment.getFileName())));
              }
            catch (IOException ioe)
              {
              throw new PersistenceException(ioe);
              }
            catch (FileSystemException fse)
              {
              throw new PersistenceException(fse);
              }
            }
          }
        else
          {
          // persist the attachment
          doPersist(AttachmentDbMap.MAP, attachment, txCon);
          // set the attachment on the entity in order to create the underlying link
          entityPersister.persistEntity(attachment, txCon);
          }
        }
      };
    
    // No catch is needed here because this method itself declares ValidationException.
    if (con == null)
      ConnectionManager.getDefaultInstance().performTransaction(dt);
    else
      ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }

  @Override
  public void persist(EntityPersister entityPersister, Attachment attachment)
      throws ValidationException, PersistenceException
    {
    // A null connection is passed straight through to the overload above.
    persist(entityPersister, attachment, null);
    }
  }
