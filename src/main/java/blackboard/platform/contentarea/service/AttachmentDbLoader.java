package blackboard.platform.contentarea.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Attachment;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for attachments; get it through Default rather than creating an implementation directly.
 */
public interface AttachmentDbLoader extends Loader {

    /**
     * Default is built from TYPE, a static final constant, so the key is already set when this
     * field is initialised.
     */
    public static final DbLoaderFactory<AttachmentDbLoader> Default  =
            DbLoaderFactory.newInstance(AttachmentDbLoader.class, AttachmentDbLoader.TYPE);

    /**
     * This key is a short name, while the comment loader uses its full class name; lookups must
     * use the same string.
     */
    public static final String TYPE = "AttachmentDbLoader";

    /**
     * Returns the attachment with this attachment Id.
     * Null is returned if no attachment exists with this Id. 
     * 
     * @param attachmentId - the id of this element
     * @return - attachment instance
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public Attachment loadById(Id attachmentId) 
        throws KeyNotFoundException, PersistenceException; 

    /**
     * Returns the attachment with this attachment Id.
     * Null is returned if no attachment exists with this Id.
     * 
     * @param attachmentId - the id of this element
     * @param db - the connection to use 
     * @return - the attachment element
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public Attachment loadById(Id attachmentId, Connection db) 
        throws KeyNotFoundException, PersistenceException;
    
    /**
     * Returns the attachment element with this file Id.
     * @param fileId - the file associated with the Attachement.
     * @param map - the map to use
     * @return - the instance of class holding the attachement element
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    
    public Attachment loadByFileId(Id fileId, DbObjectMap map) 
        throws KeyNotFoundException, PersistenceException;
    
    /**
     * Returns the attachment element with this file Id.
     * @param fileId - the file associated with the Attachment
     * @param map - the map to use
     * @param db - the connection to use
     * @return - the Attachment object 
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public Attachment loadByFileId(Id fileId, DbObjectMap map, Connection db) 
        throws KeyNotFoundException, PersistenceException;
    
    
    /**
     * Returns a list of attachments associted with this content area Id.
     * An empty list is returned if there is no attachments associated with this content area.
     * @param entityId - the content are id
     * @param map - the map to use
     * @return - a list of objects representing Attachments
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    
    public List<Attachment> loadByEntityId(Id entityId, DbObjectMap map) 
        throws KeyNotFoundException, PersistenceException;

    /**
     * Returns a list of attachments associated with this content area Id.
     * An empty list is returned if there is no attachments associated with this content area.
     * @param entityId - the content area id 
     * @param map - the map to use
     * @param db - the connection to use
     * @return - a list of objects representing attachments
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public List<Attachment> loadByEntityId(Id entityId, DbObjectMap map, Connection db) 
        throws KeyNotFoundException, PersistenceException;
    
    /**
     * Returns a list of objects respresenting an attachment with this file Id.
     * @param fileId the file associated with the Attachment
     * @param map - the map to use
     * @return a list of attachment objects
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public List<Object> loadObjectByFileId(Id fileId, DbObjectMap map)
      throws KeyNotFoundException, PersistenceException;

    /**
     * Returns a list of objects respresenting an attachment with this file Id.
     * @param fileId - the file associated with the Attachment
     * @param map - the map to use
     * @param db - the connection to use
     * @return - a list of  objects
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public List<Object> loadObjectByFileId(Id fileId, DbObjectMap map, Connection db)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Returns a list of list of objects representing an entity and attachment in a list
     * wrapped within another list. An empty list is returned if no Objects exist with 
     * this entityId.
     * 
     * @param entityId - the content area
     * @param map - the DbMap to use
     * @return - the list of lists
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public List<List<Object>> loadObjectsByEntityId(Id entityId, DbObjectMap map)
      throws KeyNotFoundException, PersistenceException;

    /**
     * Returns a list of list of objects representing an entity and attachment in a list
     * wrapped within another list. An empty list is returned if no Objects exist with 
     * this entityId.
     * 
     * @param entityId - the content area
     * @param map - the DbMap to use
     * @param db - the connection to use
     * @return - the list of lists with objects
     * @throws KeyNotFoundException 
     * @throws PersistenceException
     */
    public List<List<Object>> loadObjectsByEntityId(Id entityId, DbObjectMap map,
            Connection db)
        throws KeyNotFoundException, PersistenceException;

}
