package blackboard.platform.reporting.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.RuntimeBbServiceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.ReportingException;
import blackboard.platform.reporting.service.ReportBrandDbLoader;
import blackboard.platform.reporting.service.ReportBrandDbPersister;
import blackboard.platform.reporting.service.ReportBrandManager;

import java.util.List;

/**
 * ReportBrand operations that turn persistence failures into unchecked exceptions.
 */
public class ReportBrandManagerImpl
  implements ReportBrandManager
{

  public ReportBrandManagerImpl()
  {
  }

  /**
   * Determines if the new ReportBrand name is unique.
   *
   * This calls {@link #isUnique} to do the work.
   *
   * @param oReportBrandName Name of the ReportBrand being examined for uniqueness.
   * @return true If the name is unique, false otherwise.
   */
  public boolean isReportBrandNameUnique(String oReportBrandName)
  {
    // "name" is the mapped property name from ReportBrandMappingFactory, and matching is on the
    // exact value. A brand's own row counts as a match, so checking a brand's current name returns
    // false.
    return isUnique("name", oReportBrandName);
  }

  /**
   * Retrieve a ReportBrand instance specified by the id passed.
   * 
   * @param oBrandId the unique identifier of this branding config
   * @returns the instance of the ReportBrand associated with the id.
   */
  public ReportBrand retrieveReportBrandFor(Id oBrandId) {
    ReportBrand aReportBrand = null;
    try {
    	// Unlike retrieveReportBrandDefaultFor, a missing brand is not turned into null. Both a
    	// missing key and any other failure become RuntimeException.
    	aReportBrand = ReportBrandDbLoader.Default.getInstance().loadById(oBrandId);
    } catch (KeyNotFoundException e) {
    	throw new RuntimeException(e);
    } catch (PersistenceException e) {
    	throw new RuntimeException(e);
    }
    return aReportBrand;
    
  }

  /**
   * Retrieves all of the ReportBrand instances in the database.
   *
   * @return a <code>List</code> of instances of the ReportBrand.
   */
  public List<ReportBrand> retrieveAllReportBrands() {
  	try {
      // Failures here become ReportingException, while retrieveReportBrandFor throws a plain
      // RuntimeException.
      return ReportBrandDbLoader.Default.getInstance().loadAll();
    } catch (KeyNotFoundException e) {
      throw new ReportingException(e);
    } catch (PersistenceException e) {
      throw new ReportingException(e);
    }
  }

  /**
   * Retrieves from the database the instances of a ReportBrand associated
   * with the specified unitId.
   * 
   * <p>Branding configs are returned if they are designated as global
   * (i.e., not specific to any unit) or belong to the given unit.
   * </p>
   * 
   * @param oUnitId the ID of the unit
   * @returns a <code>List</code> of the instances of the ReportBrands for the
   *        given unitId.
   */
  public List<ReportBrand> retrieveReportBrandsFor(Id oUnitId) {
  	SimpleSelectQuery aQuery = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
    Criteria criteria = aQuery.getCriteria();
    // Global brands are the rows whose unitId (clp_operating_unit_pk1) is null. The OR returns the
    // unit's own brands plus every global one.
    criteria.add(criteria.or(criteria.equal("unitId", oUnitId),criteria.isNull("unitId")));
    try {
      // The query must run before QueryLoader reads its results from the same query object at the
      // return.
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(aQuery);
    } catch (PersistenceException ex) {
      throw new ReportingException(ex);
    } catch (RuntimeBbServiceException ex) {
      throw new ReportingException(ex);
    }
    return(new QueryLoader<ReportBrand>().getResults(aQuery));
  }

  /**
   * Saves the ReportBrand configuration instance to the persistence layer.
   * @param oReportBrand the ReportBrand instance to be saved.
   * @throws ReportingException if any <code>PersistenceException</code> or
   *   any <code>ValidationException</code> occurs during persistence.
   */
  public void save(ReportBrand oReportBrand)
  {
    try {
      ReportBrandDbPersister.Default.getInstance().persist(oReportBrand);
    } catch (PersistenceException e) {
      throw new ReportingException(e);
    } catch (ValidationException e) {
      throw new ReportingException(e);
    }
  }

  /**
   * Determines uniqueness for a field in the ReportBrand.
   *
   * @param oAttribute Name of the ReportBrand attribute we are examining.
   * @param oValue Text value of the attribute.
   * @return true If the {@link ReportBrand} is unique, false otherwise.
   */
  private boolean isUnique(String oAttribute, String oValue)
  {
    // oAttribute must be a property name from ReportBrandMappingFactory, not a column name.
    SimpleSelectQuery aQuery = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
    Criteria criteria = aQuery.getCriteria();
    criteria.add(criteria.equal(oAttribute, oValue));
    try
    {
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(aQuery);
    }
    catch (PersistenceException ex)
    {
      throw new ReportingException(ex);
    }
    catch (RuntimeBbServiceException ex)
    {
      throw new ReportingException(ex);
    }
    // The value counts as unique only when no row matches.
    return aQuery.getResults().size() < 1;
  }

	/* (non-Javadoc)
	 * @see blackboard.platform.reporting.service.ReportBrandManager#retrieveReportBrandsForSystem()
	 */
	public List<ReportBrand> retrieveReportBrandsForSystem() 
	{
		SimpleSelectQuery aQuery = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
    Criteria criteria = aQuery.getCriteria();
    // Only system-wide brands qualify, meaning those with no unit assigned.
    criteria.add(criteria.isNull("unitId"));
    try {
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(aQuery);
    } catch (PersistenceException ex) {
      throw new ReportingException(ex);
    } catch (RuntimeBbServiceException ex) {
      throw new ReportingException(ex);
    }
    return(new QueryLoader<ReportBrand>().getResults(aQuery));
	}

	/**
	 * Deletes a brand by id and wraps any failure in ReportingException.
	 */
	public void remove(Id brandId) 
	{
    try {
			// Deleting an id that does not exist raises ReportingException and is not ignored.
			ReportBrandDbPersister.Default.getInstance().deleteById(brandId);
		} catch (KeyNotFoundException e) {
			throw new ReportingException(e);
		} catch (PersistenceException e) {
			throw new ReportingException(e);
		}
	}

}
