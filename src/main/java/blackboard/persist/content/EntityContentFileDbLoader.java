package blackboard.persist.content;

import blackboard.data.content.EntityContentFile;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.List;

public interface EntityContentFileDbLoader
    extends Loader
{
  /**
   * Loader type.
   */
  public static final String TYPE = "EntityContentFileDbLoader";
  /**
   * Unlike the other loaders here, Default is a DbLoaderFactory field built from this interface
   * and TYPE, not a nested class.
   */
  public static final DbLoaderFactory<EntityContentFileDbLoader> Default =
    DbLoaderFactory.newInstance(EntityContentFileDbLoader.class, TYPE);

  /**
   * Loads one EntityContentFile record from the database.
   * @param entContentFileId
   * @param con
   * @return EntityContentFile record
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public EntityContentFile loadById(Id entContentFileId, Connection con)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Same as the two-argument form, but without a caller-supplied connection.
   */
  public EntityContentFile loadById(Id entContentFileId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads EntityContentFile records from the database.
   * @param entityId
   * @param conn
   * @return List of EntityContentFiles records
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<EntityContentFile> loadByEntityId(Id entityId, Connection conn)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads EntityContentFile records from the database.
   * @param entityId
   * @return List of EntityContentFiles records
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<EntityContentFile> loadByEntityId(Id entityId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads EntityContentFile records from the database.
   * @param xythosId
   * @param conn
   * @return List of EntityContentFiles records
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<EntityContentFile> loadByXythosId(String xythosId, Connection conn)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads EntityContentFile records from the database.
   * @param xythosId
   * @return List of EntityContentFiles records
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<EntityContentFile> loadByXythosId(String xythosId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads EntityContentFile records from the database.
   * @param xythosId
   * @param linkType
   * @param conn
   * @return List of EntityContentFiles records
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<EntityContentFile> loadByXythosIdLinkType(String xythosId, String linkType, Connection conn)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Loads EntityContentFile records from the database.
   * @param xythosId
   * @param linkType
   * @return List of EntityContentFiles records
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<EntityContentFile> loadByXythosIdLinkType(String xythosId, String linkType)
      throws KeyNotFoundException, PersistenceException;
}
