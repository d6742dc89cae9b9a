package blackboard.platform.reporting.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.reporting.ReportBrand;

import java.sql.Connection;
import java.util.List;

/**
 * ReportBrandDbLoader provides database access for ReportBrand data.
 * <p>
 * Example: <pre>
 *
 * public ReportBrand loadReportBrand(Connection c, Id id) {
 *   return ReportBrandDbLoader.Default.getInstance().loadById(id, c);
 * }</pre>
 */
public interface ReportBrandDbLoader extends Loader
{
  /** Loader type name. */
  public static final String TYPE = "ReportBrandDbLoader";
  /** The default loader factory. */
  public static final DbLoaderFactory<ReportBrandDbLoader> Default = DbLoaderFactory.newInstance(ReportBrandDbLoader.class, TYPE);
  
  /**
   * Loads by id.
   * 
   * @param id
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public abstract ReportBrand loadById(Id id) throws KeyNotFoundException, PersistenceException;

  /**
   * Loads by id.  If a connection is passed, it will be used.
   * 
   * @param id
   * @param connection - optional database connection object
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public abstract ReportBrand loadById(Id id, Connection connection) throws KeyNotFoundException, PersistenceException;  
  
  /**
   * Get the ReportBrands for the WorkContext Id.
   * 
   * @param id
   * @return
   * @throws PersistenceException
   */
  public abstract List<ReportBrand> loadByWorkContextId(Id id) throws PersistenceException;
  
  /**
   * Get the ReportBrands for the WorkContext Id.
   * 
   * @param id
   * @param connection
   * @return
   * @throws PersistenceException
   */
  public abstract List<ReportBrand> loadByWorkContextId(Id id, Connection connection) throws PersistenceException;
  
  /**
   * Get a list of all brands including courses and organizations.
   * 
   * @param id
   * @return
   * @throws PersistenceException
   */
  public abstract List<ReportBrand> loadAllForWorkContext(Id id) throws PersistenceException;
  
  /**
   * Get a list of all brands including courses and organizations.
   * 
   * @param id
   * @param connection
   * @return
   * @throws PersistenceException
   */
  public abstract List<ReportBrand> loadAllForWorkContext(Id id, Connection connection) throws PersistenceException;
  
  /**
   * Load all brands being used.
   * 
   * @return
   * @throws PersistenceException
   */
  public abstract List<ReportBrand> loadAll() throws PersistenceException;
  
  /**
   * Load all brands being used.
   * 
   * @param connection
   * @return
   * @throws PersistenceException
   */
  public abstract List<ReportBrand> loadAll(Connection connection) throws PersistenceException;
  
  /**
   * Load all system level brands being used.
   * 
   * @return
   * @throws PersistenceException
   */
  public abstract List<ReportBrand> loadSystemBrands() throws PersistenceException;
  
  /**
   * Load all system level brands being used.
   * 
   * @param connection
   * @return
   * @throws PersistenceException
   */
  public abstract List<ReportBrand> loadSystemBrands(Connection connection) throws PersistenceException;
}
