package blackboard.persist.metadata.impl;

import blackboard.data.BbFile;
import blackboard.data.Identifiable;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.EntityContentFileDbLoader;
import blackboard.persist.content.EntityContentFileDbPersister;
import blackboard.persist.metadata.FilePrincipal;
import blackboard.persist.metadata.FileRelationship;
import blackboard.persist.metadata.RelationshipAnnotation;
import blackboard.platform.contentsystem.data.Resource;
import blackboard.platform.contentsystem.service.ContentSystemServiceExFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtil;
import blackboard.util.RequestUtil;

import java.io.File;
import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Stores files attached to an entity as EntityContentFile rows plus, for local uploads, a copy on
 * disk under the entity's content directory.
 */
@RelationshipAnnotation(isFileRelationship = true)
public class BaseFileRelationship implements FileRelationship
{

  // Internal Properties
  String _name;

  /**
   * Retrieve the Name property.
   * 
   * @return String The name value.
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Set the Name property.
   * 
   * @param nameValue
   *          The name value.
   */
  public void setName(String nameValue)
  {
    _name = nameValue;
  }

  /**
   * called to determine if connection is registered.
   * 
   * @return true if a connection has been cached in the context already.
   */
  private boolean isConnectionRegistered()
  {
    // Missing attribute counts as not cached.
    Boolean cached = (Boolean) ContextManagerFactory.getInstance().getContext().getAttribute("cache-connection");
    if (cached == null)
    {
      return false;
    }

    return cached.booleanValue();
  }

  /**
   * caches the connection in the context. The caller must unregister it when done with the Connection.
   */
  private void registerConnection(Connection con)
  {
    ContextManagerFactory.getInstance().getContext().setAttribute("cache-connection", Boolean.TRUE);
    ContextManagerFactory.getInstance().getContext().setAttribute("connection", con);
  }

  private void unregisterConnection()
  {
    ContextManagerFactory.getInstance().getContext().removeAttribute("cache-connection");
    ContextManagerFactory.getInstance().getContext().removeAttribute("connection");
  }

  /**
   * FileRelationship persist.
   */
  public void persist(Identifiable parent, List<BbFile> files) throws PersistenceException
  {
    persist(parent, files, null);
  }

  /**
   * FileRelationship persist.
   */
  public void persist(Identifiable parent, List<BbFile> files, Connection con) throws PersistenceException
  {
    Iterator<BbFile> iterObj = files.iterator();
    BbFile theFile;
    EntityContentFile cFile = null;
    // Only the call that registered the connection removes it, so nested calls through the same
    // context keep the outer registration.
    boolean bIsCached = isConnectionRegistered();
    if (!bIsCached)
    {
      registerConnection(con);
    }

    try
    {
      while (iterObj.hasNext())
      {
        theFile = iterObj.next();
        cFile = new EntityContentFile();
        cFile.setEntityId(parent.getId());
        cFile.setSize(theFile.getSize());

        if (theFile.getFile() != null)
        {
          // Checked before anything is persisted, but files already handled earlier in the list
          // stay persisted when a later one fails.
          if (!RequestUtil.fileExists(theFile))
          {
            throw new PersistenceException("File not valid for upload.");
          }

          String fileName = theFile.getFilename();
          cFile.setLinkName(fileName);
          cFile.setName(fileName);
          cFile.setStorageType(AbstractContentFile.StorageType.LOCAL);
        } else
        {
          String fileName = theFile.getPath();
          // Without a local file the path names a content system document, which must exist; it is
          // stored as a CS reference and not copied.
          Resource res = ContentSystemServiceExFactory.getInstance().getDocumentManagerEx().getDocument(fileName);
          if (!res.isValidEntry())
          {
            throw new KeyNotFoundException("Could not find resource:" + fileName);
          }

          cFile.setLinkName(res.getBaseName());
          cFile.setName(fileName);
          cFile.setStorageType(AbstractContentFile.StorageType.CS);
          persistPrincipals(parent, fileName);
        }

        // Persisted before copying because the target path includes the new record's id.
        EntityContentFileDbPersister.Default.getInstance().persist(cFile, con);

        if (theFile.getFile() != null)
        {
          File tgtPath = getFilePath(cFile);
          tgtPath = FileUtil.encodeFilePath(tgtPath);

          if (theFile.getIsMoveable())
          {
            // Moveable uploads are moved so the source file no longer exists afterwards; others
            // are copied.
            FileUtil.moveFile(theFile.getFile(), FileUtil.getSafeFile(tgtPath));
          } else
          {
            FileUtil.copyFile(theFile.getFile(), FileUtil.getSafeFile(tgtPath));
          }
        }
      }
    } 
    catch (Exception ve)
    {
      // Every failure, including the specific ones above, is rewrapped as a plain
      // PersistenceException.
      throw new PersistenceException(ve);
    } 
    finally
    {
      if (!bIsCached)
      {
        unregisterConnection();
      }
    }
  }

  /**
   * Lets the first file principal extension that accepts the path persist its principals.
   */
  private void persistPrincipals(Object obj, String path) throws Exception
  {
    // Stops at the first extension that reports it handled the path; if none does, nothing else
    // happens.
    Collection<FilePrincipal> pList = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.xythos.groupManager");

    for (FilePrincipal prcpl : pList)
    {
      if (prcpl.persistPrincipal(obj, path))
        break;
    }
  }

  /**
   * Get the parent content file path based on the Identifiable type.
   * 
   * @return File the parent content file path
   * @throws Exception
   */
  private File getParentContentFilePath(Id parent) throws Exception
  {
    FileSystemService fService = FileSystemServiceFactory.getInstance();
    FileManager fMgr = fService.getFileManager(parent.getDataType());
    StringBuilder filePath = new StringBuilder();
    filePath.append(fMgr.getRootDirectory(parent));

    return new File(filePath.toString());
  }

  private File getUnprotectedParentContentFilePath(Id parent) throws Exception
  {
    FileSystemService fService = FileSystemServiceFactory.getInstance();
    FileManager fMgr = fService.getFileManager(parent.getDataType());
    StringBuilder filePath = new StringBuilder();
    filePath.append(fMgr.getUnprotectedRootDirectory(parent));

    return new File(filePath.toString());
  }

  /**
   * Get the content file path associated with a particular Identifiable
   * 
   * @return File the content file path
   * @throws Exception
   */
  private File getContentFilePath(Id parent, Id child) throws Exception
  {
    File parentFile = getParentContentFilePath(parent);
    // Layout is root directory of the parent, then the file id's external form, then the file
    // name.
    return new File(parentFile, child.toExternalString());
  }

  /**
   * Get the unprotected content file path associated with a particular Identifiable
   * 
   * @return File the unprotected content file path
   * @throws Exception
   */
  private File getUnprotectedContentFilePath(Id parent, Id child) throws Exception
  {
    File parentFile = getUnprotectedParentContentFilePath(parent);
    return new File(parentFile, child.toExternalString());
  }


  /**
   * Return File of the content file
   */
  private File getFilePath(EntityContentFile cFile) throws Exception
  {
    File root = getContentFilePath(cFile.getEntityId(), cFile.getId());
    return new File(root, cFile.getName());
  }

  /**
   * FileRelationship remove
   */
  public void remove(Identifiable objParent, List<Id> objValue) throws PersistenceException
  {
    remove(objParent, objValue, null);
  }

  /**
   * FileRelationship remove
   */
  public void remove(Identifiable objParent, List<Id> objValue, Connection con) throws PersistenceException
  {
    Iterator<Id> iterObj = objValue.iterator();
    Id objId;
    try
    {
      while (iterObj.hasNext())
      {
        objId = iterObj.next();
        // The record is deleted before the files, so a failing disk delete still leaves the row
        // gone within this connection.
        EntityContentFileDbPersister.Default.getInstance().deleteById(objId, con);
        FileUtil.delete(getContentFilePath(objParent.getId(), objId));
        // unprotected directories are not supported for all object types. This may fail for some types of
        // parents
        try
        {
          // Only IllegalAccessError is swallowed here; other errors still fail the whole removal.
          FileUtil.delete(getUnprotectedContentFilePath(objParent.getId(), objId));
        } catch (IllegalAccessError i)
        {
        }
      }
    } 
    catch (Exception e)
    {
      throw new PersistenceException("remove failed", e);
    }
  }

  /**
   * Removes all content files of the parent object, including the files on disk.
   */
  public void remove(Id parentId) throws PersistenceException
  {
    remove(parentId, (Connection) null);
  }

  /**
   * Removes all content files of the parent object, including the files on disk.
   */
  public void remove(Id parentId, Connection con) throws PersistenceException
  {
    try
    {
      EntityContentFileDbPersister.Default.getInstance().deleteByEntityId(parentId, con);
      // Deletes the parent's whole content directory, not just files listed in the table.
      FileUtil.delete(getParentContentFilePath(parentId));
      // unprotected directories are not supported for all object types. This may fail for some types of
      // parents
      try
      {
        FileUtil.delete(getUnprotectedParentContentFilePath(parentId));
      } catch (IllegalAccessError i)
      {
      }
    } catch (Exception e)
    {
      throw new PersistenceException("remove failed", e);
    }
  }

  /**
   * FileRelationship getRelatedObjects
   */
  @SuppressWarnings("unchecked")
  public List<EntityContentFile> getRelatedObjects(Identifiable objValue) throws PersistenceException
  {
    return getRelatedObjects(objValue, null);
  }

  /**
   * FileRelationship getRelatedObjects
   */
  @SuppressWarnings("unchecked")
  public List<EntityContentFile> getRelatedObjects(Identifiable objValue, Connection con) throws PersistenceException
  {
    return EntityContentFileDbLoader.Default.getInstance().loadByEntityId(objValue.getId(), con);
  }

  /**
   * FileRelationship getRelationDataType
   */
  public DataType getRelationDataType()
  {
    return EntityContentFile.DATA_TYPE;
  }

}
