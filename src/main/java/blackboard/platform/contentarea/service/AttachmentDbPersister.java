package blackboard.platform.contentarea.service;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Attachment;

import java.sql.Connection;

/**
 * This is an interface for the attachment persister, supporting Bb5 style persister with 
 * external database connection and BbObjectMap for persisting and deleting attachments.
 * 
 */
public interface AttachmentDbPersister extends Persister {

    /**
     * Callback used by the persist and delete overloads that take no DbObjectMap; it stores the
     * owning entity for an attachment within the given connection.
     */
    public interface EntityPersister
    {
      /**
       * Runs inside the caller's connection so the entity and the attachment join row can share
       * one transaction.
       */
      public Identifiable persistEntity(Attachment a, Connection c)
          throws PersistenceException, ValidationException;
    }

  /**
   * Default is keyed by TYPE, the short name "AttachmentDbPersister".
   */
  public static final DbPersisterFactory<AttachmentDbPersister> Default =
            DbPersisterFactory.newInstance(AttachmentDbPersister.class, AttachmentDbPersister.TYPE);

    public static final String TYPE = "AttachmentDbPersister";

    /**
     * Persists a single Content Attachment object into the persistant store for the entityId.
     * 
     * @param entityId  - the id to use for persisting the attachent
     * @param attachment - the Attachement to operate on
     * @param map - the map for mapping content Attachement
     * @throws ValidationException 
     * @throws PersistenceException
     */
    public void persist(Id entityId, Attachment attachment, DbObjectMap map) 
        throws ValidationException, PersistenceException;

    /**
     * Persists a single Content Attachment object into the persistant store for the entityId.
     * 
     * @param entityId - the content area to associate the Content Attachment to
     * @param attachment  - the content attachment to use for persisting the attachent
     * @param map - the map for mapping content Attachement
     * @param db - the connection to use
     * @throws ValidationException 
     * @throws PersistenceException
     */
    public void persist(Id entityId,
            Attachment attachment, DbObjectMap map, Connection db) 
        throws ValidationException, PersistenceException;

    /**
     * Delete the join table and Attachment referenced by this file Id.
     * @param fileId
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteByFileId(Id fileId, DbObjectMap map) 
        throws KeyNotFoundException, PersistenceException;

    /**
     * Delete th elements in the join table referenced by this file Id.
     * @param fileId
     * @param db
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteByFileId(Id fileId, DbObjectMap map,
            Connection db) throws KeyNotFoundException, PersistenceException;

    /**
     * Delete the join table and do pk1 lookup and delete.
     * @param fileId
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteByFileId(EntityPersister ep, Id fileId) 
        throws KeyNotFoundException, PersistenceException;

    /**
     * Delete the join table and do pk1 lookup and delete.
     * @param fileId
     * @param db
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteByFileId(EntityPersister ep, Id fileId,
            Connection db) throws KeyNotFoundException, PersistenceException;
    
    
    /**
     * Delete the join table and do pk1 lookup and delete.
     * @param entityId
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteByEntityId(Id entityId, DbObjectMap map) 
        throws KeyNotFoundException, PersistenceException;

    /**
     * Delete the join table and do pk1 lookup and delete.
     * @param entityId
     * @param db
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteByEntityId(Id entityId, DbObjectMap map,
            Connection db) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Persists the entity through the callback first, then the attachment, all on the one
     * connection given.
     */
    public void persist(EntityPersister entityPersister,
                    Attachment attachment, Connection conn) throws ValidationException, PersistenceException;
            
    
    /**
     * Same as the overload above, but the persister supplies the connection.
     */
    public void persist(EntityPersister entityPersister,
                    Attachment attachment) throws ValidationException, PersistenceException;
            
    
    
}
