package blackboard.persist.content;

import blackboard.data.ValidationException;
import blackboard.data.content.EntityContentFile;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;

import java.sql.Connection;

public interface EntityContentFileDbPersister
    extends Persister
{
  /**
   * Persister type.
   */
  public static final String TYPE = "EntityContentFileDbPersister";
  /**
   * Default is a DbPersisterFactory field built from this interface and TYPE, not a nested class
   * with getInstance.
   */
  public static final DbPersisterFactory<EntityContentFileDbPersister> Default =
    DbPersisterFactory.newInstance(EntityContentFileDbPersister.class, TYPE);

  /**
   * Persists a EntityContentFile to the database.
   * @param entContentFile
   * @param con
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(final EntityContentFile entContentFile, final Connection con)
      throws ValidationException, PersistenceException;

  /**
   * Same as the two-argument form, but without a caller-supplied connection.
   */
  public void persist(final EntityContentFile entContentFile)
      throws ValidationException, PersistenceException;

  /**
   * Deletes EntityContentFile record from database.
   * @param entContentFileId
   * @param con
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id entContentFileId,Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a single record by its own id.
   */
  public void deleteById(Id entContentFileId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes EntityContentFile record from database.
   * @param entityId
   * @param con
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByEntityId(Id entityId,Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes every record tied to the given entity id.
   */
  public void deleteByEntityId(Id entityId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes EntityContentFile records from database.
   * @param xythosId
   * @param con
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByXythodId(String xythosId,Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes the records that carry the given xythosId string.
   */
  public void deleteByXythodId(String xythosId)
      throws KeyNotFoundException, PersistenceException;
}
