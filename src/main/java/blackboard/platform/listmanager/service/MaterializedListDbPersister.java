package blackboard.platform.listmanager.service;

import blackboard.persist.DbPersisterFactory;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.MaterializedList;

import java.sql.Connection;

/**
 * Provides a method for persisting Materialized List objects
 */
public interface MaterializedListDbPersister extends IdentifiableDbPersister<MaterializedList>
{
  /** A unique String constant used by LoaderFactory to find this Loader. */
  public static final String TYPE = "MaterializedListDbPersister";

  /** The default factory */
  public static final DbPersisterFactory<MaterializedListDbPersister> Default = 
    DbPersisterFactory.newInstance(MaterializedListDbPersister.class, TYPE);

  /**
   * Deletes all MaterializedList rows in the system which have zero MLMember rows associated with them.
   * @param connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteOrphans(Connection connection) throws KeyNotFoundException, PersistenceException;
}
