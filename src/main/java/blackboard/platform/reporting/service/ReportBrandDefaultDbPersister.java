package blackboard.platform.reporting.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.reporting.ReportBrandDefault;

import java.sql.Connection;

/**
 * Persist brand override information.
 */
public interface ReportBrandDefaultDbPersister extends Persister
{
  /** The default persister factory. */
  public static final DbPersisterFactory<ReportBrandDefaultDbPersister> Default =
    DbPersisterFactory.newInstance(ReportBrandDefaultDbPersister.class);
  
  /**
   * Save an override for a work context.
   * 
   * @param brandDefault The ReportBrandDefault to save.
   * 
   * @throws ValidationException
   * @throws PersistenceException
   */
  public abstract void persist(ReportBrandDefault brandDefault)
    throws ValidationException, PersistenceException;
  
  /**
   * Save an override for a work context.
   * 
   * @param brandDefault The ReportBrandDefault to save.
   * @param connection Database connection for persistence.
   * 
   * @throws ValidationException
   * @throws PersistenceException
   */
  public abstract void persist(ReportBrandDefault brandDefault, Connection connection)
    throws ValidationException, PersistenceException;
}
