package blackboard.platform.reporting.service;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.platform.reporting.BundledReportDefinition;
import blackboard.platform.reporting.ReportingException;

import java.util.List;

/**
 * Manager used to work with report definitions in the system (those associated with bundles).
 * 
 */
public interface BundledReportDefinitionManager {

    /**
     * Load the report definition by id
     * 
     * @param reportDefId
     * @return
     * @throws ReportingException
     */
    public BundledReportDefinition loadById(Id reportDefId) throws ReportingException;

    /**
     * Load the report definition by id
     * 
     * @param reportDefId
     * @param loadDeleted indicates whether or not to load deleted report definition
     * @return
     * @throws ReportingException
     */
    public BundledReportDefinition loadById(Id reportDefId, boolean loadDeleted) throws ReportingException;

    /**
     * Load all the report definitions for the bundle provided.
     * 
     * @param bundleId
     * @return
     * @throws ReportingException
     */
    public List<BundledReportDefinition> loadByBundleId(Id bundleId) throws ReportingException;

    /**
     * Load all the report definitions by bundle id
     * 
     * @param bundleId
     * @param loadDeleted indicates whether or not to load deleted report definition
     * @return
     * @throws ReportingException
     */
    public List<BundledReportDefinition> loadByBundleId(Id bundleId, boolean loadDeleted) throws ReportingException;
    
    /**
     * Load all the report definitions for the bundle provided.
     * <p>
     * Note: Enabled is used in this context to determine availability / enablement.
     * 
     * @param bundleId
     * @return
     * @throws ReportingException
     */
    public List<BundledReportDefinition> loadyAllAvailableByBundleId(Id bundleId) throws ReportingException;
    
    /**
     * Load all the report definitions by bundle id
     * <p>
     * Note: Enabled is used in this context to determine availability / enablement.
     * 
     * 
     * @param bundleId
     * @param loadDeleted indicates whether or not to load deleted report definition
     * @return
     * @throws ReportingException
     */
    public List<BundledReportDefinition> loadyAllAvailableByBundleId(Id bundleId, boolean loadDeleted) throws ReportingException;
    
    /**
     * Save a report definition
     * 
     * @param reportDef
     * @throws ReportingException
     */
    public void save(BundledReportDefinition reportDef) throws ReportingException;

    /**
     * Save a report definition
     * 
     * @param reportDef
     * @param saveDeleted indicates whether or not to save deleted report definition
     * @throws ReportingException
     */
    @Transaction
    public void save(BundledReportDefinition reportDef, boolean saveDeleted) throws ReportingException;

    /**
     * Ensure that database records match report definition proxies passed.  Those not is the list will be deleted.
     * Those that are present will be updated.  Any set of calls to persistence is handled transactionally.
     * <p>
     * This should be used when importing reports or the like where you effectively want to take all the reports 
     * in a package and import them into the database replacing the old reports with the new.
     * 
     * @param bundleId
     *            for which you want to replace all report definitions
     * @param proxyDefs
     *            that will be used to replace the existing definitions for the bundle
     * @throws ReportingException
     */
    @Transaction
    public void replaceAllForBundle(Id bundleId, List<BundledReportDefinition> proxyDefs) throws ReportingException;

    /**
     * Ensure that database records match report definition proxies passed.  Those not in the list will be deleted.  
     * Those that are present will be updated.
     * <p>
     * This should be used when importing reports or the like where you effectively want to take all the reports 
     * attached to a deployment and import them into the database replacing the old reports with the new.
     * 
     * @param bundleId
     *            for which you want to replace all report definitions
     * @param proxyDefs
     *            that will be used to replace the existing definitions for the bundle
     * @param deletePreviousReports
     *            if true, reports that aren't in the replacement list will be deleted.  If false then they will not be.
     * @throws ReportingException
     */
    @Transaction
    public void replaceAllForBundle(Id bundleId, List<BundledReportDefinition> proxyDefs, boolean deletePreviousReports) throws ReportingException;
    
    /**
     * Delete a report definition by id
     * 
     * @param reportDefId
     * @throws ReportingException
     */
    public void deleteById(Id reportDefId) throws ReportingException;
}
