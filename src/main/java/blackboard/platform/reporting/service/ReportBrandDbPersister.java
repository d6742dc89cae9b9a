package blackboard.platform.reporting.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.reporting.ReportBrand;

import java.sql.Connection;

/**
 * ReportBrandDbPersister provides a way to insert/update records for ReportBrands into the database.
 * <p>
 * Example: <pre>
 *
 * public void saveReportBrand(Connection c, ReportBrand rb) {
 *   persisterObject = ReportBrandDbPersister.Default.getInstance();
 *   persisterObject.persist(rb, c);
 * }</pre>
 * 
 */
public interface ReportBrandDbPersister extends Persister
{
  /** Persister type name. */
	public static final String TYPE = "ReportBrandDbPersister";
	/** Default instance */
	public static final DbPersisterFactory<ReportBrandDbPersister> Default = DbPersisterFactory.newInstance(ReportBrandDbPersister.class, TYPE);
  
	/**
	 * Save a new report brand
	 * 
	 * @param brand
	 * @throws ValidationException
	 * @throws PersistenceException
	 */
  public abstract void persist(ReportBrand brand) throws ValidationException, PersistenceException;
  
  /**
   * Save a new report brand
   * 
   * @param brand
   * @param connection
   * @throws ValidationException
   * @throws PersistenceException
   */
  public abstract void persist(ReportBrand brand, Connection connection) throws ValidationException, PersistenceException;
  
  /**
   * Delete report brand by id.
   * 
   * @param brandId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public abstract void deleteById(Id brandId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Delete report brand by id.
   * 
   * @param brandId
   * @param connection
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public abstract void deleteById(Id brandId, Connection connection) throws KeyNotFoundException, PersistenceException;
}
