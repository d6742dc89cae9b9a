package blackboard.platform.reporting.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.ReportBrandDefault;

import java.sql.Connection;

/**
 * Used to get report brand asset overrides for work contexts.
 */
public interface ReportBrandDefaultDbLoader extends Loader
{
  /** The default loader factory. */
  public static final DbLoaderFactory<ReportBrandDefaultDbLoader> Default =
    DbLoaderFactory.newInstance(ReportBrandDefaultDbLoader.class);
  
  /**
   * Load the override information for the given work context.
   * 
   * @param workCtxId work context id
   * @return The loaded ReportBrandDefault or null if none was found.
   * @throws PersistenceException
   */
  public abstract ReportBrandDefault loadByWorkContextId(Id workCtxId)
    throws PersistenceException;
  
  /**
   * Load the override information for the given work context.
   * 
   * @param workCtxId work context id
   * @param connection database connection for loading
   * @return The loaded ReportBrandDefault or null if none was found.
   * @throws PersistenceException
   */
  public abstract ReportBrandDefault loadByWorkContextId(Id workCtxId,
    Connection connection) throws PersistenceException;
}
